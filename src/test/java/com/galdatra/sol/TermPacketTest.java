/*
 * Encodes a DATA packet, checks its little-endian bytes field by field, and decodes them back in
 * two steps, header first.
 */
package com.galdatra.sol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galdatra.pub.LittleIndianConvertor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

public class TermPacketTest
{
    @Test
    public void packetRoundTripsThroughTheWireLayout() throws Exception
    {
        TermPacket sent = new TermPacket(LittleIndianConvertor.getInstance(),
                                         TermPacket.TERM_COMMAND_DATA, 0x81020304);
        // A negative cmd_ret, and a termid whose top bit is set, check that signs survive
        // encoding.
        sent.cmd_ret = -2;
        sent.setContentSize(3);
        System.arraycopy("abc".getBytes("ISO-8859-1"), 0, sent.content, 0, 3);
        byte[] wire = sent.toBytes();

        ByteBuffer b = ByteBuffer.wrap(wire).order(ByteOrder.LITTLE_ENDIAN);
        // The header is six 4-byte ints: total size, two tag words, cmd_ret, command and termid.
        // So 24 header bytes plus 3 content bytes give 27, a size that counts the header.
        assertEquals(27, wire.length);
        assertEquals(27, b.getInt(0));
        assertEquals(0x5F747068, b.getInt(4));
        assertEquals(0x726F7473, b.getInt(8));
        assertEquals(-2, b.getInt(12));
        assertEquals(TermPacket.TERM_COMMAND_DATA, b.getInt(16));
        assertEquals(0x81020304, b.getInt(20));
        assertEquals("abc", new String(wire, 24, 3, "ISO-8859-1"));

        // the header alone is read first, then the whole frame with its content
        TermPacket header = new TermPacket(LittleIndianConvertor.getInstance(), 0, 0);
        // initFromBuf returns one below the number of bytes read from offset 0. That is 23 after
        // the 24-byte header, and 26 once setContentSize(27 - 24) lets it read all 27.
        assertEquals(23, header.initFromBuf(wire, 0));
        assertEquals(27, header.size);
        assertEquals(-2, header.cmd_ret);
        assertEquals(TermPacket.TERM_COMMAND_DATA, header.command);
        assertEquals(0x81020304, header.termid);
        assertArrayEquals(new int[] {0x5F747068, 0x726F7473}, header.tag);
        header.setContentSize(header.size - 24);
        assertEquals(26, header.initFromBuf(wire, 0));
        assertArrayEquals(sent.content, header.content);
    }
}
