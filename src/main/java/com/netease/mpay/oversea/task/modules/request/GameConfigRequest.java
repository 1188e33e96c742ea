/*
 * Fetches game settings from "/api/games/config" and turns the JSON reply into a ResourceResponse.
 * parseContent passes the reply to parseGameConfig. That method reads the "game_config" object:
 * its flags, its prompt texts, one settings entry per account type, the server list cache data,
 * and two name whitelists. Each account-type entry goes through parseLoginType, which checks local
 * availability through SdkChecks using the stored activity. The activity from the constructor
 * therefore has to be usable when the reply is parsed. Sorting happens after all account types are
 * added and before the server list and whitelists are filled.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.tools.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameConfigRequest extends BaseApiRequest {

    /**
     * Used only by parseLoginType, as the argument to SdkChecks.isLoginTypeAvailable.
     */
    private Activity activity;

    public GameConfigRequest(Activity activity) {
        super(0, "/api/games/config");
        this.activity = activity;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context con) {
        // Returns an empty list because this request adds no fields of its own.
        return new ArrayList<NameValuePair>();
    }

    /**
     * Turns one account-type entry into a Resource and stores it under its LoginType. A missing
     * entry stores nothing, so that type has no resource at all. When keys are absent the defaults
     * are: url and api_type null, priority -1, and the server's enable flag true.
     */
    private void parseLoginType(ResourceResponse res, JSONObject json, LoginType type) {
        if (json == null) {
            return;
        }
        String apiType = json.optString("api_type", null);
        // A type is enabled only if the server allows it and SdkChecks reports it available.
        // Because && short-circuits, SdkChecks is not called when the server sends "enable":
        // false.
        boolean enable = json.optBoolean("enable", true) && SdkChecks.isLoginTypeAvailable(activity, type, apiType);
        String url = json.optString("url", null);
        int priority = json.optInt("priority", -1);
        JSONObject icon = json.optJSONObject("icon");
        // source stays null when the entry has no "icon" object. Icon fields missing inside the
        // object become null.
        ResourceResponse.Source source = null;
        if (icon != null) {
            source = new ResourceResponse.Source(icon.optString("background", null),
                    icon.optString("color", null),
                    icon.optString("text", null),
                    icon.optString("bind_text", null),
                    icon.optString("small", null));
        }
        ResourceResponse.Resource resource = new ResourceResponse.Resource(type, enable, url, source, apiType, priority);

        JSONArray permissionsArray = json.optJSONArray("permissions");
        if (permissionsArray != null) {
            for (int i = 0, len = permissionsArray.length(); i < len; i++) {
                String permission = permissionsArray.optString(i);
                // Empty permission strings are dropped. Each remaining one goes through addPermission.
                if (!TextUtils.isEmpty(permission)) {
                    resource.addPermission(permission);
                }
            }
        }
        // The resource is stored even when enable is false, so disabled types are still present in
        // the response.
        res.putResource(type, resource);
    }

    protected ResourceResponse parseGameConfig(Context con, JSONObject json) {
        JSONObject gameConfig = json.optJSONObject("game_config");
        // Every sub-object comes from gameConfig, so each one falls back to null when
        // "game_config" is absent.
        JSONObject text = gameConfig != null ? gameConfig.optJSONObject("text") : null;
        JSONObject accountType = gameConfig != null ? gameConfig.optJSONObject("account_type") : null;
        JSONObject serverList = gameConfig != null ? gameConfig.optJSONObject("server_list") : null;
        JSONArray jsbridgeWhiteArr = gameConfig != null ? gameConfig.optJSONArray("jsbridge_whitelist") : null;
        JSONArray schemeWhiteArr = gameConfig != null ? gameConfig.optJSONArray("urlscheme_whitelist") : null;

        ResourceResponse r = new ResourceResponse();
        r.debugMode = optBoolean(gameConfig, "debug_mode");
        // Defaults when the key is missing: verifyStatus true, logoutEnabled false, loginStyle 1.
        r.verifyStatus = optBoolean(gameConfig, "verify_status", true);
        r.logoutEnabled = optBoolean(gameConfig, "api_logout", false);
        r.loginStyle = optInt(gameConfig, "login_style", 1);
        // visible is always set to false here, whatever the reply contains.
        r.visible = false;
        // tips is built only when "text" is present. Otherwise it keeps the value ResourceResponse
        // starts with.
        if (text != null) {
            r.tips = new ResourceResponse.Credentials(optString(text, "bind_user_description"),
                    optString(text, "switch_account_description"),
                    optString(text, "load_user_confirm"));
        }
        // The JSON keys do not always match the type names: "line_v1" maps to LoginType.LINE_GAME
        // and "migrate_code" maps to LoginType.INHERIT. The "unbind_account" object is a flag, not
        // a login type, so it is read directly rather than through parseLoginType.
        if (accountType != null) {
            parseLoginType(r, accountType.optJSONObject("google"), LoginType.GOOGLE);
            parseLoginType(r, accountType.optJSONObject("facebook"), LoginType.FACEBOOK);
            parseLoginType(r, accountType.optJSONObject("twitter"), LoginType.TWITTER);
            parseLoginType(r, accountType.optJSONObject("line"), LoginType.LINE);
            parseLoginType(r, accountType.optJSONObject("line_v1"), LoginType.LINE_GAME);
            parseLoginType(r, accountType.optJSONObject("steam"), LoginType.STEAM);
            parseLoginType(r, accountType.optJSONObject("psn"), LoginType.PSN);
            parseLoginType(r, accountType.optJSONObject("nintendo"), LoginType.NINTENDO);
            parseLoginType(r, accountType.optJSONObject("dmm"), LoginType.DMM);
            parseLoginType(r, accountType.optJSONObject("amazon"), LoginType.AMAZON);
            parseLoginType(r, accountType.optJSONObject("wechat"), LoginType.WECHAT);
            parseLoginType(r, accountType.optJSONObject("guest"), LoginType.GUEST);
            // unbindEnabled keeps its default when "unbind_account" is absent. When the object is
            // present without "enable", unbindEnabled becomes false.
            JSONObject unbindInfo = accountType.optJSONObject("unbind_account");
            if (unbindInfo != null) {
                r.unbindEnabled = unbindInfo.optBoolean("enable", false);
            }
            parseLoginType(r, accountType.optJSONObject("migrate_code"), LoginType.INHERIT);
        }
        // sortByOrder runs even when "account_type" is missing, so it must cope with having no
        // resources.
        r.sortByOrder();
        if (serverList != null) {
            // With org.json, a missing "expire" reads as 0 and a missing "version" reads as "".
            r.cacheInfo.expire = serverList.optLong("expire");
            r.cacheInfo.version = serverList.optString("version");
            JSONArray domainArray = serverList.optJSONArray("domains");
            // Domains are appended to the existing cacheInfo.domains list. Empty strings are
            // skipped.
            if (domainArray != null) {
                for (int i = 0, len = domainArray.length(); i < len; i++) {
                    String domain = domainArray.optString(i);
                    if (!TextUtils.isEmpty(domain)) {
                        r.cacheInfo.domains.add(domain);
                    }
                }
            }
        }
        // Like the domains, empty names are skipped, and names are appended in array order.
        if (jsbridgeWhiteArr != null) {
            for (int i = 0, len = jsbridgeWhiteArr.length(); i < len; i++) {
                String name = jsbridgeWhiteArr.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    r.jsBridgeWhitelist.add(name);
                }
            }
        }
        if (schemeWhiteArr != null) {
            for (int i = 0, len = schemeWhiteArr.length(); i < len; i++) {
                String name = schemeWhiteArr.optString(i);
                if (!TextUtils.isEmpty(name))
                    r.urlSchemeWhitelist.add(name);
            }
            // The scheme whitelist is logged only when the array is present in the reply.
            Logging.log("scheme whitelist:" + r.urlSchemeWhitelist.toString());
        }
        return r;
    }

    @Override
    protected Object parseContent(Context context, JSONObject jsonObject) {
        return parseGameConfig(context, jsonObject);
    }

}
