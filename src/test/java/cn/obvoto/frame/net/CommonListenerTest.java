/*
 * Checks the two Volley listeners from the frame package against a plain BaseActivity, whose
 * progress dialog is opened through getPDM. CommonListener sends a "success" flag to onSuccess and
 * any other flag to onOtherFlag, whose default shows the result's info as a toast.
 * ErrorToastListener turns a Volley error into text, passes it to setMsg and then to
 * onErrorMessageShow, whose default toasts it. Each test asserts that the dialog is closed right
 * after the response.
 */
package cn.obvoto.frame.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.pojo.ResultInfo;

import com.android.volley.TimeoutError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CommonListener and ErrorToastListener: the dialog closes, then the flag or error hooks run. */
@RunWith(RobolectricTestRunner.class)
public class CommonListenerTest {
    /**
     * Gives the tests a BaseActivity with no behaviour of its own.
     */
    public static class HostActivity extends BaseActivity {
    }

    private BaseActivity activity;
    /**
     * Hooks append here in call order, so the asserts check order as well as count.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Opens the progress dialog and returns it, so a test can check that the listener closed it.
     */
    private Dialog showProgress() {
        activity.getPDM().showProgress();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ResultInfo result(String flag, String info) {
        ResultInfo r = new ResultInfo();
        r.flag = flag;
        r.info = info;
        return r;
    }

    @Test
    public void successOrOtherFlagAfterDialogDismissed() {
        CommonListener listener = new CommonListener(activity) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                calls.add("success");
            }

            @Override
            public void onOtherFlag(ResultInfo resultInfo) {
                calls.add("other");
                super.onOtherFlag(resultInfo);
            }
        };
        Dialog dialog = showProgress();
        listener.onResponse(result("success", null));
        // The dialog is closed once the response is handled, whatever the flag.
        assertFalse(dialog.isShowing());
        // Any flag other than "success" goes to onOtherFlag, and "fail" is one such flag.
        listener.onResponse(result("fail", "no chances left"));
        // The toast is checked only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success", "other"), calls);
        assertEquals("no chances left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorTextGoesThroughSetMsgThenShowHook() {
        Dialog dialog = showProgress();
        new ErrorToastListener(activity) {
            @Override
            public void setMsg(String msg) {
                calls.add("set " + msg);
                super.setMsg(msg);
            }

            @Override
            public void onErrorMessageShow(String msg) {
                calls.add("show " + msg);
                super.onErrorMessageShow(msg);
            }
        }.onErrorResponse(new TimeoutError());
        assertFalse(dialog.isShowing());
        // The expected text is Volley's own timeout message resource, which the listener is
        // expected to use for a TimeoutError.
        String text = activity.getString(com.android.volley.R.string.generic_server_timeout);
        assertEquals(Arrays.asList("set " + text, "show " + text), calls);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
