/*
 * Wraps a system socket and an optional event socket behind the Connection operations and turns
 * stream failures into ConnectionException codes. Packet calls borrow a scratch buffer for their
 * socket type, let the Structure fill or parse it, and pass it to getBuf or sendBuf. Those
 * dispatch by socket type to private helpers that check bounds and loop over the socket streams. A
 * small look-ahead buffer lets peekSysPacket read system bytes that the next system getBuf returns
 * again. When a helper reports a broken connection, the matching socket is closed and the
 * connection is marked broken.
 */
package com.galdatra.sol.comm.client;

import com.galdatra.pub.ConverteException;
import com.galdatra.pub.Convertor;
import com.galdatra.pub.CsDefine;
import com.galdatra.pub.LittleIndianConvertor;
import com.galdatra.pub.Message;
import com.galdatra.pub.Structure;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 默认的远程操作系统会话包装器
 *
 */
public class DefaultConnection implements Connection {
    /**
     * Read timeout in milliseconds, applied to the system socket in the constructor; it is a
     * mutable static, so a change affects only connections built afterwards.
     */
    public static int MAX_DALAY_TIME=800;
    private Socket systemSocket,eventSocket;
    /**
     * Event port and initial position cursor, set together only through setEventPortAndPos.
     */
    private int eventPort,sPos;
    //捕获事件的实现接口
    private Runnable callBack;
    /**
     * Starts false for a usable socket and true for a null one; either socket shutdown sets it
     * true again, and nothing here resets it to false.
     */
    private boolean broken;
    private int errorCode;
	private Convertor convertor;
    /**
     * A null socket gives a connection that is broken from the start with
     * CS_ERROR_INVALID_CONNECTION, and its system reads and writes then fail in ensureSocket with
     * that same code.
     */
    public DefaultConnection(Socket sysSocket) {
        if(sysSocket != null) {
            systemSocket = sysSocket;
            try {
                // Bounds each blocking read to MAX_DALAY_TIME ms; a read that waits longer ends as
                // CS_ERROR_TIME_OUT in getBuffer.
                systemSocket.setSoTimeout(MAX_DALAY_TIME);
                errorCode = 0;
                broken = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            broken = true;
            errorCode = CsDefine.CS_ERROR_INVALID_CONNECTION;
        }
		convertor = LittleIndianConvertor.getInstance();
    }
	public Convertor getConvertor() {
		return convertor;		
	}

    public boolean isBroken() {
        return broken;
    }
    public String getServerName() {
        // An empty name is returned once the system socket has been shut down and set to null.
        synchronized(systemFlag) {
            if(systemSocket != null)
                return systemSocket.getInetAddress().getHostName();
            else
                return "";
        }
    }
    public String getServerIP() {
        synchronized(systemFlag) {
            if(systemSocket != null)
                return systemSocket.getInetAddress().getHostAddress();
            else
                return "";
        }
    }
    public int getSysPort() {
        synchronized(systemFlag) {
            if(systemSocket != null)
                return systemSocket.getPort();
            else
                return 0;
        }
    }
    public int getEventPort() {
        return eventPort;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int errCode) {
        errorCode = errCode;
    }
    private Message messageSupport=null;
    /**
     * messageSupport starts null, so setMessageSupport must be called first; a null args selects
     * the overload without arguments.
     */
    public void showMessage(int type, String formatMess, Object[] args) {
            if(args == null)
                messageSupport.showMessage(type,formatMess);
            else
                messageSupport.showMessage(type,formatMess,args);
    }
    public void setMessageSupport(Message messSupport) {
        messageSupport = messSupport;
    }
    /**
     * 设定事件会话的端口号及初始通讯位置光标
     * @param eventPort 事件会话连接远程主机所使用端口
     * @param sPos 事件会话通讯位置光标
     */
    public void setEventPortAndPos(int eventPort, int sPos) {
        this.eventPort = eventPort;
        this.sPos = sPos;
    }
    /**
     * 开通操作系统的标志为事件的会话连接，无功能操作
     * @return 操作的可能错误代码
     */
    public int enableEventSocket() {
        // Always returns -1 and opens no socket.
        return -1;
    }
    /**
     * 测试操作系统的事件会话是否已经开通
     * @return 如果已经开通，则返回 <code>true</code>，否则返回<code>false</code>
     */
    public boolean isEventSocketEnabled() {
        synchronized(eventFlag) {
            return eventSocket != null;
        }
    }
    /**
     * 与远程操作系统进行断开数据会话套接字
     * @return 操作的可能错误代码
     */
    public int disconnectEventSocket() {
        // Close errors are swallowed and the field is nulled anyway; unlike eventSocketShutDown,
        // this does not mark the connection broken, and it always returns 0.
        synchronized(eventFlag) {
            if(eventSocket != null) {
                try {
                    eventSocket.close();
                } catch (Exception ex) {}
                eventSocket = null;
            }
        }
        return 0;
    }
    /**
     * 与远程主机进行彻底的数据交换断开
     * @see #sysSocketShutDown
     * @see #eventSocketShutDown
     */
    public void disConnect() {
        // The system socket is closed first, then the event socket; both shutdown helpers set
        // broken.
        try {
            synchronized(systemFlag) {
                if(systemSocket != null)
                    sysSocketShutDown();

            }
            synchronized(eventFlag) {
                if(eventSocket != null)
                    eventSocketShutDown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
    public void getPacket(int socketType, Structure packet) throws ConnectionException {
        try {
            switch(socketType) {
                case ST_SYSTEM: {
                    // The scratch array may be longer than the packet, so byteSize, not
                    // buf.length, bounds the read, and parsing starts at offset 0.
                    byte[] buf = getSystemTempBuf(packet.byteSize());
                    getBuf(socketType, buf, 0, packet.byteSize());
                    packet.initFromBuf(buf,0);
                }
                break;
                case ST_EVENT:{
                    byte[] buf = getEventTempBuf(packet.byteSize());
                    getBuf(socketType, buf, 0, packet.byteSize());
                    packet.initFromBuf(buf,0);
                }
                break;
                default:
                    throw new ConnectionException(CsDefine.CS_ERROR_INVALID_CONNECTION);
            }
        } catch (ConverteException ex) {
           throw new ConnectionException(CsDefine.CS_ERROR_PACKET);
        }
    }

    public void sendPacket(int socketType, Structure packet) throws ConnectionException {
        try {
            switch(socketType) {
                case ST_SYSTEM: {
                    byte[] buf = getSystemTempBuf(packet.byteSize());
                    // The packet is serialized first, so the send covers exactly byteSize bytes
                    // from offset 0.
                    packet.fillToBuf(buf,0);
                    sendBuf(socketType, buf, 0, packet.byteSize());
                }
                break;
                case ST_EVENT:{
                    byte[] buf = getEventTempBuf(packet.byteSize());
                    packet.fillToBuf(buf,0);
                    sendBuf(socketType, buf, 0, packet.byteSize());
                }
                break;
                default:
                    throw new ConnectionException(CsDefine.CS_ERROR_INVALID_CONNECTION);
            }
        } catch (ConverteException ex) {
           throw new ConnectionException(CsDefine.CS_ERROR_PACKET);
        }

    }

    /**
     * Unlike getPacket, the bytes stay pending, and the next system getBuf or getPacket returns
     * them again.
     */
    public void peekSysPacket(Structure packet) throws ConnectionException {
        try {
            byte[] buf = getSystemTempBuf(packet.byteSize());
            peekSysBuf(buf, 0, packet.byteSize());
            packet.initFromBuf(buf,0);
        } catch (ConverteException ex) {
            throw new ConnectionException(CsDefine.CS_ERROR_PACKET);
        }
    }
    //预读缓冲，pos 到 count 之间为尚未读掉的数据
    private byte[] peekBuf = new byte[256];
    /**
     * Both are zero when nothing is buffered; getBuf resets them together once a read uses up
     * everything buffered.
     */
    private int count,pos;
    public void peekSysBuf(byte[] buf,final int off,final int len) throws ConnectionException {
        // getSysBuf fills buf from buffered bytes first and from the socket for the rest without
        // moving pos; only the socket part is then appended. Example: with 3 buffered and len 8, 3
        // come from peekBuf and 5 from the socket, and those 5 go to peekBuf at count, leaving 8
        // buffered.
        getSysBuf(buf,off,len);
        int validLen = count-pos;
        if(validLen < len) {
            // When the space after pos cannot hold len bytes, the unread bytes move to index 0 of
            // a new array of exactly len. Example: pos 250, count 256 and len 10 give validLen 6,
            // and 256-250 = 6 < 10, so a 10-byte array takes those 6 bytes plus the 4 new ones.
            if(peekBuf.length - pos<len) {
                byte[] temp = new byte[len];
                System.arraycopy(peekBuf, pos, temp,0,validLen);
                pos=0;
                count=validLen;
                peekBuf = temp;
            }
            System.arraycopy(buf,off+validLen,peekBuf,count,len-validLen);
            count+=len-validLen;
        }
    }
    public void getBuf(int socketType, byte[] buf,final int off,final int len) throws ConnectionException {
        int validLen;
        switch(socketType) {
            case ST_SYSTEM:
                getSysBuf(buf,off,len);
                //读取后要维护预读缓冲
                validLen = count-pos;
                if(validLen>0) {
                    if(len<validLen) pos+=len;
                    else {count=0;pos=0;}
                }
            break;
            case ST_EVENT:
                getEvtBuf(buf,off,len);
            break;
            default:
                throw new ConnectionException(CsDefine.CS_ERROR_INVALID_CONNECTION);
        }
    }
    public void sendBuf(int socketType, byte[] buf,final int off,final int len) throws ConnectionException {
        switch(socketType) {
            case ST_SYSTEM:
                sendSysBuf(buf,off,len);
            break;
            case ST_EVENT:
                sendEvtBuf(buf,off,len);
            break;
            default:
                throw new ConnectionException(CsDefine.CS_ERROR_INVALID_CONNECTION);
        }
    }

    /**
     * Both locks are this instance, so system and event sections share one monitor and exclude
     * each other.
     */
    private Object eventFlag = this;
    private Object systemFlag = this;

    /**
     * Sets broken even when the socket was already null; close errors are printed, not thrown.
     */
    private final void sysSocketShutDown() {
        try {
            if(systemSocket != null) {
                systemSocket.close();
                systemSocket = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        broken = true;
    }
    private final void eventSocketShutDown() {
        try {
            if(eventSocket != null) {
                eventSocket.close();
                eventSocket = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        broken = true;
    }
    /**
     * A null socket, whether never given or already shut down, is reported as
     * CS_ERROR_INVALID_CONNECTION.
     */
    private final void ensureSocket(Socket s) throws ConnectionException {
        if(s == null)
            throw new ConnectionException(CsDefine.CS_ERROR_INVALID_CONNECTION);
    }
    private final void getSysBuf(byte[] buf,final int off,final int len) throws ConnectionException {
        try {
            int validLen = count-pos;
            if(validLen > 0) {
                // Enough bytes are already buffered, so the socket is not touched and pos stays
                // put for getBuf to advance.
                if(validLen>=len) {
                    System.arraycopy(peekBuf,pos,buf,off,len);
                    return;
                }
                else {
                    System.arraycopy(peekBuf,pos,buf,off,validLen);
                    ensureSocket(systemSocket);
                    // The remaining bytes come from the socket and land in buf right after the
                    // buffered part.
                    getBuffer(systemSocket,buf,off+validLen,len-validLen);
                }
            }
            else {
                ensureSocket(systemSocket);
                getBuffer(systemSocket,buf,off,len);
            }
        }
        catch(ConnectionException ex) {
            // Only a broken connection closes the socket; a timeout is rethrown with the socket
            // left open.
            if(ex.getErrorCode() == CsDefine.CS_ERROR_CONNECTION_BROKEN)
                sysSocketShutDown();
            throw ex;
        }
    }
    private final void getEvtBuf(byte[] buf,final int off,final int len) throws ConnectionException {
        try {
            ensureSocket(eventSocket);
            getBuffer(eventSocket,buf,off,len);
        }
        catch(ConnectionException ex) {
            if(ex.getErrorCode() == CsDefine.CS_ERROR_CONNECTION_BROKEN)
                eventSocketShutDown();
            throw ex;
        }
    }

    /**
     * Scratch arrays start at one byte and only grow, each reused for later packets of its socket
     * type, so a returned array may be longer than requested.
     */
    private byte[] evtTempBuf = new byte[1];
    private byte[] sysTempBuf = new byte[1];
    private final byte[] getEventTempBuf(int len) {
        if(evtTempBuf.length < len)
            evtTempBuf = new byte[len];
        return evtTempBuf;
    }
    private final byte[] getSystemTempBuf(int len) {
        if(sysTempBuf.length < len)
            sysTempBuf = new byte[len];
        return sysTempBuf;
    }
    private final void sendSysBuf(byte[] buf,final int off,final int len) throws ConnectionException {
        try {
            ensureSocket(systemSocket);
            sendBuffer(systemSocket,buf,off,len);
        }
        catch(ConnectionException ex) {
            if(ex.getErrorCode() == CsDefine.CS_ERROR_CONNECTION_BROKEN)
                sysSocketShutDown();
            throw ex;
        }
    }
    private final void sendEvtBuf(byte[] buf,final int off,final int len) throws ConnectionException {
        try {
            ensureSocket(eventSocket);
            sendBuffer(eventSocket,buf,off,len);
        }
        catch(ConnectionException ex) {
            if(ex.getErrorCode() == CsDefine.CS_ERROR_CONNECTION_BROKEN)
                eventSocketShutDown();
            throw ex;
        }
    }

    /**
     * The bounds check comes before any I/O. Reads until len bytes are in, as TCP may split a
     * packet; end of stream before that means "Connection broken".
     */
    private static void getBuffer(Socket s, byte[] buf,final int off,final int len) throws ConnectionException {
        checkBuf(buf,off,len);
        int length = -1;
        try {
            InputStream in = s.getInputStream();
            // read returns at most len-got bytes, so got reaches len exactly; for example, len 10
            // served as 6 then 4 ends after two reads.
            for(int got = 0; got < len; got += length) {
                length = in.read(buf,off+got,len-got);
                if(length == -1)
                    throw new ConnectionException(CsDefine.CS_ERROR_CONNECTION_BROKEN);
            }
        }
        catch(InterruptedIOException ex) {
            // A read that outlasts SO_TIMEOUT throws SocketTimeoutException, a subclass of
            // InterruptedIOException, so it maps here to a timeout rather than a broken
            // connection.
            throw new ConnectionException(CsDefine.CS_ERROR_TIME_OUT);
        } catch (IOException ex) {
            throw new ConnectionException(CsDefine.CS_ERROR_CONNECTION_BROKEN);
        }
    }
    private static void sendBuffer(Socket s, byte[] buf,final int off,final int len) throws ConnectionException {
        checkBuf(buf,off,len);
        try {
            OutputStream out = s.getOutputStream();
            // Flushes so the bytes are handed to the socket before returning; any IOException
            // counts as broken, since the read timeout does not apply to writes.
            out.write(buf,off,len);
            out.flush();
        }
        catch(IOException ex) {
            throw new ConnectionException(CsDefine.CS_ERROR_CONNECTION_BROKEN);
        }
    }

    private static final void checkBuf(byte[] buf,final int off, final int len)
        throws ConnectionException {
        // Example: length 8, off 4 and len 6 leave 4 < 6 and throw CS_ERROR_PACKET.
        if(buf.length-off<len)
            throw new ConnectionException(CsDefine.CS_ERROR_PACKET);
    }

}
