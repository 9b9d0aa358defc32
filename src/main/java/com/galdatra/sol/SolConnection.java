/*
 * Client side of a SOL terminal session. Connect opens a TCP socket, wraps it in a
 * DefaultConnection and performs a CONNECT/RTN handshake. After that, SendInput and ReceiveOutput
 * exchange TermPacket frames stamped with this terminal's termid. Activate, Deactivate and
 * Disconnect are single command sends built on SendInput, and any reply is left for whoever calls
 * ReceiveOutput. Reads and writes take separate locks, so one thread can wait in ReceiveOutput
 * while another sends. Connect must come first; until it has set connection, the send and receive
 * methods return -1.
 */
package com.galdatra.sol;

import com.galdatra.pub.CsDefine;
import com.galdatra.pub.Message;
import com.galdatra.sol.comm.client.Connection;
import com.galdatra.sol.comm.client.ConnectionException;
import com.galdatra.sol.comm.client.DefaultConnection;

import java.net.Socket;

public class SolConnection
{
    /**
     * Null until Connect has opened a socket, and reset to null at the start of each Connect, so a
     * failed socket open leaves no old connection in place.
     */
    Connection connection;

    /**
     * Copied into every packet this class builds, both in SendInput and in ReceiveOutput.
     */
    int termid;

    String serverName;

    int port;

    /**
     * Not used in this class; SolTerminalPanel reads it to create its terminal emulation.
     */
    String termtype;

    /**
     * Status sink that may be null; Connect checks for null before each message it shows.
     */
    public Message mess;

    /**
     * readlock serializes ReceiveOutput callers and writelock serializes SendInput callers, so a
     * reader waiting for data does not hold up senders.
     */
    Object readlock;

    Object writelock;

    /**
     * Constructor
     * @param serverName String
     * @param port int
     * @param mess Message
     * @param termid int
     * @param termtype String
     */
    public SolConnection(String serverName, int port, Message mess, int termid, String termtype)
    {
        this.serverName = serverName;
        this.port = port;
        this.mess = mess;
        this.termid = termid;
        this.termtype = termtype;
        readlock = new Object();
        writelock = new Object();
    }

    /**
     * Connect to server
     * @return boolean
     */
    public boolean Connect()
    {
        connection = null;
        Socket s = null;
        try
        {
            if (mess != null)
                mess.showMessage(Message.INFORMATION_NOBLOCK,
                                 "Connecting to IPMI manage center");
            // Any exception from opening the socket, such as an unknown host or a refused
            // connection, is caught and turned into a false return below.
            s = new Socket(serverName, port);
        }
        catch (Exception ex)
        {
            s = null;
        }
        if (s == null)
        {
            if (mess != null)
            {
                mess.showMessage(Message.INFORMATION_NOBLOCK, "Failed to connect");
            }
            return false;
        }
       
        if (mess != null)
            mess.showMessage(Message.INFORMATION_NOBLOCK, "Connected");
        // This is a static field, so the 800 ms value applies to every DefaultConnection;
        // ReceiveOutput divides its wait time by it to count retries.
        DefaultConnection.MAX_DALAY_TIME = 800;
        connection = new DefaultConnection(s);
        connection.setMessageSupport(mess);
        // Handshake: an empty CONNECT packet, just the 24-byte header, goes first, and a send
        // failure drops the socket at once.
        if (SendInput(TermPacket.TERM_COMMAND_CONNECT, null, 0) == -1)
        {
            connection.disConnect();
            return false;
        }

        int[] ret = new int[2];
        // Waits up to 10000 ms, which ReceiveOutput turns into 10000 / 800 = 12 time-out retries.
        // Success needs a reply whose command is RTN with cmd_ret 0. On a time-out ret stays {0,
        // 0}, so that case also ends in disconnect and false.
        if (ReceiveOutput(null, 0, ret, 10000) == -1)
            connection.disConnect();
        else if (ret[0] == TermPacket.TERM_COMMAND_RTN &&
                 ret[1] == 0)
            return true;
        else
            connection.disConnect();

        return false;
    }

    /**
     * Disconnect to server
     * @return int
     */
    public int Disconnect()
    {
        // With no connection, or one already broken, nothing is sent; the method returns 0 in
        // every case.
        if (connection == null || connection.isBroken())
            return 0;
        // The result of the DISCONNECT send is ignored, so the socket is closed even when the send
        // fails.
        SendInput(TermPacket.TERM_COMMAND_DISCONNECT, null, 0);
        connection.disConnect();
        return 0;
    }

    /**
     * Active SOL
     * @return boolean
     */
    public boolean Activate()
    {
        // true only means the ACTIVE command was sent; the server's result arrives later as a
        // packet read through ReceiveOutput.
        if (SendInput(TermPacket.TERM_COMMAND_ACTIVE, null, 0) == -1)
            return false;
        else
            return true;
    }

    /**
     * Deactive SOL
     * @return boolean
     */
    public boolean Deactivate()
    {
        // As with Activate, the outcome of CLOSE is only seen later through ReceiveOutput.
        if (SendInput(TermPacket.TERM_COMMAND_CLOSE, null, 0) == -1)
            return false;
        else
            return true;
    }

    /**
     * Read Output from server
     * @param buffer byte[]
     * @param length int
     * @param cmdRtnVal int[]
     * @param delayMiliseconds int
     * @return int
     */
    public int ReceiveOutput(byte[] buffer, int length, int[] cmdRtnVal,
                             int delayMiliseconds)
    {
        // Returns -1 when there is no connection, the packet is undersized or a non-time-out error
        // occurs. Returns 0 when every retry times out, and otherwise the number of content bytes
        // copied into buffer, capped at length.
        if (connection == null)
            return -1;
        synchronized (readlock)
        {

            // delayMiliseconds becomes a count of retries of MAX_DALAY_TIME each. For example,
            // 10000 / 800 gives 12, and anything below 800, including 0, still gives one attempt.
            int retry = delayMiliseconds / DefaultConnection.MAX_DALAY_TIME;
            if (retry == 0)
                retry = 1;
            while (retry > 0)
            {
                try
                {
                    TermPacket packet = new TermPacket(connection.getConvertor(),
                        TermPacket.TERM_COMMAND_DATA, termid);
                    connection.peekSysPacket(packet);
                    // packet.size, as filled by peekSysPacket, is the whole frame length, so
                    // anything shorter than the 24-byte header is rejected.
                    if (packet.size < packet.byteSize())
                        return -1;
                    // content must be allocated before getPacket, because initialize only reads
                    // content into an existing array; a size of 40 gives 16 content bytes.
                    packet.setContentSize(packet.size - packet.byteSize());
                    connection.getPacket(Connection.ST_SYSTEM, packet);
                    // Content beyond length is dropped; with a null buffer and length 0, as in
                    // Connect, nothing is copied.
                    if (length > packet.content.length)
                        length = packet.content.length;
                    if (length > 0)
                        System.arraycopy(packet.content, 0, buffer, 0, length);
                    // The packet's command and cmd_ret are reported only when cmdRtnVal has room
                    // for both.
                    if (cmdRtnVal != null && cmdRtnVal.length > 1)
                    {
                        cmdRtnVal[0] = packet.command;
                        cmdRtnVal[1] = packet.cmd_ret;
                    }
                    return length;
                }
                catch (ConnectionException e)
                {
                    // Only time-outs are retried; any other connection error ends the read with
                    // -1.
                    if (e.getErrorCode() == CsDefine.CS_ERROR_TIME_OUT)
                    {
                        retry--;
                    }
                    else
                        return -1;
                }
            }
            return 0;
        }
    }

    /**
     * Send user input to server
     * @param command int
     * @param buffer byte[]
     * @param length int
     * @return int
     */
    public int SendInput(int command, byte[] buffer, int length)
    {
        // Returns length on success and -1 when there is no connection or the send fails; callers
        // compare the result with length to detect a broken link.
        if (connection == null)
            return -1;
        try
        {
            synchronized (writelock)
            {
                TermPacket packet = new TermPacket(connection.getConvertor(), command, termid);
                // length bytes of buffer become the content; with length 0 a header-only packet is
                // sent and buffer may be null.
                packet.setContentSize(length);
                if (length > 0)
                    System.arraycopy(buffer, 0, packet.content, 0, length);
                connection.sendPacket(Connection.ST_SYSTEM, packet);
            }
            return length;
        }
        catch (ConnectionException e)
        {
            return -1;
        }
    }

    /**
     * Check connection is valid
     * @throws ConnectionException
     */
    public void checkConnection() throws ConnectionException
    {
        // Throws CS_ERROR_INVALID_CONNECTION both before Connect has succeeded and after the link
        // has broken.
        if (connection == null || connection.isBroken())
        {
            throw new ConnectionException(CsDefine.CS_ERROR_INVALID_CONNECTION);
        }
    }
}
