/*
 * An ApiCallException for login failures that stores a numeric errorCode. Static checks classify
 * server codes, and mapErrorCode folds them into SDK result codes. Without an explicit code the
 * exception uses 10001, the same fallback mapErrorCode returns.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;

public class LoginException extends ApiCallException {

    public LoginException(int code, ApiError e) {
        super(e);

        this.errorCode = code;
    }

    public LoginException(ApiError e) {
        super(e);

        this.errorCode = 10001;
    }

    /**
     * Checks run in order. 10002 becomes 10004; 102, 5000 and 106 become 10002; 100 and 2002
     * become 10005; anything else becomes 10001. For example, 2002 gives 10005, while 2007 gives
     * 10001.
     */
    public static int mapErrorCode(int code) {
        if (code == 10002) {
            return 10004;
        } else if (code == 102 || code == 5000) {
            return 10002;
        } else if (code == 106) {
            return 10002;
        } else if (isInvalidAccount(code)) {
            return 10005;
        } else {
            return 10001;
        }
    }

    public static void throwLoginExpired(Activity activity) throws LoginException {
        // Uses code 2002, so the result counts as both an expired login and an invalid account.
        throw new LoginException(2002, new ApiError(activity.getString(R.string.netease_mpay_oversea__login_expired)));
    }

    public static boolean isInvalidAccount(int code) {
        // Code 100 is also an invalid session, which is the case BaseLoginTask handles with
        // LOGOUT_USER.
        return 100 == code || 2002 == code;
    }

    public static boolean isBindUserError(int code) {
        return 2003 == code || 2006 == code || 2008 == code;
    }

    public static boolean isLoginExpired(int code) {
        return 2002 == code;
    }

    public static boolean isGuestError(int code) {
        return 104 == code;
    }

    public static boolean isSessionBlocked(int code) {
        return 2007 == code;
    }

    public static boolean isInvalidSession(int code) {
        return 100 == code;
    }
}
