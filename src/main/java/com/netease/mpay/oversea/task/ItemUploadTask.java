/*
 * Queues one record of extra parameters in the account's item store. It then uploads every pending
 * record as a JSON array in a single request and prunes the store according to the result.
 * uploadPending is the entry point: it adds the record, copies the store's contents into
 * pendingItems and starts the task only when that list is non-empty. uploadItems and the
 * post-perform callback both work on that same list.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.LoginAccountStore;
import com.netease.mpay.oversea.data.model.ChannelLoginInfo;
import com.netease.mpay.oversea.data.model.UploadItem;
import com.netease.mpay.oversea.data.store.ItemStore;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UploadGoogleOrderRequest;
import com.netease.mpay.oversea.task.modules.response.StringResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemUploadTask extends BaseLoginTask {
    private ChannelLoginInfo account;
    private HashMap<String, String> extraParams;
    private ArrayList<UploadItem> pendingItems;
    private ItemStore store;

    public ItemUploadTask(Activity activity, String gameId, ChannelLoginInfo account, String role, HashMap<String, String> extraParams) {
        super(activity, gameId, account != null ? account.uid : null, null);
        // A record is queued only when both a map and a non-empty role are given. The role is
        // written into the given map itself under the "uid" key.
        this.extraParams = extraParams == null || TextUtils.isEmpty(role) ? null : extraParams;
        if (this.extraParams != null) {
            this.extraParams.put("uid", role);
        }
        this.store = new LoginAccountStore(this.mActivity, this.mGameId).items();
        this.account = account;
        super.setQuiet();
        super.enableLogoutUser();
        super.enableLogoutDevice();
    }

    protected StringResponse uploadItems(BaseLoginTask<StringResponse>.Session session) throws ApiCallException {
        JSONArray body = new JSONArray();
        for (int i = 0; i < this.pendingItems.size(); i++) {
            try {
                body.put(i, this.pendingItems.get(i).toJson());
            } catch (JSONException e) {
            }
        }
        String buf = body.toString();
        ServerApi<StringResponse> api = new ServerApi<>(this.mActivity, this.mGameId);
        UploadGoogleOrderRequest request = new UploadGoogleOrderRequest(session.getCredential().deviceId, this.account.uid, this.account.token, buf);
        return api.fetch(request);
    }

    @Override
    protected Object performTask(BaseLoginTask.Session session) throws ApiCallException {
        return uploadItems(session);
    }

    public Boolean uploadPending() {
        boolean saved;
        if (this.extraParams != null) {
            saved = this.store.add(this.extraParams);
        } else {
            saved = false;
        }
        // Loads everything pending, not just the record just added, so records left over from
        // earlier failed uploads are sent again.
        this.pendingItems = this.store.loadAll();
        if (!this.pendingItems.isEmpty()) {
            execute();
        }
        // The return value reports only whether the new record was stored, not whether an upload
        // started.
        return Boolean.valueOf(saved);
    }

    @Override
    protected void onPostPerform(TaskResult info, ServerApiCallback callback) {
        // The callback passed in is not used; the base task gets this one, which only prunes the
        // store. On success the whole list is removed. On failure it is removed only for code
        // 1001, and any other code leaves the items for the next uploadPending.
        super.onPostPerform(info, new ServerApiCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse baseRsp) {
                if (ItemUploadTask.this.pendingItems != null) {
                    ItemUploadTask.this.store.removeAll(ItemUploadTask.this.pendingItems);
                }
            }

            @Override
            public void onFailure(int code, ApiError error) {
                if (code == 1001) {
                    ItemUploadTask.this.store.removeAll(ItemUploadTask.this.pendingItems);
                }
            }
        });
    }
}
