/*
 * Checks three rules in BrainsUtils directly, without any screen. The first is how the starting
 * difficulty is chosen from the server's record and the last result. The second is how a result is
 * scored against the per-game level configuration loaded into PersistentUtils. The third is when
 * the training reminder alarm is set, read back from Robolectric's AlarmManager shadow and
 * compared in whole seconds.
 */
package cn.com.evlezo.brains.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import cn.com.evlezo.brains.other.pojo.GameDiffInfo;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.NotifyTrainsInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Builds a result with 10 questions and starting difficulty 1; only the fields that the
     * scoring and reminder cases vary are parameters.
     */
    private static GameOverInfo result(long gameId, float rightRate, int battleDif, int battleLevel, int playType) {
        GameOverInfo r = new GameOverInfo();
        r.gameId = gameId;
        r.rightRate = rightRate;
        r.subjectNum = 10;
        r.gameStartDiff = 1;
        r.battleDif = battleDif;
        r.battleLevel = battleLevel;
        r.playType = playType;
        return r;
    }

    @Test
    public void difficultyIsTheNewerOfTheServersAndTheLastGamesRoundedAverage() {
        GameDiffInfo server = new GameDiffInfo();
        server.diff = 4;
        server.gameTime = 1000;
        GameOverInfo last = new GameOverInfo();
        last.gameStartDiff = 3;
        last.battleDif = 6;
        last.time = 2000000;
        // With neither source, the difficulty defaults to 1.
        assertEquals(1, BrainsUtils.getGameDiff(null, null));
        assertEquals(4, BrainsUtils.getGameDiff(server, null));
        // The last game alone gives the rounded average of gameStartDiff and battleDif: (3 + 6) /
        // 2 = 4.5, expected as 5.
        assertEquals(5, BrainsUtils.getGameDiff(null, last));
        // Here the last game counts as newer than the server entry, so its 5 wins over the
        // server's 4.
        assertEquals(5, BrainsUtils.getGameDiff(server, last));
        last.battleDif = 5;
        // The average of 3 and 5 is 4, equal to the server's value, so this case alone does not
        // show which source was used.
        assertEquals(4, BrainsUtils.getGameDiff(server, last));
        last.time = 500000;
        // Once last.time drops to 500000, the server entry counts as newer. The next step proves
        // it by changing only server.diff and getting 2.
        assertEquals(4, BrainsUtils.getGameDiff(server, last));
        server.diff = 2;
        assertEquals(2, BrainsUtils.getGameDiff(server, last));
    }

    @Test
    public void scoreTakesTheFirstLevelThatFitsElseTheLastAndPracticeUsesTheRateBands() throws Exception {
        // Every level gets the same accuracy and coefficients, so only parameter and points differ
        // across levels 1 to 3 (parameters 3, 6, 10; points 10, 20, 30).
        String level = "\"accuracy\":\"60%\",\"coefficient1\":1,\"coefficient2\":1,\"coefficient3\":1,\"coefficient4\":1";
        String config = ",\"config\":[{\"level\":1,\"parameter\":3,\"points\":10," + level + "},{\"level\":2,\"parameter\":6,\"points\":20,"
                + level + "},{\"level\":3,\"parameter\":10,\"points\":30," + level + "}],\"lt60\":0,\"gte60\":0.1,\"gte70\":0.2,\"gte80\":0.3,\"gte90\":0.5}";
        // config starts with a comma and ends with the closing brace of a game object. Gluing it
        // after each game's id and ability type therefore yields three complete games sharing one
        // level list and the lt60 to gte90 rate bands.
        List<GameInfo> games = CommonUtil.getGson().fromJson("[{\"game_id\":1,\"ability_type\":1" + config + ",{\"game_id\":2,\"ability_type\":2"
                + config + ",{\"game_id\":3,\"ability_type\":3" + config + "]", GameInfo.getListType());
        PersistentUtils.getInstance().refreshGameInfos(games);

        assertEquals(40f, BrainsUtils.calcGameScore(result(1, 80, 0, 0, 1)), 0.01f);
        assertEquals(16.67f, BrainsUtils.calcGameScore(result(1, 50, 0, 0, 1)), 0.01f);
        assertEquals(13.33f, BrainsUtils.calcGameScore(result(2, 80, 2, 0, 1)), 0.01f);
        // battleLevel 12 is above every level's parameter (the largest is 10), the case the test
        // name describes as falling back to the last level. The expected integral is 3.
        GameOverInfo beyond = result(3, 90, 0, 12, 0);
        assertEquals(45f, BrainsUtils.calcGameScore(beyond), 0.01f);
        assertEquals(3, beyond.integral);
        // playTypes 3 and 4 are expected to give much larger scores than playType 1 for the same
        // rates.
        assertEquals(910f, BrainsUtils.calcGameScore(result(1, 80, 0, 0, 3)), 0.01f);
        assertEquals(250f, BrainsUtils.calcGameScore(result(1, 50, 0, 0, 4)), 0.01f);
    }

    /**
     * Returns the next scheduled alarm's trigger time in seconds, or -1 when none is pending;
     * dropping milliseconds makes it comparable with day().
     */
    private static long remindAt(String dates, String time, int status) {
        NotifyTrainsInfo info = new NotifyTrainsInfo();
        info.dateStr = dates;
        info.timeStr = time;
        info.remindStatus = status;
        BrainsUtils.invalidateTrainsNotify(info);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        return alarm == null ? -1 : alarm.getTriggerAtMs() / 1000;
    }

    /**
     * Seconds are zeroed but milliseconds are not; the division by 1000 discards them.
     */
    private static long day(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void reminderFallsOnTheNextChosenDayAndTime() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so today becomes 0 to 6 with Sunday as 0.
        // tomorrow is DAY_OF_WEEK % 7: Saturday 7 gives 0 and Tuesday 3 gives 3, the next day's
        // number in the same scheme.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        String tomorrow = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7);
        // Status 0 means the reminder is off, so no alarm is set.
        assertEquals(-1, remindAt(today, "23:59", 0));
        // A time still ahead today fires today; this assumes the test itself does not run at
        // 23:59.
        assertEquals(day(0, 23, 59), remindAt(today, "23:59", 1));
        // 0:00 today has already passed and today is the only chosen day, so the alarm moves a
        // full week ahead.
        assertEquals(day(7, 0, 0), remindAt(today, "0:0", 1));
        assertEquals(day(1, 9, 30), remindAt(tomorrow, "9:30", 1));

        GameOverInfo trained = result(1, 80, 1, 1, 1);
        trained.time = System.currentTimeMillis();
        PersistentUtils.getInstance().saveGameOverInfo(trained);
        // With a result saved today, today is skipped and the alarm goes to tomorrow at 23:59.
        assertEquals(day(1, 23, 59), remindAt(today + "," + tomorrow, "23:59", 1));
        // Turning the reminder off right after the previous call leaves nothing pending, so the
        // earlier alarm is cancelled as well.
        assertEquals(-1, remindAt(today + "," + tomorrow, "23:59", 0));
        // An empty day list schedules nothing, even with the reminder on.
        assertEquals(-1, remindAt("", "23:59", 1));
    }
}
