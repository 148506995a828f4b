/*
 * Base screen for a paged list with pull-to-refresh: subclasses supply row holders, the element
 * type and the request for a page, while this class keeps the rows, the page counter and the
 * footer state. A load passes currentPage and the two shared listeners to onLoadData. A success
 * parses the page into mData; a failure or another flag rolls the page back and shows a retry
 * button. The adapter shows an optional header, the rows, and a footer that is hidden, a load-more
 * row or an empty-text row depending on mFooterType. Binding the load-more footer while more pages
 * exist starts the next load, so scrolling to the end pages automatically.
 */
package cn.obvoto.frame.activity;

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
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.HeaderFooterRecyclerViewAdapter;
import cn.obvoto.frame.utils.PhoneUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 实现了下拉刷新和加载更多的样式
 * <p/>
 * <br/>
 * 当重写{@link RecyclerViewActivity#onResume()}事件时，请调用{@link RecyclerViewActivity#initOnResume()}<br/>
 * 并在onResume之前增加list的缓存，即实现{@link RecyclerViewActivity#saveCache()}和{@link RecyclerViewActivity#getCache()}
 */
public abstract class RecyclerViewActivity<D> extends BackableBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Next page to request; it starts at 1 and loadData advances it.
     */
    private int currentPage = 1;// 当前加载页码
    /**
     * Also returned as the footer's view type, so 1 and 2 choose which holder is created.
     */
    private int mFooterType = 1;// 底部显示类型，0一直隐藏，1为加载更多，2为显示文本
    private String emptyStr;// 为空的时候，显示文本的内容
    /**
     * Null until a cache or a response fills it; initOnResume loads only while it is null.
     */
    private ArrayList<D> mData;// 当前显示的适配器内容
    private RecyclerViewAdapter mAdapter;// 适配器
    /**
     * Inflated once and reused, so setBtnLoadmoreShow can still reach it after a failed load.
     */
    private ViewGroup containerLoadmore;// 底部加载更多的view
    private ViewGroup containerEmptyView;
    /**
     * Set from hasMore after each page; the footer bind auto-loads only while it is true.
     */
    private volatile boolean isLoadmoreEnable;// 是否允许自动加载更多
    /**
     * True from loadData until a response or an error arrives; it stops the footer bind from
     * sending a second request.
     */
    private volatile boolean isLoading;// 是否正在加载
    private View mHeaderView;// 头部显示的view

    private SwipeRefreshLayout srlContent;
    protected RecyclerView rvContent;

    @Override
    protected void onPause() {
        super.onPause();
        saveCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, because findViews looks up views inside it and initViews uses
        // them.
        setContentView(getContentViewId());
        findViews();
        initViews();
    }

    /**
     * 保存缓存
     */
    protected void saveCache() {

    }

    /**
     * 获取缓存
     */
    protected List<D> getCache() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initOnResume();
    }

    /**
     * 加载缓存和请求数据<br/>
     * 只有当adapter没有显示的时候，即显示缓存或者名称数据，才去加载数据<br/>
     * 同时，在当前activity里面，一旦adapter有数据显示，就不在{@link RecyclerViewActivity#onResume()}里面请求数据。
     */
    protected void initOnResume() {
        // Once rows exist, coming back to the screen does not reload them.
        if (mData == null) {
            List<D> cache = getCache();
            // An empty cache is ignored; a non-empty one is copied and shown before the network
            // reply arrives.
            if (cache != null && !cache.isEmpty()) {
                mData = new ArrayList<D>(cache);
                notifyDataChange();
            }

            if (PhoneUtil.hasNetwork()) {
                loadData();
            } else {
                // No request is sent; unless a cache was shown, mData stays null, so the next
                // resume tries again.
                srlContent.setRefreshing(false);
            }
        }
    }

    protected int getContentViewId() {
        return R.layout.activity_recyclerview;
    }


    private void findViews() {
        srlContent = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        mAdapter = new RecyclerViewAdapter();
        rvContent.setAdapter(mAdapter);
    }

    /**
     * 设置加载更多显示为按钮模式
     */
    private void setBtnLoadmoreShow() {
        if (containerLoadmore != null) {
            ViewSwitcher vsLoadmore = (ViewSwitcher) containerLoadmore.findViewById(R.id.vs_loadmore);
            // Child 1 is the load-more button and child 0 the loading view, matching how the
            // footer bind uses them.
            vsLoadmore.setDisplayedChild(1);
        }
    }

    /**
     * 解析LIST
     */
    protected List<D> parseList(ResultInfo resultInfo) {
        JsonElement dataJson = resultInfo.getDataData();
        // Gson turns the response's data element into a list of the type that getListType gives.
        return CommonUtil.getGson().fromJson(dataJson, getListType());
    }

    private void handlerDataResult(ResultInfo resultInfo) {
        if (resultInfo.data != null) {
            JsonElement dataJson = resultInfo.getDataData();
            if (dataJson != null) {
                List<D> newData = parseList(resultInfo);

                if (mData == null) {
                    mData = new ArrayList<D>();
                }
                // currentPage 2 means this answer is for page 1, so the old rows are dropped
                // before new ones are appended.
                if (currentPage == 2) {
                    mData.clear();
                }
                if (newData != null) {
                    mData.addAll(newData);
                }
                // Example: with a total count of 25 and pages of 10, page 2 leaves 20 rows, and 20
                // < 25 keeps the load-more footer; page 3 makes 25, and the footer is hidden.
                if (hasMore(resultInfo)) {
                    isLoadmoreEnable = true;
                    mFooterType = 1;
                } else {
                    isLoadmoreEnable = false;
                    mFooterType = 0;
                }
            } else if (currentPage == 2 && mData != null) {
                mData.clear();
            }
            mAdapter.notifyDataSetChanged();
        } else if (currentPage == 2 && mData != null) {
            mData.clear();
        }

        // An empty list always ends with the empty-text footer, overriding the footer type set
        // above.
        if (mData == null || mData.isEmpty()) {
            mFooterType = 2;
            mAdapter.notifyDataSetChanged();
        }
    }

    // 是否还有更多数据
    public boolean hasMore(ResultInfo resultInfo) {
        // Needs mData to exist; it is called only after handlerDataResult has created it.
        return mData.size() < resultInfo.getDataCount();
    }

    public List<D> getData() {
        return mData;
    }

    public D getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        return mData != null && position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public boolean removeItem(D info) {
        // The adapter is not told; call notifyDataChange after removing.
        return mData != null ? mData.remove(info) : false;
    }

    public void notifyDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    protected void initViews() {
        srlContent.setColorSchemeResources(R.color.bg_title_bar);
        rvContent.setLayoutManager(getLayoutManager());
        srlContent.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Loading restarts from page 1, and the first-page response clears the old rows. A later
        // page still in flight is cancelled, so its answer is not taken for the first page.
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches only requests built with this list's error listener, so other requests
                // on the activity's queue keep running.
                return request.getErrorListener() == mErrorListener;
            }
        });
        currentPage = 1;
        loadData();
    }

    public void setEmptyString(int resId) {
        emptyStr = getString(resId);
    }

    public void setEmptyString(String str) {
        emptyStr = str;
    }

    public String getEmptyString() {
        return emptyStr;
    }

    /**
     * 设置头部的列表头显示的内容
     *
     * @param headerView 头部的列表布局
     */
    public void setHeaderView(View headerView) {
        // This same view instance becomes the header row; passing null removes the header.
        mHeaderView = headerView;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        // Set before sending, so a footer bind during the request does not start another load.
        isLoading = true;
        // The page is sent first and then advanced (a failed page puts it back). A refresh sends
        // page 1 and leaves currentPage at 2, which is how the result handler recognizes a
        // first-page answer.
        onLoadData(currentPage++, mListener, mErrorListener);
    }

    protected int getViewType(int position) {
        return 0;
    }

    /**
     * Called each time the header row is bound.
     */
    protected void onHeaderShow() {

    }

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, D item, int position);

    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

    protected abstract Type getListType();

    /**
     * Implementations must build the page request with both given listeners, because the refresh
     * cancel filter and the page rollback depend on them.
     */
    protected abstract void onLoadData(int page, Response.Listener mListener, Response.ErrorListener mErrorListener);

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvEmpty = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }

    private class LoadmoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ViewSwitcher vsLoadmore;
        public final Button btnLoadmore;

        public LoadmoreViewHolder(View itemView) {
            super(itemView);

            vsLoadmore = (ViewSwitcher) itemView.findViewById(R.id.vs_loadmore);
            btnLoadmore = (Button) itemView.findViewById(R.id.btn_loadmore);
            btnLoadmore.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap requests currentPage again, which a failed load has already moved back.
            if (view == btnLoadmore) {
                loadData();
            }
        }
    }

    private class RecyclerViewAdapter extends HeaderFooterRecyclerViewAdapter {
        @Override
        protected int getHeaderItemCount() {
            return mHeaderView == null ? 0 : 1;
        }

        @Override
        protected int getFooterItemCount() {
            // Footer type 0 removes the footer row altogether.
            return mFooterType == 0 ? 0 : 1;
        }

        @Override
        protected int getContentItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
            // The parent is not used; the stored header view is wrapped as it is.
            return new HeaderViewHolder(mHeaderView);
        }


        @Override
        protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType) {
            RecyclerView.ViewHolder holder;
            if (footerViewType == 1) { // Loadmore
                // A single load-more view is inflated and then reused for every load-more holder.
                if (containerLoadmore == null) {
                    containerLoadmore = (ViewGroup) getLayoutInflater().inflate(
                            R.layout.layout_loadmore, parent, false);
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
            // Any exception, such as a cast to the other holder kind, ends the bind without
            // changes; so with type 2 and no empty string, the layout keeps its own text.
            try {
                if (mFooterType == 2 && emptyStr != null) {
                    EmptyViewHolder emptyHolder = (EmptyViewHolder) footerViewHolder;
                    emptyHolder.tvEmpty.setText(emptyStr);
                } else {
                    LoadmoreViewHolder loadmoreHolder = (LoadmoreViewHolder) footerViewHolder;
                    // The footer is bound when it scrolls into view; if more pages exist and no
                    // request is in flight, the next page is requested, and the spinner child then
                    // shows.
                    if (isLoadmoreEnable && !isLoading) {// 自动加载更多
                        loadData();
                    }
                    if (isLoading) {
                        loadmoreHolder.vsLoadmore.setDisplayedChild(0);
                    } else {
                        loadmoreHolder.vsLoadmore.setDisplayedChild(1);
                    }
                }

            } catch (Exception e) {
            }

        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder contentViewHolder, int position) {
            RecyclerViewActivity.this.onBindViewHolder(contentViewHolder, getItem(position), position);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int contentViewType) {
            return RecyclerViewActivity.this.onCreateViewHolder(parent, contentViewType);
        }

        @Override
        protected int getContentItemViewType(int position) {
            return getViewType(position);
        }

        @Override
        protected int getFooterItemViewType(int position) {
            // The footer view type equals mFooterType, which the footer holder factory reads as 1
            // for load-more and anything else for empty.
            return mFooterType;
        }
    }

    private ErrorToastListener mErrorListener = new ErrorToastListener(this) {
        @Override
        public void setMsg(String msg) {
            // After a failed request the footer shows the button, so the user can tap to load
            // the same page again.
            super.setMsg(msg);
            srlContent.setRefreshing(false);
            isLoading = false;
            // Example: page 3 fails; loadData had left the counter at 4, and this puts it back to
            // 3.
            currentPage--;
            setBtnLoadmoreShow();
        }
    };

    private CommonListener mListener = new CommonListener(this) {
        @Override
        public void onSuccess(ResultInfo resultInfo) {
            // The flags are cleared before handling, because handlerDataResult's notify rebinds
            // the footer, and the auto-load there starts only when isLoading is false.
            srlContent.setRefreshing(false);
            isLoading = false;
            handlerDataResult(resultInfo);
        }

        @Override
        public void onOtherFlag(ResultInfo resultInfo) {
            // A response with another flag is handled like a failure: the page is rolled back and
            // the retry button is shown.
            super.onOtherFlag(resultInfo);
            srlContent.setRefreshing(false);
            isLoading = false;
            currentPage--;
            setBtnLoadmoreShow();
        }
    };
}
