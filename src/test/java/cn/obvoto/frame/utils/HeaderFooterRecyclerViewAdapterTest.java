/*
 * Checks how HeaderFooterRecyclerViewAdapter splits one position range into header, content and
 * footer sections. The test adapter has one header, three content items and one footer, and it
 * logs every create and bind. The loop drives getItemViewType, onCreateViewHolder and
 * onBindViewHolder for each of the five positions, the way RecyclerView would.
 */
package cn.obvoto.frame.utils;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterRecyclerViewAdapterTest {
    private final List<String> log = new ArrayList<>();

    /**
     * Logs which section's creator ran and with what type, then returns a bare holder.
     */
    private RecyclerView.ViewHolder holder(String created) {
        log.add(created);
        return new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {
        };
    }

    @Test
    public void sectionsGetTheirOwnPositionsAndViewTypes() {
        HeaderFooterRecyclerViewAdapter adapter = new HeaderFooterRecyclerViewAdapter() {
            protected int getHeaderItemCount() { return 1; }
            protected int getContentItemCount() { return 3; }
            protected int getFooterItemCount() { return 1; }
            // Content types alternate 0, 1, 0, and the header also reports type 0, so the
            // adapter's global view types must keep the sections apart.
            protected int getContentItemViewType(int position) { return position % 2; }
            protected int getFooterItemViewType(int position) { return 2; }
            protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup p, int type) { return holder("newH" + type); }
            protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup p, int type) { return holder("newC" + type); }
            protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup p, int type) { return holder("newF" + type); }
            protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder h, int position) { log.add("H" + position); }
            protected void onBindContentItemViewHolder(RecyclerView.ViewHolder h, int position) { log.add("C" + position); }
            protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder h, int position) { log.add("F" + position); }
        };
        assertEquals(5, adapter.getItemCount());
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A null parent is passed, since the test creators ignore it.
            adapter.onBindViewHolder(adapter.onCreateViewHolder(null, adapter.getItemViewType(position)), position);
        }
        // Binders get section-relative positions: content runs 0 to 2 from global positions 1 to
        // 3, and the footer is 0 at global 4; each section's creator gets its own local type back.
        assertEquals(Arrays.asList("newH0", "H0", "newC0", "C0", "newC1", "C1", "newC0", "C2", "newF2", "F0"), log);
    }
}
