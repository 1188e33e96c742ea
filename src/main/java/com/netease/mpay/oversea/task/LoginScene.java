/*
 * Login scenes, each with the string value used for it. fromValue turns such a string back into a
 * scene by a case-insensitive search in declaration order.
 */
package com.netease.mpay.oversea.task;

import android.text.TextUtils;

public enum LoginScene {
    BIND_USER("bind_user"),
    API_BIND("api_bind"),
    LOGIN("login"),
    AUTO_LOGIN("auto_login"),
    QUERY("query"),
    SWITCH_ACCOUNT("switch_account"),
    /**
     * START_NEW_GAME shares "switch_account" with SWITCH_ACCOUNT, so fromValue always returns
     * SWITCH_ACCOUNT for that value.
     */
    START_NEW_GAME("switch_account"),
    PAYMENT("pay"),
    DYNAMIC_WEB("web"),
    INHERIT_LOGIN("inherit"),
    REFRESH("refresh"),
    LOGIN_BIND("login_bind"),
    USER_CENTER("user_center");

    public final String value;

    LoginScene(String value) {
        this.value = value;
    }

    /**
     * Matching ignores case. Null, empty or unknown values all give DYNAMIC_WEB.
     */
    public static LoginScene fromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return DYNAMIC_WEB;
        }
        // The first match in declaration order wins. For example, "PAY" or "pay" gives PAYMENT,
        // and "switch_account" gives SWITCH_ACCOUNT because it is declared before START_NEW_GAME.
        for (LoginScene type : LoginScene.values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return DYNAMIC_WEB;
    }
}
