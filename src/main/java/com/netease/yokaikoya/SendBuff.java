/*
 * Queues outgoing sends in append order: consecutive data appends merge into one data entry, each
 * command stays a separate entry, and fetchPacket drains from the front, splitting data to fit an
 * MTU.
 */
package com.netease.yokaikoya;

import java.util.ArrayList;
import java.util.List;

class SendBuff {

    private List<SendBuffData> packets = new ArrayList<SendBuffData>();

    public void appendDataPacket(byte[] buff)
    {
        // A new data entry starts only when the list is empty or ends with a command, so data
        // never merges across a command.
        if (packets.size() == 0 || packets.get(packets.size()-1).datatype != BLEPacket.PACKET_DATA) {
            packets.add(new SendBuffData(BLEPacket.PACKET_DATA));
        }

        SendBuffData sbd = packets.get(packets.size()-1);
        MemBuff mb = new MemBuff();
        mb.append(sbd.data);
        mb.append(buff);
        sbd.data = mb.allData();
    }

    public void appendCmdPacket(byte cmd)
    {
        packets.add(new SendBuffData(BLEPacket.PACKET_CMD));
        SendBuffData sbd = packets.get(packets.size()-1);
        sbd.command = cmd;
    }

    // Returns the next command packet whole, or up to mtu - 1 bytes of the next data packet.
    public SendBuffData fetchPacket(int mtu)
    {
        SendBuffData p;

        // With nothing queued, returns an empty data packet rather than null.
        if (packets.size() == 0) {
            p = new SendBuffData(BLEPacket.PACKET_DATA);
        }
        else {
            p = packets.get(0);

            if (p.datatype == BLEPacket.PACKET_CMD) {
                packets.remove(0);
            }
            else {
                // The final chunk may be shorter than the limit.
                int len = Math.min(mtu - BLEPacket.PACKET_HEAD_SIZE, p.data.length);
                SendBuffData result = new SendBuffData(BLEPacket.PACKET_DATA);
                MemBuff mb = new MemBuff();
                mb.append(p.data);
                result.data = mb.head(len);
                mb.remove(len);
                p.data = mb.allData();
                // The entry leaves the queue only once all its bytes are handed out; otherwise the
                // rest stays first for the next call.
                if (p.data.length == 0) {
                    packets.remove(0);
                }
                p = result;
            }
        }

        return p;
    }

    public int packetCount() { return packets.size(); }
}
