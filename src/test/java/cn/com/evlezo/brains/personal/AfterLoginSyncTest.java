/*
 * Covers work that follows sign-up. The first test checks that the five game records are stored
 * while no game downloads without Wi-Fi. It then checks that turning Wi-Fi on downloads every game
 * and that a CHECK_HEART alarm is scheduled afterwards. The second test creates a database at
 * version 1 and checks that PersistentUtils can still store and read a difficulty entry.
 */
package cn.com.evlezo.brains.personal;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.evlezo.brains.other.pojo.GameDiffInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterLoginSyncTest {
    @Test
    public void gamesAreStoredAndDownloadedOnWifiOnlyAndTheHeartbeatAlarmRuns() {
        Context app = RuntimeEnvironment.getApplication();
        Device d = new Device().launch().wifi(false).signUp("13800000303");
        // Up to 20 s for the five game records.
        for (int i = 0; i < 400 && PersistentUtils.getInstance().getGameInfos().size() < 5; i++) {
            d.pump(50);
        }
        // Extra time for any download that would wrongly start without Wi-Fi, so the absence check
        // below is meaningful.
        d.pump(2000);
        assertEquals(5, PersistentUtils.getInstance().getGameInfos().size());
        assertFalse(new File(BrainsUtils.getGamePath(1)).exists());

        d.wifi(true);
        // Game 5 is awaited as a sign that the downloads have run. Every game is then checked,
        // including that none still has a download file.
        for (int i = 0; i < 400 && !new File(BrainsUtils.getGamePath(5), "index.html").isFile(); i++) {
            d.pump(50);
        }
        for (long id = 1; id <= 5; id++) {
            assertTrue(new File(BrainsUtils.getGamePath(id), "index.html").isFile());
            assertFalse(new File(BrainsUtils.getGameDownloadPath(id)).exists());
        }
        // After 12 s, the next scheduled alarm is expected to be the heartbeat check.
        d.pump(12000);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals("cn.com.evlezo.brains.CHECK_HEART",
                shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void aVersionOneDatabaseGetsTheDifficultyTable() {
        // RKDB at version 1, holding only a UserInfo table, has no difficulty table.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("RKDB", 0, null);
        db.execSQL("CREATE TABLE UserInfo (id INTEGER)");
        db.setVersion(1);
        db.close();
        GameDiffInfo diff = new GameDiffInfo();
        diff.gameId = 3;
        diff.diff = 4;
        // For this write and read-back to succeed, opening the database has to upgrade it and add
        // the table.
        PersistentUtils.getInstance().refreshGameDiff(Collections.singletonList(diff));
        assertEquals(4, PersistentUtils.getInstance().getGameDiffInfo(3).diff);
    }
}
