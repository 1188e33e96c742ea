/*
 * Delegating Drawable that forwards drawing, alpha, color filter and opacity to a wrapped
 * Drawable. On every draw it resizes the wrapped drawable to its own bounds, so the image always
 * fills whatever area the wrapper is given.
 */
package com.netease.mpay.oversea.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * A channel row's background: the channel's image stretched over the whole row.
 */
public class BackgroundDrawable extends Drawable {
    private final Drawable background;

    public BackgroundDrawable(Drawable background) {
        this.background = background;
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are copied at draw time rather than when they change, so the wrapped drawable
        // follows any bounds set before the draw.
        background.setBounds(getBounds());
        background.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return background.getOpacity();
    }
}
