/*
 * Frames BLE payloads with a one-byte header: byte 0 marks a data packet, where the rest is
 * payload, or a command packet, where byte 1 is the command. encodeSendBuffData picks the framing
 * from a SendBuffData's datatype. decode reverses it into a BLEPacket and returns null for buffers
 * that are too short or have an unknown header.
 */
package com.netease.yokaikoya;

class BLEPacket {

    ///////////////////////////////////////////////////////////////////////////
    //BLE 控制命令
    ///////////////////////////////////////////////////////////////////////////
    public static final byte BLECMD_BEGIN                = 0;       //开始控制
    public static final byte BLECMD_END                  = 1;       //结束控制

    ///////////////////////////////////////////////////////////////////////////
    //BLE通讯包格式
    ///////////////////////////////////////////////////////////////////////////
    public static final byte PACKET_DATA                 = 0;       //数据包
    public static final byte PACKET_CMD                  = 1;       //命令包

    public static final int PACKET_HEAD_SIZE             = 1;       //包头的大小

    public byte datatype = PACKET_DATA;
    public byte[] data = new byte[0];
    public byte command;

    public BLEPacket() {
    }

    /**
     * Example: {7,8} becomes {0,7,8}, and an empty input yields just the one-byte header.
     */
    public static byte[] encodeAsData(byte[] buff) {
        byte[] out = new byte[buff.length + PACKET_HEAD_SIZE];
        out[0] = PACKET_DATA;
        System.arraycopy(buff, 0, out, PACKET_HEAD_SIZE, buff.length);

        return out;
    }

    public static byte[] encodeAsCmd(byte cmd) {
        // Always two bytes; command 1 gives {1,1}.
        byte[] out = new byte[PACKET_HEAD_SIZE + 1];
        out[0] = PACKET_CMD;
        out[1] = cmd;

        return out;
    }

    public static byte[] encodeSendBuffData(SendBuffData data) {
        byte[] out;
        // 0: data buffer, 1: command
        if (data.datatype == PACKET_DATA) {
            // An empty payload sends nothing rather than a bare header, which matches decode
            // rejecting buffers of header size or less.
            if (data.data.length == 0)
                out = new byte[0];
            else
                out = encodeAsData(data.data);
        } else if (data.datatype == PACKET_CMD){
            out = encodeAsCmd(data.command);
        }else {
            // Unknown datatypes also encode to an empty array.
            out = new byte[0];
        }
        return out;
    }

    public static BLEPacket decode(byte[] buff) {
        int size = buff.length;
        // Rejects empty and header-only buffers, so buff[0] and buff[1] are in range below.
        if (size <= PACKET_HEAD_SIZE)
            return null;

        BLEPacket vret = new BLEPacket();
        switch (buff[0]) {
            case PACKET_DATA:
                vret.datatype = PACKET_DATA;
                vret.data = new byte[size-PACKET_HEAD_SIZE];
                System.arraycopy(buff, PACKET_HEAD_SIZE, vret.data, 0, size-PACKET_HEAD_SIZE);
                break;
            case PACKET_CMD:
                if (size < PACKET_HEAD_SIZE + 1)
                    return null;
                vret.datatype = PACKET_CMD;
                vret.command = buff[1];
                break;
            default:
                return null;
        }

        return vret;
    }
}
