/*
 * Carries one socket-layer event between components. actionId holds one of the ACTION_* codes.
 * Each constructor fills at most two payload fields (text, received message, Bundle or int), and
 * the rest keep their defaults of null or 0. Receivers switch on actionId to know which payload
 * field to read.
 */
package cn.obvoto.frame.net.tcp.entity;

import android.os.Bundle;

import cn.obvoto.frame.net.tcp.pojo.ReceiverMessage;

/**
 * @description socket数据传递对象
 */
public class SocketEvent {
    public static final int ACTION_CONNECT = 0;//连接socket
    public static final int ACTION_DISCONNECT = 1;//socket关闭
    public static final int ACTION_CLOSE_SOCKET = 2;//关闭socket
    public static final int ACTION_NEW_MESSAGE = 3;//新的消息
    public static final int ACTION_SEND_MESSAGE_FAILURE = 4;//消息发送失败
    public static final int ACTION_SEND_MESSAGE_SUCCESS = 5;//消息发送成功
    public static final int ACTION_RETRY_CONNECT = 6;//重新连接

    public int actionId;
    public String msg;
    public ReceiverMessage receiveMsg;
    public Bundle extra;
    /**
     * Integer payload, set only by the (int, int) constructor; it is zero for every other event.
     */
    public int iArg;

    public SocketEvent(int actionId) {
        this.actionId = actionId;
    }

    public SocketEvent(int actionId, String message) {
        this(actionId);
        this.msg = message;
    }

    public SocketEvent(int actionId, int arg1) {
        this.actionId = actionId;
        this.iArg = arg1;
    }

    public SocketEvent(int actionId, Bundle extra) {
        this(actionId);
        this.extra = extra;
    }

    public SocketEvent(int actionId, String message, Bundle extra) {
        this(actionId);
        this.msg = message;
        this.extra = extra;
    }

    public SocketEvent(int actionId, ReceiverMessage message) {
        this(actionId);
        this.receiveMsg = message;
    }
}
