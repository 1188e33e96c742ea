/*
 * Per-game storage in a private SharedPreferences file named after the game id. The outer class
 * opens the file and hands out small inner views, each owning one or a few keys. device holds the
 * device record, login the current session, server the server list and roles the last uploaded
 * role per user, while ItemStore keeps the order queue under items and item_id. Records are stored
 * as JSON text and parsed on every read, so views hold no cached state and can be made anew each
 * time. Writes use apply, which saves them to disk asynchronously.
 */
package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.InheritAccount;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.ItemStore;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.tools.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The per-game store on SharedPreferences: the device record, the current login, the guest
 * account name, the last login type, the server config, queued items, roles waiting for upload.
 */
public class LoginAccountStore {
    private final SharedPreferences prefs;

    public LoginAccountStore(Context context, String gameId) {
        prefs = open(context, gameId);
    }

    public static SharedPreferences open(Context context, String gameId) {
        // One file per game id: game g1 uses netease_mpay_oversea_g1. SettingsStore opens the same
        // file.
        return context.getSharedPreferences("netease_mpay_oversea_" + gameId, Context.MODE_PRIVATE);
    }

    /**
     * Values are read when asked for, so the store is returned as it is.
     */
    public LoginAccountStore load() {
        return this;
    }

    public DeviceStore getDeviceStore() {
        return new DeviceStore();
    }

    public LoginStore getData() {
        return new LoginStore();
    }

    public ServerStore getServerStore() {
        return new ServerStore();
    }

    public ItemStore items() {
        return new ItemStore(prefs);
    }

    public RoleStore roles() {
        return new RoleStore();
    }

    public InheritStore inheritAccounts() {
        return new InheritStore();
    }

    /**
     * The account name of the last guest login on this device, kept after a logout.
     */
    public String getAccountName() {
        // Written by setLastLogin for guest logins only and never removed by clearLoginInfo, which
        // is why it survives a logout.
        return prefs.getString("guest_account", null);
    }

    public LoginType getLastLoginType() {
        String name = prefs.getString("last_login_type", null);
        // Stored as the enum constant's name; null when no login with a type has been saved.
        return name == null ? null : LoginType.valueOf(name);
    }

    private JSONObject readJson(String key) {
        try {
            String text = prefs.getString(key, null);
            // A missing key and unparsable text both give null, so callers treat corrupt data as
            // absent.
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            Logging.logStackTrace(e);
            return null;
        }
    }

    private static String name(Enum<?> value) {
        // Lets enums that may be null be stored by name. JSONObject.put with a null value drops
        // the key, which the readers take as absent.
        return value == null ? null : value.name();
    }

    public class DeviceStore {
        public AccountInfo getDeviceInfo() {
            JSONObject json = readJson("device");
            if (json == null) {
                return null;
            }
            AccountInfo info = new AccountInfo();
            // The null fallback keeps a missing field null rather than turning it into an empty
            // string.
            info.deviceId = json.optString("deviceId", null);
            info.name = json.optString("name", null);
            return info;
        }

        public void saveDeviceInfo(AccountInfo info) {
            try {
                prefs.edit().putString("device", new JSONObject().put("deviceId", info.deviceId)
                        .put("name", info.name).toString()).apply();
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }

        public void clearDeviceInfo() {
            prefs.edit().remove("device").apply();
        }
    }

    public class LoginStore {
        public ChannelLoginInfo getLastLogin() {
            JSONObject json = readJson("login");
            if (json == null) {
                return null;
            }
            ArrayList<LoginType> platforms = new ArrayList<LoginType>();
            JSONArray array = json.optJSONArray("platforms");
            // A missing platforms array gives an empty list rather than null.
            for (int i = 0; array != null && i < array.length(); i++) {
                platforms.add(LoginType.valueOf(array.optString(i)));
            }
            String type = json.optString("loginType", null);
            String action = json.optString("action", null);
            ChannelLoginInfo info = new ChannelLoginInfo.Builder(json.optString("uid", null), json.optString("token", null),
                    json.optString("email", null), json.optString("account", null), type == null ? null : LoginType.valueOf(type),
                    json.optString("extraInfo", null), platforms).setAction(action == null ? null : LoginScene.valueOf(action)).build();
            info.nickname = json.optString("nickname", null);
            info.guestToken = json.optString("guestToken", null);
            // needRefresh defaults to false and valid to true when the field is absent.
            info.needRefresh = json.optBoolean("needRefresh");
            info.valid = json.optBoolean("valid", true);
            return info;
        }

        /**
         * Saves the login as the current one; it also becomes the last login type and, for a guest,
         * the stored guest account.
         */
        public void setLastLogin(ChannelLoginInfo info) {
            JSONArray platforms = new JSONArray();
            if (info.platforms != null) {
                for (LoginType type : info.platforms) {
                    platforms.put(type.name());
                }
            }
            try {
                // The session, the last login type and the guest account go through one editor, so
                // they are applied together.
                SharedPreferences.Editor editor = prefs.edit().putString("login", new JSONObject().put("uid", info.uid)
                        .put("token", info.token).put("email", info.email).put("account", info.account)
                        .put("loginType", name(info.loginType)).put("extraInfo", info.extraInfo).put("platforms", platforms)
                        .put("nickname", info.nickname).put("guestToken", info.guestToken).put("needRefresh", info.needRefresh)
                        .put("valid", info.valid).put("action", name(info.action)).toString());
                // A login without a type leaves the previous last_login_type in place.
                if (info.loginType != null) {
                    editor.putString("last_login_type", info.loginType.name());
                }
                // A guest's account is also kept under its own key, so getAccountName still finds
                // it after clearLoginInfo removes the session.
                if (info.loginType == LoginType.GUEST) {
                    editor.putString("guest_account", info.account);
                }
                editor.apply();
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }

        public void clearLoginInfo() {
            // Removes only the session; last_login_type and guest_account stay.
            prefs.edit().remove("login").apply();
        }
    }

    /**
     * The server list of the last game config.
     */
    public class ServerStore {
        public void saveServerConfig(ResourceResponse.CacheInfo info) {
            try {
                // Keeps only the expire, version and domains fields of the cache info.
                prefs.edit().putString("server", new JSONObject().put("expire", info.expire).put("version", info.version)
                        .put("domains", new JSONArray(info.domains)).toString()).apply();
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }

        public void clearServerConfig() {
            prefs.edit().remove("server").apply();
        }
    }

    /**
     * Role info per user as last uploaded, so that the same role is not sent again.
     */
    public class RoleStore {
        private JSONObject roles() {
            JSONObject json = readJson("roles");
            // Missing or unreadable roles start from an empty object, so put and remove still
            // write a valid map.
            return json == null ? new JSONObject() : json;
        }

        public boolean contains(String uid, Map<String, String> role) {
            // Roles are keyed by String.valueOf(uid), so a null uid uses the key "null". The
            // stored and given roles are compared by their JSON text, and a null role never
            // matches.
            JSONObject stored = roles().optJSONObject(String.valueOf(uid));
            return stored != null && role != null && stored.toString().equals(new JSONObject(role).toString());
        }

        public void put(String uid, Map<String, String> role) {
            try {
                // Rewrites the whole roles object with this user's entry replaced.
                prefs.edit().putString("roles", roles().put(String.valueOf(uid), new JSONObject(role)).toString()).apply();
            } catch (JSONException e) {
                Logging.logStackTrace(e);
            }
        }

        public void remove(String uid) {
            JSONObject roles = roles();
            roles.remove(String.valueOf(uid));
            prefs.edit().putString("roles", roles.toString()).apply();
        }
    }

    public class InheritStore {
        /**
         * The current login's user; an empty account when there is no login.
         */
        public InheritAccount getCurrent() {
            // Reads the stored session on every call; no current account is cached.
            ChannelLoginInfo info = getData().getLastLogin();
            return new InheritAccount(info != null ? info.uid : null);
        }
    }
}
