/*
 * Base for one server call. Subclasses supply the URL, headers, common query pairs, their own
 * pairs and a parser for the JSON body, and ServerApi drives them in order: pairs, fetch,
 * filterApiError, then parse. The static get helpers throw JSONException for a null object as well
 * as for a missing key; the opt helpers return a fallback.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One server call: method 0 is a GET (every pair in the query), 1 a POST (the request's own pairs
 * in a form body, the common pairs in the query). The opt helpers accept a null object.
 */
public abstract class Request<T> {
    /**
     * ServerApi treats only 1 as POST; every other value is sent as GET.
     */
    public final int method;
    protected String apiSuffix;

    public Request(int method, String apiSuffix) {
        this.method = method;
        this.apiSuffix = apiSuffix;
    }

    public abstract HashMap<String, String> createHeaders(Context context);

    public abstract ArrayList<NameValuePair> createQueryDatas(Context context, String gameId);

    /**
     * Null for a success; throws for an error; any other text is the answer of a verification.
     */
    public abstract String filterApiError(Activity activity, FetchUrl.FetchUrlResponse response) throws ApiCallException;

    public abstract String getURL();

    protected abstract ArrayList<NameValuePair> getDatas(Context context);

    /**
     * The default ignores the body and yields null, so a request that does not override it
     * produces a null T.
     */
    protected Object parseContent(Context context, JSONObject jsonObject) throws JSONException {
        return null;
    }

    /**
     * For a GET, ServerApi appends the common pairs to the list returned here. A list that
     * getDatas shared across calls would therefore grow on every call.
     */
    public ArrayList<NameValuePair> createDatas(Context context) {
        return getDatas(context);
    }

    @SuppressWarnings("unchecked")
    public T parse(Context context, FetchUrl.FetchUrlResponse response) throws JSONException {
        // The whole body must be one JSON object, since an array or an empty body throws
        // JSONException and ServerApi maps that to 10004. The bytes are decoded with the default
        // charset.
        return (T) parseContent(context, new JSONObject(new String(response.content)));
    }

    protected String getLocale() {
        return SdkChecks.getLanguageRegion();
    }

    public static String getString(JSONObject json, String key) throws JSONException {
        if (json == null) {
            // A null parent fails the same way as an absent key, as a JSONException naming the
            // key.
            throw new JSONException("No value for " + key);
        }
        return json.getString(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        if (json == null) {
            throw new JSONException("No value for " + key);
        }
        return json.getJSONObject(key);
    }

    public static String optString(JSONObject json, String key) {
        // Passing null as the fallback makes an absent key give null, not the empty string that
        // the one-argument optString returns.
        return json == null ? null : json.optString(key, null);
    }

    public static int optInt(JSONObject json, String key, int fallback) {
        return json == null ? fallback : json.optInt(key, fallback);
    }

    public static boolean optBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        return json == null ? fallback : json.optBoolean(key, fallback);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
