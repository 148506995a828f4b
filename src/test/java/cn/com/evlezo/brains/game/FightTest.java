/*
 * Robolectric test of battles against a second user held open on a socket. It plays a random
 * match, waits for the opponent's score and sends a friend request from the result screen. It then
 * plays a friend battle accepted on the server, where scores of 650 and 300 must show as a win and
 * a loss. A second random start, with nobody matching, offers a robot, and backing out must cancel
 * the match exactly once.
 */
package cn.com.evlezo.brains.game;

import cn.com.evlezo.brains.game.activity.BeforeFightActivity;
import cn.com.evlezo.brains.game.activity.FightResultActivity;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.game.pojo.FightParams;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.com.evlezo.brains.other.utils.BrainsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.util.Collections;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FightTest {
    private static final String OVER = "{\"rightRate\":80,\"subjectNum\":10,\"battleTime\":20000,\"battleDif\":1,\"battleLevel\":1}";

    /**
     * Only isRandom is set, and every other parameter keeps its default.
     */
    private static FightParams random() {
        FightParams random = new FightParams();
        random.isRandom = true;
        return random;
    }

    @Test
    public void randomBattleFriendBattleAndRandomRetryCancelled() throws Exception {
        GameServer s = Device.server();
        String a = "13800012301", b = "13800012302";
        Socket other = Device.secondUser(b);
        Device d = new Device().launch().signUp(a).wifi(true).relaunch();
        BrainsActivity main = d.waitFor(BrainsActivity.class);
        // Game 5's index.html must exist before fighting, so the loop waits up to 20 s for it to
        // appear.
        for (int i = 0; i < 400 && !new File(BrainsUtils.getGamePath(5), "index.html").exists(); i++) {
            d.pump(50);
        }
        // The second user joins random matching first, so the device's random start pairs with
        // them.
        s.call(b, "random_matching/user", "type", "1");
        BeforeFightActivity.start(main, random());
        // The battle id comes from the game's intent extras and is used to post the opponent's
        // score.
        GameParams game = d.waitFor(GameActivity.class).getIntent().getParcelableExtra(GameActivity.EXTRA_GAME_PARAMS);
        d.js("onGameOver", OVER);
        d.waitFor(FightResultActivity.class);
        d.tap("Add friend");
        s.call(b, "getresult/user", "brain_id", String.valueOf(game.battleId), "score", "300");
        d.waitText("300 points").tap("Add friend").waitText("Add User2302 as a friend?").tap("OK").waitText("Friend request sent.");
        d.tap("btn_right").waitFor(BrainsActivity.class);
        s.call(b, "agreefriend/user", "user_id", String.valueOf(s.userId(a)), "type", "1");

        d.type("vp_content", "0").tap("btn_my_friends").waitText("User2302").tap("btn_fight");
        d.waitFor(BeforeFightActivity.class);
        d.waitText("Waiting for your friend to accept…");
        // The (?s) flag lets .* cross newlines. The greedy first .* makes the regex take the last
        // brain_id in the system message list.
        String brain = s.call(b, "getmessagelist/system", "page", "1").replaceAll("(?s).*\"brain_id\":(\\d+).*", "$1");
        s.call(b, "agreebattles/user", "brain_id", brain, "type", "1");
        d.waitFor(GameActivity.class);
        s.call(b, "getresult/user", "brain_id", brain, "score", "300");
        s.call(a, "getresult/user", "brain_id", brain, "score", "650");
        d.js("onGameOver", OVER);
        d.waitFor(FightResultActivity.class);
        d.waitText("650 points").waitText("300 points").waitText("Win").waitText("Lose");
        d.waitText("#tv_nick_player_1 \"User2301\"").waitText("#tv_nick_player_2 \"User2302\"");
        d.tap("Play again").waitFor(GameActivity.class);
        // Leaving the game with no arguments returns to the pre-fight screen.
        d.js("exitGame", null);
        d.waitFor(BeforeFightActivity.class);
        d.back().waitFor(BrainsActivity.class);

        // No opponent is matching this time, so the pre-fight screen offers a robot.
        BeforeFightActivity.start(main, random());
        d.waitFor(BeforeFightActivity.class);
        d.waitText("Robot");
        d.back().waitFor(BrainsActivity.class);
        d.pump(3000);
        assertEquals(BrainsActivity.class, d.current().getClass());
        // After backing out and 3 s of pumping, the app stays on the main screen and has sent
        // cancel_random/user exactly once.
        assertEquals(1, Collections.frequency(s.calls(), "cancel_random/user"));
        other.close();
    }
}
