/*
 * Signs up, reopens the app and checks the main screen: the pager's four pages and their order,
 * the user's nick, and the three title-area buttons each opening its own screen and returning. It
 * also checks that two other pager pages show their own buttons.
 */
package cn.com.evlezo.brains.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.fragment.DiscoverFragment;
import cn.com.evlezo.brains.discover.fragment.GoAwardsContestFragment;
import cn.com.evlezo.brains.friends.fragment.FriendsFragment;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.main.fragment.MainFragment;
import cn.com.evlezo.brains.other.activity.GameManagerActivity;
import cn.com.evlezo.brains.personal.activity.PersonalActivity;
import cn.com.evlezo.brains.personal.activity.SystemMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void pagerOpensOnMainAmongFriendsContestAndDiscover() {
        Device d = new Device().launch().signUp("13800000801").relaunch();
        BrainsActivity main = d.waitFor(BrainsActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The pager opens on index 1, the main page, with friends to its left and contest then
        // discover to its right.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(adapter.getItem(0) instanceof FriendsFragment);
        assertTrue(adapter.getItem(1) instanceof MainFragment);
        assertTrue(adapter.getItem(2) instanceof GoAwardsContestFragment);
        assertTrue(adapter.getItem(3) instanceof DiscoverFragment);
        // The expected nick ends with the last four digits of the phone number used to sign up.
        d.waitText("User0801").find("iv_gender");

        // Tapping the nick opens the game manager.
        d.tap("tv_nick").waitFor(GameManagerActivity.class);
        d.back().waitFor(BrainsActivity.class);
        d.tap("btn_title_left").waitFor(PersonalActivity.class);
        d.back().waitFor(BrainsActivity.class);
        d.tap("btn_title_right").waitFor(SystemMessageActivity.class);
        d.back().waitFor(BrainsActivity.class);

        // Moving the pager to pages 3 and 0 is checked by finding a button that belongs to each
        // page.
        d.type("vp_content", "3").find("btn_train_vedio");
        d.type("vp_content", "0").find("btn_online_friends");
    }
}
