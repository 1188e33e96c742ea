/*
 * Four abstract subclasses of OnViewClickListener, each making onViewClick final and forwarding it
 * to its own abstract hook. Every subclass inherits the same half-second debounce and differs only
 * in the name of that hook. TitleBarView takes BackClickListener in setup and ClickHandler in
 * setReturnListener.
 */
package com.netease.mpay.oversea.widget;

import android.view.View;

import com.netease.mpay.oversea.widget.listener.OnViewClickListener;

/**
 * The click listeners of the screens' rows and title bars, each a debounced OnViewClickListener.
 */
public class TitleBarUtils {

    public abstract static class SafeClickListener extends OnViewClickListener {
        @Override
        protected final void onViewClick(View v) {
            onSafeClick(v);
        }

        protected abstract void onSafeClick(View v);
    }

    public abstract static class OnSingleClickListener extends OnViewClickListener {
        @Override
        protected final void onViewClick(View v) {
            onSingleClick(v);
        }

        protected abstract void onSingleClick(View v);
    }

    public abstract static class BackClickListener extends OnViewClickListener {
        @Override
        protected final void onViewClick(View v) {
            onBackClick(v);
        }

        protected abstract void onBackClick(View v);
    }

    public abstract static class ClickHandler extends OnViewClickListener {
        @Override
        protected final void onViewClick(View v) {
            handleClick(v);
        }

        protected abstract void handleClick(View v);
    }

    /**
     * A page without a title shows an empty title.
     */
    public static CharSequence createTitle(String title) {
        // Leading and trailing white space is removed, e.g. "  Login " becomes "Login", and null
        // gives "".
        return title != null ? title.trim() : "";
    }
}
