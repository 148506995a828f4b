/*
 * Robolectric tests of the app's socket session: login pings, reconnecting after the server drops
 * it, and when it does not. The server's ping count is the probe, where -1 means offline and 0
 * means a fresh session. The test turns the network off and on through Robolectric's connectivity
 * shadow, and fires the heartbeat alarm by hand. Wi-Fi returning also lets game 1's files appear.
 */
package cn.com.evlezo.brains.friends;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.evlezo.brains.other.utils.BrainsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {
    /** Pumps until the server has counted at least that many pings of the user's session (-1: offline). */
    private static int pings(Device d, String phone, int least) {
        // Waits up to 200 × 50 ms. The count is returned even when it is still below least, so
        // callers assert on it.
        for (int i = 0; i < 200 && Device.server().pings(phone) < least; i++) {
            d.pump(50);
        }
        return Device.server().pings(phone);
    }

    /** The server drops the user's connection; the app is not run meanwhile. */
    private static void drop(String phone) throws InterruptedException {
        Device.server().drop(phone);
        // Polls up to 100 × 20 ms without pumping the app, so it cannot reconnect before the
        // server reports -1.
        for (int i = 0; i < 100 && Device.server().pings(phone) != -1; i++) {
            Thread.sleep(20);
        }
    }

    private static ShadowAlarmManager.ScheduledAlarm heartbeat(ShadowAlarmManager alarms) {
        // Finds the scheduled alarm whose saved intent has the heartbeat action, or returns null
        // when none is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ("cn.com.evlezo.brains.CHECK_HEART".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void logsInKeepsAliveAndReconnectsOnCloseOnHeartbeatAndWhenTheNetworkReturns() throws Exception {
        String a = "13800011701";
        Device d = new Device().launch().wifi(false).signUp(a);
        assertTrue(pings(d, a, 1) >= 1);

        drop(a);
        // With the network up, a dropped session reconnects and the server's count restarts at 0.
        assertEquals(0, pings(d, a, 0));

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, a drop must leave the user offline even after 2 s.
        shadowOf(cm).setActiveNetworkInfo(null);
        drop(a);
        d.pump(2000);
        assertEquals(-1, Device.server().pings(a));
        // A mobile connection coming back does not reconnect within 1 s. The heartbeat alarm fired
        // next does, and it schedules a new alarm object.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        d.pump(1000);
        assertEquals(-1, Device.server().pings(a));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm beat = heartbeat(alarms);
        alarms.fireAlarm(beat);
        assertEquals(0, pings(d, a, 0));
        assertTrue(heartbeat(alarms) != null && heartbeat(alarms) != beat);

        shadowOf(cm).setActiveNetworkInfo(null);
        drop(a);
        d.pump(1000);
        assertFalse(new File(BrainsUtils.getGamePath(1), "index.html").exists());
        // Wi-Fi returning reconnects the session and lets game 1's index.html appear, polled for
        // up to 10 s.
        d.wifi(true);
        assertEquals(0, pings(d, a, 0));
        for (int i = 0; i < 200 && !new File(BrainsUtils.getGamePath(1), "index.html").exists(); i++) {
            d.pump(50);
        }
        assertTrue(new File(BrainsUtils.getGamePath(1), "index.html").exists());
    }
}
