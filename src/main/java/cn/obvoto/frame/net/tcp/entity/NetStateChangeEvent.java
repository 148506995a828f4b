package cn.obvoto.frame.net.tcp.entity;

/**
 * Posted on the EventBus when the network changes: the ConnectivityManager type (0 with no
 * network) and its type name (null with no network).
 */
public class NetStateChangeEvent {

    public int netType;
    public String typeName;

    public NetStateChangeEvent(int netType, String typeName) {
        this.netType = netType;
        this.typeName = typeName;
    }
}
