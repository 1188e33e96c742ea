/*
 * Queued send entry holding a command byte or data bytes, per datatype.
 */
package com.netease.yokaikoya;

class SendBuffData {
    public byte datatype;
    public byte command;
    public byte[] data = new byte[0];

    public SendBuffData(byte type)
    {
        this.datatype = type;
    }
}
