/*
 * Handles Apache MINA session callbacks for the socket link and turns incoming text into
 * SocketEvent posts on the default EventBus. messageReceived cuts each message at its first zero
 * byte, keeps only text shaped like a brace-delimited object, and passes it to deliverMsg, which
 * parses a ReceiverMessage and picks the event action. When a session closes it posts a disconnect
 * event and, while SocketConfig.isShouldConnect is set, reconnects through SocketHelpers.
 */
package cn.obvoto.frame.net.tcp;

import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.tcp.entity.SocketEvent;
import cn.obvoto.frame.net.tcp.pojo.ReceiverMessage;
import cn.obvoto.frame.utils.StringUtil;

import de.greenrobot.event.EventBus;

import org.apache.log4j.Logger;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 
 * 类说明: 消息接收处理类.
 * 
 * 
 */
public class SocketMsgHandler extends IoHandlerAdapter {

	private final Logger log = Logger.getLogger("SocketMsgHandler");

	private final boolean isDebug;

	public SocketMsgHandler() {
		isDebug = false;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		// 通知连接已关闭
		EventBus.getDefault().post(new SocketEvent(SocketEvent.ACTION_DISCONNECT));
		// 服务关闭，立刻连接
		if (SocketConfig.isShouldConnect)
			SocketHelpers.startSocket(RKApplication.getInstance());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		super.sessionIdle(session, status);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		// Exceptions are only logged and the session is left open here, so disconnect handling
		// happens in sessionClosed.
		log.info("exceptionCaught", cause);
	}

	/**
	 * 
	 * 接收消息.
	 * 
	 */
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {

		super.messageReceived(session, message);

		// 截取到第一个 0 字节之前的内容
		byte[] _msgByte = message.toString().getBytes("UTF-8");
		// A value of -1 means no zero byte was found, and the whole text is kept.
		int nullCount = -1;

		for (int i = 0; i < _msgByte.length; i++) {
			if (_msgByte[i] == 0) {
				nullCount = i;
				break;
			}
		}
		String msgStr = message.toString();
		if (nullCount > -1) {
			// Decodes only the bytes before the zero; for example, the bytes of {"a":1} followed
			// by 0 come back as {"a":1}.
			msgStr = new String(_msgByte, 0, nullCount, "UTF-8");
		}
		// matches needs the whole string to begin with { and end with } with at least one
		// character between. "{}", text with surrounding spaces and multi-line text are dropped
		// without a log, because . does not match line breaks.
		if (msgStr != null && msgStr.length() > 0 && msgStr.matches("\\{.+\\}")) {
			// 处理消息
			log.debug("接收到消息：" + msgStr);
			deliverMsg(msgStr);
			super.messageReceived(session, message);
		}

	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		log.debug("发送消息: " + message.toString());
		super.messageSent(session, message);
	}

	/**
	 * 分发消息
	 * 
	 * @param msg
	 */
	protected void deliverMsg(String msg) {
		// 初始化消息
		ReceiverMessage _receive = ReceiverMessage.fromJson(msg);
		if (StringUtil.isEqualsString(_receive.flag, "unknow")) {
			log.debug("未知消息，不分发 ------- " + msg);
			return;
		}
		// 3: 消息, 5: 成功, 4: 失败
		int _act = SocketEvent.ACTION_NEW_MESSAGE;

		// Only untyped messages count as replies to a send. A flag of success gives the success
		// action, any other flag gives failure, and typed messages keep ACTION_NEW_MESSAGE.
		if (_receive.type == null) {
			if (StringUtil.isEqualsString(_receive.flag, "success")) {
				_act = SocketEvent.ACTION_SEND_MESSAGE_SUCCESS;
			} else {
				_act = SocketEvent.ACTION_SEND_MESSAGE_FAILURE;
			}
		}
		// The parsed message travels with the event, so subscribers do not have to parse it again.
		EventBus.getDefault().post(new SocketEvent(_act,_receive));
	}
}
