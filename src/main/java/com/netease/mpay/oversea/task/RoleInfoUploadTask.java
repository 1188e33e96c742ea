/*
 * Sends a role map for the account's uid to the server and reports the result, with a status
 * message, to a RoleUploadCallback. statusMessage is shared state: it starts as the warning
 * string. uploadRoleInfo replaces it only on the cached and uploaded paths, before the
 * post-perform callback reads it. Failures therefore report the warning text.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UserRoleRequest;
import com.netease.mpay.oversea.task.modules.response.HeadersResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads role info for the account. A role stored for this uid after a successful upload is
 * answered locally with no request, and a failed upload clears it, so the role is sent again.
 */
public class RoleInfoUploadTask extends BaseLoginTask {
    private ChannelLoginInfo account;
    private RoleUploadCallback listener;
    private HashMap<String, String> roleInfo;
    private String statusMessage;

    /**
     * Both methods receive the current statusMessage as their last argument.
     */
    public interface RoleUploadCallback {
        void onRoleUploaded(HeadersResponse response, String message);

        void onRoleUploadFailed(int code, String reason, String message);
    }

    /**
     * The base task gets the account's uid, or null when there is no account.
     */
    public RoleInfoUploadTask(Activity activity, String gameId, ChannelLoginInfo account, Map<String, String> roleInfo, RoleUploadCallback listener) {
        super(activity, gameId, account != null ? account.uid : null, null);
        // The map is copied, so later changes to the caller's map do not affect this upload or
        // what gets stored.
        this.roleInfo = roleInfo != null ? new HashMap<>(roleInfo) : null;
        this.listener = listener;
        this.account = account;
        this.statusMessage = this.mActivity.getString(R.string.netease_mpay_oversea__warnning);
        super.setQuiet();
        super.enableLogoutUser();
        super.enableLogoutDevice();
    }

    protected HeadersResponse uploadRoleInfo(BaseLoginTask<HeadersResponse>.Session session) throws ApiCallException {
        // Missing role info or an empty role_id fails before any store lookup or request, each
        // with its own localized message.
        if (this.roleInfo == null) {
            throw new ApiCallException(new ApiError(this.mActivity.getString(R.string.netease_mpay_oversea__role_info_empty)));
        }
        String roleId = this.roleInfo.get("role_id");
        if (TextUtils.isEmpty(roleId)) {
            throw new ApiCallException(new ApiError(this.mActivity.getString(R.string.netease_mpay_oversea__role_id_empty)));
        } else if (session.account.roles().contains(this.account.uid, this.roleInfo)) {
            this.statusMessage = this.mActivity.getString(R.string.netease_mpay_oversea__role_upload);
            return new HeadersResponse(this.roleInfo);
        } else {
            try {
                ServerApi<HeadersResponse> api = new ServerApi<>(this.mActivity, this.mGameId);
                UserRoleRequest request = new UserRoleRequest(session.getCredential().deviceId, this.account.uid, this.account.token, roleId, this.roleInfo);
                HeadersResponse headersResponse = api.fetch(request);
                this.statusMessage = this.mActivity.getString(R.string.netease_mpay_oversea__role_uploaded);
                // After a successful upload, the role is stored for this uid.
                session.account.roles().put(this.account.uid, this.roleInfo);
                return headersResponse;
            } catch (ApiCallException ex) {
                // An API failure clears the stored role for this uid before rethrowing. Other
                // exceptions become a generic error and leave the store as it is.
                session.account.roles().remove(this.account.uid);
                // Only the ApiError is kept, so the caller sees a plain ApiCallException.
                throw new ApiCallException(ex.getError());
            } catch (Exception e) {
                throw new ApiCallException(new ApiError());
            }
        }
    }

    @Override
    protected Object performTask(BaseLoginTask.Session session) throws ApiCallException {
        return uploadRoleInfo(session);
    }

    @Override
    protected void onPostPerform(TaskResult info, ServerApiCallback callback) {
        // The callback passed in is replaced, so results reach only the listener and are dropped
        // when there is none. On failure the listener gets the code, the error's reason and the
        // status message.
        super.onPostPerform(info, new ServerApiCallback<HeadersResponse>() {
            @Override
            public void onSuccess(HeadersResponse baseRsp) {
                if (RoleInfoUploadTask.this.listener != null) {
                    RoleInfoUploadTask.this.listener.onRoleUploaded(baseRsp, RoleInfoUploadTask.this.statusMessage);
                }
            }

            @Override
            public void onFailure(int code, ApiError error) {
                if (RoleInfoUploadTask.this.listener != null) {
                    RoleInfoUploadTask.this.listener.onRoleUploadFailed(code, error.reason, RoleInfoUploadTask.this.statusMessage);
                }
            }
        });
    }
}
