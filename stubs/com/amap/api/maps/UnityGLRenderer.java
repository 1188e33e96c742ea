// Stand-in for the AMap renderer (a renderer is not rebuilt): it holds one map, draws nothing,
// advances camera animations on each frame and turns touches into map pans and pinch zooms.
package com.amap.api.maps;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UnityGLRenderer implements GLSurfaceView.Renderer {
    private static final UnityGLRenderer INSTANCE = new UnityGLRenderer();
    private AMap map = new AMap();
    private volatile boolean paused;
    private int touchCount;
    private float touchX, touchY, touchSpan;

    public static UnityGLRenderer getInstance() {
        return INSTANCE;
    }

    /** Nothing is loaded here through the context. */
    public void setContext(Context context) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    /** The next getMap() gets a new map. */
    public void onDestroy() {
        map = new AMap();
    }

    /** A move of one pointer pans the map; a move of two changes the zoom by their spread. */
    public void onTouch(MotionEvent event) {
        int count = event.getPointerCount();
        float x = event.getX(0), y = event.getY(0);
        float span = count > 1 ? (float) Math.hypot(event.getX(1) - x, event.getY(1) - y) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == touchCount) {
            if (count == 1) {
                map.scrollBy(touchX - x, touchY - y);
            } else if (touchSpan > 0 && span > 0) {
                map.zoomBy((float) (Math.log(span / touchSpan) / Math.log(2)));
            }
        }
        touchCount = count;
        touchX = x;
        touchY = y;
        touchSpan = span;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        map.setViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!paused) {
            map.drawFrame();
        }
    }
}
