/*
 * Turns a Request into one blocking HTTP round trip. It gathers the request's common pairs and its
 * own pairs, places them by method, and sends them through FetchUrl. The request then screens the
 * body for server errors and parses it into T. Transport problems and unparseable bodies surface
 * as ApiNetworkException, and a verification demand surfaces as a LoginException with code 4000.
 */
package com.netease.mpay.oversea.task.modules;

import android.app.Activity;

import com.netease.mpay.oversea.task.LoginException;
import com.netease.mpay.oversea.task.modules.request.Request;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.task.net.NetUtils;
import com.netease.mpay.oversea.tools.Logging;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Sends a request to the server and returns its parsed answer. It blocks: tasks call it off the
 * UI thread.
 */
public class ServerApi<T> {
    private final Activity activity;
    private final String gameId;

    public ServerApi(Activity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    /**
     * Requests are passed raw, so the parameter is raw too and the answer keeps its type T.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public T fetch(Request request) throws ApiCallException {
        ArrayList<NameValuePair> query = request.createQueryDatas(activity, gameId);
        ArrayList<NameValuePair> datas = request.createDatas(activity);
        String body = null;
        // For a POST, the request's own pairs form the body and only the common pairs stay in the
        // URL. For a GET, the common pairs are appended after the request's own pairs, and all of
        // them go in the URL.
        if (request.method == 1) {
            body = NetUtils.encodeQs(datas);
        } else {
            datas.addAll(query);
            query = datas;
        }
        String url = request.getURL();
        // The joiner is & when getURL already carries a query: "/a?x=1" plus k=v gives
        // "/a?x=1&k=v". An empty pair list still leaves a trailing ? or &.
        url += (url.contains("?") ? "&" : "?") + NetUtils.encodeQs(query);
        FetchUrl.FetchUrlResponse response;
        try {
            response = FetchUrl.fetch(url, request.createHeaders(activity), body);
        } catch (FetchUrl.FetchUrlException e) {
            Logging.logStackTrace(e);
            // The transport's code, 1 to 8, becomes the ApiError code, which is why isNetError
            // holds for these failures.
            throw new ApiCallException.ApiNetworkException(new ApiError(e.code, null));
        }
        String verified = request.filterApiError(activity, response);
        if (verified != null) {
            // The server asked for a verification: the call fails with its raw code and message.
            throw new LoginException(4000, new ApiError(LoginException.mapErrorCode(4000), verified));
        }
        try {
            return (T) request.parse(activity, response);
        } catch (JSONException | RuntimeException e) {
            Logging.logStackTrace(e);
            // A body that is not valid JSON, or that makes the request's parser throw, is reported
            // as a network failure with code 10004 rather than as a server error.
            throw new ApiCallException.ApiNetworkException(new ApiError(10004, null));
        }
    }
}
