/*
 * Runs the single-training flow through Device against the server reached by Device.server(). The
 * first test refreshes the game list, meets the Wi-Fi-only download rule, plays a downloaded game
 * and checks that the result reaches the server. It then makes the upload fail through an
 * unreachable HTTP proxy and checks that the result is queued locally instead. The second test
 * saves a reminder on the list screen and follows it to the server, to the AlarmManager entry, and
 * to a notification that opens the main screen.
 */
package cn.com.evlezo.brains.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.game.activity.SingleTrainActivity;
import cn.com.evlezo.brains.game.activity.TrainResultActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.application.RKApplication;

import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.Calendar;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class SingleTrainingTest {
    @Test
    public void listRefreshesAndADownloadedGameIsPlayedAndUploaded() throws Exception {
        Device d = new Device().launch().signUp("13800000803").relaunch();
        d.waitFor(BrainsActivity.class);
        SingleTrainActivity list = d.tap("btn_single_trains").waitFor(SingleTrainActivity.class);
        d.waitText("Logic Steps");
        // The list holds 5 games; a refresh must leave exactly 5, not add a second copy.
        assertEquals(5, list.getData().size());
        list.onRefresh();
        d.pump(1000);
        assertEquals(5, list.getData().size());

        // Without Wi-Fi, tapping a game that is not downloaded shows the Wi-Fi-only message
        // instead of opening it.
        d.tap("Quick Sums").waitText("Games download over Wi-Fi only. Please connect to Wi-Fi.").tap("OK");
        d.wifi(true);
        // Waits up to 10 s (200 × 50 ms) for index.html to exist and the download path to be gone.
        for (int i = 0; i < 200 && (!new File(BrainsUtils.getGamePath(2) + "index.html").exists()
                || new File(BrainsUtils.getGameDownloadPath(2)).exists()); i++) {
            d.pump(50);
        }
        d.tap("Quick Sums").waitFor(GameActivity.class);
        d.js("onGameOver", "{\"rightRate\":80,\"subjectNum\":10,\"battleTime\":20000,\"battleDif\":2,\"battleLevel\":1}");
        d.waitFor(TrainResultActivity.class);
        // 13.33 is the same score GameRulesTest expects for game 2 at 80% with battleDif 2.
        d.waitText("Score: 13.33").tap("btn_continue").waitFor(SingleTrainActivity.class);
        // The upload runs in the background, so the user's training count on the server is polled
        // for up to 5 s.
        for (int i = 0; i < 100 && !Device.server().call("13800000803", "edit/user").contains("\"training_num\":1"); i++) {
            d.pump(50);
        }
        assertTrue(Device.server().call("13800000803", "edit/user").contains("\"training_num\":1"));

        // on the network, but the upload fails: the result is kept for the next upload
        OkHttpClient http = RKApplication.getInstance().getOkHttpClient();
        int closed;
        // Binding port 0 takes a free port, and closing the socket at once leaves it with no
        // listener, so the proxy below refuses every connection.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        http.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
        d.tap("Quick Sums").waitFor(GameActivity.class);
        d.js("onGameOver", "{\"rightRate\":80,\"subjectNum\":10,\"battleTime\":20000,\"battleDif\":2,\"battleLevel\":1}");
        d.waitFor(TrainResultActivity.class);
        // The failed upload is expected to land in the commit queue; polled for up to 5 s.
        for (int i = 0; i < 100 && PersistentUtils.getInstance().getTRCommitInfos().isEmpty(); i++) {
            d.pump(50);
        }
        // The proxy is cleared before the assertion, so a failure here does not leave the shared
        // client unusable.
        http.setProxy(null);
        assertEquals(1, PersistentUtils.getInstance().getTRCommitInfos().size());
    }

    @Test
    public void reminderIsSavedSetAndNotifiesToTheMainScreen() throws Exception {
        Device d = new Device().launch().signUp("13800000805").relaunch();
        d.waitFor(BrainsActivity.class);
        d.tap("btn_single_trains").waitFor(SingleTrainActivity.class);
        // The Save button only shows after the reminder settings are edited.
        assertFalse(d.screen().contains("\"Save\""));
        // Typing 7 and 5 here ends up as 8:5 on the server and 08:05 in the alarm below.
        d.tap("ss_toggle").tap("ctv_monday").tap("ctv_wednesday").type("wv_hour", "7").type("wv_minute", "5");
        d.tap("Save").waitText("Reminder saved.");
        // Saving hides the button again.
        assertFalse(d.screen().contains("\"Save\""));
        d.back().tap("btn_single_trains").waitFor(SingleTrainActivity.class);
        assertTrue(d.find("ctv_tuesday").isEnabled());
        assertTrue(Device.server().call("13800000805", "get_remind/game")
                .contains("{\"remind_date\":\"1,3\",\"remind_time\":\"8:5\",\"remind_status\":1}"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        // Other alarms may be scheduled as well; the reminder is picked out by its intent action,
        // with the last match winning.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ("cn.com.evlezo.brains.NOTIFY_TRAINS".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                reminder = a;
            }
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // Whichever of the two chosen days comes next is accepted.
        assertTrue(at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);

        alarms.fireAlarm(reminder);
        // Lets the work queued by the fired alarm run; exactly one notification is expected.
        d.pump(0);
        assertEquals(1, d.notifications().size());
        d.openNotification(0).waitFor(BrainsActivity.class);
    }
}
