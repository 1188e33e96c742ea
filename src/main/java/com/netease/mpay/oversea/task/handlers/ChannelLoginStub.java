package com.netease.mpay.oversea.task.handlers;

/**
 * Hosts the login screen again when ChannelLoginActivity moves the login here (extra login_type 1).
 */
public class ChannelLoginStub extends MpayActivity {
}
