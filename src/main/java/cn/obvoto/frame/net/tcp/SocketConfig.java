package cn.obvoto.frame.net.tcp;

/**
 * 
 * 类说明: socket 一些配置.
 * 
 * 
 */
public class SocketConfig {

	/** socket服务是否需要连接. */
	public static transient volatile boolean isShouldConnect;

	/** socket的服务器地址 (the setting socket.host points it elsewhere). */
	public static String SOCKET_HOST = System.getProperty("socket.host", "203.0.113.22");
	/** Socket的服务器端口 (the setting socket.port). */
	public static int SOCKET_PORT = Integer.getInteger("socket.port", 8283);

	/** 心跳发送间隔时间 （毫秒）. */
	public static int HEART_DELAY = 1000*3;
}
