/*
 * Loads the user-center entrance configuration for a user and copies each entrance's icon resource
 * before returning it. performTask delegates to fetchRoleList, which sends the device id, user id
 * and token, keeps the result in a field, then passes each entrance icon to ResourceCopier.
 */
package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.common.io.resource.ResourceCopier;
import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ServerApi;
import com.netease.mpay.oversea.task.modules.request.UserCenterConfigRequest;
import com.netease.mpay.oversea.task.modules.response.EntranceConfig;

public class RoleListTask extends BaseLoginTask<EntranceConfig> {

    private String userId;
    private String token;
    /**
     * Holds the most recently fetched configuration; it is assigned before the icon loop and is
     * also the value returned.
     */
    private EntranceConfig result;

    public RoleListTask(Activity activity, String gameId, String userId, String token, ServerApiCallback<EntranceConfig> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
    }

    protected EntranceConfig fetchRoleList(Session session) throws ApiCallException {
        ServerApi<EntranceConfig> api = new ServerApi<EntranceConfig>(mActivity, mGameId);
        result = api.fetch(new UserCenterConfigRequest(session.fetchCredential().deviceId, userId, token));
        // The copies run in sequence inside fetchRoleList, so the method returns only after every
        // icon copy; an empty entrances list goes straight to the return.
        for (final EntranceConfig.Entrance entrance : result.entrances) {
            ResourceCopier.copyResource(mActivity, mGameId, entrance.icon);
        }
        return result;
    }

    @Override
    protected EntranceConfig performTask(Session session) throws ApiCallException {
        return fetchRoleList(session);
    }
}
