/*
 * Fixed-layout frame, serialized through the Convertor from the Structure base. It holds a 24-byte
 * header of size, two tag ints, cmd_ret, command and termid, followed by optional content.
 * setContentSize must be called before initialize for any content to be read, because initialize
 * only fills an existing content array. fillBuffer writes the fields in the same order that
 * initialize reads them.
 */
package com.galdatra.sol;

import com.galdatra.pub.Convertor;
import com.galdatra.pub.Structure;

public class TermPacket extends Structure
{
    // packet tags
    static final int TERM_PACKET_TAG0 = 0x5F747068;
    static final int TERM_PACKET_TAG1 = 0x726F7473;

    // packet commands
    static final int TERM_COMMAND_CONNECT = 1;
    static final int TERM_COMMAND_DISCONNECT = 2;
    static final int TERM_COMMAND_ACTIVE = 3;
    static final int TERM_COMMAND_CLOSE = 4;
    static final int TERM_COMMAND_DATA = 5;
    /**
     * RTN is the reply Connect waits for, and it succeeds only with cmd_ret 0.
     */
    static final int TERM_COMMAND_RTN = 6;

    /**
     * 24 = 4 (size) + 8 (two tags) + 4 (cmd_ret) + 4 (command) + 4 (termid); setContentSize adds
     * the content length to it.
     */
    private int byte_size = 24;

    /**
     * Total frame length including the header; on receive it comes from the wire, and
     * ReceiveOutput derives the content length from it.
     */
    public int size;

    /**
     * Result code of a reply: 0 means success for ACTIVE and RTN, and for CLOSE it is the reason
     * code.
     */
    public int cmd_ret;

    public int tag[] = new int[2];

    public int command;

    public int termid;

    public byte[] content;

    /**
     * Constructor
     * @param convertor Convertor
     * @param command int
     * @param termid int
     */
    public TermPacket(Convertor convertor, int command, int termid)
    {
        super(convertor);
        // Every packet built here carries the same two tag values.
        tag[0] = TERM_PACKET_TAG0;
        tag[1] = TERM_PACKET_TAG1;
        this.command = command;
        this.termid = termid;
    }

    /**
     * Return byte size
     * @return int
     */
    public int byteSize()
    {
        return byte_size;
    }

    /**
     * Set content size
     * @param contentsize int
     */
    public void setContentSize(int contentsize)
    {
        // Replaces any previous content and keeps size equal to byte_size; for example, 10 content
        // bytes give 34.
        content = new byte[contentsize];
        byte_size = 24 + contentsize;
        size = byte_size;
    }

    /**
     * Initialize
     * @param buffer byte[]
     * @param beginIndex int
     * @return int
     */
    protected int initialize(byte[] buffer, int beginIndex)
    {
        // Reads in wire order: size, the tag pair, cmd_ret, command, termid, then content.
        size = convertor.getInteger(buffer, beginIndex);
        beginIndex += 4;
        beginIndex = convertor.getIntegers(tag, buffer, beginIndex);
        cmd_ret = convertor.getInteger(buffer, ++beginIndex);
        beginIndex += 4;
        command = convertor.getInteger(buffer, beginIndex);
        beginIndex += 4;
        termid = convertor.getInteger(buffer, beginIndex);
        // Content is read only when setContentSize has allocated it; if fewer bytes remain in
        // buffer than content.length, only those are copied and the rest of content stays zero.
        if (content != null && content.length > 0)
        {
            beginIndex += 4;
            if (content.length > buffer.length - beginIndex)
            {
                System.arraycopy(buffer, beginIndex, content, 0,
                                 buffer.length - beginIndex);
                return buffer.length - 1;
            }
            else
                return convertor.getBytes(content, buffer, beginIndex);
        }
        else
            beginIndex += 3;
        return beginIndex;
    }

    /**
     * Fill buffer
     * @param buffer byte[]
     * @param beginIndex int
     * @return int
     */
    protected int fillBuffer(byte[] buffer, int beginIndex)
    {
        // Content longer than the space left in buffer is cut to fit.
        beginIndex = convertor.fill(size, buffer, beginIndex);
        beginIndex = convertor.fill(tag, buffer, ++beginIndex);
        beginIndex = convertor.fill(cmd_ret, buffer, ++beginIndex);
        beginIndex = convertor.fill(command, buffer, ++beginIndex);
        beginIndex = convertor.fill(termid, buffer, ++beginIndex);
        if (content != null && content.length > 0)
        {
            beginIndex += 1;
            if (content.length > buffer.length - beginIndex)
            {
                System.arraycopy(content, 0, buffer, beginIndex,
                                 buffer.length - beginIndex);
                return buffer.length - 1;
            }
            else
                beginIndex = convertor.fill(content, buffer, beginIndex);
        }
        return beginIndex;
    }

    /**
     * Display as string
     * @return String
     */
    public String toString()
    {
        // Shows only size and command.
        return new StringBuffer().append(" TermPacket")
            .append(" : size = ").append(size)
            .append("; command = ").append(command)
            .toString();
    }
}
