/*
 * Read-only holder for a name, a code and a list of login types, exposed through getters. The list
 * is returned as stored, so changes made by a caller show through.
 */
package com.netease.mpay.oversea.task.modules.response;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;

public class PlatformResponse extends Response {
    private String name;
    private String code;
    private ArrayList<LoginType> platforms;

    public PlatformResponse(String name, String code, ArrayList<LoginType> platforms){
        this.platforms = platforms;
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<LoginType> getPlatforms() {
        return platforms;
    }

    public String getCode() {
        return code;
    }
}
