/*
 * Walks through the first-run ability test: after sign-up, the testing screen launches five games
 * in turn, each finished with a scripted result. The report then shows one percentage per ability
 * plus an overall one before leading to the main screen.
 */
package cn.com.evlezo.brains.personal;

import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.personal.activity.LoginActivity;
import cn.com.evlezo.brains.personal.activity.TestReportActivity;
import cn.com.evlezo.brains.personal.activity.TestingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InitialTestTest {
    @Test
    public void fiveGamesGiveTheReportThenTheMainScreen() {
        Device d = new Device().launch().signUp("13800000201");
        // has account, then back: the test goes on as the registered account
        d.tap("btn_has_account").waitFor(LoginActivity.class);
        d.back().waitFor(TestingActivity.class);
        d.tap("btn_start");
        for (int i = 0; i < 5; i++) {
            // Each game's id is read from the launched intent so the scripted rate differs per
            // game: 50 + 8 × id gives 58, 66, 74, 82 and 90 for ids 1 to 5.
            GameParams game = d.waitFor(GameActivity.class).getIntent().getParcelableExtra(GameActivity.EXTRA_GAME_PARAMS);
            d.js("onGameOver", "{\"rightRate\":" + (50 + 8 * game.gameId) + ",\"subjectNum\":10,\"battleTime\":30000,"
                    + "\"battleDif\":1,\"battleLevel\":1,\"gameType\":" + game.gameId + "}");
            d.waitFor(TestingActivity.class);
            d.tap("container_content");
        }
        TestReportActivity report = d.waitFor(TestReportActivity.class);
        d.waitText("90%");
        // Memory, speed, attention and flexibility match ids 1 to 4; the 90% of id 5 is only
        // awaited as text.
        assertEquals("58%", ((TextView) report.findViewById(R.id.tv_memory_value)).getText().toString());
        assertEquals("66%", ((TextView) report.findViewById(R.id.tv_speed_value)).getText().toString());
        assertEquals("74%", ((TextView) report.findViewById(R.id.tv_attention_value)).getText().toString());
        assertEquals("82%", ((TextView) report.findViewById(R.id.tv_flexibility_value)).getText().toString());
        // The overall value is the mean of all five: (58 + 66 + 74 + 82 + 90) / 5 = 74.
        assertEquals("74%", ((TextView) report.findViewById(R.id.tv_brains_value)).getText().toString());
        d.tap("container_content");
        d.waitFor(BrainsActivity.class);
    }
}
