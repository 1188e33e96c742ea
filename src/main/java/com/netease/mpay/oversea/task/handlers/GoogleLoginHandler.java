/*
 * Runs Google sign-in on top of BaseLoginHandler. createApi supplies a GoogleThirdApi for the
 * current mode, and doLogin passes the token it returns to a GoogleLoginTask. handleResult turns a
 * failed third-party result into an ApiError and reports it through callback.onFailure. On a first
 * attempt that ends in LOGIN_FAILED outside the REFRESH and QUERY modes, three result codes swap
 * in specific reason text. For two of those codes, a confirm dialog (to open the Play services
 * settings or store page) is shown before the failure is reported. The inherited retrying flag
 * picks both the error wording and the GoogleLoginTask constructor.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Token;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.GoogleLoginTask;
import com.netease.mpay.oversea.task.LoginScene;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.thirdapi.GoogleThirdApi;
import com.netease.mpay.oversea.thirdapi.ThirdApiProvider;
import com.netease.mpay.oversea.thirdapi.ThirdApiResult;
import com.netease.mpay.oversea.widget.DialogBuilder;

public class GoogleLoginHandler extends BaseLoginHandler {

    /**
     * Uses the localized Google string as the channel name; the protected constructor below keeps
     * LoginType.GOOGLE but lets a subclass pass its own channel name.
     */
    public GoogleLoginHandler(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, LoginType.GOOGLE, activity.getString(R.string.netease_mpay_oversea__google), loginData);
    }

    protected GoogleLoginHandler(Activity activity, String channelName, TransmissionData.LoginData loginData) {
        super(activity, LoginType.GOOGLE, channelName, loginData);
    }

    /**
     * Nests loginData in a Bundle under "data", which is stored under "data" in the Intent extras,
     * and starts MpayActivity's login with request code 11.
     */
    public static void launch(Activity activity, TransmissionData.LoginData loginData) {
        Intent extra = new Intent();
        Bundle data = new Bundle();
        data.putParcelable("data", loginData);
        extra.putExtra("data", data);
        MpayActivity.launchLogin(activity, 11, extra);
    }

    /**
     * Returns false, so this channel does not offer account switching.
     */
    @Override
    protected boolean supportsSwitchAccount() {
        return false;
    }

    @Override
    protected ApiError createError(ThirdApiResult result) {
        // The message is always the generic connect error, while the reason is rebuilt by
        // Token.Builder from the wording chosen by retrying plus result.code. The text shown to
        // the user therefore carries the third-party code.
        ApiError error = new ApiError(activity.getString(R.string.netease_mpay_oversea__login_google_connect_err));
        error.faqUrl = getFaqUrl(null, 3);

        int reason_txt_res = retrying ? R.string.netease_mpay_oversea__login_google_connect_retry : R.string.netease_mpay_oversea__login_google_connect_err;
        error.reason = new Token.Builder(loginData.gameId).
            setTextFromResource(activity, reason_txt_res).
            setCode(activity, result.code).
            build().getValue();
        return error;
    }

    @Override
    protected ThirdApiProvider createApi() {
        return new GoogleThirdApi(data.mode);
    }

    @Override
    protected void doLogin(String openId, String token) {
        // A retry passes only the current account uid. A first attempt also passes the uid and
        // token to bind, but only when bindAccount is set and an account exists; otherwise it
        // passes nulls, so a null account never throws here.
        GoogleLoginTask task = retrying ?
                new GoogleLoginTask(activity, data.gameId, token, callback.getMode(), account != null ? account.uid : null, callback) :
                new GoogleLoginTask(activity, data.gameId, token, account != null ? account.uid : null, bindAccount && account != null ? account.uid : null, bindAccount && account != null ? account.token : null, callback.getMode(), callback);
        task.execute();
    }

    @Override
    protected void handleResult(ThirdApiResult result) {
        // The error is built first, so a path that reaches onFailure without a special case keeps
        // the default reason and FAQ link.
        ApiError error = createError(result);
        // The callback receives this mapped code, not result.code; Token.Builder embeds
        // result.code in the reason text instead.
        int code = GoogleThirdApi.getResultCode(result);
        // Special handling runs only on a first attempt with LOGIN_FAILED; retries and other
        // result codes, including the LOGIN_CANCEL from onCancel, go straight to onFailure.
        if (!retrying && ThirdApiResult.ThirdApiResultCode.LOGIN_FAILED == result.resultCode) {
            if (LoginScene.REFRESH != data.mode && LoginScene.QUERY != data.mode) {
                // Code 10005 only replaces the reason text and then falls through to onFailure,
                // with no dialog.
                if (code == 10005) {
                    error.reason = new Token.Builder(loginData.gameId).
                        setTextFromResource(activity, R.string.netease_mpay_oversea__login_google_unsupported).
                        setCode(activity, result.code).
                        build().getValue();
                } else if (code == 10007) {
                    error.reason = new Token.Builder(loginData.gameId).
                        setTextFromResource(activity, R.string.netease_mpay_oversea__login_google_service_disabled).
                        setCode(activity, result.code).
                        build().getValue();
                    // Returns here so that onFailure is not called yet; the dialog's buttons call
                    // it once the user chooses.
                    showServiceDisabledDialog(error);
                    return;
                } else if (code == 10006) {
                    error.reason = new Token.Builder(loginData.gameId).
                        setTextFromResource(activity, R.string.netease_mpay_oversea__login_google_service_need_update).
                        setCode(activity, result.code).
                        build().getValue();
                    showServiceUpdateDialog(error);
                    return;
                }
            }
        }

        callback.onFailure(code, error);
    }

    /**
     * The confirm button opens the system app-details settings screen for the
     * com.google.android.gms package in a new, cleared task; the cancel button reports the failure
     * without opening anything.
     */
    private void showServiceDisabledDialog(final ApiError error) {
        showConfirmDialog(
                error,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent service_disable_intent = new Intent();
                            service_disable_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            service_disable_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            service_disable_intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            service_disable_intent.setData(Uri.parse("package:com.google.android.gms"));

                            // If no activity handles the settings intent, the
                            // ActivityNotFoundException is caught, and dismiss is skipped.
                            activity.startActivityForResult(service_disable_intent, 33);
                            dialog.dismiss();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether or not the launch succeeded: the reason is cleared,
                            // then failure is reported with error.code, not the code computed in
                            // handleResult.
                            error.reason = null;
                            callback.onFailure(error.code, error);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        error.reason = null;
                        callback.onFailure(error.code, error);
                    }
                }
        );
    }

    /**
     * The confirm button opens the store page for com.google.android.gms through a market: URI; a
     * device with no handler for that scheme lands in the catch, and the failure is still reported
     * in finally.
     */
    private void showServiceUpdateDialog(final ApiError error) {
        showConfirmDialog(
                error,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent update_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
                            activity.startActivityForResult(update_intent, 34);
                            dialog.dismiss();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            error.reason = null;
                            callback.onFailure(error.code, error);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        error.reason = null;
                        callback.onFailure(error.code, error);
                    }
                }
        );
    }

    /**
     * Uses error.reason as the dialog message and error.faqUrl as its FAQ link, so it must run
     * before the button handlers clear the reason.
     */
    private void showConfirmDialog(final ApiError error, final DialogInterface.OnClickListener onConfirmListener, final DialogInterface.OnClickListener onCancelListener) {
        String confirmText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
        String cancelText = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
        DialogBuilder.Factory.confirm(activity, error.reason, confirmText, onConfirmListener, cancelText, onCancelListener, error.faqUrl).show();
    }

    @Override
    protected void onCancel() {
        // The LOGIN_CANCEL result never matches the LOGIN_FAILED branch, so cancelling always
        // reports createError's default text through onFailure.
        handleResult(new ThirdApiResult(ThirdApiResult.ThirdApiResultCode.LOGIN_CANCEL));
    }
}
