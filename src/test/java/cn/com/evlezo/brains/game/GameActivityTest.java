/*
 * Drives the game screen end to end through Device. After sign-up on Wi-Fi it waits for game 2 to
 * download, opens it, and checks that the page is served over HTTP on localhost. It then calls the
 * page-facing client methods by name through Device.js and checks the data handed to the page, the
 * result screen, the stored result and the exit path. Finally it checks that onGameOver also works
 * when called from a thread other than the main one.
 */
package cn.com.evlezo.brains.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.game.activity.SingleTrainActivity;
import cn.com.evlezo.brains.game.activity.TrainResultActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void downloadedGameIsServedOnLocalhostAndItsPageTalksToTheClient() throws Exception {
        Device d = new Device().launch().signUp("13800000804").wifi(true).relaunch();
        d.waitFor(BrainsActivity.class);
        // Polls for at most 200 × 50 ms = 10 s. A game counts as ready only when its index.html
        // exists and its download path is gone, so a half-finished download is never opened.
        for (int i = 0; i < 200 && (!new File(BrainsUtils.getGamePath(2) + "index.html").exists()
                || new File(BrainsUtils.getGameDownloadPath(2)).exists()); i++) {
            d.pump(50);
        }
        d.tap("btn_single_trains").waitFor(SingleTrainActivity.class);
        GameActivity game = d.waitText("Quick Sums").tap("Quick Sums").waitFor(GameActivity.class);
        ShadowWebView web = shadowOf((WebView) game.findViewById(R.id.wv_content));
        String url = web.getLastLoadedUrl();
        // Any port is accepted, but the path must be the game id followed by index.html.
        assertTrue(url, url.matches("http://localhost:\\d+/2/index.html"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("text/html", c.getContentType());
        // The \A delimiter makes next() return the whole response body in one piece.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<title>Quick Sums</title>"));

        d.js("getGameData", "");
        // getGameData answers by loading a javascript: URL that passes the settings to
        // SetGameData, while obtainGameData returns the same JSON directly.
        assertEquals("javascript:SetGameData('{\"gameModel\":1,\"gameDiff\":1,\"playType\":0}')", web.getLastLoadedUrl());
        assertEquals("{\"gameModel\":1,\"gameDiff\":1,\"playType\":0}", d.js("obtainGameData", null));
        d.js("onGameOver", "{\"rightRate\":80,\"subjectNum\":10,\"battleTime\":20000,\"battleDif\":2,\"battleLevel\":1}");
        d.waitFor(TrainResultActivity.class);
        // The average time follows from battleTime 20000 ms over subjectNum 10 questions: 2000 ms
        // each, shown as 2.00 s.
        d.waitText("Score: 13.33").waitText("Average time: 2.00 s");
        GameOverInfo saved = null;
        // The result is saved in the background, so it is polled for up to 100 × 50 ms.
        for (int i = 0; i < 100 && saved == null; i++) {
            saved = PersistentUtils.getInstance().getLastGameOverInfoById(2);
            d.pump(50);
        }
        assertNotNull(saved);
        assertEquals("Quick Sums", saved.gameName);

        d.tap("btn_continue").waitFor(SingleTrainActivity.class);
        d.tap("Quick Sums").waitFor(GameActivity.class);
        d.js("exitGame", null);
        d.waitFor(SingleTrainActivity.class);

        // the page calls the client on the web view's own thread, not on the main one
        d.tap("Quick Sums").waitFor(GameActivity.class);
        Object client = shadowOf((WebView) d.find("wv_content")).getJavascriptInterface("client");
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                // An exception thrown inside onGameOver arrives wrapped in
                // InvocationTargetException, whose getCause is what gets recorded.
                client.getClass().getMethod("onGameOver", String.class).invoke(client, "{\"rightRate\":80,\"subjectNum\":10}");
            } catch (ReflectiveOperationException e) {
                thrown[0] = e.getCause();
            }
        });
        page.start();
        // join makes the thread's outcome visible before the assertion reads thrown.
        page.join();
        assertNull(thrown[0]);
        d.waitFor(TrainResultActivity.class);
    }
}
