/*
 * Parses entrance entries from JSON and collects the ones that have a key. parseEntrance returns
 * null for a null object or an empty key, and addEntrance ignores nulls.
 */
package com.netease.mpay.oversea.task.modules.response;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class EntranceConfig {
    public ArrayList<Entrance> entrances = new ArrayList<Entrance>();
    public static class Entrance {
        public String icon;
        public String url;
        public String text;
        public String key;
        public int status;

        public static Entrance parseEntrance(JSONObject json) {
            if(json == null) {
                return null;
            }

            Entrance entrance = new Entrance();
            // optString gives an empty string for a missing field and optInt gives 0 for a missing
            // status, so only key decides whether an entry is rejected.
            entrance.icon = json.optString("icon");
            entrance.url = json.optString("url");
            entrance.text = json.optString("text");
            entrance.status = json.optInt("status");
            entrance.key = json.optString("key");

            if(TextUtils.isEmpty(entrance.key)) {
                return null;
            }
            return entrance;
        }
    }
    public void addEntrance(Entrance entrance){
        if( entrance == null ){
            return;
        }
        entrances.add(entrance);
    }
}
