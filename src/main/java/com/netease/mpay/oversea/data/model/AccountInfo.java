/*
 * Plain holder of the stored device record, which LoginAccountStore.DeviceStore reads and writes
 * as JSON.
 */
package com.netease.mpay.oversea.data.model;

/**
 * The stored device record: the device id the server registered for this install, sent as
 * device_id in every request, and the stored account's name.
 */
public class AccountInfo {
    public String deviceId;
    public String name;
}
