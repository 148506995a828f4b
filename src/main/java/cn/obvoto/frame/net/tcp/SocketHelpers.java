/*
 * Drives SocketService by sending start-service intents whose EXTRA_ACTION extra chooses connect,
 * disconnect, send-message or ping. Each call builds a new explicit intent, and startService
 * either delivers it to the running service or starts the service first, so callers need no setup
 * beforehand.
 */
package cn.obvoto.frame.net.tcp;

import android.content.Context;
import android.content.Intent;

import cn.obvoto.frame.net.tcp.pojo.SendObject;

/**
 * 
 * 类说明: 通过启动SocketService执行socket操作
 * (extraAct: 0 启动, 1 停止, 2 心跳, 3 发送消息).
 * 
 * 
 */
public class SocketHelpers {

	public static void startSocket(Context context) {

		Intent _intent = new Intent(context, SocketService.class);
		_intent.putExtra(SocketService.EXTRA_ACTION, SocketService.ACTION_CONNECT);
		context.startService(_intent);
	}

	public static void stopSocket(Context context) {
		Intent _intent = new Intent(context, SocketService.class);
		_intent.putExtra(SocketService.EXTRA_ACTION, SocketService.ACTION_DISCONNECT);
		// Disconnecting also goes through startService, so it creates the service if it is not
		// running.
		context.startService(_intent);
	}

	public static void sendMessage(Context context, String msg) {
		Intent _intent = new Intent(context, SocketService.class);
		_intent.putExtra(SocketService.EXTRA_ACTION, SocketService.ACTION_SEND_MESSAGE);
		_intent.putExtra(SocketService.EXTRA_MSG, msg);
		context.startService(_intent);
	}

	public static void sendMessage(Context context, SendObject msg) {
		Intent _intent = new Intent(context, SocketService.class);
		_intent.putExtra(SocketService.EXTRA_ACTION, SocketService.ACTION_SEND_MESSAGE);
		// The SendObject is turned into JSON here, so the service always gets the message as a
		// string under EXTRA_MSG.
		_intent.putExtra(SocketService.EXTRA_MSG, msg.toJson());
		context.startService(_intent);
	}

	public static void sendPing(Context context) {
		Intent _intent = new Intent(context, SocketService.class);
		_intent.putExtra(SocketService.EXTRA_ACTION, SocketService.ACTION_PING);
		context.startService(_intent);
	}
}
