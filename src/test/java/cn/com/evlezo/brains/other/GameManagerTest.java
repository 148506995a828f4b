/*
 * Downloads all five games, then checks the game manager screen. It covers a downloaded game, one
 * marked as downloading, deleting a game and downloading it again, and a progress event for a row
 * that was never bound.
 */
package cn.com.evlezo.brains.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.activity.GameManagerActivity;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.GameDownloadUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
    @Test
    public void localGamesShowTheirStateAndAreDeletedAndDownloaded() throws Exception {
        Device d = new Device().launch().signUp("13800000806").wifi(true).relaunch();
        d.waitFor(BrainsActivity.class);
        for (int id = 1; id <= 5; id++) {
            // Waits up to 10 s per game until index.html exists and its download path is gone.
            for (int i = 0; i < 200 && (!new File(BrainsUtils.getGamePath(id) + "index.html").exists()
                    || new File(BrainsUtils.getGameDownloadPath(id)).exists()); i++) {
                d.pump(50);
            }
        }
        // An empty file at game 2's download path is enough for the screen to show it as
        // downloading (下载中).
        assertTrue(new File(BrainsUtils.getGameDownloadPath(2)).createNewFile());

        d.tap("tv_nick").waitFor(GameManagerActivity.class);
        // 已下载， 大小： reads "downloaded, size:", the state of a fully downloaded game.
        d.waitText("已下载， 大小：");
        assertTrue(d.screen().contains("#tv_status \"下载中\""));

        // 删除 (delete) acts on game 1's row, whose status turns to 未下载 (not downloaded). The
        // folder's removal is then polled for up to 5 s.
        d.tap("删除").waitText("未下载");
        for (int i = 0; i < 100 && new File(BrainsUtils.getGamePath(1)).exists(); i++) {
            d.pump(50);
        }
        assertFalse(new File(BrainsUtils.getGamePath(1)).exists());
        // 下载 (download) fetches the game again.
        d.tap("下载").waitText("已下载， 大小：");
        assertTrue(new File(BrainsUtils.getGamePath(1) + "index.html").exists());

        // a download's progress for game 5, whose row is below the screen (never bound)
        GameDownloadUtils.GameDownloadEvent progress = new GameDownloadUtils.GameDownloadEvent();
        // actionId 4 is posted for gameId 5, a row never bound. EventBus logs a subscriber's
        // exception under the tag Event, so any throwable there fails the test.
        progress.actionId = 4;
        progress.gameId = 5;
        EventBus.getDefault().post(progress);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Event")) {
            assertNull(log.msg, log.throwable);
        }
    }
}
