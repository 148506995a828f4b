package cn.obvoto.frame.net.tcp;

interface SocketServiceAidl {
    boolean isConnect();
    long lastHeartTime();
    void sendMsg(String msg);
    void connectSocket();
    void sendPing();
}
