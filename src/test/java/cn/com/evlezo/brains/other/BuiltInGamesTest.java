/*
 * Opens the game list in the other.activity package without signing up and checks that a game from
 * it loads its page from the app's assets rather than from a download.
 */
package cn.com.evlezo.brains.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.other.activity.BrainsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class BuiltInGamesTest {
    @Test
    public void builtInGamesOpenFromTheirAssets() {
        Device d = new Device().launch();
        Context app = RuntimeEnvironment.getApplication();
        // The activity is started from the application context, so the new-task flag is required
        // for startActivity to work.
        app.startActivity(new Intent(app, BrainsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        BrainsActivity list = d.waitFor(BrainsActivity.class);
        // The list's data is filled in the background; null means not loaded yet, polled for up to
        // 5 s.
        for (int i = 0; i < 100 && list.getData() == null; i++) {
            d.pump(50);
        }
        assertEquals(5, list.getData().size());
        // The third game is used; its name is both the row's text and the asset folder name.
        String name = list.getData().get(2).gameName;
        GameActivity game = d.tap(name).waitFor(GameActivity.class);
        assertEquals("file:///android_asset/game/" + name + "/index.html",
                shadowOf((WebView) game.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }
}
