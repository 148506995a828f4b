/*
 * Drives the awards contest flow through the Device helper and its GameServer. The first test
 * enters a contest and finishes a game through its script bridge, then checks score, rank,
 * sharing, a friend request and a replay on the result screen. The second test seeds contests with
 * different dates and time slots and checks which show as running for the device's city.
 */
package cn.com.evlezo.brains.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.AwardsFightActivity;
import cn.com.evlezo.brains.discover.activity.AwardsResultActivity;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import standin.Device;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AwardsContestTest {
    @Test
    public void contestGameUploadsScoreAndShowsRanking() {
        Device d = new Device().wifi(true).launch().signUp("13800001001").relaunch();
        d.waitFor(BrainsActivity.class);
        // Pumps up to 200 steps of 100 ms, 20 s in all, until BrainsUtils.isGameDown(1, null) is
        // true, so the game is ready before the contest starts.
        for (int i = 0; i < 200 && !BrainsUtils.isGameDown(1, null); i++) {
            d.pump(100);
        }
        d.type("vp_content", "2").tap("btn_contest").waitFor(AwardsFightActivity.class);
        d.waitText("Best score wins.").tap("btn_start");
        GameParams params = d.waitFor(GameActivity.class).getIntent().getParcelableExtra(GameActivity.EXTRA_GAME_PARAMS);
        assertEquals(3, params.playType);
        // 30 s for 10 questions gives the 3.00 s average. The app turns these inputs into a score
        // of 250, which ranks second behind an 800-point entry.
        d.js("onGameOver", "{\"battleTime\":30000,\"rightRate\":50,\"subjectNum\":10}");
        d.waitFor(AwardsResultActivity.class);
        d.waitText("Score: 250.00").waitText("Average time: 3.00 s").waitText("Correct: 50.00%")
                .waitText("My rank: No. 2").waitText("800.0 points").waitText("250.0 points");
        d.tap("btn_share");
        // Sharing leaves the app through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, d.outside().get(0).getAction());
        d.tap("btn_add_friend").waitText("Add Demo Anna as a friend?").tap("confirm_button")
                .waitText("Friend request sent.");
        d.tap("btn_again");
        d.waitFor(GameActivity.class);
        // 20 s at 100% scores 1500, above the 800-point entry, so the rank rises to first.
        d.js("onGameOver", "{\"battleTime\":20000,\"rightRate\":100,\"subjectNum\":10}");
        d.waitFor(AwardsResultActivity.class);
        d.waitText("Score: 1500.00").waitText("My rank: No. 1");
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void runningByDatesAndSlotsAndMyRank() {
        long now = System.currentTimeMillis() / 1000;
        long day = 86400;
        // The off slot lies in the other half of the day, so it never covers the current hour:
        // before noon it is 13:00-14:00, and from noon on it is 01:00-02:00.
        String off = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "13:00-14:00" : "01:00-02:00";
        GameServer s = Device.server();
        s.contest("RulesCity", "one slot of two now", now - day, now + day, off + ",00:00-23:59");
        s.contest("RulesCity", "slot not now", now - day, now + day, off);
        s.contest("RulesCity", "ended yesterday", now - 3 * day, now - 2 * day, "00:00-23:59");
        s.contest("RulesCity", "last day today", now - 3 * day, now - 3600, "00:00-23:59");
        s.contest("RulesCity", "starts tomorrow", now + day, now + 2 * day, "00:00-23:59");
        s.contest("RulesCity", "no slots", now - 3 * day, now - 2 * day, "");
        s.contest("RulesCity", "any hour", now - day, now + day, "");
        s.contest("OtherCity", "elsewhere", now - day, now + day, "");
        // The device city carries a 市 suffix after RulesCity, yet those contests still list and
        // OtherCity's does not, so the match allows that suffix.
        System.setProperty("amap.city", "RulesCity市");
        Device d = new Device().launch().signUp("13800001002").relaunch();
        d.waitFor(BrainsActivity.class);
        d.type("vp_content", "2").tap("btn_contest");
        AwardsFightActivity fight = d.waitFor(AwardsFightActivity.class);
        // Waiting for one row's text makes sure the list has loaded before the rows are read.
        d.waitText("no slots");
        RecyclerView rv = (RecyclerView) fight.findViewById(R.id.rv_content);
        Map<String, String> status = new HashMap<>();
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView explain = (TextView) row.findViewById(R.id.tv_explain);
            if (explain != null) {
                status.put(explain.getText().toString(), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
                rows.put(explain.getText().toString(), row);
            }
        }
        assertEquals("In progress", status.get("one slot of two now"));
        assertEquals("Not running", status.get("slot not now"));
        assertEquals("Not running", status.get("ended yesterday"));
        // Its end passed an hour ago, yet it counts as running, so the whole end day is included.
        assertEquals("In progress", status.get("last day today"));
        assertEquals("Not running", status.get("starts tomorrow"));
        assertEquals("Not running", status.get("no slots"));
        // An empty slot list means any hour while the dates are current. With past dates, as in no
        // slots, the contest is still not running.
        assertEquals("In progress", status.get("any hour"));
        assertFalse(status.containsKey("elsewhere"));
        Calendar oneAm = Calendar.getInstance();
        oneAm.set(Calendar.HOUR_OF_DAY, 1);
        // A range from 22:00 to 02:00 wraps past midnight, so 01:00 falls inside it.
        assertTrue(CommonUtil.isInTime(oneAm.getTime(), "22:00-02:00"));

        rows.get("one slot of two now").findViewById(R.id.btn_start).performClick();
        // Starting a running contest before its game is ready gives a wait message instead of the
        // game.
        d.pump(0).waitText("The game is downloading, please wait.").tap("confirm_button");
        rows.get("starts tomorrow").findViewById(R.id.btn_start).performClick();
        // A contest that has not started opens its result screen, where this user has no rank.
        d.pump(0).waitFor(AwardsResultActivity.class);
        d.waitText("My rank: none").back().waitFor(AwardsFightActivity.class);
        // The row with the text Best score wins. also opens results, listing another player but no
        // rank for this user.
        d.tap("Best score wins.").waitFor(AwardsResultActivity.class);
        d.waitText("Demo Anna").waitText("My rank: none");
    }
}
