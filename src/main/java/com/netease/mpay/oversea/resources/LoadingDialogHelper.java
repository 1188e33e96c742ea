/*
 * Singleton through which layouts are inflated: inflate passes the layout id through getResId,
 * then uses the standard LayoutInflater.
 */
package com.netease.mpay.oversea.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resolves the ids and layouts of the SDK's customizable screens. No custom resource set is
 * installed, so every id resolves to the bundled one.
 */
public class LoadingDialogHelper {
    private static final LoadingDialogHelper INSTANCE = new LoadingDialogHelper();

    public static LoadingDialogHelper getInstance() {
        return INSTANCE;
    }

    public int getResId(int id) {
        // Returns the id it is given, unchanged.
        return id;
    }

    public View inflate(Context context, int layout, ViewGroup root, boolean attachToRoot) {
        // LayoutInflater's rules apply: with attachToRoot true the view is added to root and root
        // is returned.
        return LayoutInflater.from(context).inflate(getResId(layout), root, attachToRoot);
    }

    public boolean hasCustomLayout() {
        return false;
    }

    /**
     * The bundled layouts ship with the SDK.
     */
    public boolean isLayoutAvailable() {
        return true;
    }
}
