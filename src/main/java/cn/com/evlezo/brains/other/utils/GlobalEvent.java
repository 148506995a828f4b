/*
 * EventBus subscriber for two app-wide events. A finished game, delivered off the main thread, is
 * persisted, may add a replay record, and updates the daily training reminder state. A socket
 * message of type "off_line", delivered on the main thread, logs the user out and opens the login
 * screen. lastTrainsTime is static and shared by every instance.
 */
package cn.com.evlezo.brains.other.utils;

import android.content.Context;
import android.content.Intent;

import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.NotifyTrainsInfo;
import cn.com.evlezo.brains.other.pojo.VedioInfo;
import cn.com.evlezo.brains.personal.activity.LoginActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.tcp.entity.SocketEvent;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.utils.StringUtil;

/**
 * 全局的总线事件
 */
public class GlobalEvent {

	/**最近一次训练时间*/
	public static long lastTrainsTime;
	
	/**
	 * The method-name suffix makes EventBus deliver on a background thread. The result is always
	 * saved; a replay entry is added only when the game has a record and a user is logged in.
	 */
	public void onEventBackgroundThread(GameOverInfo goi) {
		PersistentUtils persist = PersistentUtils.getInstance();
		persist.saveGameOverInfo(goi);
		if (goi.gameRecord != null && RKUtil.checkUserLogin(null, false)) {
			VedioInfo info = new VedioInfo();
			info.vedioLocationStatus = 2;
			info.name = goi.gameName;
			info.gameName = goi.gameName;
			info.gameRecord = goi.gameRecord.toString();
			info.gameId = goi.gameId;
			info.vedioImg = goi.imgUrl;
			info.gameIcon = goi.imgUrl;
			info.addTimeL = goi.time;
			persist.saveGameVedio(info);
		}
		// Checked before lastTrainsTime is overwritten, so it compares against the previous
		// finished game's time.
		if (!CommonUtil.isToday(lastTrainsTime)) {
			// 今天第一次训练完成后，置notify为无效
			NotifyTrainsInfo nti = persist.getNotifyTrainsInfo();
			BrainsUtils.invalidateTrainsNotify(nti);
		}
		lastTrainsTime = goi.time;
	}
	
	public void onEventMainThread(SocketEvent socketEvent) {
		if (socketEvent.actionId == SocketEvent.ACTION_NEW_MESSAGE // 收到消息
				&& socketEvent.receiveMsg != null) {
			if (StringUtil.isEqualsString(socketEvent.receiveMsg.type, "off_line")) { // 被踢下线
				Context context = RKApplication.getInstance();
				BrainsUtils.logout(context); // 被踢退出
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("extraSwitch", false);
				intent.putExtra("extraMsg", socketEvent.receiveMsg.info);
				// NEW_TASK lets the activity start from the application-level context; with
				// CLEAR_TASK the existing back stack is removed, leaving only the login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		}
	}
}
