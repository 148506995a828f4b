/*
 * Abstract activity that shows a paged list in a RecyclerView inside a SwipeRefreshLayout, with an
 * optional header and one footer that is a load-more switcher, an empty-state text, or absent. On
 * resume, while no data is held, it shows cached items from getCache and requests a page through
 * the subclass's onLoadData, passing mListener and mErrorListener. Each listener clears the
 * loading flag, and a success goes to handlerDataResult, which replaces or appends to mData and
 * picks the footer. Binding the load-more footer requests the next page, so scrolling to the end
 * pages on its own, and onPause hands off to saveCache.
 */
package cn.com.evlezo.brains.other.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.com.evlezo.brains.R;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.HeaderFooterRecyclerViewAdapter;
import cn.obvoto.frame.utils.PhoneUtil;

import com.android.volley.Response;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewActivity<D> extends BackableBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout srlContent;
    protected RecyclerView rvContent;

    /**
     * Set by loadData and cleared by each listener callback; the footer binding checks it so that
     * a bind during a running request sends no second one.
     */
    private volatile boolean isLoading;
    /**
     * Set from hasMore after each page that carries list data; it gates the automatic next-page
     * request in the footer binding.
     */
    private volatile boolean isLoadmoreEnable;

    /**
     * Null until a cache or a response creates it; the adapter counts null as zero items.
     */
    private ArrayList<D> mData;

    /**
     * Page number for the next request, starting at 1. loadData advances it as it sends, so while
     * the first page's response is handled it already reads 2. A failed request steps it back, so
     * a retry asks for the same page.
     */
    private int currentPage = 1;

    /**
     * Holds one of the FOOTER_VIEW_TYPE constants and doubles as the footer's view type; it starts
     * at zero, so no footer shows until a response sets it.
     */
    private int mFooterType;

    protected void onPause() {
        super.onPause();
        saveCache();
    }

    /**
     * setContentView must come first, since findViews looks its views up in that layout, and
     * initViews needs the fields findViews sets.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        findViews();
        initViews();
    }

    /**
     * Hook called from onPause; it does nothing here.
     */
    protected void saveCache() {}

    /**
     * The default has no cache, so the list stays empty until the first response.
     */
    protected List<D> getCache() {
        return null;
    }

    protected void onResume() {
        super.onResume();
        initOnResume();
    }

    /**
     * Acts only while mData is null, so coming back to an activity that already holds data does
     * not reload it. Cached items are copied into a new list so that later clear and addAll calls
     * on mData leave the cache's own list alone.
     */
    protected void initOnResume() {
        if (mData == null) {
            List<D> _cache = getCache();
            if (_cache != null && !_cache.isEmpty()) {
                mData = new ArrayList<D>(_cache);
                notifyDataChange();
            }

            if (PhoneUtil.hasNetwork()) {
                loadData();
            } else {
                // No request goes out, so the refresh spinner is stopped here instead of by a
                // listener.
                srlContent.setRefreshing(false);
            }
        }
    }

    protected int getContentViewId() {
        return R.layout.activity_recyclerview;
    }

    /**
     * The adapter is attached here; its layout manager comes later in initViews.
     */
    private void findViews() {
        srlContent = (SwipeRefreshLayout)findViewById(R.id.srl_content);
        rvContent = (RecyclerView)findViewById(R.id.rv_content);

        mAdapter = new RecyclerViewAdapter();
        rvContent.setAdapter(mAdapter);
    }

    /**
     * Shows the switcher's child 1, the same child the footer binding shows when no request is
     * running; it does nothing until the load-more footer has been inflated once.
     */
    private void setBtnLoadmoreShow() {
        if (containerLoadmore != null) {
            ((ViewSwitcher)containerLoadmore.findViewById(R.id.vs_loadmore)).setDisplayedChild(1);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;
        }
    }

    /**
     * Presents at most one header, the mData items, and at most one footer; the footer's view type
     * is mFooterType itself, which picks the holder created below.
     */
    private class RecyclerViewAdapter extends HeaderFooterRecyclerViewAdapter {

        @Override
        protected int getHeaderItemCount() {
            return (mHeaderView == null) ? 0 : 1;
        }

        @Override
        protected int getFooterItemCount() {
            return mFooterType == FOOTER_VIEW_TYPE_NONE ? 0 : 1;
        }

        @Override
        protected int getContentItemCount() {
            return (mData == null) ? 0 : mData.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
            // Every header holder wraps the same mHeaderView instance.
            return new HeaderViewHolder(mHeaderView);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType) {
            RecyclerView.ViewHolder holder;

            // The load-more layout is inflated once and kept in containerLoadmore so the listeners
            // can switch it after a failure; the empty layout is inflated anew each time.
            if (footerViewType == FOOTER_VIEW_TYPE_DATA_LOADMORE) {
                if (containerLoadmore == null) {
                    containerLoadmore = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_loadmore, parent, false);
                }
                holder = new LoadmoreViewHolder(containerLoadmore);
            } else {
                holder = new EmptyViewHolder(getLayoutInflater().inflate(R.layout.layout_empty, parent, false));
            }

            return holder;
        }

        @Override
        protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {
            onHeaderShow();
        }

        @Override
        protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder footerViewHolder, int position) {
            try {
                // Only the empty footer with text set takes this branch; every other case treats
                // the holder as a load-more holder, and the catch below drops any exception raised
                // while binding.
                if (mFooterType == FOOTER_VIEW_TYPE_EMPTY && emptyStr != null) {
                    final EmptyViewHolder _evHolder = (EmptyViewHolder)footerViewHolder;
                    _evHolder.tvEmpty.setText(emptyStr);

                } else {
                    final LoadmoreViewHolder _lHolder = (LoadmoreViewHolder)footerViewHolder;
                    // Binding the load-more footer means the end of the list is on screen, so the
                    // next page is requested here. For example, page 1 brings 20 of 45 items,
                    // hasMore sets the footer, the user scrolls down, and this sends page 2;
                    // isLoading stops a second bind from sending it again.
                    if (isLoadmoreEnable && !isLoading) {
                        loadData();
                    }

                    // Child 0 shows while a request runs, including the one just sent above; child
                    // 1 shows otherwise.
                    if (isLoading) {
                        _lHolder.vsLoadmore.setDisplayedChild(0);
                    } else{
                        _lHolder.vsLoadmore.setDisplayedChild(1);
                    }
                }
            } catch (Exception e) {}
        }

        /**
         * The item comes from getItem, which gives null for a position outside mData; the position
         * itself is passed as the third argument.
         */
        @Override
        protected void onBindContentItemViewHolder(final RecyclerView.ViewHolder contentViewHolder, final int position) {
            RecyclerViewActivity.this.onBindViewHolder(contentViewHolder, RecyclerViewActivity.this.getItem(position), position);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType) {
            return RecyclerViewActivity.this.onCreateViewHolder(parent, contentViewType);
        }

        @Override
        protected int getContentItemViewType(int position) {
            return RecyclerViewActivity.this.getViewType(position);
        }

        @Override
        protected int getFooterItemViewType(int position) {
            return mFooterType;
        }
    }

    /**
     * Parses the response's list with the subclass's getListType; subclasses may override this to
     * parse differently.
     */
    protected List<D> parseList(ResultInfo resultInfo) {
        return CommonUtil.getGson().fromJson(resultInfo.getDataData(), getListType());
    }

    /**
     * Because loadData has already advanced currentPage, a value of 2 here means the response is
     * for page 1, so the list is replaced rather than appended to. A refresh sets page 1, loadData
     * sends 1 and leaves 2, and this clears mData before adding the new items; the page 2 response
     * arrives with currentPage at 3 and is appended.
     */
    private void handlerDataResult(ResultInfo resultInfo) {
        if (resultInfo.data != null) {
            JsonElement _dataJson = resultInfo.getDataData();
            if (_dataJson != null) {
                List<D> _newData = parseList(resultInfo);

                if (mData == null) {
                    mData = new ArrayList<D>();
                }

                if (currentPage == 2) {
                    mData.clear();
                }

                if (_newData != null) {
                    mData.addAll(_newData);
                }

                // Checked after the append, so it compares the full loaded count with the total.
                if (hasMore(resultInfo)) {
                    isLoadmoreEnable = true;
                    mFooterType = FOOTER_VIEW_TYPE_DATA_LOADMORE;
                } else {
                    isLoadmoreEnable = false;
                    mFooterType = FOOTER_VIEW_TYPE_NONE;
                }
            } else if (currentPage == 2 && mData != null) {
                mData.clear();
            }

            mAdapter.notifyDataSetChanged();

        } else if (currentPage == 2 && mData != null) {
            mData.clear();
        }

        // An empty result replaces any footer chosen above with the empty-state footer.
        if (mData == null || mData.isEmpty()) {
            mFooterType = FOOTER_VIEW_TYPE_EMPTY;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the loaded items with the response's total count: with 40 loaded and a count of 45
     * it returns true, and with 45 it returns false. It needs mData to be non-null, which
     * handlerDataResult ensures before calling it.
     */
    public boolean hasMore(ResultInfo resultInfo) {
        return mData.size() < resultInfo.getDataCount();
    }

    public List<D> getData() {
        return mData;
    }

    public D getItem(int position) {
        return (mData == null || position < 0 || position >= mData.size()) ? null : mData.get(position);
    }

    /**
     * Does not notify the adapter; call notifyDataChange afterwards to update the list.
     */
    public boolean removeItem(D info) {
        return mData != null ? mData.remove(info) : false;
    }

    /**
     * The null check lets this run before findViews has created the adapter.
     */
    public void notifyDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            tvEmpty = (TextView)itemView.findViewById(R.id.tv_empty);
        }
    }

    private ViewGroup containerLoadmore;
    /**
     * A click requests currentPage; after a failure the listeners step that page back and show the
     * switcher's child 1, so a click retries the failed page.
     */
    private class LoadmoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ViewSwitcher vsLoadmore;
        public final Button btnLoadmore;

        public LoadmoreViewHolder(View itemView) {
            super(itemView);

            vsLoadmore = (ViewSwitcher)itemView.findViewById(R.id.vs_loadmore);
            btnLoadmore = (Button)itemView.findViewById(R.id.btn_loadmore);

            btnLoadmore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == btnLoadmore) {
                loadData();
            }
        }
    }

    /**
     * Vertical and not reversed; initViews installs it.
     */
    private RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    protected void initViews() {
        srlContent.setColorSchemeResources(R.color.bg_title_bar);
        rvContent.setLayoutManager(getLayoutManager());

        srlContent.setOnRefreshListener(this);
    }

    /**
     * Resetting to page 1 makes handlerDataResult replace the list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        loadData();
    }

    /**
     * The text is read only when the empty footer binds, so set it before that footer appears or
     * call notifyDataChange afterwards.
     */
    public void setEmptyString(int resId) {
        emptyStr = getString(resId);
    }

    public void setEmptyString(String emptyText) {
        emptyStr = emptyText;
    }

    public String getEmptyString() {
        return emptyStr;
    }

    private View mHeaderView;
    /**
     * Needs the adapter, so call it after onCreate; passing null removes the header, since the
     * header count drops to zero.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        mAdapter.notifyDataSetChanged();
    }

    private ErrorToastListener mErrorListener = new ErrorToastListener(this) {
        @Override
        public void setMsg(String msg) {
            super.setMsg(msg);
            // Stops the spinner and loading state, steps the page back, and shows the button so
            // the user can retry it.
            srlContent.setRefreshing(false);
            isLoading = false;
            currentPage--;
            setBtnLoadmoreShow();
        }
    };

    /**
     * onSuccess clears isLoading before handlerDataResult so that the footer rebind caused by its
     * notify can request the next page.
     */
    private CommonListener mListener = new CommonListener(this) {
        @Override
        public void onSuccess(ResultInfo resultInfo) {
            srlContent.setRefreshing(false);
            isLoading = false;

            handlerDataResult(resultInfo);
        }

        // Recovers the same way as mErrorListener: it stops the spinner, steps the page back and
        // shows the load-more child.
        @Override
        public void onOtherFlag(ResultInfo resultInfo) {
            super.onOtherFlag(resultInfo);
            srlContent.setRefreshing(false);
            isLoading = false;
            currentPage--;
            setBtnLoadmoreShow();
        }
    };

    /** 说明：第一页是1 */
    protected void loadData() {
        // Set before the call so that a footer bind during onLoadData sends nothing extra; the
        // post-increment passes the current page and leaves the next one in currentPage.
        isLoading = true;

        onLoadData(currentPage++, mListener, mErrorListener);
    }

    /**
     * The argument is the content position; returning 0 for every position gives a single row
     * type.
     */
    protected int getViewType(int type) { return 0; }

    // Footer kinds: none, load-more switcher, empty-state text
    private static final int FOOTER_VIEW_TYPE_NONE = 0;
    private static final int FOOTER_VIEW_TYPE_DATA_LOADMORE = 1;
    private static final int FOOTER_VIEW_TYPE_EMPTY = 2;

    private String emptyStr;

    /**
     * Type of the list that parseList builds, such as a TypeToken list type.
     */
    protected abstract Type getListType();

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, D data, int type);

    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Must end in a call to one of the two listeners; otherwise isLoading stays true, the switcher
     * stays on child 0 and the footer never requests another page.
     */
    protected abstract void onLoadData(int currentPage, Response.Listener listener, Response.ErrorListener errorListener);

    /**
     * Called each time the header is bound.
     */
    protected void onHeaderShow() {}
}
