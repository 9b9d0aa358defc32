/*
 * Checked exception that carries a CsDefine error code for a failed session step. The code is
 * fixed at construction, and callers branch on getErrorCode, as DefaultConnection does when it
 * decides whether to close a socket.
 */
package com.galdatra.sol.comm.client;

import com.galdatra.pub.CsDefine;

/**
 * 协议会话过程中出现的异常<code>ConnectionException</code>，如协议包出错，通讯中止等。
 *
 */
public class ConnectionException extends Exception {
    private int errorCode;
    public ConnectionException(int errorCode) {
        this.errorCode = errorCode;
    }
    /**
     * 返回当前会话异常的异常代码
     * @return 异常代码
     */
    public int getErrorCode() {
        return errorCode;
    }
    /**
     * Maps the four known codes to short English labels, uses a generic label for any other code,
     * and appends the standard Throwable text on a new line.
     */
    public String toString() {
        String str;
        switch(errorCode) {
            case CsDefine.CS_ERROR_PACKET:
                str = "Packet error";
                break;
            case CsDefine.CS_ERROR_TIME_OUT:
                str = "Time out";
                break;
            case CsDefine.CS_ERROR_CONNECTION_BROKEN:
                str = "Connection broken";
                break;
            case CsDefine.CS_ERROR_INVALID_CONNECTION:
                str = "Invalid connection";
                break;
            default:
                str = "Unknow connection exception";
        }
        return new StringBuffer().append(str).append("\n").append(super.toString()).toString();
    }
}
