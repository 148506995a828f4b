/*
 * Exercises the personal area of a signed-in user through Device. It covers the brain and week
 * reports and the personal centre, with portrait upload, nick change, sharing, help pages, the
 * contact screen and points. It also covers changing the phone number with codes from the server,
 * and system messages. Screens that open web pages are checked by the URL that WebViewActivity
 * loaded. One message test checks message kinds, actions and local paging in PersistentUtils; the
 * other makes a page fail through an unreachable proxy and retries it.
 */
package cn.com.evlezo.brains.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckedTextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.BeforeFightActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.BrainsReportInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.widget.ProgressView;
import cn.com.evlezo.brains.personal.activity.BrainsReportActivity;
import cn.com.evlezo.brains.personal.activity.ChangePhoneActivity;
import cn.com.evlezo.brains.personal.activity.MyAccountActivity;
import cn.com.evlezo.brains.personal.activity.PersonalActivity;
import cn.com.evlezo.brains.personal.activity.SystemMessageActivity;
import cn.com.evlezo.brains.personal.activity.WeekReportActivity;
import cn.com.evlezo.brains.personal.viewholder.ApplyFriendViewHolder;
import cn.com.evlezo.brains.personal.viewholder.ContestViewHolder;
import cn.com.evlezo.brains.personal.viewholder.PraiseViewHolder;
import cn.obvoto.frame.activity.WebViewActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.net.tcp.pojo.SystemMessage;
import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;

import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * Signs up a fresh account, restarts the app and waits for the main screen; each test passes
     * its own phone number, so accounts do not collide.
     */
    private static Device signedIn(String phone) {
        Device d = new Device().launch().signUp(phone).relaunch();
        d.waitFor(BrainsActivity.class);
        return d;
    }

    /**
     * Waits for the web screen first, so the URL read is the one it loaded.
     */
    private static String loadedUrl(Device d) {
        return shadowOf((WebView) d.waitFor(WebViewActivity.class).findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    @Test
    public void brainReportAndWeekReport() {
        Device d = signedIn("13800091501");
        BrainsReportInfo cached = new BrainsReportInfo();
        cached.days = "1";
        cached.spendTime = 3600;
        // A report is cached before the screen opens; afterwards the cache is still expected to
        // hold one.
        PersistentUtils.getInstance().saveBrainsReport(cached);
        d.tap("btn_brains_report").waitFor(BrainsReportActivity.class);
        d.waitText("0 h 0 min").pump(500);
        Activity report = d.current();
        assertEquals(50f, ((ProgressView) report.findViewById(R.id.pv_memory)).getProgressValue(), 0);
        assertFalse(((CheckedTextView) report.findViewById(R.id.ctv_monday)).isChecked());
        ColumnChartView chart = (ColumnChartView) report.findViewById(R.id.chart);
        // Six chart columns are expected, the first with value 1 and the top-axis label "1%".
        assertEquals(6, chart.getColumnChartData().getColumns().size());
        assertEquals(1f, chart.getColumnChartData().getColumns().get(0).getValues().get(0).getValue(), 0.01);
        assertEquals("1%", new String(chart.getColumnChartData().getAxisXTop().getValues().get(0).getLabelAsChars()));
        assertTrue(PersistentUtils.getInstance().getBrainsReport() != null);

        d.tap("btn_week_report").waitFor(WeekReportActivity.class);
        d.waitText("Points earned: 100").waitText("Days trained: 0").waitText("Trainings: 0")
                .waitText("Brain power up: 1%").waitText("50%");
    }

    @Test
    public void personalCentre() throws Exception {
        Device d = signedIn("13800091601");
        d.tap("btn_title_left").waitFor(PersonalActivity.class);
        d.waitText("My points: 100");

        d.tap("iv_portrait").tap("Choose from the gallery");
        // Picking from the gallery leaves the app, so its intent is read from Device.outside and
        // answered by hand.
        assertEquals(Intent.ACTION_PICK, d.outside().get(0).getAction());
        d.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Answering the pick starts the crop activity.
        assertEquals("com.android.camera.action.CROP", d.outside().get(0).getAction());
        // The crop result is read from photo_temp.jpg under CommonUtil.getDir, so a small file is
        // written there before the crop is answered.
        FileOutputStream crop = new FileOutputStream(new File(CommonUtil.getDir(), "photo_temp.jpg"));
        crop.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        crop.close();
        String face = PersistentUtils.getInstance().getCurrentUserInfo().userPortrait;
        d.answer(Activity.RESULT_OK, null);
        // The portrait uploads in the background; its stored path is polled for up to 10 s until
        // it changes.
        for (int i = 0; i < 100 && face.equals(PersistentUtils.getInstance().getCurrentUserInfo().userPortrait); i++) {
            d.pump(100);
        }
        // The new path has the form img/face_<number>_<number>.png.
        assertTrue(PersistentUtils.getInstance().getCurrentUserInfo().userPortrait.matches("img/face_\\d+_\\d+\\.png"));

        d.tap("tv_nick");
        // The confirm button is not shown before the nick is edited.
        assertFalse(d.screen().contains("btn_title_right"));
        d.type("et_nick", "Neo").tap("btn_title_right").waitFor(PersonalActivity.class);
        d.waitText("Neo");
        assertEquals("Neo", PersistentUtils.getInstance().getCurrentUserInfo().userNick);

        d.tap("btn_invite_friend");
        // The invite goes out as a chooser; the real share intent is its EXTRA_INTENT, carrying
        // the share_invite_text string.
        Intent share = d.outside().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(d.current().getString(R.string.share_invite_text), share.getStringExtra(Intent.EXTRA_TEXT));

        d.tap("btn_brains_promote");
        // The brain-improvement page and the chosen FAQ entry are each identified by their query
        // parameters.
        assertTrue(loadedUrl(d).contains("a=getnaoliquestion&m=game") && loadedUrl(d).contains("type=1"));
        d.back().tap("btn_faq").waitText("How do I get points?").tap("How do I get points?");
        assertTrue(loadedUrl(d).contains("a=getviewbyquestionid&m=game") && loadedUrl(d).contains("question_id=2"));
        d.back().back();

        d.tap("btn_contact_server");
        // Ten taps on the image do not reveal the version line; the eleventh does.
        for (int i = 0; i < 10; i++) {
            d.tap("iv_img");
        }
        assertFalse(d.screen().contains("App版本"));
        d.tap("iv_img").waitText("App版本：" + CommonUtil.getVersionName());
        d.back();

        d.tap("btn_my_integral").waitText("100").waitText("Finish a single training.").back();
        d.tap("btn_my_account").waitFor(MyAccountActivity.class);
        d.waitText("13800091601");
    }

    @Test
    public void changePhone() {
        Device d = signedIn("13800091701");
        d.tap("btn_title_left").waitFor(PersonalActivity.class);
        d.tap("btn_my_account").tap("btn_change_phone").waitFor(ChangePhoneActivity.class);
        // Each code button's text turns to something starting with 11 once its code is requested.
        d.type("et_phone_number", "13800091701").tap("btn_obtain_old").waitText("#btn_obtain_old \"11");
        d.type("et_new_phone", "13800091702").tap("btn_obtain_new").waitText("#btn_obtain_new \"11");
        // The codes sent to both numbers are read back from the server.
        d.type("et_auth_code_old", Device.server().lastCode("13800091701"))
                .type("et_auth_code_new", Device.server().lastCode("13800091702")).tap("btn_confirm");
        d.waitFor(MyAccountActivity.class);
        d.waitText("13800091702");
        // The stored username follows the new number, and a relaunch still reaches the main
        // screen.
        assertEquals("13800091702", PersistentUtils.getInstance().getUsername());

        d.relaunch().waitFor(BrainsActivity.class);
    }

    @Test
    public void systemMessages() throws Exception {
        Device d = new Device().launch().wifi(true).signUp("13800091801").relaunch();
        d.waitFor(BrainsActivity.class);
        String me = String.valueOf(PersistentUtils.getInstance().getCurrentUserInfo().id);
        // Another account adds this user as a friend and challenges them, and notices of types 4
        // and 6 are added, so the list holds five entries of different kinds.
        Device.server().call("13900000001", "addfriend/user", "user_id", me);
        JsonObject fight = new JsonParser().parse(Device.server().call("13900000001", "battles/user", "user_id", me))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("data");
        Device.server().notice("13800091801", 4, "Memory Cup opens");
        Device.server().notice("13800091801", 6, "Read the news");

        d.tap("btn_title_right").waitFor(SystemMessageActivity.class);
        d.waitText("Read the news");
        RecyclerView list = (RecyclerView) d.current().findViewById(R.id.rv_content);
        // The five rows must be bound with these holder classes, in this order.
        Class<?>[] kinds = {PraiseViewHolder.class, ContestViewHolder.class, PraiseViewHolder.class,
                ApplyFriendViewHolder.class, PraiseViewHolder.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], list.findViewHolderForAdapterPosition(i).getClass());
        }

        d.tap("Read the news");
        // Tapping the news opens a web page for that message's id.
        assertTrue(loadedUrl(d).matches(".*a=querybymessageid&m=system.*&message_id=\\d+.*"));
        d.back();

        d.tap("btn_apply").waitText("Friend added.");
        // Accepting removes the friend request row.
        assertFalse(d.screen().contains("wants to be your friend"));

        // The challenge opens only once its game is downloaded; this waits up to 20 s.
        for (int i = 0; i < 200 && !BrainsUtils.isGameDown(fight.get("game_id").getAsLong(), null); i++) {
            d.pump(100);
        }
        d.tap("Demo Anna challenges you to " + fight.get("game_name").getAsString() + ".");
        d.waitFor(BeforeFightActivity.class);

        // Five messages with sendTime 1 to 5 are stored directly to test paging in
        // PersistentUtils.
        for (int t = 1; t <= 5; t++) {
            SystemMessage stored = new SystemMessage();
            stored.msgId = "stored" + t;
            stored.chatType = ChatType.CHAT_SYSTEM;
            stored.sendTime = t;
            PersistentUtils.getInstance().saveBaseMessage(stored);
        }
        // A time of 0 returns the newest page: the two latest, sendTime 4 and 5, oldest first.
        List<SystemMessage> newest = PersistentUtils.getInstance().getSystemInfoList(0, 2);
        // Passing the first item's sendTime, 4, returns the two before it, 2 and 3, again oldest
        // first.
        List<SystemMessage> older = PersistentUtils.getInstance().getSystemInfoList(newest.get(0).sendTime, 2);
        assertEquals("stored4 stored5 stored2 stored3", newest.get(0).msgId + " " + newest.get(1).msgId
                + " " + older.get(0).msgId + " " + older.get(1).msgId);
    }

    @Test
    public void systemMessagesRetryTheFailedPage() throws Exception {
        Device d = new Device().launch().signUp("13800091802").relaunch();
        d.waitFor(BrainsActivity.class);
        for (int i = 1; i <= 29; i++) {
            // 29 notices are more than the first page holds.
            Device.server().notice("13800091802", 1, "Notice " + i);
        }
        SystemMessageActivity list = d.tap("btn_title_right").waitFor(SystemMessageActivity.class);
        d.waitText("Notice 29");
        // nothing listens on port 1: a page asked meanwhile fails as with no connection
        OkHttpClient client = RKApplication.getInstance().getOkHttpClient();
        // The proxy is set on RKApplication's shared client, so every request from here on fails.
        client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        // Scrolling to row 10 asks for the next page, which fails and shows the offline message.
        d.scroll("rv_content", 10).waitText("No internet connection");
        client.setProxy(null);
        d.tap("btn_loadmore").pump(1000);
        // With notices listed newest first, positions 0 to 9 hold Notice 29 down to Notice 20.
        // After the retry, position 10 must hold Notice 19, with no duplicate or gap.
        assertEquals("Notice 19", list.getData().get(10).content);
    }
}
