/*
 * Data for the rows of the channel lists. A ChannelItem pairs a LoginType with a payload such as
 * Display, used by the login and switch lists, or Info, used by the bind list. Style builds a
 * channel's look from the SDK's channel resources: the copied icon file, texts and colour. When
 * those are missing it falls back to a bundled drawable, the type's name and white. Icon wraps the
 * small-icon drawable.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.io.resource.ResourceCopier;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;

/**
 * One row of a channel list: the channel and what the row shows of it.
 */
public class ChannelItem<T> {
    public LoginType type;
    public T payload;

    public ChannelItem(LoginType type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * The channel's look from the game config, with its large icon.
     */
    public static Style loadIcon(Activity activity, LoginType type) {
        return new Style(activity, type, false);
    }

    /**
     * The same with the small icon.
     */
    public static Style loadAltIcon(Activity activity, LoginType type) {
        return new Style(activity, type, true);
    }

    public static Icon createIcon(Activity activity, LoginType type) {
        // Builds a whole Style only to keep its small icon.
        return new Icon(loadAltIcon(activity, type).getIcon());
    }

    /**
     * A row of the login and switch lists; url is the channel's web login page, if it has one.
     */
    public static class Display {
        public final Style style;
        public final String url;

        public Display(Style style) {
            this(style, null);
        }

        public Display(Style style, String url) {
            this.style = style;
            this.url = url;
        }
    }

    /**
     * A row of the bind list.
     */
    public static class Info {
        public final Style channel;
        public final String username;
        public final boolean bound;
        public final boolean canUnbind;

        public Info(Style channel, String username, boolean bound, boolean canUnbind) {
            this.channel = channel;
            this.username = username;
            this.bound = bound;
            this.canUnbind = canUnbind;
        }
    }

    /**
     * Icon, texts and text colour of a channel, from the game config's icon entry. An icon not
     * copied yet, and the MORE entry, show the bundled placeholders.
     */
    public static class Style {
        private final Drawable icon;
        private final String text;
        private final String name;
        private final int textColor;

        Style(Activity activity, LoginType type, boolean small) {
            ResourceResponse.Source source = null;
            // The loop does not stop at a match, so the last resource listed for the platform
            // wins.
            for (ResourceResponse.Resource resource : OverseaSdk.getInstance().getChannelResources()) {
                if (resource.platform == type) {
                    source = resource.source;
                }
            }
            // MORE uses a string resource. Any other type uses its enum constant name, for example
            // AMAZON gives "AMAZON".
            String fallback = type == LoginType.MORE ? activity.getString(R.string.netease_mpay_oversea__more) : type.name();
            // small picks source.smallIcon, otherwise source.background.
            Drawable copied = source == null ? null : load(activity, small ? source.smallIcon : source.background);
            // The bundled drawable is used when there is no source, the path is empty, or
            // createFromPath returns null because the file is missing or not decodable.
            // getDrawable(int, Theme) needs API 21.
            icon = copied != null ? copied : activity.getResources().getDrawable(type == LoginType.MORE ? R.drawable.netease_mpay_oversea__more : R.drawable.netease_mpay_oversea__channel, null);
            text = source != null && !TextUtils.isEmpty(source.text) ? source.text : fallback;
            // The name falls back to the row text, so the chain is bindText, then text, then the
            // type name.
            name = source != null && !TextUtils.isEmpty(source.bindText) ? source.bindText : text;
            // The colour string is parsed by Color.parseColor, for example "#FF0000". A string it
            // can't read throws IllegalArgumentException.
            textColor = source != null && !TextUtils.isEmpty(source.color) ? Color.parseColor(source.color) : Color.WHITE;
        }

        private static Drawable load(Activity activity, String url) {
            // Resolves the path with Config2.gameId, not a game id passed in.
            return TextUtils.isEmpty(url) ? null : Drawable.createFromPath(ResourceCopier.getFile(activity, Config2.gameId, url).getPath());
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * The channel's name in the bind list.
         */
        public CharSequence getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    public static class Icon {
        private final Drawable drawable;

        Icon(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
