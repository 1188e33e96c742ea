/*
 * Checks whether the SDK's configuration grants a named permission to a login type. It uses that
 * check to choose the Facebook permission list and the email flags.
 */
package com.netease.mpay.oversea.task.handlers;

import android.text.TextUtils;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginPermissions {

    public static boolean hasPermission(LoginType type, String permission) {
        ArrayList<String> list = OverseaSdk.getInstance().getPermissions(type);
        // A null or empty permission list, or an empty permission name, counts as not granted.
        if (list == null || list.isEmpty() || TextUtils.isEmpty(permission)) {
            return false;
        }
        return list.contains(permission);
    }

    public static boolean isFacebookEmailAuthorized() {
        return hasPermission(LoginType.FACEBOOK, "email");
    }

    public static List<String> getFacebookPermissions() {
        // For example, if "email" is configured for FACEBOOK the list is [public_profile, email];
        // otherwise it is [public_profile]. Arrays.asList returns a fixed-size list.
        return Arrays.asList(isFacebookEmailAuthorized() ?
                new String[]{
                        "public_profile",
                        "email"
                } : new String[]{
                "public_profile"
        });
    }

    public static boolean isGoogleEmailAuthorized() {
        return hasPermission(LoginType.GOOGLE, "email");
    }
}
