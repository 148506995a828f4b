/*
 * Robolectric tests of one-to-one chat, where a raw socket acts as a second user and the server
 * pushes frames to the signed-in device. The first test sends an emoji and checks the outgoing
 * frame and the row's acknowledged state. It also checks that a reply shown in an open chat raises
 * no notification, and that a notification opens the chat with only that sender's messages. The
 * second test stores 45 unread messages, pages them into the list 20 at a time, marks them read,
 * then checks live appends and a delivery error on one of two sends. The last test saves a message
 * while nobody is signed in. Row states are compared as "msgId:msgState" strings built by rows().
 */
package cn.com.evlezo.brains.friends;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.friends.activity.ChatActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.net.tcp.pojo.BaseMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatOneMessage;
import cn.obvoto.frame.net.tcp.pojo.MessageContent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import standin.Device;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /** An emoji message as the server passes it on (content: Base64 of the sender app's MessageContent JSON). */
    private static String received(long from, String id, String emoji) throws Exception {
        String content = Base64.getEncoder().encodeToString(("{\"type\":8,\"body\":\"\u3ab2" + emoji + "\u3ab2\",\"from\":"
                + from + ",\"messageId\":\"" + id + "\",\"nickname\":\"Bo\"}").getBytes("UTF-8"));
        return "{\"type\":\"single\",\"time\":1,\"data\":{\"user_id\":" + from + ",\"nickname\":\"Bo\",\"content\":\"" + content + "\"}}";
    }

    /** The chat list's rows as "msgId:msgState", oldest first, once they are as wanted (or after 10 s; null: now). */
    private static List<String> rows(Device d, List<String> wanted) {
        ListView list = (ListView) d.find("list_chat");
        List<String> out = new ArrayList<>();
        // The i == 0 term forces one pass, so a null wanted returns a single snapshot after one 50
        // ms pump. Otherwise up to 200 passes rebuild the list and stop at the first match. The
        // last snapshot is returned even on a mismatch, so the caller's assertEquals shows the
        // difference.
        for (int i = 0; i < 200 && (i == 0 || wanted != null && !out.equals(wanted)); i++) {
            d.pump(50);
            out.clear();
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                BaseMessage m = (BaseMessage) list.getAdapter().getItem(j);
                out.add(m.msgId + ":" + m.msgState);
            }
        }
        return out;
    }

    @Test
    public void emojiSentAckedReceivedNotifiedAndKeptInHistory() throws Exception {
        GameServer s = Device.server();
        String a = "13800012101", b = "13800012102";
        Socket other = Device.secondUser(b);
        // Lines written to the second user's socket are read here. That lets the test inspect the
        // exact frame the device sent through the server.
        BufferedReader otherIn = new BufferedReader(new InputStreamReader(other.getInputStream(), "UTF-8"));
        Device d = new Device().launch().signUp(a).relaunch();
        d.waitFor(BrainsActivity.class);
        long aid = s.userId(a), bid = s.userId(b);
        // The second user accepts the device user's friend request, so the friends list shows
        // User2102 and a chat can open.
        s.call(b, "agreefriend/user", "user_id", String.valueOf(aid), "type", "1");
        d.type("vp_content", "0").tap("btn_my_friends").waitText("User2102").tap("tv_trains_count");
        d.waitFor(ChatActivity.class);

        d.tap("layout_send");
        assertEquals(R.mipmap.p1_1, shadowOf(((ImageView) d.find("img_biaoqing")).getDrawable()).getCreatedFromResId());
        d.tap("img_biaoqing");
        // The progress bar stays up while the sent message waits for its acknowledgement.
        assertTrue(d.screen().contains("#progressBar"));
        // readLine blocks until the server has passed the device's message on to the second user.
        JsonObject sent = JsonParser.parseString(otherIn.readLine()).getAsJsonObject();
        assertEquals(aid, sent.getAsJsonObject("data").get("user_id").getAsLong());
        String body = new String(Base64.getDecoder().decode(sent.getAsJsonObject("data").get("content").getAsString()), "UTF-8");
        assertTrue(body, body.contains("\"body\":\"\u3ab21-1\u3ab2\""));
        // The null snapshot gives the new row's id. The next wait then expects that row to reach
        // state 0, and the progress bar to be gone.
        String sentId = rows(d, null).get(0).split(":")[0];
        assertEquals(Arrays.asList(sentId + ":0"), rows(d, Arrays.asList(sentId + ":0")));
        assertFalse(d.screen().contains("#progressBar"));

        // The second user writes straight to the server, addressed to the device user and carrying
        // rk_id "b1". It reuses received()'s content so the emoji frame is identical.
        other.getOutputStream().write(("{\"other_user_id\":" + aid + ",\"type\":\"single\",\"rk_id\":\"b1\",\"content\":\""
                + JsonParser.parseString(received(bid, "b1", "2-1")).getAsJsonObject().getAsJsonObject("data").get("content").getAsString()
                + "\"}\n").getBytes("UTF-8"));
        assertEquals(Arrays.asList(sentId + ":0", "b1:0"), rows(d, Arrays.asList(sentId + ":0", "b1:0")));
        // A message for the chat that is already open appears as a row but must not raise a
        // notification.
        assertTrue(d.notifications().isEmpty());

        d.back().waitFor(BrainsActivity.class);
        s.send(a, received(bid, "b2", "2-2"));
        s.send(a, received(999, "c1", "2-3"));
        // With no chat open, one message from the friend and one from user 999 should each end in
        // a notification. The loop waits up to 10 s for both.
        for (int i = 0; i < 200 && d.notifications().size() < 2; i++) {
            d.pump(50);
        }
        // The friend's notification is found by tag "single_" plus their id and notification id 2,
        // and its content intent is fired to open that chat.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("single_" + bid, 2).contentIntent.send();
        d.waitFor(ChatActivity.class);
        // The chat lists only the friend's messages, so "c1" from user 999 is absent. The title
        // shows the sender's nickname "Bo".
        assertEquals(Arrays.asList(sentId + ":0", "b1:0", "b2:0"), rows(d, Arrays.asList(sentId + ":0", "b1:0", "b2:0")));
        assertTrue(d.screen().contains("#tv_title \"Bo\""));
        // A type 0 message carries plain text, which must show in a chat bubble rather than as an
        // emoji.
        String text = Base64.getEncoder().encodeToString(("{\"type\":0,\"body\":\"Hello\",\"from\":" + bid
                + ",\"messageId\":\"b3\",\"nickname\":\"Bo\"}").getBytes("UTF-8"));
        s.send(a, "{\"type\":\"single\",\"time\":1,\"data\":{\"user_id\":" + bid + ",\"nickname\":\"Bo\",\"content\":\"" + text + "\"}}");
        d.waitText("#tv_chatcontent \"Hello\"");
        other.close();
    }

    @Test
    public void repliesFindTheirRowMessagesGoByChatAndHistoryPagesInOrder() throws Exception {
        GameServer s = Device.server();
        String a = "13800012201";
        Device d = new Device().launch().signUp(a).relaunch();
        d.waitFor(BrainsActivity.class);
        // Each send is spaced by a 5 ms sleep, and all 45 come from user 777 while no chat is
        // open.
        for (int i = 1; i <= 45; i++) {
            s.send(a, received(777, "m" + i, "3-1"));
            Thread.sleep(5);
        }
        List<? extends BaseMessage> stored = PersistentUtils.getInstance().getBaseMessageList(777, 1, 0, 0);
        for (int i = 0; i < 200 && stored.size() < 45; i++) {
            d.pump(50);
            stored = PersistentUtils.getInstance().getBaseMessageList(777, 1, 0, 0);
        }
        assertEquals(45, stored.size());
        // Stored messages start in state 1 while unread. All 45 from one sender share a single
        // notification.
        assertEquals(1, stored.get(0).msgState);
        assertEquals(1, d.notifications().size());

        d.openNotification(0).waitFor(ChatActivity.class);
        ListView list = (ListView) d.find("list_chat");
        // The app's scroll listener is read from AbsListView's private field. That lets the test
        // report an idle scroll state directly.
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 45; i++) {
            expected.add("m" + i + ":0");
        }
        // Opening the chat shows the newest 20 stored messages, m26 to m45.
        assertEquals(expected.subList(25, 45), rows(d, expected.subList(25, 45)));
        // Each round reports two idle scroll states at the top, and one more page loads each time.
        // The list grows 20 → 40 → 45, and a third round finds nothing older, so it stays at 45.
        for (int page : new int[]{40, 45, 45}) {
            list.setSelection(0);
            d.pump(100);
            // the scroll stops at the top twice quickly: one page loads
            ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, 0);
            ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, 0);
            assertEquals(expected.subList(45 - page, 45), rows(d, expected.subList(45 - page, 45)));
            // After a page loads, the visible rows stay near the top instead of jumping to the
            // newest message.
            assertTrue(list.getLastVisiblePosition() < 25);
        }
        // Viewing the chat has marked every stored message from 777 as read (state 0).
        for (BaseMessage m : PersistentUtils.getInstance().getBaseMessageList(777, 1, 0, 0)) {
            assertEquals(0, m.msgState);
        }

        s.send(a, received(777, "m46", "3-2"));
        // m46 belongs to the open chat and is appended. n1 from user 888 is stored and gives the
        // only notification.
        s.send(a, received(888, "n1", "3-3"));
        expected.add("m46:0");
        assertEquals(expected, rows(d, expected));
        for (int i = 0; i < 200 && d.notifications().isEmpty(); i++) {
            d.pump(50);
        }
        assertEquals(1, d.notifications().size());
        assertEquals(1, PersistentUtils.getInstance().getBaseMessageList(888, 1, 0, 0).size());

        // With the list at its end, the panel opens and two emoji are sent. They become rows 46
        // and 47.
        list.setSelection(45);
        d.tap("layout_send").tap("img_biaoqing");
        d.tap("img_biaoqing");
        List<String> sent = rows(d, null).subList(46, 48);
        String first = sent.get(0).split(":")[0], second = sent.get(1).split(":")[0];
        expected.add(first + ":0");
        expected.add(second + ":0");
        assertEquals(expected, rows(d, expected));
        // After sending, the list is scrolled so its last row, the second send, is visible.
        assertEquals(47, list.getLastVisiblePosition());
        // An error frame naming the first send's rk_id turns only that row to state 4. The second
        // send stays acknowledged at 0.
        s.send(a, "{\"flag\":\"error\",\"info\":\"not delivered\",\"rk_id\":\"" + first + "\"}");
        expected.set(46, first + ":4");
        assertEquals(expected, rows(d, expected));
        list.setSelection(47);
        d.pump(100);
        // The failed row shows its status view once it is scrolled into sight.
        assertTrue(d.screen().contains("#msg_status"));
        List<? extends BaseMessage> mine = PersistentUtils.getInstance().getBaseMessageList(777, 1, 0, 0);
        assertEquals(first + ":4", mine.get(46).msgId + ":" + mine.get(46).msgState);
        assertEquals(second + ":0", mine.get(47).msgId + ":" + mine.get(47).msgState);
    }

    @Test
    public void aMessageSavedWithNobodySignedInGoesToOwnerZero() {
        // The app is launched without signing up, so no user is signed in when the message is
        // saved.
        new Device().launch();
        ChatOneMessage msg = new ChatOneMessage();
        msg.msgId = "x1";
        msg.type = ChatType.CHAT_ONE;
        msg.data = new MessageContent();
        msg.data.from = 5;
        PersistentUtils.getInstance().saveBaseMessage(msg);
        // The message is found under chat partner 5, and its chatTo is taken from data.from, 5.
        assertEquals(5, PersistentUtils.getInstance().getBaseMessageList(5, ChatType.CHAT_ONE, 0, 0).get(0).chatTo);
    }
}
