/*
 * Runs the map plugin that MainActivity registers under "mapview", feeding it touches, camera
 * calls, circles, building data and coordinate requests as the engine does. Each test creates a
 * container with its own id, and most call startContextThread before checking results that depend
 * on the camera. Work that lands on that thread is waited for with await, which polls a condition
 * for up to about three seconds. touch builds raw pointer arrays for plugin.onMotionEvent, and
 * native callbacks are read from NativeInterface.calls. The map comes from the renderer singleton
 * and is shared, so circle and overlay checks count from the size before each test.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.UnityGLRenderer;
import com.amap.api.maps.model.BuildingOverlayOptions;
import com.amap.api.maps.model.Circle;
import com.netease.neox.NXMapViewContainer;
import com.netease.neox.NativeInterface;
import com.netease.neox.PluginMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The map plugin as the start registers it, driven the way the engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class MapPluginTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final PluginMapView plugin = (PluginMapView) controller.get().plugins.get("mapview");
    private final AMap amap = UnityGLRenderer.getInstance().getMap();

    @Test
    public void lifecycleReachesTheContainers() throws Exception {
        assertEquals("mapview", plugin.getName());
        // The container gets id 1, and each test uses a different id.
        NXMapViewContainer view = plugin.create(1);
        view.startContextThread();
        controller.pause();
        // While paused, this animated zoom change must not reach the camera.
        view.setZoom(10, 0, 0, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.updateExternal();
        // Gives the context thread time to act, so the unchanged zoom of 18 is not merely a result
        // that has yet to arrive.
        Thread.sleep(100);
        assertEquals(18, view.getZoom(), 0);
        controller.resume();
        view.updateExternal();
        // After resume, the next updateExternal applies the held zoom of 10.
        await(() -> view.getZoom() == 10);
        plugin.destroy(view);
    }

    @Test
    public void createdContainerGetsTouchesUntilDestroyed() {
        NXMapViewContainer view = plugin.create(2);
        assertNotNull(view);
        double[] start = view.getLocation();
        drag(0, 10);
        double[] moved = view.getLocation();
        // Dragging the finger right moves the map so the centre longitude drops.
        assertTrue(moved[1] < start[1]);
        plugin.destroy(view);
        drag(10, 20);
        // Once destroyed, the container no longer gets touches, so the location stays where the
        // first drag left it.
        assertArrayEquals(moved, view.getLocation(), 0);
    }

    /** The engine calls create from its own thread, and the UI thread gets to the task only after the 2 s wait. */
    @Test
    public void createThatTimesOutLeavesNoContainerBehind() throws Exception {
        FutureTask<NXMapViewContainer> engine = new FutureTask<>(() -> plugin.create(12));
        new Thread(engine).start();
        // create gave up and returned null.
        assertNull(engine.get());
        // Idling lets the late UI task run; its map must not take touches, so a drag leaves the
        // camera longitude unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        double longitude = amap.getCameraPosition().target.longitude;
        drag(0, 10);
        assertEquals(longitude, amap.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void rendersAtTheSizeAndScaleGiven() throws Exception {
        NXMapViewContainer view = plugin.create(3);
        view.setTextureInfo("style.data", "", "sky.png");
        assertEquals("style.data", amap.customStylePath);
        assertEquals("sky.png", amap.customSkyPath);
        // The style and sky paths reach the map and custom style is switched on; the empty middle
        // argument is not checked.
        assertTrue(amap.customEnabled);
        view.startContextThread();
        view.setAdaptScale(2);
        view.setSize(800, 600);
        double[] centre = view.getLocation();
        view.updateExternal();
        // The centre sits at half the size, 400,300, and the scale 2 doubles it to 800,600.
        await(() -> Arrays.equals(new float[] {800, 600}, view.locationToPixel(centre[0], centre[1], 0)));
        plugin.destroy(view);
    }

    @Test
    public void touchesInsideTheRectanglePanTheMap() {
        NXMapViewContainer view = plugin.create(4);
        view.startContextThread();
        // The touch rectangle starts at 100,100, so the touches at 150,150 and 160,150 below fall
        // inside it.
        view.setOffset(100, 100);
        double[] centre = view.getLocation();
        touch(MotionEvent.ACTION_DOWN, new int[] {0}, 150, 150);
        touch(MotionEvent.ACTION_MOVE, new int[] {0}, 160, 150);
        // The centre starts at pixel 256,256, as the projection test shows; the 10 px move right
        // takes it to 266.
        assertArrayEquals(new float[] {266, 256}, view.locationToPixel(centre[0], centre[1], 0), 0);
        plugin.destroy(view);
    }

    @Test
    public void pointersThatWentDownOutsideAreDroppedAndTheRestRenumbered() {
        NXMapViewContainer view = plugin.create(5);
        view.startContextThread();
        view.setOffset(100, 100);
        double[] centre = view.getLocation();
        // Pointer 3 goes down at 50,50, outside the rectangle that starts at 100,100, so it is
        // ignored for the whole gesture.
        touch(MotionEvent.ACTION_DOWN, new int[] {3}, 50, 50);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {3, 8}, 50, 50, 300, 300);
        touch(MotionEvent.ACTION_MOVE, new int[] {3, 8}, 60, 60, 310, 300);
        // Only pointer 8 moved, from 300 to 310, panning the centre 10 px to 266.
        assertArrayEquals(new float[] {266, 256}, view.locationToPixel(centre[0], centre[1], 0), 0);
        touch(MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {3, 8, 9}, 60, 60, 310, 300, 400, 300);
        touch(MotionEvent.ACTION_MOVE, new int[] {3, 8, 9}, 0, 0, 310, 300, 500, 300);
        // Pointer 3 jumping to 0,0 is ignored. The pinch is between pointer 8 at 310 and pointer
        // 9, whose gap grows from 90 to 190, so the zoom rises from 18 by log2(190/90).
        assertEquals(18 + Math.log(190 / 90.0) / Math.log(2), view.getZoom(), 1e-4);
        plugin.destroy(view);
    }

    @Test
    public void fingerLeftDownAfterAnotherLiftsKeepsPanning() {
        NXMapViewContainer view = plugin.create(11);
        view.startContextThread();
        double[] centre = view.getLocation();
        touch(MotionEvent.ACTION_DOWN, new int[] {0}, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {0, 1}, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {0, 1}, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, new int[] {0}, 100, 100);
        touch(MotionEvent.ACTION_MOVE, new int[] {0}, 110, 100);
        // After the second finger lifts, the first finger's 10 px move still pans, taking the
        // centre from 256 to 266.
        assertArrayEquals(new float[] {266, 256}, view.locationToPixel(centre[0], centre[1], 0), 0);
        plugin.destroy(view);
    }

    @Test
    public void cameraFollowsTheEngine() throws Exception {
        NXMapViewContainer view = plugin.create(6);
        view.startContextThread();
        view.setZoom(12, 35.5f, 139.25f, false);
        // A zoom set without animation is applied at once.
        assertEquals(12, view.getZoom(), 0);
        assertArrayEquals(new double[] {35.5, 139.25, 0}, view.getLocation(), 1e-9);
        view.setZoom(30, 35.5f, 139.25f, false);
        // Zoom 30 is clamped to the maximum, and the minimum is 3.
        assertEquals(view.getMaxZoom(), view.getZoom(), 0);
        assertEquals(3, view.getMinZoom(), 0);

        view.setLocation(35.5f, 139.25f, false, 0, 15);
        double[] bounds = view.getLocationBounds();
        view.setPitch(40, false, 300);
        assertEquals(40, view.getPitch(), 0);
        // Changing the pitch to 40 leaves the bounds as they were.
        assertArrayEquals(bounds, view.getLocationBounds(), 0);
        assertEquals(bounds[0], view.getLatLngBoundsNorth(), 1e-4);
        assertEquals(bounds[4], view.getLatLngBoundsWest(), 1e-4);
        // Entries 0 and 3 are the north and south latitudes, and entries 1 and 4 the east and west
        // longitudes, around the centre 35.5,139.25.
        assertTrue(bounds[0] > 35.5 && bounds[3] < 35.5 && bounds[1] > 139.25 && bounds[4] < 139.25);
        view.setPitch(20, true, 300);
        // An animated pitch change is not applied at once.
        assertEquals(40, view.getPitch(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.updateExternal();
        // After its 300 ms and an updateExternal, the pitch reaches 20.
        await(() -> view.getPitch() == 20);

        view.enableScroll(false);
        view.enableZoom(false);
        drag(0, 10);
        touch(MotionEvent.ACTION_DOWN, new int[] {0, 1}, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, new int[] {0, 1}, 100, 100, 300, 100);
        // With scrolling and zooming off, neither the drag nor the two-finger spread moves the
        // camera.
        assertArrayEquals(new double[] {35.5, 139.25, 0}, view.getLocation(), 1e-9);
        assertEquals(15, view.getZoom(), 0);
        plugin.destroy(view);
    }

    @Test
    public void circlesAreAddedMovedAndRemoved() {
        NXMapViewContainer view = plugin.create(7);
        int before = amap.circles.size();
        // Circle ids start at 1 and count up.
        assertEquals(1, view.addCircle(35.5f, 139.25f, 10.9f, "1,0,0", 1));
        assertEquals(2, view.addCircle(35.5f, 139.5f, 20, "0,1,0", 1));
        Circle first = amap.circles.get(before);
        // The radius 10.9 is stored as 10 and the stroke width is 0.
        assertEquals(10, first.radius, 0);
        assertEquals(0, first.strokeWidth, 0);
        view.moveCircle(1, 36, 140);
        assertEquals(140, first.center.longitude, 0);
        view.removeCircle(1);
        assertFalse(amap.circles.contains(first));
        assertEquals(before + 1, amap.circles.size());
        // After circle 1 is removed the next id is 3, so ids are not reused.
        assertEquals(3, view.addCircle(0, 0, 1, "0,0,1", 1));
    }

    @Test
    public void circleColourIsOpacityThenRedGreenBlue() {
        NXMapViewContainer view = plugin.create(8);
        int before = amap.circles.size();
        view.addCircle(0, 0, 1, "1,0.5,0", 0.5f);
        view.addCircle(0, 0, 1, "0,0,1,0.5", 1);
        // A colour with only two parts is refused with 0 and adds no circle.
        assertEquals(0, view.addCircle(0, 0, 1, "1,1", 1));
        // The colour "1,0.5,0" at opacity 0.5 gives alpha 0x7f, red 0xff, green 0x7f and blue 0.
        assertEquals(0x7fff7f00, amap.circles.get(before).fillColor);
        // The fourth colour part is ignored: opacity 1 gives alpha 0xff.
        assertEquals(0xff0000ff, amap.circles.get(before + 1).fillColor);
        assertEquals(before + 2, amap.circles.size());
    }

    @Test
    public void projectionFollowsTheCamera() {
        NXMapViewContainer view = plugin.create(9);
        view.startContextThread();
        view.setZoom(15, 35.5f, 139.25f, false);
        // At zoom 15 the camera target projects to pixel 256,256.
        assertArrayEquals(new float[] {256, 256}, view.locationToPixel(35.5f, 139.25f, 0), 0);
        double[] east = view.pixelToLocation(356, 256);
        assertEquals(35.5f, east[0], 1e-9);
        assertTrue(east[1] > 139.25f);
        // A point 100 px to the right keeps the latitude, has a larger longitude, and projects
        // back to exactly 356,256.
        assertArrayEquals(new float[] {356, 256}, view.locationToPixel(east[0], east[1], 0), 0);
        assertEquals(view.getMapCenter(), view.getOpenGLWorldPos(35.5f, 139.25f));
        // The camera target is the GL origin, and each matrix is 16 comma-separated values.
        assertEquals("0.000000,0.000000", view.getOpenGLPos(35.5f, 139.25f));
        assertEquals(16, view.getViewMatrix().split(",").length);
        assertEquals(16, view.getProjectionMatrix().split(",").length);
        view.uninitialize();
        assertEquals("", view.getMapCenter());
        // After uninitialize the centre string is empty and projection returns null.
        assertNull(view.locationToPixel(35.5f, 139.25f, 0));
        plugin.destroy(view);
    }

    /** Under native graphics, as the start runs, the texture is a real image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customBuildingsAreLoadedFromDataFiles() throws Exception {
        NXMapViewContainer view = plugin.create(10);
        view.showLabel(true);
        view.showBuilding(true);
        assertTrue(amap.mapTextShown && amap.buildingsShown);
        File dir = new File(controller.get().getFilesDir(), "buildings");
        dir.mkdirs();
        // Each file holds a vertex count and values, then a texture count and values: a.obj has
        // vertices 1,2 and texture 3.
        write(new File(dir, "a.obj"), 2, 1, 2, 1, 3);
        // b.obj has vertex 4 and no texture values.
        write(new File(dir, "b.obj"), 1, 4, 0);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "house.png"))) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<BuildingOverlayOptions> overlays = UnityGLRenderer.getInstance().getMap().getBuildingOverlayManager().overlays;
        int before = overlays.size();
        // Items are separated by commas, and each is file&texture&minimum zoom; b.obj gives no
        // zoom and gets 1 as its minimum. 5000 becomes the overlay manager's maxBuildingArea.
        view.enableCustomBuilding(dir.getPath() + "/", "a.obj&house&15,b.obj&house", 10, 5000);
        await(() -> overlays.size() == before + 2);
        BuildingOverlayOptions a = overlays.get(before), b = overlays.get(before + 1);
        assertArrayEquals(new float[] {1, 2}, a.vertex, 0);
        assertArrayEquals(new float[] {3}, a.texture, 0);
        assertArrayEquals(new float[] {4}, b.vertex, 0);
        assertEquals(15, a.minShowZoomLevel);
        assertEquals(1, b.minShowZoomLevel);
        assertEquals(0, a.weight);
        assertEquals(5, b.weight);
        assertEquals(5000, amap.getBuildingOverlayManager().maxBuildingArea);
        assertEquals(2, a.textureImage.bitmap.getWidth());
        // Both buildings name "house", and share one loaded texture image.
        assertTrue(a.textureImage == b.textureImage);
    }

    @Test
    public void buildingDataIsBigEndianCountThenValues() throws Exception {
        File file = new File(controller.get().getFilesDir(), "building.obj");
        // Zero vertices, then two texture floats.
        write(file, 0, 2, 0.25f, -1.5f);
        float[][] vertex = {null}, texture = {null};
        NXMapViewContainer.readBuildingData(controller.get(), vertex, texture, file.getPath());
        assertArrayEquals(new float[0], vertex[0], 0);
        assertArrayEquals(new float[] {0.25f, -1.5f}, texture[0], 0);
        float[] kept = new float[0];
        vertex[0] = kept;
        NXMapViewContainer.readBuildingData(controller.get(), vertex, texture, file.getPath() + ".missing");
        // A file that cannot be read leaves the array slot holding the same object.
        assertTrue(vertex[0] == kept);
    }

    @Test
    public void requestCoordAnswersOnceWithTheGpsFix() {
        LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        int before = NativeInterface.calls.size();
        plugin.requestCoord();
        shadowOf(lm).simulateLocation(location(LocationManager.GPS_PROVIDER, 35.5, 139.25, 40));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The GPS fix is answered once; idling 10 s more brings no second answer.
        assertEquals(Arrays.asList("nativeOnRequestCoordDone(true, 1, 35.5, 139.25, 40.0)"), since(before));
    }

    @Test
    public void requestCoordFallsBackToTheNetworkThenFails() {
        LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        int before = NativeInterface.calls.size();
        plugin.requestCoord();
        // No GPS fix within 5 s, so the request falls back to the network provider, whose fix is
        // then accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(lm).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 35.5, 139.25, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        plugin.requestCoord();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The second request gets no fix and reports failure with zeros.
        assertEquals(Arrays.asList("nativeOnRequestCoordDone(true, 1, 35.5, 139.25, 0.0)", "nativeOnRequestCoordDone(false, 0, 0.0, 0.0, 0.0)"),
                since(before));
    }

    private void drag(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, new int[] {0}, fromX, 0);
        touch(MotionEvent.ACTION_MOVE, new int[] {0}, toX, 0);
        touch(MotionEvent.ACTION_UP, new int[] {0}, toX, 0);
    }

    /** Sends a touch through the plugin: ids holds each pointer's id, xy its position. */
    private void touch(int action, int[] ids, float... xy) {
        // Each pointer takes two ints, its id then its tool type.
        int[] properties = new int[ids.length * 2];
        // Each pointer takes nine floats, with x at offset 7 and y at offset 8; the rest stay 0.
        float[] coords = new float[ids.length * 9];
        for (int p = 0; p < ids.length; p++) {
            properties[p * 2] = ids[p];
            properties[p * 2 + 1] = MotionEvent.TOOL_TYPE_FINGER;
            coords[p * 9 + 7] = xy[p * 2];
            coords[p * 9 + 8] = xy[p * 2 + 1];
        }
        plugin.onMotionEvent(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static Location location(String provider, double lat, double lng, double alt) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(alt);
        return location;
    }

    private static List<String> since(int before) {
        // A copy, because subList is a live view of the list that later calls would change.
        return new ArrayList<>(NativeInterface.calls.subList(before, NativeInterface.calls.size()));
    }

    private static void write(File file, float... values) throws Exception {
        // DataOutputStream writes each float big-endian, the layout readBuildingData expects.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (float value : values) {
                out.writeFloat(value);
            }
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Tries up to 300 times, 10 ms apart, about 3 s in all.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        // Checks once more, so running out of time fails here.
        assertTrue(condition.call());
    }
}
