/*
 * Checks the byte framing of Bluetooth packets and the queues that cut them up for sending: a
 * leading 0 marks data and a leading 1 marks a command, SendBuff joins adjacent data appends and
 * hands out MTU-sized pieces, and MemBuff's head returns a copy.
 */
package com.netease.yokaikoya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The wire format and send queue the Bluetooth link rests on. */
public class PacketRulesTest {
    @Test
    public void packetsEncodeAndDecode() {
        assertArrayEquals(new byte[]{0, 5, 6}, BLEPacket.encodeAsData(new byte[]{5, 6}));
        assertArrayEquals(new byte[]{1, 1}, BLEPacket.encodeAsCmd(BLEPacket.BLECMD_END));
        assertArrayEquals(new byte[0], BLEPacket.encodeSendBuffData(new SendBuffData((byte) 0)));

        BLEPacket data = BLEPacket.decode(new byte[]{0, 7, 8});
        assertEquals(BLEPacket.PACKET_DATA, data.datatype);
        assertArrayEquals(new byte[]{7, 8}, data.data);
        BLEPacket cmd = BLEPacket.decode(new byte[]{1, 1});
        assertEquals(BLEPacket.PACKET_CMD, cmd.datatype);
        assertEquals(BLEPacket.BLECMD_END, cmd.command);
        // A data frame with no payload and a frame of an unknown kind, such as 9, both decode to
        // null.
        assertNull(BLEPacket.decode(new byte[]{0}));
        assertNull(BLEPacket.decode(new byte[]{9, 1}));
    }

    @Test
    public void sendBuffMergesDataAndFetchesByMtu() {
        SendBuff buff = new SendBuff();
        buff.appendCmdPacket(BLEPacket.BLECMD_BEGIN);
        buff.appendDataPacket(new byte[]{1, 2, 3});
        buff.appendDataPacket(new byte[]{4, 5});
        // The two data appends merged into one packet of 5 bytes, so the queue holds the command
        // and that one packet.
        assertEquals(2, buff.packetCount());

        assertArrayEquals(new byte[]{1, 0}, BLEPacket.encodeSendBuffData(buff.fetchPacket(4)));
        // With an MTU of 4, a data piece has 1 type byte and 3 payload bytes, so the 5 bytes leave
        // in pieces of 3 and 2, and the packet leaves the count only after its last piece.
        assertArrayEquals(new byte[]{0, 1, 2, 3}, BLEPacket.encodeSendBuffData(buff.fetchPacket(4)));
        assertEquals(1, buff.packetCount());
        assertArrayEquals(new byte[]{0, 4, 5}, BLEPacket.encodeSendBuffData(buff.fetchPacket(4)));
        assertEquals(0, buff.packetCount());
        assertArrayEquals(new byte[0], buff.fetchPacket(4).data);
    }

    @Test
    public void memBuffKeepsOrderAndCopies() {
        MemBuff mb = new MemBuff();
        mb.append(new byte[]{1, 2});
        mb.append(new byte[]{3});
        byte[] head = mb.head(2);
        mb.remove(2);
        head[0] = 9;
        assertArrayEquals(new byte[]{9, 2}, head);
        assertArrayEquals(new byte[]{3}, mb.allData());
    }
}
