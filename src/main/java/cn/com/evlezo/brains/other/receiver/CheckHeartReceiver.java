/*
 * Handles a broadcast by sending a socket ping through SocketHelpers when PhoneUtil reports
 * network, then calls BrainsUtils.startCheckHeart.
 */
package cn.com.evlezo.brains.other.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.net.tcp.SocketHelpers;
import cn.obvoto.frame.utils.PhoneUtil;

public class CheckHeartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PhoneUtil.hasNetwork()) {
            SocketHelpers.sendPing(context);
        }
        // Runs on every broadcast, including ones where no ping was sent.
        BrainsUtils.startCheckHeart();
    }

}
