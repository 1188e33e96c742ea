/*
 * Pairs a LoginType with a list of request parameters for that channel.
 */
package com.netease.mpay.oversea.task.modules;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ChannelRequestParams {

    public final LoginType channel;
    public final ArrayList<NameValuePair> params;

    private ChannelRequestParams(LoginType loginType, ArrayList<NameValuePair> params) {
        this.channel = loginType;
        if (params == null) {
            this.params = new ArrayList<>();
        } else {
            this.params = params;
        }
    }

    /**
     * Copies the given list into a new ArrayList, so later edits to the caller's list do not show
     * here; a null list becomes an empty one.
     */
    public static ChannelRequestParams create(LoginType loginType, List<? extends NameValuePair> params) {
        return new ChannelRequestParams(loginType, params != null ? new ArrayList<NameValuePair>(params) : null);
    }


}
