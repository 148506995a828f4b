/*
 * Robolectric tests of the points shop, from the followed-goods list through to payment. myGoods
 * signs a user up, makes server calls to follow two goods and add an address, then opens My goods,
 * and each test uses its own phone number. The tests check the recipient form's prompts in order,
 * address deletion and single selection, and cart totals with and without VIP pricing. They also
 * check that a points-only order completes without payment, that the pay-method boxes stay
 * exclusive, and that a money order fails until WXAPIFactory.paid is set.
 */
package cn.com.evlezo.brains.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.HasFunsActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.point.activity.CommonAddressActivity;
import cn.com.evlezo.brains.point.activity.EditRecipientActivity;
import cn.com.evlezo.brains.point.activity.EnsurePayActivity;
import cn.com.evlezo.brains.point.activity.MyGoodsActivity;
import cn.com.evlezo.brains.point.activity.PayCompleteActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Device;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** A user who follows goods 1 (points only) and 2 (points and money) and has the address Home, on My goods. */
    private static Device myGoods(String phone) {
        Device d = new Device().launch().signUp(phone).relaunch();
        d.waitFor(BrainsActivity.class);
        GameServer s = Device.server();
        // Following goods is done on the server, so they appear without any taps in the shop.
        s.call(phone, "followgood/good", "good_id", "1");
        s.call(phone, "followgood/good", "good_id", "2");
        // Home gets status "1" while the extra addresses in the scroll test get "0", and Home is
        // the one expected to be checked.
        s.call(phone, "addressee/good", "name", "Home", "tel", phone, "address", "1 Home Road", "status", "1");
        // vp_content is set to "3" before btn_some_funs is tapped, which opens HasFunsActivity
        // with the My goods button.
        d.type("vp_content", "3").tap("btn_some_funs").waitFor(HasFunsActivity.class);
        d.tap("btn_my_treasure").waitFor(MyGoodsActivity.class);
        return d.waitText("Memory Cards Deck");
    }

    /**
     * Reads the current text of the view found by key, for exact string asserts.
     */
    private static String text(Device d, String key) {
        return ((TextView) d.find(key)).getText().toString();
    }

    @Test
    public void orderOfFollowedGoodsEndsInPaymentFailedWhileUnpaid() {
        Device d = myGoods("13800001211");
        d.tap("btn_selected_all").tap("btn_continue").waitFor(EditRecipientActivity.class);
        // Empty fields are refused in order: name, phone, address; confirm_button closes each
        // prompt before the next field is filled.
        d.tap("btn_ensure");
        assertEquals("Please enter the contact name.", text(d, "title_text"));
        d.tap("confirm_button").type("et_recipient_name", "Office").tap("btn_ensure");
        assertEquals("Please enter your phone number.", text(d, "title_text"));
        d.tap("confirm_button").type("et_recipient_phone", "13800001211").tap("btn_ensure");
        assertEquals("Please enter the address.", text(d, "title_text"));
        d.tap("confirm_button").type("et_recipient_address", "2 Office Road").tap("btn_ensure");

        // A filled form saves a new address and opens the address list, which shows both Home and
        // 2 Office Road.
        d.waitFor(CommonAddressActivity.class);
        d.waitText("Home").waitText("2 Office Road");
        // The swipe reveals the delete button on the Home row, and the deletion is confirmed in a
        // dialog.
        d.swipe("1 Home Road").tap("btn_delete").tap("confirm_button");
        // Waits for the deletion by pumping up to 400 times 50 ms until the text is gone.
        for (int i = 0; i < 400 && d.screen().contains("1 Home Road"); i++) {
            d.pump(50);
        }
        assertFalse(d.screen().contains("1 Home Road"));
        d.tap("btn_confirm").waitFor(EnsurePayActivity.class);
        // Both followed goods are ordered, 45 points and ¥15.92 in all, matching the VIP cart
        // total in the next test.
        assertEquals("2 items", text(d, "tv_shop_count"));
        assertEquals("Points to spend: 45", text(d, "tv_jifen"));
        assertEquals("To pay: ¥15.92", text(d, "tv_pay_money"));
        // The points are recorded so the failed payment can be shown to spend none.
        long points = PersistentUtils.getInstance().getCurrentUserInfo().integral;
        d.tap("btn_ensure").waitText("支付失败");
        d.waitFor(EnsurePayActivity.class);
        assertEquals(points, PersistentUtils.getInstance().getCurrentUserInfo().integral);
        // Back from the payment screen lands on the recipient form, so the address list is no
        // longer on the stack.
        d.back().waitFor(EditRecipientActivity.class);
    }

    @Test
    public void cartTotalsUseVipPricesOnlyForALevelAboveZero() {
        Device d = myGoods("13800001212");
        d.tap("btn_selected_all");
        // At the user's VIP prices both goods total 45 points and ¥15.92; a second tap clears
        // every box and the total text becomes empty.
        assertEquals("Total: 45 pt+¥15.92", text(d, "tv_total_info"));
        d.tap("btn_selected_all");
        assertEquals("", text(d, "tv_total_info"));

        d.tap("btn_selected_all");
        // Deleting Puzzle Book takes 15 points and no money off the total (45 to 30), so it is the
        // points-only good.
        d.swipe("Puzzle Book").tap("btn_delete").tap("confirm_button");
        for (int i = 0; i < 400 && d.screen().contains("Puzzle Book"); i++) {
            d.pump(50);
        }
        assertFalse(d.screen().contains("Puzzle Book"));
        assertEquals("Total: 30 pt+¥15.92", text(d, "tv_total_info"));
        // The unfollow reached the server, since its followed list no longer names Puzzle Book.
        assertFalse(Device.server().call("13800001212", "followgoodlist/good", "status", "1").contains("Puzzle Book"));

        PersistentUtils pu = PersistentUtils.getInstance();
        UserInfo user = pu.getCurrentUserInfo();
        // Level 0 is saved to the stored user, and the list is reopened so it reads the new level.
        user.level = 0;
        pu.saveCurrentUserInfo(user);
        d.back().tap("btn_my_treasure").waitFor(MyGoodsActivity.class);
        d.waitText("Memory Cards Deck").tap("cb_selected");
        // At level 0 the same good costs 40 points and ¥19.90 instead of 30 and ¥15.92.
        assertEquals("Total: 40 pt+¥19.90", text(d, "tv_total_info"));

        // recreated (a rotation) on the bought list: the two restored lists, no more
        ActivityController<MyGoodsActivity> turned = Robolectric.buildActivity(MyGoodsActivity.class).setup();
        // Switching to the bought tab before recreating also checks that the checked tab survives.
        turned.get().findViewById(R.id.btn_my).performClick();
        turned.recreate();
        // pump(0) runs pending main-thread work, so the restored fragments are attached before
        // they are counted.
        d.pump(0);
        assertEquals(2, ((ViewGroup) turned.get().findViewById(R.id.container_fragment)).getChildCount());
        assertTrue(((RadioButton) turned.get().findViewById(R.id.btn_my)).isChecked());
    }

    @Test
    public void scrolledAddressListKeepsOneAddressChecked() {
        Device d = myGoods("13800001214");
        // Fifteen more addresses with status "0" make the list long enough to scroll and recycle
        // rows.
        for (int i = 0; i < 15; i++) {
            Device.server().call("13800001214", "addressee/good", "name", "Flat " + i, "tel", "13800001214",
                    "address", i + " Side Road", "status", "0");
        }
        d.tap("cb_selected").tap("btn_continue").waitFor(EditRecipientActivity.class);
        d.tap("btn_common_address").waitFor(CommonAddressActivity.class);
        // a finger's scroll: the row that showed Home, the checked one, now shows Flat 6
        ((RecyclerView) d.waitText("Home").find("rv_content")).scrollBy(0, 300);
        d.pump(0).tap("Flat 6");
        // Counts "[x]" marks: splitting with limit -1 keeps trailing empty pieces, so pieces minus
        // one is the mark count ("a[x]b[x]" gives 3 pieces, so 2 marks), and exactly one is
        // expected.
        assertEquals(1, d.screen().split("\\[x\\]", -1).length - 1);
    }

    @Test
    public void pointsOnlyOrderSkipsPaymentAndWechatChosenAndPaidCompletes() {
        Device d = myGoods("13800001213");
        // The first checkbox's good is ordered alone, and EnsurePay then goes straight to
        // PayCompleteActivity with no payment step.
        d.tap("cb_selected").tap("btn_continue").waitFor(EditRecipientActivity.class);
        d.tap("btn_common_address").waitFor(CommonAddressActivity.class);
        d.waitText("Home").tap("btn_confirm").waitFor(EnsurePayActivity.class);
        d.tap("btn_ensure").waitFor(PayCompleteActivity.class);
        // Completing returns to My goods, whose bought tab then lists Puzzle Book.
        d.tap("btn_ensure").waitFor(MyGoodsActivity.class);
        d.tap("btn_my").waitText("Puzzle Book");

        d.back().tap("btn_my_treasure").waitFor(MyGoodsActivity.class);
        d.waitText("Memory Cards Deck").tap("cb_selected").tap("btn_continue").waitFor(EditRecipientActivity.class);
        d.tap("btn_common_address").waitFor(CommonAddressActivity.class);
        d.waitText("Home").tap("btn_confirm").waitFor(EnsurePayActivity.class);
        // The two pay boxes stay exclusive whether the box itself or its container row is tapped.
        d.tap("rb_weixin_pay");
        assertTrue(((CheckBox) d.find("rb_weixin_pay")).isChecked());
        assertFalse(((CheckBox) d.find("rb_zhifubao_pay")).isChecked());
        d.tap("container_radia_zhifubao");
        assertTrue(((CheckBox) d.find("rb_zhifubao_pay")).isChecked());
        assertFalse(((CheckBox) d.find("rb_weixin_pay")).isChecked());
        d.tap("container_raido_weixin");
        // A static flag read at pay time, reset in finally so later tests start unpaid even if the
        // wait fails.
        WXAPIFactory.paid = true;
        try {
            d.tap("btn_ensure").waitFor(PayCompleteActivity.class);
        } finally {
            WXAPIFactory.paid = false;
        }
    }
}
