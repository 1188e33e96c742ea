/*
 * One queued order upload as ItemStore returns it: its queue id and its string fields.
 */
package com.netease.mpay.oversea.data.model;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One queued Google order upload: the caller's order fields, under a queue id.
 */
public class UploadItem {
    public final long id;
    public final HashMap<String, String> fields;

    public UploadItem(long id, HashMap<String, String> fields) {
        this.id = id;
        this.fields = fields;
    }

    /**
     * The fields map becomes a flat JSON object of strings.
     */
    public JSONObject toJson() {
        return new JSONObject(fields);
    }
}
