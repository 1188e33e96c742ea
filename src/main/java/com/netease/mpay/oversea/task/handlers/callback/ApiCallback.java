/*
 * Callback contract for an API login result: success delivers a token, the parsed response and a
 * guest flag, and failures arrive through three separate error methods.
 */
package com.netease.mpay.oversea.task.handlers.callback;

import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.response.LoginResponse;

public interface ApiCallback {

    void onSuccess(String token, LoginResponse loginResp, boolean isGuest);

    void onRoleError(ApiError error);

    /**
     * 错误回调。
     * @param error 登录错误。
     */
    void onLogout(ApiError error);

    void onFailure(int code, ApiError error);
}
