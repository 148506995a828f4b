/*
 * Keeps one Apache MINA TCP connection to the configured host alive inside an Android service,
 * driven either by start intents (connect, disconnect, ping, send) or by the AIDL binder.
 * connect() opens the session on a new thread and keeps retrying while the network is up and
 * isSocketShouldConnect stays true. disconnect() clears that flag, closes the session, disposes
 * the connector on another thread and then stops the service. Outgoing text goes through a
 * single-thread executor, and a keep-alive filter is installed only when a positive heartbeat
 * frequency and a heartbeat string exist. State changes are reported as SocketEvent posts on the
 * default EventBus.
 */
package cn.obvoto.frame.net.tcp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;

import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.net.tcp.entity.CharsetFactory;
import cn.obvoto.frame.net.tcp.entity.SocketEvent;
import cn.obvoto.frame.net.tcp.pojo.ReceiverMessage;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Socket 持续联网的Service
 *
 */
public class SocketService extends Service implements IoServiceListener {

    private final Logger log = Logger.getLogger(SocketService.class.getSimpleName());
    
    private final boolean isDebug = false;
    
    /**
     * 连接
     */
    public static final int ACTION_CONNECT = 0;
    /**
     * 断开
     */
    public static final int ACTION_DISCONNECT = 1;

    /**
     * 发送心跳
     */
    public static final int ACTION_PING = 2;

    /**
     * 发送消息
     */
    public static final int ACTION_SEND_MESSAGE = 3;

    /**
     * Intent额外参数，为本service做的动作标识
     */
    public static final String EXTRA_ACTION = "extraAct";

    /**
     * Intent额外参数，要发送的消息
     */
    public static final String EXTRA_MSG = "extraMsg";

    /**
     * 重连的次数
     */
    private int retryCount;

    /**
     * Future of the latest connect attempt; a pending one is cancelled before a new attempt
     * replaces it.
     */
    private ConnectFuture mConnectFuture;

    /**
     * Socket Connector
     */
    private NioSocketConnector conn;

    /**
     * True while a connect thread is running, so repeated connect() calls return early; cleared
     * once the attempt ends or finds no network.
     */
    private transient boolean isConnecting;

    /**
     * Session taken from a successful connect future; read by the binder, isConnected() and the
     * send runnable.
     */
    private IoSession mSession;


    /**
     * 用来记录Socket最后发送心跳信息的时间
     */
    private long lastHeartbeatSend;

    /**
     * 用一个标识来标记Socket是否“应该”保持连接，这个变量用来协助断开Socket
     */
    private transient boolean isSocketShouldConnect;

    /**
     * 服务是否已经开始
     */
    public static boolean isServiceStarted;

    /**
     * One named worker thread, so messages are written one at a time in the order sendMessage
     * queued them.
     */
    private ExecutorService sendMsgExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "sendMsgThread");
        }
    });

    public SocketService() {

    }

    /**
     * Returned by onBind; each call forwards to the matching service method, except isConnect,
     * which checks only the session and not the connector as isConnected() does.
     */
    private SocketServiceAidl.Stub mBinder = new SocketServiceAidl.Stub() {

        @Override
        public boolean isConnect() throws RemoteException {
            return mSession != null && mSession.isConnected() && !mSession.isClosing();
        }

        @Override
        public long lastHeartTime() throws RemoteException {
            return lastHeartbeatSend;
        }

        @Override
        public void sendMsg(String msg) throws RemoteException {
            sendMessage(msg);
        }

        @Override
        public void connectSocket() throws RemoteException {
            connect();
        }

        @Override
        public void sendPing() throws RemoteException {
            sendHeartbeat();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isServiceStarted = false;
    }

    /**
     * A null intent is what the system passes when it restarts the sticky service, so a connect is
     * retried only if the flag says the socket should be up. Action values other than the four
     * constants do nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 在完成了完整的启动以后，做连接
        if (intent == null) {
            isServiceStarted = true;
            // 已经停止并重新启动服务的情况
            if (isSocketShouldConnect) {
                connect();
            }
        } else {
            // An intent without EXTRA_ACTION is treated as a connect request.
            int _act = intent.getIntExtra(EXTRA_ACTION, ACTION_CONNECT);
            if (_act == ACTION_CONNECT) {
                connect();
                isServiceStarted = true;
            } else if (_act == ACTION_DISCONNECT) {
                disconnect();
            } else if (_act == ACTION_PING) {
                sendHeartbeat();
            } else if (_act == ACTION_SEND_MESSAGE) {
                sendMessage(intent.getStringExtra(EXTRA_MSG));
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 返回Socket是否已经有效的连接状态
     *
     * @return
     */
    public boolean isConnected() {
        // Needs an active connector and an open session that is not closing; any null gives false.
        return conn != null && mSession != null && conn.isActive() && mSession.isConnected() && !mSession.isClosing();
    }

    /**
     * 发起连接
     */
    protected void connect() {
        // Both flags are set before the early return, so an attempt already in progress still sees
        // that a connection is wanted when it succeeds or fails.
        isSocketShouldConnect = true;
        SocketConfig.isShouldConnect = true;
        if (isConnecting || isConnected())
            return;
        isConnecting = true;
        // Runs off the caller's thread because awaitUninterruptibly blocks until the attempt
        // finishes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (hasNetwork()) {
                    // The connector is built once and reused; disconnect() nulls it, so the next
                    // connect builds a fresh one with filters and session config.
                    if (conn == null) {
                        conn = new NioSocketConnector();
                        confSocketConn(conn);
                        confSessionConfig(conn.getSessionConfig());
                    }
                    if (mConnectFuture != null) {
                        mConnectFuture.cancel();
                    }
                    mConnectFuture = conn.connect(getConnectAddress());
                    mConnectFuture.awaitUninterruptibly();
                    // Cleared before the result is checked so the retry call below is not stopped
                    // by its own guard.
                    isConnecting = false;
                    if (mConnectFuture.isConnected()) {
                        retryCount = 0;
                        mSession = mConnectFuture.getSession();
                        // disconnect() may run while this attempt is pending; it only acts when
                        // isConnected() is true, so it could not close this session then, and the
                        // session is closed here instead.
                        if (!isSocketShouldConnect) {
                            log.info("在连接完成以后，发现不需要连接了，马上断开连接");
                            disconnect();
                        }
                    } else {
                        mConnectFuture.cancel();
                        if (hasNetwork()) {
                            if (isSocketShouldConnect) {
                                log.info("连接没有成功建立，重新创建连接");
                                // Each failure while the network is up and the flag is set posts
                                // the incremented count and starts another attempt on a new thread
                                // at once, with no delay. Three failures in a row post counts 1, 2
                                // and 3; a success resets the count to 0.
                                EventBus.getDefault().post(new SocketEvent(SocketEvent.ACTION_RETRY_CONNECT, ++retryCount));
                                connect();
                            } else {
                                log.info("连接已经被取消，不再重连");
                                retryCount = 0;
                            }
                        } else {
                            log.info("连接失败，当前没有有效的网络，不进行重连");
                            retryCount = 0;
                        }
                    }
                } else {
                    // Without a network the attempt is dropped with no retry and retryCount is
                    // left unchanged.
                    isConnecting = false;
                }
            }
        }).start();
    }

    private void confSocketConn(NioSocketConnector connector) {
        connector.addListener(this);
        DefaultIoFilterChainBuilder chain = conn.getFilterChain();
        // The codec is added first so the keep-alive filter and the handler see decoded strings.
        chain.addLast("codec", new ProtocolCodecFilter(new CharsetFactory()));
        if (getHeartbeatFrequence() > 0 && getHeartbeatString() != null) {
            // 事实上，keep alive已经包含了idel状态的处理，所以这里的增加只是监听发送的PING而已，RECEIVER PING可以不这样做
            KeepAliveFilter _keepAlive = new KeepAliveFilter(new KeepAliveMessageFactory() {
                @Override
                public boolean isRequest(IoSession ioSession, Object o) {
                    // Every message the filter checks, heartbeat or not, updates
                    // lastHeartbeatSend.
                    lastHeartbeatSend = System.currentTimeMillis();
                    // Only a message exactly equal to the heartbeat string counts as a heartbeat
                    // request.
                    return o != null && o.equals(getHeartbeatString());
                }

                @Override
                public boolean isResponse(IoSession ioSession, Object o) {
                    lastHeartbeatSend = System.currentTimeMillis();
                    boolean _flag = false;
                    // An incoming string is a heartbeat response when it parses as a
                    // ReceiverMessage whose type is "ping"; a parse error leaves the result false.
                    if (o != null && o instanceof String) { // PING 返回判断
                        try {
                            ReceiverMessage _rm = CommonUtil.getGson().fromJson((String) o, ReceiverMessage.class);
                            _flag = StringUtil.isEqualsString(_rm.type, "ping");
                        } catch (Exception ex) {
                        }
                    }
                    return _flag;
                }

                @Override
                public Object getRequest(IoSession ioSession) {
                    return getHeartbeatString();
                }

                @Override
                public Object getResponse(IoSession ioSession, Object o) {
                    return getHearbeatResponseString();
                }
            }, IdleStatus.BOTH_IDLE);
            // setRequestInterval takes seconds, so the frequency is divided by 1000; a frequency
            // of 60000 gives 60.
            _keepAlive.setRequestInterval(getHeartbeatFrequence() / 1000);
            // Idle events are also passed on to the handler instead of being consumed by the
            // filter.
            _keepAlive.setForwardEvent(true);
            chain.addLast("heartbeat", _keepAlive); // 保持心跳的零时实现方法
        }
        // The handler is set after the filters, so it receives what the codec and keep-alive
        // filter pass along.
        connector.setHandler(getIoHandler());
    }

    private void confSessionConfig(IoSessionConfig config) {
        int _hbFreq = getHeartbeatFrequence();
        String _hbStr = getHeartbeatString();
        if (_hbFreq > 0 && _hbStr != null) {
            // 心跳设置
            config.setBothIdleTime(_hbFreq);
            config.setUseReadOperation(true);
        }
    }

    /**
     * 断开Socket的连接
     */
    protected void disconnect() {
        // Flags are cleared even when nothing is connected, so a pending connect thread closes its
        // session on success and does not retry on failure.
        isSocketShouldConnect = false;
        SocketConfig.isShouldConnect = false;

        if (isConnected()) {

            new Thread() {
                @Override
                public void run() {

                    // The connector field is cleared before disposal so a later connect() builds a
                    // new connector rather than reusing the disposed one.
                    NioSocketConnector _connector = conn;
                    conn = null;

                    if (mSession != null) {
                        // Closes immediately without flushing pending writes, then waits for the
                        // close to finish before the connector is disposed.
                        mSession.close(true);
                        CloseFuture _cf = mSession.getCloseFuture();
                        if (_cf != null)
                            _cf.awaitUninterruptibly();
                    }
                    if (_connector != null)
                        _connector.dispose();
                    EventBus.getDefault().post(new SocketEvent(SocketEvent.ACTION_CLOSE_SOCKET));
                    // The service stops only if no connect() has been requested since this
                    // disconnect began.
                    if (!isSocketShouldConnect) {
                        SocketService.this.stopSelf();
                    }
                }
            }.start();
        }
    }

    /**
     * 在发送线程中发送消息
     *
     */
    protected void sendMessage(String msg) {
        // Null messages are ignored; the rest are queued on the send thread.
        if (msg != null)
            sendMsgExecutor.execute(new SendMessageRunnable(msg));
    }

    /**
     * 发送心跳信息
     */
    protected void sendHeartbeat() {
        if (PhoneUtil.hasNetwork()) {
            if (isConnected()) {
                // Sends only when more than half the frequency has passed since the last heartbeat
                // activity; with a frequency of 60000, a ping within 30000 of the last one is
                // skipped. The keep-alive filter also moves lastHeartbeatSend forward.
                if (System.currentTimeMillis() - lastHeartbeatSend > (getHeartbeatFrequence() >> 1)) {
                    lastHeartbeatSend = System.currentTimeMillis();
                    sendMessage(getHeartbeatString());
                }
            } else {
                // With a network but no session, a connection is requested instead of a ping; with
                // no network nothing happens.
                connect();
            }
        }
    }

    /**
     * 检查是不是有Socket会话连接在保持
     *
     * @param connectIfNeed 没有连接的情况是不是进行连接
     * @return 当确认有Socket连接时，返回true, 否则返回false
     */
    private boolean checkConnected(boolean connectIfNeed) {
        // Returns the state before any connect attempt, so a caller that asked to connect still
        // gets false for its current work.
        boolean _flag = isConnected();
        if (!_flag && connectIfNeed && hasNetwork()) {
            connect();
        }
        return _flag;
    }

    /**
     * 检查网络是否连接
     *
     * @return
     */
    private boolean hasNetwork() {
        ConnectivityManager _cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo _ni = _cm.getActiveNetworkInfo();

        // No active network gives false.
        return _ni == null ? false : _ni.isAvailable();
    }

    @Override
    public void serviceActivated(IoService ioService) throws Exception {

    }

    @Override
    public void serviceIdle(IoService ioService, IdleStatus idleStatus) throws Exception {

    }

    @Override
    public void serviceDeactivated(IoService ioService) throws Exception {

    }

    private String username;

    private String pwd;

    private String heartStr;

    /**
     * 心跳频率
     */
    protected int getHeartbeatFrequence() {
        return SocketConfig.HEART_DELAY;
    }

    /**
     * Built once from the current user id and cached; getLoginString clears the cache so the next
     * heartbeat is rebuilt after each login.
     */
    protected String getHeartbeatString() {
        if (heartStr == null) {
            String format = "{\"type\":\"ping\", \"user_id\":\"%1$d\"}";
            heartStr = String.format(format, PersistentUtils.getInstance().getCurrentUserInfo().id);
        }
        return heartStr;
    }

    protected String getHearbeatResponseString() {
        return getHeartbeatString();
    }

    @Override
    public void sessionCreated(IoSession ioSession) throws Exception {
        EventBus.getDefault().post(new SocketEvent(SocketEvent.ACTION_CONNECT));
        String _loginStr = getLoginString();
        // Written on this session: sendMessage checks mSession, which connect() sets only after
        // this callback, so a login sent through it could be dropped.
        if (_loginStr != null)
            ioSession.write(_loginStr);
    }

    protected String getLoginString() {
        // Rebuilt on every call from the current user name and the encoded password.
        String _format = "{\"type\":\"online\",\"phone\":\"%1$s\",\"password\":\"%2$s\"}";
        heartStr = null;
        username = RKUtil.getUserName();
        pwd = StringUtil.simpleEncode(RKUtil.getPwd());
        return String.format(_format, username, pwd);
    }

    @Override
    public void sessionClosed(IoSession ioSession) throws Exception {

    }

    @Override
    public void sessionDestroyed(IoSession ioSession) throws Exception {

    }

    /**
     * 设置获取消息获取方式
     *
     * @return
     */
    protected IoHandlerAdapter getIoHandler() {
        // Incoming messages are handled by SocketMsgHandler; overriding this changes the handler
        // set on new connectors.
        return new SocketMsgHandler();
    }

    /**
     * Host and port are read on each connect attempt.
     */
    protected InetSocketAddress getConnectAddress() {
        return new InetSocketAddress(SocketConfig.SOCKET_HOST, SocketConfig.SOCKET_PORT);
    }

    /**
     * Runs on the send thread; when no session is up it requests a connection and posts a failure
     * for this message, which is not kept for resending.
     */
    private class SendMessageRunnable implements Runnable {

        private String msg;

        SendMessageRunnable(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            if (checkConnected(true)) {
                mSession.write(msg);
                EventBus.getDefault().post(new SocketEvent(SocketEvent.ACTION_SEND_MESSAGE_SUCCESS));
            } else {
                EventBus.getDefault().post(new SocketEvent(SocketEvent.ACTION_SEND_MESSAGE_FAILURE, "TCP没有连接"));
            }
        }
    }
}
