/*
 * Reacts to connectivity broadcasts. When there is an active, available network it logs its type
 * and asks SocketService to connect if SocketConfig.isShouldConnect is set. On Wi-Fi it also runs
 * BrainsUtils.validateGameConfig. In every case it then posts a NetStateChangeEvent to the default
 * EventBus.
 */
package cn.obvoto.frame.net.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.net.tcp.entity.NetStateChangeEvent;

import de.greenrobot.event.EventBus;

import org.apache.log4j.Logger;

/**
 * 
 * 类说明: 网络状态监听.
 * 
 * 
 */
public class NetStateReceiver extends BroadcastReceiver {

	/** 日志. */
	private Logger log = Logger.getLogger("NetStateReceiver");

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager _cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _ni = _cm.getActiveNetworkInfo();
		// A network that is active but not available is handled like no network, so no reconnect
		// is started.
		if (_ni != null && _ni.isAvailable()) {

			log.info("网络状态改变，当前网络为 --→ " + _ni.getTypeName() + " → "
					+ _ni.getSubtypeName());

			if (SocketConfig.isShouldConnect) {
				log.info("唤醒服务进行连接");
				SocketHelpers.startSocket(context);
			} else {
				log.info("不需要进行TCP连接");
			}
			if (_ni.getType() == ConnectivityManager.TYPE_WIFI){
				onWifi();
			}

		} else {
			log.info("网络状态改变，当前没有网络");
		}

		// 没有网络时类型为0
		int _netType = _ni == null ? 0 : _ni.getType();
		// With no active network the event carries type 0 and a null name. An unavailable network
		// still reports its real type and name.
		String typeName = _ni == null ? null : _ni.getTypeName();
		EventBus.getDefault()
				.post(new NetStateChangeEvent(_netType, typeName));
	}

	/**
	 * wifi连接的时候做一些东西
	 */
	private void onWifi() {
		BrainsUtils.validateGameConfig();
	}
}
