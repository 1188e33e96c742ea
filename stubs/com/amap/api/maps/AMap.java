// Stand-in for the AMap map object (part of the renderer stand-in): it keeps the camera, zoom
// limits, UI settings, circles, custom style paths and building overlays; projection and matrices
// are computed from the camera (Projection).
package com.amap.api.maps;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.amap.api.maps.model.BuildingOverlayManager;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    /** Vertical field of view of the camera, in degrees. */
    private static final float FIELD_OF_VIEW = 45;

    public final List<Circle> circles = Collections.synchronizedList(new ArrayList<Circle>());
    public boolean buildingsShown, mapTextShown, customEnabled;
    public String customStylePath, customTexturePath, customSkyPath;
    private final UiSettings uiSettings = new UiSettings();
    private final BuildingOverlayManager buildingOverlayManager = new BuildingOverlayManager();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int width, height;
    private CameraPosition animationFrom, animationTo;
    private long animationStart, animationMillis;
    private CancelableCallback animationCallback;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Buildings and map text are only recorded as flags here; the real AMap shows or hides them on
     * the drawn map.
     */
    public void showBuildings(boolean show) {
        buildingsShown = show;
    }

    public void showMapText(boolean show) {
        mapTextShown = show;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public BuildingOverlayManager getBuildingOverlayManager() {
        return buildingOverlayManager;
    }

    /**
     * The custom style, texture and sky paths and the custom switch are only stored here, whereas
     * the real AMap loads them and applies them to what it draws.
     */
    public void setCustomMapStylePath(String path) {
        customStylePath = path;
    }

    public void setCustomTextureResourcePath(String path) {
        customTexturePath = path;
    }

    public void setCustomSkyDayResourcePath(String path) {
        customSkyPath = path;
    }

    public void setMapCustomEnable(boolean enable) {
        customEnabled = enable;
    }

    /**
     * The circle is only kept in the circles list; the real AMap draws it on the map.
     */
    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public synchronized CameraPosition getCameraPosition() {
        return camera;
    }

    public synchronized void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
    }

    /** The camera moves on the frames drawn during the next milliseconds. */
    public synchronized void animateCamera(CameraUpdate update, long milliseconds, CancelableCallback callback) {
        cancelAnimation();
        animationFrom = camera;
        animationTo = clampZoom(update.apply(camera));
        animationStart = SystemClock.uptimeMillis();
        animationMillis = milliseconds;
        animationCallback = callback;
    }

    public synchronized Projection getProjection() {
        return new Projection(camera, width, height);
    }

    public void getP20MapCenter(IPoint out) {
        LatLng target = getCameraPosition().target;
        MapProjection.lonlat2Geo(target.longitude, target.latitude, out);
    }

    /** The camera looks at the map centre, the origin of the GL positions, in P20 units. */
    public synchronized float[] getViewMatrix() {
        double tilt = Math.toRadians(camera.tilt), bearing = Math.toRadians(camera.bearing);
        float distance = cameraDistance();
        float[] matrix = new float[16];
        Matrix.setLookAtM(matrix, 0, (float) (-distance * Math.sin(tilt) * Math.sin(bearing)), (float) (-distance * Math.sin(tilt) * Math.cos(bearing)),
                (float) (distance * Math.cos(tilt)), 0, 0, 0, (float) (Math.sin(bearing) * Math.cos(tilt)), (float) (Math.cos(bearing) * Math.cos(tilt)),
                (float) Math.sin(tilt));
        return matrix;
    }

    public synchronized float[] getProjectionMatrix() {
        float distance = cameraDistance();
        float[] matrix = new float[16];
        Matrix.perspectiveM(matrix, 0, FIELD_OF_VIEW, (float) Math.max(width, 1) / Math.max(height, 1), distance / 10, distance * 10);
        return matrix;
    }

    synchronized void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Moves the camera by a distance in screen pixels. */
    synchronized void scrollBy(float dx, float dy) {
        if (uiSettings.scrollGesturesEnabled) {
            LatLng target = new Projection(camera, width, height).fromScreen(width / 2.0 + dx, height / 2.0 + dy);
            setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
        }
    }

    synchronized void zoomBy(float levels) {
        if (uiSettings.zoomGesturesEnabled) {
            setCamera(new CameraPosition(camera.target, camera.zoom + levels, camera.tilt, camera.bearing));
        }
    }

    synchronized void drawFrame() {
        if (animationTo == null) {
            return;
        }
        float f = Math.min(1, (SystemClock.uptimeMillis() - animationStart) / (float) Math.max(animationMillis, 1));
        CameraPosition a = animationFrom, b = animationTo;
        camera = f == 1 ? b : new CameraPosition(new LatLng(a.target.latitude + (b.target.latitude - a.target.latitude) * f,
                a.target.longitude + (b.target.longitude - a.target.longitude) * f, false), a.zoom + (b.zoom - a.zoom) * f, a.tilt + (b.tilt - a.tilt) * f,
                a.bearing + (b.bearing - a.bearing) * f);
        if (f == 1) {
            CancelableCallback callback = animationCallback;
            animationTo = null;
            callback.onFinish();
        }
    }

    private void setCamera(CameraPosition position) {
        cancelAnimation();
        camera = clampZoom(position);
    }

    private void cancelAnimation() {
        if (animationTo != null) {
            animationTo = null;
            animationCallback.onCancel();
        }
    }

    private static CameraPosition clampZoom(CameraPosition p) {
        return new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
    }

    /** Distance of the camera from the map centre, so that the viewport's height fits the field of view. */
    private float cameraDistance() {
        return (float) (Math.max(height, 1) * Projection.unitsPerPixel(camera.zoom) / 2 / Math.tan(Math.toRadians(FIELD_OF_VIEW / 2)));
    }
}
