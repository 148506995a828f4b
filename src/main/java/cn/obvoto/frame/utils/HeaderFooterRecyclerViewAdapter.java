/*
 * Joins three sections into one list: headers first, then content, then footers. Each final
 * override splits an adapter position into a section and an index inside it. It also encodes the
 * section in the view type by adding 0, 1000 or 2000, so onCreateViewHolder can route the type
 * back to the right section's factory. Positions passed to notify calls are still whole-list
 * positions, so content changes need the header count added.
 */
package cn.obvoto.frame.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView的适配器，分为头部、内容、底部三段。
 * 子类只处理每段内的位置（从0开始）和每段内的view type（0到VIEW_TYPE_MAX_COUNT-1）。
 */
public abstract class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each section's own view types must stay within 0 to 999; a header type of 1000 would be sent
     * to the content factory as type 0. Footer types have no upper bound.
     */
    private static final int VIEW_TYPE_MAX_COUNT = 1000;
    private static final int HEADER_VIEW_TYPE_OFFSET = 0;
    private static final int CONTENT_VIEW_TYPE_OFFSET = HEADER_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;
    private static final int FOOTER_VIEW_TYPE_OFFSET = CONTENT_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;

    @Override
    public final int getItemCount() {
        return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        int _headers = getHeaderItemCount();
        int _contents = getContentItemCount();
        // With 2 headers and 5 content items, position 1 is header 1, position 6 is content 4
        // (type 1000 plus its own), and position 7 is footer 0.
        if (position < _headers) {
            return HEADER_VIEW_TYPE_OFFSET + getHeaderItemViewType(position);
        } else if (position < _headers + _contents) {
            return CONTENT_VIEW_TYPE_OFFSET + getContentItemViewType(position - _headers);
        }
        return FOOTER_VIEW_TYPE_OFFSET + getFooterItemViewType(position - _headers - _contents);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the type range decides the section here, not the position.
        if (viewType < CONTENT_VIEW_TYPE_OFFSET) {
            return onCreateHeaderItemViewHolder(parent, viewType - HEADER_VIEW_TYPE_OFFSET);
        } else if (viewType < FOOTER_VIEW_TYPE_OFFSET) {
            return onCreateContentItemViewHolder(parent, viewType - CONTENT_VIEW_TYPE_OFFSET);
        }
        return onCreateFooterItemViewHolder(parent, viewType - FOOTER_VIEW_TYPE_OFFSET);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int _headers = getHeaderItemCount();
        int _contents = getContentItemCount();
        // Same split as getItemViewType, so a holder is bound by the section that created it as
        // long as the counts don't change between the calls.
        if (position < _headers) {
            onBindHeaderItemViewHolder(holder, position);
        } else if (position < _headers + _contents) {
            onBindContentItemViewHolder(holder, position - _headers);
        } else {
            onBindFooterItemViewHolder(holder, position - _headers - _contents);
        }
    }

    protected int getHeaderItemViewType(int position) {
        return 0;
    }

    protected int getContentItemViewType(int position) {
        return 0;
    }

    protected int getFooterItemViewType(int position) {
        return 0;
    }

    protected abstract int getHeaderItemCount();

    protected abstract int getContentItemCount();

    protected abstract int getFooterItemCount();

    protected abstract RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType);

    protected abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType);

    protected abstract RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType);

    protected abstract void onBindHeaderItemViewHolder(RecyclerView.ViewHolder headerViewHolder, int position);

    protected abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder contentViewHolder, int position);

    protected abstract void onBindFooterItemViewHolder(RecyclerView.ViewHolder footerViewHolder, int position);
}
