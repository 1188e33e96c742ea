/*
 * Turns a screen's outcome into intent extras and a callback report, and rebuilds an outcome from
 * such extras. setResult flattens a Base into extras and passes them to forwardResult.
 * forwardResult reports through parseResult and report before finishing, so a fresh result and a
 * child screen's forwarded intent reach the callback by one path. The extra names written in
 * setResult must match those parseResult reads, and the type travels as its enum name.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;

import java.util.ArrayList;

/**
 * Ends a screen with its result: the result goes into the activity's result intent, for an SDK
 * screen that launched it, and to the callback, if there is one; then the activity finishes.
 * Callback codes: 1001 login failed, 1002 cancelled or not supported.
 */
public class LoginAction {
    /**
     * Each constant's name is written as the "result" extra and read back with valueOf, so a
     * string naming no constant makes parseResult throw IllegalArgumentException.
     */
    public enum Type {
        CANCEL, FAILURE, LOGIN_SUCCESS, START, INHERIT, INVALID, CLOSE
    }

    public abstract static class Base {
        public final Type type;
        public final LoginScene scene;
        public final ApiError error;

        Base(Type type, LoginScene scene, ApiError error) {
            this.type = type;
            this.scene = scene;
            this.error = error;
        }
    }

    public static class Cancel extends Base {
        public Cancel() {
            this(null, null);
        }

        public Cancel(LoginScene scene, ApiError error) {
            super(Type.CANCEL, scene, error);
        }
    }

    public static class Failure extends Base {
        public Failure(LoginScene scene, ApiError error) {
            super(Type.FAILURE, scene, error);
        }
    }

    /**
     * A login; id is what the login task reports with it, handed to the game as the user's token.
     */
    public static class Success extends Base {
        public final User user;

        public Success(LoginScene scene, String id, LoginResponse response) {
            // The user's token is the id argument, not a response field, and the response's
            // platforms become their integer codes.
            this(scene, new User(response.userId, response.accountName, response.loginType.getCode(), id, convertPlatforms(response.platforms)));
        }

        Success(LoginScene scene, User user) {
            super(Type.LOGIN_SUCCESS, scene, null);
            this.user = user;
        }
    }

    /**
     * The login is to start over in the scene.
     */
    public static class Start extends Base {
        public Start(LoginScene scene) {
            super(Type.START, scene, null);
        }
    }

    /**
     * The inherit login is not available.
     */
    public static class Inherit extends Base {
        public Inherit() {
            super(Type.INHERIT, null, null);
        }
    }

    /**
     * The screen got no payload.
     */
    public static class InvalidResult extends Base {
        public InvalidResult() {
            super(Type.INVALID, null, null);
        }
    }

    /**
     * A screen closed; changed when it changed the account's bindings.
     */
    public static class Close extends Base {
        public final boolean changed;

        public Close() {
            this(false);
        }

        public Close(boolean changed) {
            super(Type.CLOSE, null, null);
            this.changed = changed;
        }
    }

    private final Activity activity;

    public LoginAction(Activity activity) {
        this.activity = activity;
    }

    public void setResult(Base result, MpayLoginCallback callback) {
        // Every result carries its type name and scene; the scene is null for Close, Inherit,
        // InvalidResult and a no-argument Cancel.
        Intent data = new Intent().putExtra("result", result.type.name()).putExtra("scene", result.scene);
        // The code and reason extras appear only with an error, and parseResult checks the code
        // extra to decide whether to rebuild one.
        if (result.error != null) {
            data.putExtra("code", result.error.code).putExtra("reason", result.error.reason);
        }
        if (result instanceof Close) {
            data.putExtra("changed", ((Close) result).changed);
        } else if (result instanceof Success) {
            User user = ((Success) result).user;
            data.putExtra("uid", user.uid).putExtra("email", user.email).putExtra("login_type", user.loginType)
                    .putExtra("token", user.token).putExtra("platforms", user.platforms);
        }
        forwardResult(data, callback);
    }

    /**
     * Ends this screen with the result another screen ended with.
     */
    public void forwardResult(Intent data, MpayLoginCallback callback) {
        // The result is set before finish so the launching activity receives it, and the callback
        // hears the outcome while the activity is still alive.
        activity.setResult(Activity.RESULT_OK, data);
        if (callback != null) {
            report(parseResult(data), callback);
        }
        activity.finish();
    }

    /**
     * Reads the result an SDK screen ended with; a screen that ended without one was cancelled.
     */
    @SuppressWarnings("unchecked")
    public Base parseResult(Intent data) {
        // A missing intent or "result" extra, as when a screen ends without setting one, is read
        // as a plain cancel with no scene or error.
        if (data == null || data.getStringExtra("result") == null) {
            return new Cancel();
        }
        LoginScene scene = (LoginScene) data.getSerializableExtra("scene");
        // Without a code extra there is no error at all; with a code but no reason, the error's
        // reason is null.
        ApiError error = data.hasExtra("code") ? new ApiError(data.getIntExtra("code", 0), data.getStringExtra("reason")) : null;
        switch (Type.valueOf(data.getStringExtra("result"))) {
            case FAILURE:
                return new Failure(scene, error);
            case LOGIN_SUCCESS:
                return new Success(scene, new User(data.getStringExtra("uid"), data.getStringExtra("email"), data.getIntExtra("login_type", 0),
                        data.getStringExtra("token"), (ArrayList<Integer>) data.getSerializableExtra("platforms")));
            case START:
                return new Start(scene);
            case INHERIT:
                return new Inherit();
            case INVALID:
                return new InvalidResult();
            case CLOSE:
                return new Close(data.getBooleanExtra("changed", false));
            // CANCEL itself lands here and keeps its scene and error.
            default:
                return new Cancel(scene, error);
        }
    }

    private void report(Base result, MpayLoginCallback callback) {
        switch (result.type) {
            case LOGIN_SUCCESS:
                callback.onLoginSuccess(((Success) result).user);
                break;
            case FAILURE:
                // Code 1001 carries the error's reason, or null when there is no error.
                callback.onFailure(1001, result.error != null ? result.error.reason : null);
                break;
            case START:
                callback.onUserLogout();
                break;
            case CLOSE:
                // A close that changed bindings reports the game's last stored login as the
                // current user; otherwise the callback gets null.
                callback.onDialogFinish(((Close) result).changed ? currentUser() : null);
                break;
            case INHERIT:
                callback.onFailure(1002, activity.getString(R.string.netease_mpay_oversea__login_channel_not_support));
                break;
            // CANCEL and INVALID both end here with code 1002, carrying the error's reason if
            // there is one and otherwise the localized cancel text.
            default:
                callback.onFailure(1002, result.error != null && result.error.reason != null ? result.error.reason
                        : activity.getString(R.string.netease_mpay_oversea__login_error_cancel));
        }
    }

    private User currentUser() {
        // The store is keyed by Config2.gameId here, not by a payload's game id.
        ChannelLoginInfo info = new LoginAccountStore(activity, Config2.gameId).getData().getLastLogin();
        return info == null ? null : new User(info.uid, info.email, info.loginType.getCode(), info.token, convertPlatforms(info.platforms));
    }

    /**
     * Maps login types to their codes in list order; a null list yields an empty one, and two
     * types yield a two-element list of their getCode values.
     */
    public static ArrayList<Integer> convertPlatforms(ArrayList<LoginType> platforms) {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        if (platforms != null) {
            for (LoginType platform : platforms) {
                codes.add(platform.getCode());
            }
        }
        return codes;
    }
}
