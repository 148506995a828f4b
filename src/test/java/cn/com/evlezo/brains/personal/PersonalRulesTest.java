/*
 * Robolectric tests of the personal screens while offline with a stored user. They cover the
 * brains report, built only from a cached report, and the change-phone and edit-info forms, which
 * refuse empty fields with a dialog. The @Before method runs before each test and leaves user 4242
 * "Ann" saved with no active network. So the report screen can only use what saveBrainsReport
 * stored, and a refused edit can be checked against the stored nickname. Dialog text is read by
 * dialogText from the newest dialog, and each refused case dismisses its dialog before the next
 * one runs.
 */
package cn.com.evlezo.brains.personal;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.BrainsReportInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.widget.ProgressView;
import cn.com.evlezo.brains.personal.activity.BrainsReportActivity;
import cn.com.evlezo.brains.personal.activity.ChangePhoneActivity;
import cn.com.evlezo.brains.personal.activity.EditInfoActivity;

import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {

    @Before
    public void offlineUser() {
        new Device();
        UserInfo user = new UserInfo();
        user.id = 4242;
        user.userNick = "Ann";
        // EditInfoActivity edits this saved user, and its nickname "Ann" is asserted unchanged
        // after a refused edit.
        PersistentUtils.getInstance().saveCurrentUserInfo(user);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, so BrainsReportActivity is expected
        // to fall back on the cached report each test saves.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineReportShowsTheCacheParsed() {
        // The percentages cover each parsing case: a whole number, a decimal, null, a non-number
        // and the 100 ceiling.
        BrainsReportInfo cached = new BrainsReportInfo();
        cached.brainsPer = "45%";
        cached.memoryPer = "12.7%";
        cached.speedPer = null;
        cached.attentionPer = "n/a";
        cached.flexibilityPer = "100%";
        cached.thinkPer = "8%";
        cached.brainsEvoPer = "12.5%";
        cached.memoryEvoPer = "250%";
        // The day list mixes valid indices with a space-padded entry, an out-of-range 9 and a
        // non-number, and only 1 and 3 are expected to check a day box.
        cached.days = "1,3, 4,9,x";
        // 7500 seconds is 125 minutes, which is expected to read "2 h 5 min".
        cached.spendTime = 7500;
        PersistentUtils.getInstance().saveBrainsReport(cached);

        Activity a = Robolectric.buildActivity(BrainsReportActivity.class).setup().get();
        int[] bars = {R.id.pv_brains, R.id.pv_memory, R.id.pv_speed, R.id.pv_attention, R.id.pv_flexibility, R.id.pv_think};
        // The expected bar values are: "45%" gives 45, "12.7%" is truncated to 12, null and "n/a"
        // give 0, "100%" gives 100 and "8%" gives 8.
        float[] shown = {45, 12, 0, 0, 100, 8};
        for (int i = 0; i < bars.length; i++) {
            assertEquals(shown[i], ((ProgressView) a.findViewById(bars[i])).getProgressValue(), 0);
        }
        int[] days = {R.id.ctv_sunday, R.id.ctv_monday, R.id.ctv_tuesday, R.id.ctv_wednesday, R.id.ctv_thursday,
                R.id.ctv_friday, R.id.ctv_saturday};
        // Index 0 is Sunday, so days 1 and 3 mean Monday and Wednesday are checked and the other
        // five are not.
        for (int i = 0; i < days.length; i++) {
            assertEquals(i == 1 || i == 3, ((CheckedTextView) a.findViewById(days[i])).isChecked());
        }
        assertEquals("2 h 5 min", ((TextView) a.findViewById(R.id.tv_total_time)).getText().toString());
        ColumnChartView chart = (ColumnChartView) a.findViewById(R.id.chart);
        // The first column holds brainsEvoPer as an exact 12.5, while its top-axis label is the
        // whole-number "12%", so the label drops the fraction.
        assertEquals(12.5f, chart.getColumnChartData().getColumns().get(0).getValues().get(0).getValue(), 0.001);
        assertEquals("12%", new String(chart.getColumnChartData().getAxisXTop().getValues().get(0).getLabelAsChars()));
        // The cache gives no evolution value for the third column, so it is expected to be 0.
        assertEquals(0f, chart.getColumnChartData().getColumns().get(2).getValues().get(0).getValue(), 0);
        // With memoryEvoPer at 250, the chart's maximum viewport top is expected to be 300, above
        // the tallest column.
        assertEquals(300f, chart.getMaximumViewport().top, 0);
    }

    @Test
    public void emptyFieldsAreRefused() {
        Activity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // Each row holds old phone, old code, new phone, new code and the expected dialog title:
        // an empty phone in either slot gives the phone prompt, and an empty code in either slot
        // gives the code prompt.
        String[][] cases = {
                {"", "1234", "13800099902", "5678", "Please enter your phone number."},
                {"13800099901", "1234", "", "5678", "Please enter your phone number."},
                {"13800099901", "", "13800099902", "5678", "Please enter the verification code."},
                {"13800099901", "1234", "13800099902", "", "Please enter the verification code."}};
        int[] fields = {R.id.et_phone_number, R.id.et_auth_code_old, R.id.et_new_phone, R.id.et_auth_code_new};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) a.findViewById(fields[i])).setText(c[i]);
            }
            a.findViewById(R.id.btn_confirm).performClick();
            assertEquals(c[4], dialogText());
            // Dismissing is needed so that the next case's dialog becomes the latest one that
            // dialogText reads.
            ShadowDialog.getLatestDialog().dismiss();
        }
        ((EditText) a.findViewById(R.id.et_new_phone)).setText("");
        a.findViewById(R.id.btn_obtain_new).performClick();
        assertEquals("Please enter your phone number.", dialogText());
        // A refused request leaves the screen open.
        assertFalse(a.isFinishing());

        Activity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_nick)).setText("");
        // The title-bar save button must be visible, so that performClick stands for a real tap.
        assertTrue(edit.findViewById(R.id.btn_title_right).isShown());
        edit.findViewById(R.id.btn_title_right).performClick();
        assertEquals("Please enter a nickname.", dialogText());
        // Refusing the empty nickname leaves the stored user untouched.
        assertEquals("Ann", PersistentUtils.getInstance().getCurrentUserInfo().userNick);
    }

    /**
     * Reads the title text of the most recently shown dialog, so the caller must have triggered a
     * dialog first.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString();
    }
}
