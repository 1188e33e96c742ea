// Stand-in for the push SDK's message type (the maker's push SDK is not served): a notification's
// title and text.
package com.netease.push.utils;

public class NotifyMessage {
    public final String title;
    public final String msg;

    public NotifyMessage(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }
}
