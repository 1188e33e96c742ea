/*
 * Builds request URLs for device and user endpoints. Each nested request type picks an endpoint
 * path, or a full URL in the case of binding, and buildUrl appends the encoded parameters to it.
 * The base getDatas adds device_id and user_id when they are non-empty, and each subclass calls
 * super.getDatas and appends its own pairs. The static helpers check their required arguments,
 * construct a request and return buildUrl's string, or return null when a check fails, so callers
 * must handle null. Nothing here sends a request; only the URL text is produced.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.response.Response;
import com.netease.mpay.oversea.task.net.BasicNameValuePair;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.task.net.NetUtils;

import java.util.ArrayList;

public class DeviceUserRequest extends BaseApiRequest<Response> {

    public static class ClientHelpRequest extends DeviceUserRequest {
        /**
         * Always replaced by the constructor argument, so this initial value is never read.
         */
        private int errorCode = -1000;

        public ClientHelpRequest(Context context, String gameId, String deviceId, String userId, int errorCode) {
            super(context, gameId, deviceId, userId, "/api/help/client");
            this.errorCode = errorCode;
        }

        /**
         * Returns null when gameId or deviceId is empty. userId may be empty, in which case the
         * base getDatas leaves user_id out.
         */
        public static String requestClientHelp(Context context, String gameId, String deviceId, String userId, int errorCode) {
            if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(deviceId)) {
                return null;
            }
            ClientHelpRequest request = new ClientHelpRequest(context, gameId, deviceId, userId, errorCode);
            return request.buildUrl();
        }

        @Override
        protected ArrayList<NameValuePair> getDatas(Context context) {
            ArrayList<NameValuePair> result = super.getDatas(context);
            // The code is added as decimal text, so an errorCode of 404 becomes the value "404".
            result.add(new BasicNameValuePair("error_code", this.errorCode + ""));
            return result;
        }
    }

    public static class ReviewHelpRequest extends DeviceUserRequest {
        public ReviewHelpRequest(Context context, String gameId) {
            // No device or user id is passed, so the base getDatas adds neither pair.
            super(context, gameId, null, null, "/api/help/review");
        }

        public static String requestReview(Context context, String gameId) {
            // With an empty gameId, the bare review address built from Config2.serverUrl is
            // returned without constructing a request or adding any parameters.
            if (TextUtils.isEmpty(gameId)) {
                return Config2.serverUrl + "/api/help/review";
            }
            ReviewHelpRequest request = new ReviewHelpRequest(context, gameId);
            return request.buildUrl();
        }
    }

    public static class BindAccountRequest extends DeviceUserRequest {

        String bindUserId;
        String originUserId;
        String bindUserToken;
        LoginScene sceneConfig;
        String url;
        String loginCode;

        private BindAccountRequest(Context context, String gameId, String deviceId,
                                   String originUserId, String bindUserId,
                                   String bindUserToken, LoginScene sceneConfig, String url,
                                   String loginCode) {
            // The path argument is null because getURL is overridden to return the per-platform
            // bind URL held in url.
            super(context, gameId, deviceId, null, null);
            this.url = url;
            this.sceneConfig = sceneConfig;
            this.bindUserToken = bindUserToken;
            this.bindUserId = bindUserId;
            this.originUserId = originUserId;
            this.loginCode = loginCode;
        }

        public static String requestBind(Context context, String gameId, String deviceId,
                                         String originUserId, String bindUserId,
                                         String bindUserToken, LoginScene sceneConfig,
                                         LoginType bindFor) {
            return BindAccountRequest.requestBind(context, gameId, deviceId, originUserId,
                    bindUserId, bindUserToken, sceneConfig, bindFor, null);
        }

        public static String requestBind(Context context, String gameId, String deviceId,
                                         String originUserId, String bindUserId,
                                         String bindUserToken, LoginScene sceneConfig,
                                         LoginType bindFor, String loginCode) {
            // Looked up before the argument checks. A null bindFor leaves bindUrl null, which
            // makes the method return null below.
            String bindUrl = null;
            if (bindFor != null) {
                bindUrl = OverseaSdk.getInstance().getBindUrl(bindFor);
            }
            if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(deviceId)) {
                return null;
            }

            if (TextUtils.isEmpty(bindUrl)) {
                return null;
            }

            BindAccountRequest request = new BindAccountRequest(context, gameId, deviceId,
                    originUserId, bindUserId, bindUserToken, sceneConfig, bindUrl,
                    loginCode);
            return request.buildUrl();
        }

        @Override
        protected ArrayList<NameValuePair> getDatas(Context context) {
            ArrayList<NameValuePair> result = super.getDatas(context);

            // sceneConfig is dereferenced with no null check, so callers must always pass a
            // non-null scene.
            if (!TextUtils.isEmpty(sceneConfig.value)) {
                result.add(new BasicNameValuePair("scene", sceneConfig.value));
            }

            // The bind id and token are sent as a pair or not at all; if either one is empty, both
            // are dropped.
            if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
                result.add(new BasicNameValuePair("bind_user_id", bindUserId));
                result.add(new BasicNameValuePair("bind_user_token", bindUserToken));
            }
            if (!TextUtils.isEmpty(originUserId)) {
                result.add(new BasicNameValuePair("origin_user_id", originUserId));
            }

            if (!TextUtils.isEmpty(loginCode)) {
                result.add(new BasicNameValuePair("login_code", loginCode));
            }

            return result;
        }

        @Override
        public String getURL() {
            return url;
        }

    }



        public static class MigrateCodeRequest extends DeviceUserRequest {

            public MigrateCodeRequest(Context context, String gameId, String deviceId, String userId) {
                super(context, gameId, deviceId, userId, "/user_center/migrate_code/generate");
            }

            /**
             * No argument is checked here, so a request is built whatever the ids are.
             */
            public static String generateCode(Context context, String gameId, String deviceId, String userId) {
                MigrateCodeRequest request = new MigrateCodeRequest(context, gameId, deviceId, userId);
                return request.buildUrl();
            }
        }

    private String gameId;
    private String deviceId;
    private String userId;
    private Context context;

    public DeviceUserRequest(Context context, String gameId, String deviceId, String userId, String url) {
        super(0, url);
        this.context = context;
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    // Builds the full request URL with all parameters appended as a query string.
    public String buildUrl() {
        // The query pairs are appended after the form pairs into one list. If createDatas returns
        // null, the query pairs are dropped and encodeQs receives that null.
        ArrayList<NameValuePair> qs = createQueryDatas(context, gameId);
        ArrayList<NameValuePair> form = createDatas(context);
        if(form != null && qs != null) {
            form.addAll(qs);
        }
        String qsStr = NetUtils.encodeQs(form);
        String url = getURL();
        // With no parameters the URL is returned as is, even when it is empty or null. With
        // parameters but no URL, the result is null.
        if (TextUtils.isEmpty(qsStr)) {
            return url;
        } else {
            if (TextUtils.isEmpty(url)) {
                return null;
            } else {
                // The separator is chosen from the URL itself: "/api?x=1" with "a=b" gives
                // "/api?x=1&a=b", while "/api" gives "/api?a=b".
                return new StringBuilder(url).append(url.contains("?") ? "&" : "?").append(qsStr).toString();
            }
        }
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        // Empty or null ids are left out rather than sent as empty values. A fresh list is
        // returned each time, so subclasses can append to it.
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(deviceId)) {
            nvps.add(new BasicNameValuePair("device_id", deviceId));
        }
        if (!TextUtils.isEmpty(userId)) {
            nvps.add(new BasicNameValuePair("user_id", userId));
        }
        return nvps;
    }
}
