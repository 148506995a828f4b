/*
 * Robolectric test of the daily training flow for a new user. Starting training first sends them
 * through a five-game test that ends in a report. One game is then played while the main screen is
 * recreated underneath it. Five trainings each show a score, the server's user_today_plan is set
 * to 1 after them, and a further start is refused for the day.
 */
package cn.com.evlezo.brains.game;

import static org.junit.Assert.assertTrue;

import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.game.activity.TrainResultActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.personal.activity.TestReportActivity;
import cn.com.evlezo.brains.personal.activity.TestingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class DailyTrainingTest {
    private static final String RESULT = "{\"rightRate\":80,\"subjectNum\":10,\"battleTime\":20000,\"battleDif\":2,\"battleLevel\":1}";

    @Test
    public void untestedUserIsTestedThenPlaysFiveGamesOnceADay() {
        Device d = new Device().launch().signUp("13800000802").relaunch();
        d.waitFor(BrainsActivity.class);
        d.tap("btn_start_train").waitFor(TestingActivity.class);
        d.tap("btn_start");
        for (int i = 0; i < 5; i++) {
            d.waitFor(GameActivity.class);
            d.js("onGameOver", RESULT);
            d.waitFor(TestingActivity.class);
            // Tapping the content moves the test on to its next game. After the fifth tap the
            // report opens.
            d.tap("container_content");
        }
        d.waitFor(TestReportActivity.class);
        d.waitText("#tv_brains_value \"");
        BrainsActivity main = d.tap("container_content").waitFor(BrainsActivity.class);

        // the main screen is made anew (as on a rotation) while the game runs
        d.tap("btn_start_train").waitFor(GameActivity.class);
        // The game must still finish back on a working main screen after that screen was
        // recreated.
        main.recreate();
        d.js("onGameOver", RESULT);
        d.waitFor(BrainsActivity.class);

        d.tap("btn_start_train");
        for (int i = 0; i < 5; i++) {
            d.waitFor(GameActivity.class);
            d.js("onGameOver", RESULT);
            d.waitFor(TrainResultActivity.class);
            d.waitText("Score: ").tap("btn_continue");
        }
        d.waitFor(BrainsActivity.class);
        // The server may record the finished plan slightly later, so edit/user is polled for up to
        // 5 s.
        for (int i = 0; i < 100 && !Device.server().call("13800000802", "edit/user").contains("\"user_today_plan\":1"); i++) {
            d.pump(50);
        }
        assertTrue(Device.server().call("13800000802", "edit/user").contains("\"user_today_plan\":1"));
        d.tap("btn_start_train").waitText("You have already done today's training.");
    }
}
