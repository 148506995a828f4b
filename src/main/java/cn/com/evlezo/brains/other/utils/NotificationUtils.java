/*
 * Posts and cancels the app's status-bar notifications through the system NotificationManager,
 * using the application context. Chat notifications share the id NOTIFICATION_SINGLE but carry a
 * tag "single_" + target, so each friend gets a separate entry, and they show a running count kept
 * in singleNumber. The training reminder uses NOTIFICATION_TRAINS without a tag. The clear methods
 * cancel these entries, and the ones that affect chat notifications reset the count.
 */
package cn.com.evlezo.brains.other.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.activity.ChatActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.net.tcp.pojo.ChatParams;
import cn.obvoto.frame.net.tcp.pojo.MessageContent;

/**
 * 通知管理类
 * <ul>
 * <li><tt>2</tt> 单聊通知id</li> 
 * <li><tt>3</tt> 训练提醒通知id</li>
 * </ul>	
 */
public class NotificationUtils {
	
	/**来一条消息++**/
	private static int singleNumber = 0;
	
	/**
	 * 来一条聊天消息的通知
	 * @param msg
	 */
	public static void showSingleMessage(MessageContent msg){
		// The sender's id, nickname and avatar become the ChatParams the opened chat screen
		// receives.
		Context mContext = RKApplication.getInstance();
		ChatParams chatParams = new ChatParams(
				msg.from, msg.usernick,
				msg.headUrl, ChatType.CHAT_ONE);
		Intent intent = new Intent(mContext,
				ChatActivity.class);
		intent.putExtra("extraChatParams", chatParams);
		// SINGLE_TOP reuses a ChatActivity already on top instead of stacking another; NEW_TASK is
		// required when starting from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 每个好友一个请求码，各自的通知打开各自的会话
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				(int) chatParams.target, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The count is shared across all friends and pre-incremented, so the first message shows 1
		// and the third, from anyone, shows 3.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
									.setAutoCancel(true) // 设置点击后删除通知
									.setContentIntent(pendingIntent)
									.setNumber(++singleNumber) // 设置消息数
									.setDefaults(Notification.DEFAULT_ALL) // 设置默认提示音，LED指示灯等
									.setSmallIcon(R.mipmap.logo)
									.setTicker(mContext.getString(R.string.receiver_new_message))
									.setContentText(mContext.getString(R.string.receiver_new_message))
									.setContentTitle(mContext.getString(R.string.app_name));
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is identified by tag plus id, so a new message from the same friend
		// replaces that friend's entry while other friends' entries stay.
		notificationManager.notify("single_" + chatParams.target, //为每一个好友接收消息设定一个通知
				BrainsConstants.NOTIFICATION_SINGLE, notification);
	}
	
	/**
	 * Opens BrainsActivity in a fresh task; the fixed request code and id mean a repeated reminder
	 * replaces the earlier one instead of stacking.
	 */
	public static void showTrainAlarm() {
		Context mContext = RKApplication.getInstance();
		Intent intent = new Intent(mContext, BrainsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, BrainsConstants.PENDING_NOTIFICATION_TRAINS_NOTIFY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
									.setAutoCancel(true)
									.setContentIntent(pendingIntent)
									.setDefaults(Notification.DEFAULT_ALL) // 设置默认提示音，LED指示灯等
									.setSmallIcon(R.mipmap.logo)
									.setTicker(mContext.getString(R.string.notify_trains_content))
									.setContentText(mContext.getString(R.string.notify_trains_content))
									.setContentTitle(mContext.getString(R.string.notify_trains));
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(BrainsConstants.NOTIFICATION_TRAINS, notification);
	}
	
	/**
	 * cancel(id) without a tag matches only an untagged notification, so the "single_"-tagged
	 * entries from showSingleMessage are not matched here; the counter is still reset to 0.
	 */
	public final static void clearSingleNotification() {
		NotificationManager notificationManager = 
				(NotificationManager) RKApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		singleNumber = 0;
		notificationManager.cancel(BrainsConstants.NOTIFICATION_SINGLE);
	}
	
	/**
	 * 清除指定标签的聊天通知
	 * @param tag
	 */
	public final static void clearSingleNotification(String tag) {
		NotificationManager notificationManager = 
				(NotificationManager) RKApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		singleNumber = 0;
		notificationManager.cancel(tag, BrainsConstants.NOTIFICATION_SINGLE);
	}
	
	public final static void clearTrainsNotification() {
		Context mContext = RKApplication.getInstance();
		NotificationManager notificationManager = 
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The reminder is posted without a tag, so cancelling by id alone matches it.
		notificationManager.cancel(BrainsConstants.NOTIFICATION_TRAINS);
	}
	
	public final static void clearAllNotification() {
		NotificationManager notificationManager = 
				(NotificationManager) RKApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		singleNumber = 0;
		// cancelAll removes every notification this app has posted, tagged or not.
		notificationManager.cancelAll();
	}
}
