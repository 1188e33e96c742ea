/*
 * Fetches the game configuration with a GameConfigRequest, and the response copies its resources
 * for this game before it is returned. The task is bound to no account. The constructor either
 * marks the task quiet or shows the shared progress dialog at once; BaseLoginTask.dismissProgress
 * hides that dialog later.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.GameConfigRequest;
import com.netease.mpay.oversea.task.modules.response.ResourceResponse;
import com.netease.mpay.oversea.widget.ProgressHelper;

public class AccountInfoTask extends BaseLoginTask<ResourceResponse> {

    public AccountInfoTask(Activity activity, String gameId, boolean quiet, ServerApiCallback<ResourceResponse> callback) {
        super(activity, gameId, null, callback);

        if (quiet) {
            setQuiet();
        } else {
            ProgressHelper.getInstance().show(activity);
        }
    }

    protected ResourceResponse fetchAccountInfo(Session session) throws ApiCallException {
        ResourceResponse response = new ServerApi<ResourceResponse>(mActivity, mGameId).fetch(new GameConfigRequest(mActivity));
        // copyResources runs in the background step, before the callback receives the response.
        response.copyResources(mActivity, mGameId);
        return response;
    }

    @Override
    protected ResourceResponse performTask(Session session) throws ApiCallException {
        return fetchAccountInfo(session);
    }
}
