package cn.com.evlezo.brains.friends;

import android.content.Intent;

import cn.com.evlezo.brains.friends.activity.SearchUserActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;
import java.util.List;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FriendsTabTest {
    @Test
    public void onlineUsersAddPraiseSearchShareAndDelete() throws Exception {
        GameServer s = Device.server();
        String a = "13800012001", b = "13800012002";
        Socket other = Device.secondUser(b);
        Device d = new Device().launch().signUp(a).relaunch();
        d.waitFor(BrainsActivity.class);

        d.type("vp_content", "0").waitText("User2002");
        d.tapIn("User2002", "btn_add_friend").waitText("Add User2002 as a friend?").tap("OK").waitText("Friend request sent.");
        s.call(b, "agreefriend/user", "user_id", String.valueOf(s.userId(a)), "type", "1");
        d.tap("btn_my_friends").waitText("Trainings this week: 0");
        d.tap("btn_praise").waitText("Praised.");
        d.tap("btn_title_right");
        assertEquals(Intent.ACTION_CHOOSER, d.outside().get(0).getAction());

        d.tap("btn_search").waitFor(SearchUserActivity.class);
        int before = s.calls().size();
        d.tap("btn_search").pump(500);
        List<String> calls = s.calls();
        assertFalse(calls.subList(before, calls.size()).contains("searchfriend/game"));
        d.type("et_keyword", "2002").tap("btn_search").waitText("User2002");
        d.tapIn("User2002", "btn_add_friend").tap("OK").waitText("You are friends already.");
        assertFalse(d.screen().contains("#loading"));
        d.back().waitFor(BrainsActivity.class);

        d.longTap("tv_trains_count").waitText("Remove User2002 from your friends?").tap("OK").waitText("Friend deleted.");
        assertFalse(d.screen().contains("User2002"));
        assertFalse(s.call(a, "friends/user").contains("User2002"));
        other.close();
    }
}
