/*
 * Robolectric tests of the friends tab, which opens when "0" is typed into the main pager. The
 * first test covers one online user: a friend request, acceptance on the server, praise, a share
 * chooser, search including an empty keyword, and deletion by long tap. The second keeps 21 extra
 * users online so the list spans pages, then makes requests fail or hang by setting a proxy on the
 * app's shared OkHttpClient. It checks that a failed page can be retried, a refresh drops a page
 * still in flight, and a refresh hidden by a tab switch leaves no duplicates.
 */
package cn.com.evlezo.brains.friends;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.com.evlezo.brains.friends.activity.SearchUserActivity;
import cn.com.evlezo.brains.friends.fragment.FriendsFragment;
import cn.com.evlezo.brains.friends.fragment.FriendsListFragment;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.obvoto.frame.application.RKApplication;

import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // tapIn taps the add button inside User2002's row, and the confirmation dialog must be
        // accepted for the request to go out.
        d.tapIn("User2002", "btn_add_friend").waitText("Add User2002 as a friend?").tap("OK").waitText("Friend request sent.");
        s.call(b, "agreefriend/user", "user_id", String.valueOf(s.userId(a)), "type", "1");
        d.tap("btn_my_friends").waitText("Trainings this week: 0");
        d.tap("btn_praise").waitText("Praised.");
        d.tap("btn_title_right");
        // Sharing leaves the app through a chooser intent, the first intent recorded as sent
        // outside.
        assertEquals(Intent.ACTION_CHOOSER, d.outside().get(0).getAction());

        d.tap("btn_search").waitFor(SearchUserActivity.class);
        // Only calls made after this count are checked. A search with an empty keyword must not
        // reach searchfriend/game.
        int before = s.calls().size();
        d.tap("btn_search").pump(500);
        List<String> calls = s.calls();
        assertFalse(calls.subList(before, calls.size()).contains("searchfriend/game"));
        d.type("et_keyword", "2002").tap("btn_search").waitText("User2002");
        d.tapIn("User2002", "btn_add_friend").tap("OK").waitText("You are friends already.");
        // The "friends already" reply must also dismiss the loading indicator.
        assertFalse(d.screen().contains("#loading"));
        d.back().waitFor(BrainsActivity.class);

        d.longTap("tv_trains_count").waitText("Remove User2002 from your friends?").tap("OK").waitText("Friend deleted.");
        assertFalse(d.screen().contains("User2002"));
        // The deletion must hold on the server too, not only on screen.
        assertFalse(s.call(a, "friends/user").contains("User2002"));
        other.close();
    }

    @Test
    public void onlineUsersRetryAFailedPageARefreshDropsThePageInFlightAndAHiddenRefreshEnds() throws Exception {
        GameServer s = Device.server();
        String a = "13800012003";
        List<Socket> others = new ArrayList<>();
        // Phones 13800012110 to 13800012130 give 21 online users besides the device user.
        for (int i = 10; i <= 30; i++) {
            others.add(Device.secondUser("138000121" + i));
        }
        Device d = new Device().launch().signUp(a).relaunch();
        d.waitFor(BrainsActivity.class);
        d.type("vp_content", "0").pump(1000);
        FriendsListFragment list = null;
        // The online list is the first child fragment of the FriendsFragment found in the main
        // activity.
        for (Fragment f : ((FragmentActivity) d.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsFragment) {
                list = (FriendsListFragment) f.getChildFragmentManager().getFragments().get(0);
            }
        }
        // nothing listens on port 1: a page asked meanwhile fails as with no connection
        OkHttpClient client = RKApplication.getInstance().getOkHttpClient();
        Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1));
        client.setProxy(dead);
        // Scrolling to item 10 asks for page 2 while the dead proxy is set, so that page fails.
        // The proxy is cleared before the load-more button retries it.
        d.scroll("rv_content", 10).pump(1000);
        client.setProxy(null);
        d.tap("btn_loadmore").pump(1000);
        // Item 10 must be page 2's first user. That shows pages of 10 and a retry that appended
        // page 2 after page 1.
        assertEquals(firstNick(s, a, 2), list.getData().get(10).userNick);

        client.setProxy(dead);
        d.scroll("rv_content", 20).pump(1000);
        client.setProxy(null);
        d.find("btn_loadmore").performClick();
        // The sleep lets page 3's answer arrive without pumping, so it is still waiting when the
        // refresh starts.
        Thread.sleep(1000);
        // page 3's answer waits for the main thread; the refresh then goes to a server that does not answer
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", silent.getLocalPort())));
        d.pull("rv_content").pump(1000);
        // The list restarts at page 1's first user, so the late page 3 answer was not applied
        // after the refresh.
        assertEquals(firstNick(s, a, 1), list.getData().get(0).userNick);

        client.setProxy(null);
        // Switching tabs and back hides the hanging refresh. A later load-more must still leave
        // every nickname in the list only once.
        d.tap("btn_my_friends").tap("btn_online_friends").tap("btn_loadmore").pump(1000);
        Set<String> shown = new HashSet<>();
        for (UserInfo u : list.getData()) {
            // Set.add returns false on a duplicate nickname, which fails this assertion.
            assertTrue(shown.add(u.userNick));
        }
        silent.close();
        for (Socket o : others) {
            o.close();
        }
    }

    /**
     * Asks the server itself for the given online page and reads the first user's nickname from
     * data.data[0]. The list can then be compared with what the server serves.
     */
    private static String firstNick(GameServer s, String phone, int page) {
        return new JsonParser().parse(s.call(phone, "onlinebrain/user", "page", String.valueOf(page))).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("data").get(0).getAsJsonObject().get("nickname").getAsString();
    }
}
