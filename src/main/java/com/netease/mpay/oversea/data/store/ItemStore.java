/*
 * Persistent queue of order uploads, kept as a JSON array under items with a counter under item_id
 * that numbers the entries. add appends an entry, loadAll returns every entry as an UploadItem,
 * and removeAll drops the sent ones by id. Entries added between loadAll and removeAll therefore
 * stay queued.
 */
package com.netease.mpay.oversea.data.store;

import android.content.SharedPreferences;

import com.netease.mpay.oversea.data.model.UploadItem;
import com.netease.mpay.oversea.tools.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A persistent queue of Google orders waiting to be uploaded.
 */
public class ItemStore {
    private final SharedPreferences prefs;

    public ItemStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private JSONArray items() {
        try {
            // An absent key reads as an empty array; unreadable text is logged and also treated as
            // empty.
            return new JSONArray(prefs.getString("items", "[]"));
        } catch (JSONException e) {
            Logging.logStackTrace(e);
            return new JSONArray();
        }
    }

    public boolean add(HashMap<String, String> fields) {
        // Ids start at 1 and grow by one per add: a stored counter of 4 gives id 5. The counter is
        // never reset, so ids are not reused after removals.
        long id = prefs.getLong("item_id", 0) + 1;
        try {
            JSONArray items = items().put(new JSONObject().put("id", id).put("item", new JSONObject(fields)));
            // commit writes synchronously and returns whether it succeeded, so the caller learns
            // whether the item was stored; the counter and the queue change together.
            return prefs.edit().putLong("item_id", id).putString("items", items.toString()).commit();
        } catch (JSONException e) {
            Logging.logStackTrace(e);
            return false;
        }
    }

    public ArrayList<UploadItem> loadAll() {
        ArrayList<UploadItem> result = new ArrayList<UploadItem>();
        JSONArray items = items();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject json = item.optJSONObject("item");
            HashMap<String, String> fields = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every field is read back as a string.
                fields.put(key, json.optString(key));
            }
            result.add(new UploadItem(item.optLong("id"), fields));
        }
        return result;
    }

    public void removeAll(ArrayList<UploadItem> sent) {
        HashSet<Long> ids = new HashSet<Long>();
        for (UploadItem item : sent) {
            ids.add(item.id);
        }
        JSONArray items = items();
        JSONArray left = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (!ids.contains(items.optJSONObject(i).optLong("id"))) {
                left.put(items.opt(i));
            }
        }
        prefs.edit().putString("items", left.toString()).apply();
    }
}
