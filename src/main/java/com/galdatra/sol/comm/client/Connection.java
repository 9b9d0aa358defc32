package com.galdatra.sol.comm.client;

import com.galdatra.pub.Convertor;
import com.galdatra.pub.Message;
import com.galdatra.pub.Structure;

/**
 * 客户端面向通讯连接的通讯会话接口 <code>Connection</code> 声明了对基于面向连接的网络服务
 * 进行访问的最基本操作
 *
 */
public interface Connection {
    /**
     * 标志操作系统会话套接字
     */
    public static final int ST_SYSTEM=0;
    /**
     * 标志操作系统事件会话套接字
     */
    public static final int ST_EVENT=1;
    /**
     * 测试当前操作系统会话套接字是否已经断开
     * @return 如果已经断开，则返回 <code>true</code>，否则返回<code>false</code>
     * @see #ST_SYSTEM
     */
    public boolean isBroken();
    /**
     * 返回远程操作系统的主机名
     * @return 主机名
     */
    public String getServerName();

    /**
     * 返回远程操作系统的IP地址名
     * @return IP地址名
     */
    public String getServerIP();

    /**
     * 返回远程操作系统的会话端口号码
     * @return 会话端口号码
     */
    public int getSysPort();

    /**
     * 返回远程操作系统的事件会话端口号码
     * @return 会话端口号码
     */
    public int getEventPort();

    /**
     * 返回当前对操作系统进行会话访问时的错误代码
     * @return 错误代码
     */
    public int getErrorCode();

    /**
     * 测试操作系统的事件会话是否已经开通
     * @return 如果已经开通，则返回 <code>true</code>，否则返回<code>false</code>
     */
    public boolean isEventSocketEnabled();

    /**
     * 返回操作系统相关的协议数据转换器实例引用
     * @return 协议数据转换器实例
     */
    public Convertor getConvertor();

    /**
     * 设置访问远程系统会话时的错误代码
     * @param errCode 错误代码
     */
    public void setErrorCode(int errCode);

    /**
     * 通过接口<code>Message</code>显示会话过程中的出现的错误或者出错信息
     * @param type  信息类型
     * @param formatMess 信息内容
     * @param args 要显示的错误参数列表
     */
    public void showMessage(int type, String formatMess, Object[] args);

    /**
     * 设置连接过程中的消息接口支持
     * @param messSupport 消息接口实例引用
     * @see 参考接口 <code>Message</code>
     */
    public void setMessageSupport(Message messSupport);

    /**
     * 设置操作系统的事件会话的端口号码，同时设置事件会话的初始通讯位置光标
     * @param eventPort 事件会话连接远程主机所使用端口
     * @param sPos 事件会话开始的通讯位置光标
     */
    public void setEventPortAndPos(int eventPort, int sPos);

    /**
     * 开通操作系统的标志为事件的会话连接
     * @return 操作的可能错误代码
     */
    public int enableEventSocket();

    /**
     * 与远程操作系统进行断开数据会话套接字
     * @return 操作的可能错误代码
     */
    public int disconnectEventSocket();

    /**
     * 与远程主机进行彻底的数据交换断开
     */
    public void disConnect();

    /**
     * 块状传送函数，从远程主机某一端口接收指定缓冲区，阻塞本地连接进程
     * @param socketType 数据会话连接类型
     * @param buf 数据缓冲区
     * @param off 缓冲区起始索引
     * @param len 要读取的数据长度
     * @throws ConnectionException 通讯错误异常
     * @see #ST_SYSTEM
     * @see #ST_EVENT
     */
    public void getBuf(int socketType, byte[] buf, final int off, final int len)
        throws ConnectionException;

    /**
     * 块状发送函数，向远程主机某一端口发送指定缓冲区，阻塞本地连接进程
     * @param socketType 数据会话连接类型
     * @param buf 数据缓冲区
     * @param off 缓冲区起始索引
     * @param len 要发送的数据长度
     * @throws ConnectionException 通讯错误异常
     * @see #ST_SYSTEM
     * @see #ST_EVENT
     */
    public void sendBuf(int socketType, byte[] buf, final int off, final int len)
        throws ConnectionException;

    /**
     * 从远程主机某一端口读取指定的协议数据包，阻塞本地连接进程
     * @param socketType 数据会话连接类型
     * @param packet 指定的协议数据包
     * @throws ConnectionException 通讯错误异常
     * @see #ST_SYSTEM
     * @see #ST_EVENT
     */
    public void getPacket(int socketType, Structure packet)
        throws ConnectionException;

    /**
     * 向远程主机某一端口写出指定的协议数据包，阻塞本地连接进程
     * @param socketType 数据会话连接类型
     * @param packet 指定的协议数据包
     * @throws ConnectionException 通讯错误异常
     * @see #ST_SYSTEM
     * @see #ST_EVENT
     */
    public void sendPacket(int socketType, Structure packet)
        throws ConnectionException;

    /**
     * 预读一个指定协议包的数据，与<code>getBuf</code>不同的是，它不会读掉
     * 所请求的数据而仅仅读取一个指定数据长度的缓冲区
     * @param packet 指定的协议数据包
     * @throws ConnectionException 通讯错误异常
     * @see #getBuf
     */
    public void peekSysPacket(Structure packet)
        throws ConnectionException;

}
