/*
 * Wraps each background run in a fresh Session. runInBackground first makes sure a device
 * credential exists, asking the server for a device id when none is stored, and then calls the
 * subclass's performTask. When that throws an ApiCallException, the error code decides what
 * happens to stored state: the login info is cleared, the device info is cleared, or the last
 * login is marked invalid. If a subclass turned on a logout flag, the code is rewritten to 10001
 * and nothing is cleared. A network error while the device is online switches Config2.serverUrl to
 * the backup URL. Result codes become localized messages through errorReasons.
 */
package com.netease.mpay.oversea.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.mpay.oversea.OverseaSdk;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.Config2;
import com.netease.mpay.oversea.config.SdkChecks;
import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.DeviceInitRequest;
import com.netease.mpay.oversea.task.modules.response.StringResponse;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.ProgressHelper;

import java.util.HashMap;

public abstract class BaseLoginTask<Data> extends BaseApiTask<Data> {
    /**
     * Filled by initErrorReason; getErrorStringRes reads it and needs initErrorReason to have run
     * first.
     */
    private HashMap<Integer, Integer> errorReasons;
    /**
     * The account uid that a LOGOUT_USER cleanup must match before the stored login is cleared.
     * When it is null or empty, an invalid session never clears the login.
     */
    private String boundAccountId;

    /**
     * Set through enableLogoutUser/enableLogoutDevice. When set, an invalid-session or
     * expired-login error is reported as code 10001 instead of clearing stored data.
     */
    protected boolean allowLogoutUser;
    protected boolean allowLogoutDevice;

    protected Integer getErrorStringRes(int result) {
        Integer id = errorReasons.get(result);
        // Codes without an entry fall back to the generic string. For example, 8 gives the
        // certificate-date message and 42 gives "others".
        return id == null ? R.string.netease_mpay_oversea__login_network_err_others : id;
    }

    protected void enableLogoutUser() {
        allowLogoutUser = true;
    }

    protected void enableLogoutDevice() {
        allowLogoutDevice = true;
    }

    protected BaseLoginTask(Activity activity, String gameId, @Nullable String boundAccountId, ServerApiCallback callback) {
        super(activity, gameId, callback);

        this.boundAccountId = boundAccountId;
    }

    protected abstract Data performTask(Session session) throws ApiCallException;

    @Override
    protected void dismissProgress() {
        ProgressHelper.getInstance().dismiss();
    }

    @Override
    protected String getFetchUrlErrorReason(int result) {
        return SdkChecks.getLocalizedString(mActivity, getErrorStringRes(result));
    }

    @Override
    @SuppressLint("UseSparseArrays")
    protected void initErrorReason() {
        // The null check sits inside the lock, so the map is built once per instance even if two
        // threads call this together.
        synchronized (ServerApi.class) {
            if (errorReasons != null)
                return;

            errorReasons = new HashMap<Integer, Integer>();
            errorReasons.put(4, R.string.netease_mpay_oversea__login_network_err_others);
            errorReasons.put(5, R.string.netease_mpay_oversea__login_network_err_others);
            errorReasons.put(2, R.string.netease_mpay_oversea__login_network_err_others);
            errorReasons.put(3, R.string.netease_mpay_oversea__login_network_err_others);
            errorReasons.put(1, R.string.netease_mpay_oversea__login_network_err_others);
            errorReasons.put(6, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate);
            errorReasons.put(8, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate_date_error);
            errorReasons.put(7, R.string.netease_mpay_oversea__login_network_err_others);
            errorReasons.put(9, R.string.netease_mpay_oversea__login_network_err_others);
        }
    }

    private enum LogoutType {
        LOGOUT_USER,
        LOGOUT_ACCOUNT_NOT_EXIST,
        LOGOUT_DEVICE,
        GUEST_HAS_BOUND
    }

    public class Session {
        private final Boolean lock = true;

        /**
         * Each Session opens its own account store for this game.
         */
        public LoginAccountStore account = new LoginAccountStore(mActivity, mGameId);
        private AccountInfo credential;

        protected Session() {
        }

        /**
         * Reads the stored device info lazily and never contacts the server. It throws a
         * login-expired LoginException (code 2002) when there is no record or its deviceId is
         * empty.
         */
        public AccountInfo getCredential() throws LoginException {
            synchronized (lock) {
                if (credential == null) {
                    credential = account.getDeviceStore().getDeviceInfo();
                }
            }

            if (credential == null || TextUtils.isEmpty(credential.deviceId)) {
                LoginException.throwLoginExpired(mActivity);
            }
            return credential;
        }

        /**
         * The lock on Session.class serializes this across all sessions. A missing device id is
         * requested with DeviceInitRequest and saved, so later runs reuse it. If the fetch throws,
         * credential stays null and the exception propagates.
         */
        public AccountInfo fetchCredential() throws ApiCallException {
            synchronized (Session.class) {
                if (credential == null) {
                    AccountInfo info = account.getDeviceStore().getDeviceInfo();
                    if (info == null) {
                        info = new AccountInfo();
                    }
                    if (TextUtils.isEmpty(info.deviceId)) {
                        StringResponse response = new ServerApi<StringResponse>(mActivity, mGameId).fetch(new DeviceInitRequest());
                        info.deviceId = response.result;
                        account.getDeviceStore().saveDeviceInfo(info);
                    }
                    credential = info;
                }
            }
            return credential;
        }

    }

    /**
     * Only LOGOUT_DEVICE and a matching LOGOUT_USER reach the clearing at the end. LOGOUT_DEVICE
     * removes the device info and then also clears the login info and resets the SDK login state.
     * LOGOUT_ACCOUNT_NOT_EXIST and GUEST_HAS_BOUND return without changing anything.
     */
    private void handleLogout(Session session, LogoutType type) {
        //logout
        switch (type) {
            case LOGOUT_DEVICE:
                session.account.getDeviceStore().clearDeviceInfo();
                break;
            case LOGOUT_ACCOUNT_NOT_EXIST:
                return;
            case LOGOUT_USER:
                if (TextUtils.isEmpty(boundAccountId)) {
                    return;
                }
                ChannelLoginInfo channelLoginInfo = session.account.getData().getLastLogin();
                // The stored login is cleared only when its uid equals boundAccountId. A task
                // bound to one account therefore never clears a different account's login.
                if (channelLoginInfo == null || !TextUtils.equals(channelLoginInfo.uid, boundAccountId)) {
                    return;
                }
                break;
            default:
                return;
        }
        session.account.getData().clearLoginInfo();
        OverseaSdk.getInstance().resetLoginState();
    }

    @Override
    protected final Data performInBackground() {
        // DO NOTHING
        return null;
    }

    @Override
    protected TaskResult<Data> runInBackground() {
        Session session = new Session();
        try {
            // A new Session never has a credential yet, so every run goes through fetchCredential.
            if (session.credential == null) {
                session.fetchCredential();
            }
            Data data = performTask(session);
            return new TaskResult<Data>().success(data);
        } catch (ApiCallException e) {
            ApiError apiError = e.getError();
            apiError = addLocalErrorMessage(apiError);

            // Both checks require a LoginException; a plain ApiCallException with code 100 or 2002
            // gets none of the session handling below.
            boolean isInvalidSession = (e instanceof LoginException) && LoginException.isInvalidSession(e.errorCode);
            boolean isLoginExpired = (e instanceof LoginException) && LoginException.isLoginExpired(e.errorCode);

            boolean withdrawUser = allowLogoutUser && isInvalidSession;
            boolean withdrawDevice = allowLogoutDevice && isLoginExpired;
            boolean guestToUser = false;
            // An invalid session (code 100) with non-empty boundTypes takes precedence over the
            // logout flags. GUEST_HAS_BOUND then leaves all stored data untouched.
            if (isInvalidSession && (apiError.boundTypes != null && apiError.boundTypes.size() > 0)) {
                guestToUser = true;
            }

            if (guestToUser) {
                handleLogout(session, LogoutType.GUEST_HAS_BOUND);
            } else if (withdrawUser || withdrawDevice) {
                // Only apiError's code changes; the TaskResult below still receives e.errorCode.
                apiError.code = 10001;
            } else {
                if (isInvalidSession) {
                    handleLogout(session, LogoutType.LOGOUT_USER);
                } else if (isLoginExpired) {
                    handleLogout(session, LogoutType.LOGOUT_DEVICE);
                } else if (LoginException.isSessionBlocked(e.errorCode)) {
                    // mark the stored login as no longer valid
                    ChannelLoginInfo loginInfo = new LoginAccountStore(mActivity, mGameId).getData().getLastLogin();
                    loginInfo.valid = false;
                    new LoginAccountStore(mActivity, mGameId).getData().setLastLogin(loginInfo);
                }
            }

            // The backup URL is used only when the device is online. A network error while offline
            // leaves the server URL and the stored server config as they are.
            if (apiError.isNetError() && Utils.Network.isNetworkConnected(mActivity)) {
                new LoginAccountStore(mActivity, mGameId).getServerStore().clearServerConfig();
                Config2.serverUrl = Config2.backupUrl;
            }

            // Failure carries the original exception code and an apiError that may have been
            // rewritten above.
            return new TaskResult<Data>().fail(e.errorCode, apiError);
        }
    }
}
