/*
 * Keeps a full-screen activity's content usable above the soft keyboard by resizing the content
 * view's first child whenever the visible window height changes. attach builds an instance that
 * registers a global layout listener. On each layout pass, the visible display frame height is
 * compared with the last one seen and the child's LayoutParams height is updated. detach
 * unregisters the listener.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.mpay.oversea.tools.Logging;

public class SoftKeyboardAdjuster {
    // Resizes the first child of the activity's content view to the visible window area.
    // Only takes effect on full-screen activities; invoke attach() to use it and detach() to stop.

    private SoftKeyboardAdjuster(Activity activity) {
        // Early returns leave layoutListener null, so the instance does nothing and detach is a
        // no-op.
        if (!isFullScreen(activity))
            return;

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        if (contentView == null) {
            return;
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The cast assumes the child sits directly in the FrameLayout content view.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // Captured once at attach so it can be restored later.
        originalHeight = contentParams.height;
        lastVisibleHeight = computeVisibleHeight();
    }

    static public SoftKeyboardAdjuster attach(Activity activity){
        return new SoftKeyboardAdjuster(activity);
    }

    private void adjustLayout() {
        final int currentVisibleHeight = computeVisibleHeight();
        // Layout passes that do not change the visible height are ignored, so requestLayout does
        // not trigger endless rounds.
        if (currentVisibleHeight == lastVisibleHeight) {
            return;
        }

        int screenHeight = contentView.getRootView().getHeight();
        int heightDifference = Math.abs(currentVisibleHeight - lastVisibleHeight);
        // Example with a 1920 screen: the keyboard opening to a visible 1100 differs by 820 > 480,
        // so height becomes 1100; closing back to 1920 also differs by 820, so height becomes
        // 1920, not the original. The original height returns only for a change of at most 480
        // that ends at full screen height, such as 1800 to 1920.
        if (heightDifference > (screenHeight / 4) || currentVisibleHeight != screenHeight) {
            contentParams.height = currentVisibleHeight;
        } else {
            // We simply restore the layout to its original height.

            contentParams.height = originalHeight ;
        }

        contentView.requestLayout();
        Logging.log("scroll","screenHeight:"+screenHeight+"\nheightDifference="+heightDifference+"\nview Height:"+contentParams.height);
        // Becomes the baseline for the next comparison.
        lastVisibleHeight = currentVisibleHeight;
    }
    private boolean isFullScreen(Activity activity) {
        // A bit test on the window flags: set FLAG_FULLSCREEN means full screen.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0)
            return true;
        else
            return false;
    }

    /**
     * 计算窗口可见区域的高度
     */

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The frame excludes areas covered by system windows such as the keyboard, so its height
        // shrinks when the keyboard opens.
        return r.bottom - r.top;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int originalHeight;
    private int lastVisibleHeight;
    public void detach() {
        if (layoutListener != null) {
            // removeOnGlobalLayoutListener exists only from API 16; older versions use the
            // deprecated name, guarded by isAlive because a dead observer throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                if(contentView.getViewTreeObserver().isAlive())
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
            // Clearing the field makes repeated detach calls no-ops; the last height set stays on
            // the view.
            layoutListener = null;
        }

    }
}
