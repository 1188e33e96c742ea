/*
 * Subtype of BackgroundDrawable that adds no behaviour; the icon passed in is stretched to the
 * row's bounds.
 */
package com.netease.mpay.oversea.widget;

import android.graphics.drawable.Drawable;

/**
 * A row of the login screen's channel list, drawn with the channel's icon.
 */
public class ChannelBackgroundDrawable extends BackgroundDrawable {
    public ChannelBackgroundDrawable(Drawable icon) {
        super(icon);
    }
}
