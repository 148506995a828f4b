/*
 * Checks BaseFragment's show/hide dispatch and view reuse through Probe, a subclass that logs each
 * hook call. A show dispatched before the fragment has a view is held, then delivered once the
 * view is created, after the first init. A repeated hide is delivered once. Detaching then
 * attaching keeps the same root view, runs init again with false, and no show follows.
 */
package cn.obvoto.frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    public static class Probe extends BaseFragment {
        final List<String> log = new ArrayList<>();

        @Override
        protected int getContentViewId() {
            // Any layout works here, and a platform layout keeps the probe free of app resources.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initOnCreateView(boolean isFirst) {
            super.initOnCreateView(isFirst);
            log.add("init " + isFirst);
        }

        @Override
        public void onShow() {
            log.add("show");
        }

        @Override
        public void onHide() {
            log.add("hide");
        }
    }

    @Test
    public void showBeforeViewArrivesWithTheViewAndRootIsKept() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager();
        Probe f = new Probe();
        f.dispatchShow();
        assertTrue(f.log.isEmpty());
        // commitNow makes the add synchronous, so the view exists when getView is read next.
        fm.beginTransaction().add(android.R.id.content, f).commitNow();
        View root = f.getView();
        assertEquals(Arrays.asList("init true", "show"), f.log);

        f.dispatchHide();
        // A second hide in a row is expected to log nothing.
        f.dispatchHide();
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        // Getting the same root object after reattaching shows the view is kept, not inflated
        // again.
        assertSame(root, f.getView());
        assertEquals(Arrays.asList("init true", "show", "hide", "init false"), f.log);
    }
}
