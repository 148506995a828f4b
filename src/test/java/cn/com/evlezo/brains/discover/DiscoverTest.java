/*
 * Robolectric tests drive the discover page through a Device helper, with each test signing up its
 * own phone number first. The first test checks the ad banner and the two grids, then follows the
 * grid and button taps to their screens. The second plays one game so a local record exists, then
 * filters, likes, collects and befriends from the training videos, uploads that record, and
 * removes a favorite. The third covers the goods list badge, a goods detail, an exchange, and a
 * goods id the server does not know. Every wait is a bounded pump loop or a Device wait, so a
 * wrong screen ends in a failure instead of a hang.
 */
package cn.com.evlezo.brains.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.AwardsFightActivity;
import cn.com.evlezo.brains.discover.activity.GoodsDetailActivity;
import cn.com.evlezo.brains.discover.activity.HasFunsActivity;
import cn.com.evlezo.brains.discover.activity.MyVedioActivity;
import cn.com.evlezo.brains.discover.activity.TrainsVedioActivity;
import cn.com.evlezo.brains.discover.activity.VedioDetailActivity;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.game.activity.SingleTrainActivity;
import cn.com.evlezo.brains.game.activity.TrainResultActivity;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.pojo.AdsInfo;
import cn.com.evlezo.brains.other.pojo.VedioInfo;
import cn.com.evlezo.brains.point.activity.MyGoodsActivity;
import cn.obvoto.frame.widget.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private static Device discover(String phone) {
        Device d = new Device().launch().signUp(phone).relaunch();
        d.waitFor(BrainsActivity.class);
        return d.type("vp_content", "3");
    }

    @Test
    public void discoverSplitsBannerAndGridsAndOpensItsScreens() {
        Device d = discover("13800001201").waitText("Training videos");
        // The banner adapter can still be null while its data loads. The loop pumps up to 400
        // times 50 ms, about 20 s, before the count is read.
        for (int i = 0; i < 400 && ((BannerView) d.find("bv_ads")).getAdapter() == null; i++) {
            d.pump(50);
        }
        assertEquals(2, ((BannerView) d.find("bv_ads")).getAdapter().getCount());
        Adapter trains = ((AdapterView<?>) d.find("gv_train_vedio")).getAdapter();
        Adapter funs = ((AdapterView<?>) d.find("gv_some_funs")).getAdapter();
        // Index 3 of each grid is read by its type field: 3 in the training grid and 4 in the funs
        // grid. Each grid therefore needs at least four items, and the two grids hold differently
        // typed ads.
        assertEquals(3, ((AdsInfo) trains.getItem(3)).type);
        assertEquals(4, ((AdsInfo) funs.getItem(3)).type);

        ((AdapterView<?>) d.find("gv_some_funs")).getChildAt(0).performClick();
        d.waitFor(AwardsFightActivity.class);
        d.back().waitFor(BrainsActivity.class);
        d.tap("btn_train_vedio").waitFor(TrainsVedioActivity.class);
        d.back().waitFor(BrainsActivity.class);
        d.tap("btn_some_funs").waitFor(HasFunsActivity.class);
    }

    @Test
    public void trainingVideosFilterCollectAndUploadALocalRecord() {
        // This does not use discover(), because a game has to be played from the main screen
        // before the discover page is opened.
        Device d = new Device().launch().signUp("13800001202").relaunch();
        d.waitFor(BrainsActivity.class);
        // a played game leaves a local record
        d.wifi(true).tap("btn_single_trains").waitFor(SingleTrainActivity.class);
        // The 3 s pump gives the single-training list time to show "Quick Sums" before it is
        // tapped by its text.
        d.pump(3000).tap("Quick Sums").waitFor(GameActivity.class);
        d.js("onGameOver", "{\"rightRate\":80,\"subjectNum\":10,\"battleTime\":20000,\"battleDif\":2,\"battleLevel\":1,"
                + "\"gameRecord\":{\"steps\":[1,2]}}");
        d.waitFor(TrainResultActivity.class);
        d.tap("btn_continue").waitFor(SingleTrainActivity.class);
        d.back().waitFor(BrainsActivity.class);

        d.type("vp_content", "3").tap("btn_train_vedio").waitFor(TrainsVedioActivity.class);
        d.waitText("Quick Sums by Demo Bo");
        // After the memory filter, every "Quick Sums by" row must leave the list. The loop polls
        // for that for up to 20 s before the memory row is expected.
        d.tap("cb_memory");
        for (int i = 0; i < 400 && d.screen().contains("Quick Sums by"); i++) {
            d.pump(50);
        }
        d.waitText("Memory Cards by Demo Anna");
        assertFalse(d.screen().contains("Quick Sums by"));
        d.tap("Memory Cards by Demo Anna").waitFor(VedioDetailActivity.class);
        d.tap("btn_praise").waitText("Liked.");
        d.tap("btn_collect").waitText("Collected.");
        VedioInfo liked = new VedioInfo();
        liked.praiseNum = liked.isFav = 1;
        // The like and collect flags are round-tripped through a Parcel. setDataPosition(0)
        // rewinds it so that createFromParcel reads from the start, and 1 and 1 must come back as
        // "1/1".
        Parcel parcel = Parcel.obtain();
        liked.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VedioInfo back = VedioInfo.CREATOR.createFromParcel(parcel);
        assertEquals("1/1", back.praiseNum + "/" + back.isFav);
        d.tap("btn_make_friend").tap("confirm_button").waitText("Friend request sent.");
        d.back().tap("btn_title_right").waitFor(MyVedioActivity.class);

        // Swiping the local record must not reveal a delete button. Screen text names views as
        // "#id", so "#btn_delete" means that view is showing.
        assertFalse(d.waitText("Quick Sums").swipe("Quick Sums").screen().contains("#btn_delete"));
        d.tap("Quick Sums").waitFor(VedioDetailActivity.class);
        d.type("et_trains_experience", "Count faster").tap("btn_upload").waitText("Video uploaded.");
        // The server's record of the upload call must contain the typed experience text.
        assertTrue(Device.server().call("13800001202", "mypublish/videoupload").contains("Count faster"));

        d.back().tap("btn_favorite").waitText("13900000001");
        // The swipe reveals the row's delete button, and the confirmation dialog has to be
        // accepted before the row goes.
        d.swipe("13900000001").tap("btn_delete").tap("confirm_button").waitText("Removed from your collection.");
        assertFalse(d.screen().contains("13900000001"));

        // recreated (a rotation) on the favorites: the two restored lists, no more
        ActivityController<MyVedioActivity> turned = Robolectric.buildActivity(MyVedioActivity.class).setup();
        // The favorites tab is picked before the recreate, so the restored activity must keep that
        // tab checked. Its fragment container must hold exactly two children, not duplicates added
        // on restore.
        turned.get().findViewById(R.id.btn_favorite).performClick();
        turned.recreate();
        // pump(0) runs the main-thread work already queued by the recreate before the views are
        // counted.
        d.pump(0);
        assertEquals(2, ((ViewGroup) turned.get().findViewById(R.id.container_fragment)).getChildCount());
        assertTrue(((RadioButton) turned.get().findViewById(R.id.btn_favorite)).isChecked());
    }

    @Test
    public void goodsListBadgeDetailAndExchange() {
        Device d = discover("13800001203");
        // The server marks good 1 as followed before the list opens, so the badge starts at "1".
        Device.server().call("13800001203", "followgood/good", "good_id", "1");
        d.tap("btn_some_funs").waitFor(HasFunsActivity.class);
        d.waitText("Sudoku Pad").waitText("#tv_car_count");
        assertEquals("1", ((TextView) d.find("tv_car_count")).getText().toString());
        d.tap("Memory Cards Deck").waitFor(GoodsDetailActivity.class);
        // The detail shows price plus points, the market price and the exchange count, and its
        // image banner holds two pictures.
        d.waitText("¥15.92+30 pt").waitText("Market price: ¥19.90+40 pt").waitText("2 exchanged");
        assertEquals(2, ((BannerView) d.find("bv_imgs")).getAdapter().getCount());
        d.tap("btn_exchange").waitFor(MyGoodsActivity.class);
        d.waitText("Puzzle Book").waitText("Memory Cards Deck");
        d.back().back().waitFor(HasFunsActivity.class);
        TextView badge = (TextView) d.find("tv_car_count");
        // Back on the list the badge should read "2" after the exchange. It is polled up to 400 ×
        // 50 ms.
        for (int i = 0; i < 400 && !"2".equals(badge.getText().toString()); i++) {
            d.pump(50);
        }
        assertEquals("2", badge.getText().toString());
        // a good gone from the server: its detail fails, the exchange still asks by the id
        ActivityController<GoodsDetailActivity> gone = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra(GoodsDetailActivity.EXTRA_GOOD_ID, 99L)).setup();
        d.waitText("No such goods.");
        // Recorded toasts are cleared, so the second "No such goods." wait depends on the exchange
        // tap and not on the message the failed detail already showed.
        ShadowToast.reset();
        gone.get().findViewById(R.id.btn_exchange).performClick();
        d.waitText("No such goods.");
    }
}
