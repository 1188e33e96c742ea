/*
 * Runs the web sign-in as two steps linked by fields. login stores the callback and starts
 * UserInfoTask, whose answer supplies the code and the page to open. onActivityResult, once it
 * receives request 40, completes the sign-in with that code.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.oversea.task.ServerApiCallback;
import com.netease.mpay.oversea.task.UserInfoTask;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.AccountResponse;

/**
 * Nintendo sign-in through the web: the server hands out a login code and its login URL, the user
 * opens the URL and confirms the code there; on coming back the code is the credential.
 */
public class NintendoApi extends ThirdApiProvider {
    /**
     * Only results carrying this request code are claimed; all others are left for other handlers.
     */
    private static final int REQUEST_LOGIN_PAGE = 40;

    private final String gameId;
    private String loginCode;
    private ThirdPartyCallback callback;

    public NintendoApi(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public void login(final Activity activity, final ThirdPartyCallback callback) {
        this.callback = callback;
        new UserInfoTask(activity, gameId, new ServerApiCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse response) {
                // AccountResponse's fields are reused: userId carries the login code and
                // sessionToken carries the page URL.
                loginCode = response.userId;
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(response.sessionToken)), REQUEST_LOGIN_PAGE);
            }

            @Override
            public void onFailure(int code, ApiError error) {
                // On failure, the task's code and message go to the callback as LOGIN_FAILED.
                callback.onFailure(new ThirdApiResult(ThirdApiResult.ThirdApiResultCode.LOGIN_FAILED, code, error.reason));
            }
        }).execute();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before UserInfoTask succeeds, loginCode is null and the result is not claimed. Only the
        // request code and the stored login code decide; resultCode and data are not read.
        if (requestCode != REQUEST_LOGIN_PAGE || loginCode == null) {
            return false;
        }
        // The login code goes out as the access token, with no secret.
        callback.onSuccess(loginCode, null);
        return true;
    }
}
