/*
 * Handles a broadcast by logging a debug message, showing the training alarm through
 * NotificationUtils, then passing the stored training-notify info to
 * BrainsUtils.invalidateTrainsNotify.
 */
package cn.com.evlezo.brains.other.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.NotificationUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;

import org.apache.log4j.Logger;

public class TrainsNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.getLogger("TrainsNotifyReceiver").debug("闹钟程序提醒用户进行训练");
        NotificationUtils.showTrainAlarm();
        // The info is read from the PersistentUtils singleton on each broadcast, not taken from
        // the incoming intent.
        BrainsUtils.invalidateTrainsNotify(PersistentUtils.getInstance().getNotifyTrainsInfo());
    }
}
