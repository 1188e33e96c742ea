/*
 * Holds per-platform login resources and display settings, with defaults set on the fields.
 * putResource stores each Resource both in a map keyed by login type and in the items list, and
 * sortByOrder orders items by their order value. copyResources copies each mapped resource's image
 * files to a path on a background thread. Source derives hasSmallIcon and hasBackground from
 * whether those strings are non-empty, and CacheInfo starts with zero numbers, a null path and
 * version, and empty lists.
 */
package com.netease.mpay.oversea.task.modules.response;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.mpay.oversea.common.io.resource.ResourceCopier;
import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class ResourceResponse extends Response {

    public static class Resource {
        public final LoginType platform;
        public final boolean enabled;
        public final ArrayList<String> permissions;
        public final String url;
        public final Source source;
        public final String apiType;
        public final int order;

        public Resource(LoginType platform, boolean enabled, String url, Source source, String apiType, int order) {
            this.platform = platform;
            this.enabled = enabled;
            // Starts empty; addPermission ignores null or empty permissions.
            this.permissions = new ArrayList<String>();
            this.url = url;
            this.source = source;
            this.apiType = apiType;
            this.order = order;
        }

        public void addPermission(String permission) {
            if(TextUtils.isEmpty(permission)) {
                return;
            }
            permissions.add(permission);
        }
    }

    public static class Credentials {
        public final String bindTips;
        public final String loginTips;
        public final String confirmTips;

        public Credentials(String bindTips, String loginTips, String confirmTips) {
            this.bindTips = bindTips;
            this.loginTips = loginTips;
            this.confirmTips = confirmTips;
        }
    }

    public boolean copied = false;
    public int loginStyle = 1;
    /**
     * Starts as a Credentials with all three tips null rather than as null, so tips.bindTips can
     * be read without first checking tips.
     */
    public Credentials tips = new Credentials(null, null, null);
    public HashMap<LoginType, Resource> resources = new HashMap<LoginType, Resource>();
    public ArrayList<Resource> items;

    public boolean debugMode = false;
    public boolean unbindEnabled = false;
    public boolean visible = true;
    public boolean verifyStatus = true;
    public boolean logoutEnabled = false;

    public static class Source {
        public final String background;
        public final String color;
        public final String text;
        public final String bindText;
        public final String smallIcon;
        public final boolean hasSmallIcon;
        public final boolean hasBackground;

        public Source(String background, String color, String text, String bindText, String smallIcon) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.bindText = bindText;
            this.smallIcon = smallIcon;
            // A null or empty string counts as absent for both flags.
            this.hasSmallIcon = !TextUtils.isEmpty(smallIcon);
            this.hasBackground = !TextUtils.isEmpty(background);
        }
    }

    public static class CacheInfo {
        public long timestamp = 0;
        public String path = null;
        public ArrayList<String> files = new ArrayList<String>();
        public long expire = 0;
        public String version = null;
        public ArrayList<String> domains = new ArrayList<String>();
    }
    public CacheInfo cacheInfo = new CacheInfo();

    public ResourceResponse() {
        // Re-creates the map already made by the field initializer. items is created only here, so
        // it is non-null after construction.
        resources = new HashMap<LoginType, Resource>();
        items = new ArrayList<Resource>();
    }

    public void sortByOrder() {
        Collections.sort(items, new Comparator<Resource>() {
            @Override
            public int compare(Resource o1, Resource o2) {
                // Sorts in ascending order, so orders 3, 1, 2 come out as 1, 2, 3.
                // Collections.sort is stable, so resources with equal orders keep their insertion
                // order.
                return o1.order - o2.order;
            }
        });
    }

    public ArrayList<String> jsBridgeWhitelist = new ArrayList<String>();

    public ArrayList<String> urlSchemeWhitelist = new ArrayList<String>();

    public synchronized void copyResources(final Activity activity, final String path) {
        // Once an earlier copy has finished and set copied, later calls return at once. The flag
        // is set by the worker thread, not by this method.
        if(copied) {
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                Iterator<Resource> iter = resources.values().iterator();
                while(iter.hasNext()) {
                    Resource resource = iter.next();

                    if(resource != null && resource.source != null){
                        // Only the map is walked, not items. Both the background and the small icon
                        // are copied into path, and entries with no source are skipped.
                        ResourceCopier.copyResource(activity, path, resource.source.background);
                        ResourceCopier.copyResource(activity, path, resource.source.smallIcon);
                    }
                }
                copied = true;
            }
        });

        // Returns as soon as the thread starts, so callers do not wait for the copy to finish.
        t.start();
    }

    public void putResource(@NonNull LoginType platform, Resource resource)
    {
        // A null platform or resource is ignored, so neither the map nor items changes.
        if(platform == null){
            return;
        }

        if(resource == null){
            return;
        }

        // The map holds one resource per platform, replacing any earlier one, while items gets
        // every resource passed in, in call order.
        resources.remove(platform);
        resources.put(platform,resource);
        items.add(resource);
    }
}
