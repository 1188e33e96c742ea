/*
 * Bridges stored login data to the channel providers. refreshToken picks a provider by the stored
 * login type and runs its login. checkAuth reads the last login from LoginAccountStore and
 * compares it with the requested channel, and syncAuth reuses checkAuth before handing that login
 * to AccountRefresher.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.refresh.AccountRefresher;

/**
 * The third-party side of a stored login: its silent sign-in again, and whether the game's user is
 * signed in through a channel.
 */
public class ThirdPartyLogin {
    /**
     * Signs in again through the stored login's channel, without a screen.
     */
    public static void refreshToken(Activity activity, ChannelLoginInfo info, ThirdPartyCallback callback) {
        // A type that create does not cover, such as WECHAT, fails at once with LOGIN_FAILED and
        // neither code nor message.
        ThirdApiProvider api = create(info.loginType);
        if (api == null) {
            callback.onFailure(new ThirdApiResult(ThirdApiResult.ThirdApiResultCode.LOGIN_FAILED));
        } else {
            api.login(activity, callback);
        }
    }

    /**
     * True when the stored login is valid, came through this channel and the channel is enabled.
     */
    public static boolean checkAuth(Activity activity, String gameId, int type, CheckApiAuthCallback callback) {
        ChannelLoginInfo info = new LoginAccountStore(activity, gameId).getData().getLastLogin();
        // The caller's int is compared only after LoginType.fromValue converts it.
        LoginType channel = LoginType.fromValue(type);
        // Short-circuit order keeps a null info from being dereferenced. Every condition must
        // hold, so a valid login of one channel checked against another channel gives false.
        return info != null && !info.isExpired() && info.loginType == channel && OverseaSdk.getInstance().isLoginTypeEnabled(channel);
    }

    /**
     * Where checkAuth holds, refreshes the channel's sign-in and the session in the background.
     */
    public static boolean syncAuth(Activity activity, String gameId, int type, SyncApiAuthCallback callback) {
        if (!checkAuth(activity, gameId, type, null)) {
            return false;
        }
        // The store is read a second time instead of reusing checkAuth's copy. true only means
        // checkAuth held and refresh was called; its outcome is not reported here.
        new AccountRefresher(activity, gameId, new LoginAccountStore(activity, gameId).getData().getLastLogin()).refresh();
        return true;
    }

    private static ThirdApiProvider create(LoginType type) {
        // Switching on a null type throws NullPointerException, so info.loginType must be set.
        switch (type) {
            case GUEST:
                return new GuestThirdApi();
            case GOOGLE:
                // Google is the only provider given a scene, here REFRESH.
                return new GoogleThirdApi(LoginScene.REFRESH);
            case FACEBOOK:
                return new FacebookThirdApi();
            case TWITTER:
                return new TwitterThirdApi();
            // LINE and LINE_GAME are served by different provider classes.
            case LINE:
                return new LineApi();
            case LINE_GAME:
                return new LineThirdApi();
            case AMAZON:
                return new AmazonThirdApi();
            default:
                return null;
        }
    }
}
