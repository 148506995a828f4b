/*
 * A fragment that shows a paged list in a RecyclerView, with pull-to-refresh, an optional header
 * and one footer row. loadData asks the subclass to build a request for currentPage and then
 * advances the page. The success listener passes the response to handlerDataResult, which parses
 * it with Gson into mData, replaces the list when the response is for page 1, and decides whether
 * more pages exist. The footer is a load-more switcher, or an empty-view row when nothing loaded.
 * Binding the load-more footer starts the next page by itself, and failures put the page number
 * back so the same page can be retried.
 */
package cn.obvoto.frame.fragment;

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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class RecyclerViewFragment<D> extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private final Logger log = Logger.getLogger("RecyclerViewFragment");

    private SwipeRefreshLayout srlContent;

    protected RecyclerView rvContent;

    private ViewGroup containerLoadmore;

    private ViewGroup containerEmptyView;

    /**
     * Set from hasMore after each response. The footer only starts the next page on its own while
     * this is true.
     */
    private volatile boolean isLoadmoreEnable;

    /**
     * The next page to request. It starts at 1, so a value of 2 during result handling means the
     * reply is for page 1.
     */
    private int currentPage = 1;

    private ArrayList<D> mData;

    private String emptyStr;

    private RecyclerViewAdapter mAdapter;

    /**
     * 0 hides the footer, 1 shows load-more and 2 shows the empty view. The value is also returned
     * as the footer's view type.
     */
    private int mFooterType = 1;

    private Request mCurrentRequest;

    private View mHeaderView;

    private volatile boolean isLoading;

    private ErrorToastListener mErrorListener = new ErrorToastListener() {
        @Override
        public void setMsg(String msg) {
            super.setMsg(msg);
            // Clears the loading state and switches the footer to child 1, so the load-more button
            // can be pressed to try the same page again.
            RecyclerViewFragment.this.srlContent.setRefreshing(false);
            RecyclerViewFragment.this.isLoading = false;
            RecyclerViewFragment.this.currentPage--;
            RecyclerViewFragment.this.setBtnLoadmoreShow();
        }
    };

    private CommonListener mListener = new CommonListener() {
        @Override
        public void onSuccess(ResultInfo resultInfo) {
            RecyclerViewFragment.this.srlContent.setRefreshing(false);
            RecyclerViewFragment.this.isLoading = false;
            RecyclerViewFragment.this.handlerDataResult(resultInfo);
        }

        @Override
        public void onOtherFlag(ResultInfo resultInfo) {
            // The non-success reply is handled like an error: the page is put back and the retry
            // button is shown.
            super.onOtherFlag(resultInfo);
            RecyclerViewFragment.this.srlContent.setRefreshing(false);
            RecyclerViewFragment.this.isLoading = false;
            RecyclerViewFragment.this.currentPage--;
            RecyclerViewFragment.this.setBtnLoadmoreShow();
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void initOnCreateView(boolean isFirstInitViewCall) {
        super.initOnCreateView(isFirstInitViewCall);
        if (isFirstInitViewCall) {
            findViews();
            initViews();
        }
        // The load-more view is cached and reused by later footer holders. It is detached from any
        // earlier parent each time, because a view that still has a parent cannot be added to
        // another.
        removeFromParent(containerLoadmore);
    }

    @Override
    public void onShow() {
        super.onShow();
        // A list that is already filled is not fetched again when the fragment is shown.
        if (mData == null || mData.isEmpty()) {
            mCurrentRequest = loadData();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (srlContent != null && srlContent.isRefreshing()) {
            srlContent.setRefreshing(false);
            // The filter accepts every request, so this cancels everything in the queue from
            // getRequestQueue, not only mCurrentRequest. It happens only while a refresh is in
            // progress; the cancelled page is put back and loading ends, so the footer offers it
            // again.
            getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            currentPage--;
            isLoading = false;
            setBtnLoadmoreShow();
        }
    }

    private void findViews() {
        srlContent = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        if (mAdapter == null) {
            mAdapter = new RecyclerViewAdapter();
        }
        rvContent.setAdapter(mAdapter);
    }

    /**
     * Child 1 is the one the footer shows when no load is running. Child 0 is shown while a page
     * is loading.
     */
    private void setBtnLoadmoreShow() {
        if (containerLoadmore != null) {
            ((ViewSwitcher) containerLoadmore.findViewById(R.id.vs_loadmore))
                    .setDisplayedChild(1);
        }
    }

    /**
     * Inserts without notifying the adapter, so call notifyDataChange afterwards. pos must be
     * between 0 and the current size.
     */
    public void addAll(int pos, List<D> datas) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.addAll(pos, datas);
    }

    /**
     * A page-1 reply replaces the list and later pages append to it. Example: total count 25 and
     * 20 items after the reply gives footer 1 and auto-load, while 25 items gives footer 0. If the
     * list is still empty and the footer is not hidden, the footer becomes type 2, the empty view.
     */
    private void handlerDataResult(ResultInfo resultInfo) {
        if (resultInfo.data != null) {

            JsonElement _dataJson = resultInfo.getDataData();
            if (_dataJson != null) {
                List<D> _newData = parseList(resultInfo);
                if (mData == null) {
                    mData = new ArrayList<>();
                }
                if (currentPage == 2) {
                    mData.clear();
                }
                if (_newData != null) {
                    mData.addAll(_newData);
                }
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
            mAdapter.notifyDataSetChanged();
        }
        if (currentPage == 2) {
            afterRefresh();
        }
        if ((mData == null || mData.isEmpty()) && mFooterType != 0) {
            mFooterType = 2;
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void afterRefresh() {
    }

    /**
     * Subclasses can override this when the list sits elsewhere in the reply. By default it uses
     * getListType to parse the data element.
     */
    protected List<D> parseList(ResultInfo resultInfo) {
        JsonElement _dataJson = resultInfo.getDataData();
        return CommonUtil.getGson().fromJson(_dataJson, getListType());
    }

    protected abstract Type getListType();

    public boolean hasMore(ResultInfo resultInfo) {
        // The list size is checked after the new page is added. It is compared with the total
        // count the server reports.
        return mData.size() < resultInfo.getDataCount();
    }

    public D getItem(int position) {
        // An out-of-range position or no data gives null instead of an exception.
        return (mData != null && position >= 0 && position < mData.size()) ? mData
                .get(position) : null;
    }

    public boolean removeItem(D info) {
        return mData != null ? mData.remove(info) : false;
    }

    public List<D> getData() {
        return mData;
    }

    public void notifyDataChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        // A vertical list that is not reversed.
        return new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
    }

    protected void initViews() {
        srlContent.setColorSchemeResources(R.color.bg_title_bar);
        rvContent.setLayoutManager(getLayoutManager());
        srlContent.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // A later page still in flight is cancelled, so its answer is not taken for page 1.
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
        }
        currentPage = 1;
        mCurrentRequest = loadData();
    }

    /**
     * The rows are the header (0 or 1), then the content rows, then the footer (0 or 1).
     */
    private class RecyclerViewAdapter extends HeaderFooterRecyclerViewAdapter {

        @Override
        protected int getHeaderItemCount() {
            return mHeaderView == null ? 0 : 1;
        }

        @Override
        protected int getFooterItemCount() {
            return mFooterType == 0 ? 0 : 1;
        }

        @Override
        protected int getContentItemCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent,
                                                                       int headerViewType) {
            return new HeaderViewHolder(mHeaderView);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent,
                                                                       int footerViewType) {
            RecyclerView.ViewHolder holder;
            // For type 1, the single load-more view is inflated once and reused. Any other type
            // gets a newly inflated empty layout.
            if (footerViewType == 1) {
                if (containerLoadmore == null) {
                    containerLoadmore = (ViewGroup) getBaseActivity().getLayoutInflater().inflate(
                            R.layout.layout_loadmore, parent, false);
                }
                holder = new LoadmoreViewHolder(containerLoadmore);
            } else {
                holder = new EmptyViewHolder(getBaseActivity().getLayoutInflater().inflate(
                        R.layout.layout_empty, parent, false));
            }

            return holder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent,
                                                                        int contentViewType) {
            return RecyclerViewFragment.this.onCreateViewHolder(parent, contentViewType);
        }

        @Override
        protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder headerViewHolder,
                                                   int headerItemPosition) {
            onHeaderShow();
        }

        @Override
        protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder footerViewHolder,
                                                   int footerItemPosition) {
            // When load-more is enabled and idle, binding the footer (for example when it scrolls
            // into view) starts the next page. The switcher then shows child 0 because isLoading
            // is now true. With type 2 and no emptyStr, the holder is cast as a load-more holder;
            // the catch swallows whatever is thrown here.
            try {
                if (mFooterType == 2 && emptyStr != null) {
                    EmptyViewHolder _evHolder = (EmptyViewHolder) footerViewHolder;
                    _evHolder.tvEmpty.setText(emptyStr);
                } else {
                    LoadmoreViewHolder _lHolder = (LoadmoreViewHolder) footerViewHolder;
                    if (isLoadmoreEnable && !isLoading) {
                        mCurrentRequest = loadData();
                    }
                    if (isLoading) {
                        _lHolder.vsLoadmore.setDisplayedChild(0);
                    } else {
                        _lHolder.vsLoadmore.setDisplayedChild(1);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder contentViewHolder,
                                                    int contentItemPosition) {
            // The item comes from the bounds-checked getItem, so it can be null.
            RecyclerViewFragment.this.onBindViewHolder(contentViewHolder,
                    RecyclerViewFragment.this.getItem(contentItemPosition), contentItemPosition);
        }

        @Override
        protected int getContentItemViewType(int contentItemPosition) {
            return getViewType(contentItemPosition);
        }

        @Override
        protected int getFooterItemViewType(int footerItemPosition) {
            return mFooterType;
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
     * The text is read when the empty footer binds, so set it before the first empty reply
     * arrives.
     */
    public void setEmptyString(int resId) {
        emptyStr = getString(resId);
    }

    public void setEmptyString(String str) {
        emptyStr = str;
    }

    public String getEmptyString() {
        return emptyStr;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tvEmpty = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }

    private class LoadmoreViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public final ViewSwitcher vsLoadmore;
        public final Button btnLoadmore;

        public LoadmoreViewHolder(View v) {
            super(v);
            vsLoadmore = (ViewSwitcher) v.findViewById(R.id.vs_loadmore);
            btnLoadmore = (Button) v.findViewById(R.id.btn_loadmore);
            btnLoadmore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == btnLoadmore) {
                // A button press requests the current page without checking isLoading.
                mCurrentRequest = loadData();
            }
        }
    }

    protected Request loadData() {
        // This is set before the request is built, so a footer bind during the call won't start a
        // second load.
        isLoading = true;
        // The request uses the current page, and currentPage is then advanced (a failed page puts
        // it back). After onRefresh, page 1 is requested and currentPage becomes 2.
        return onLoadData(currentPage++, mListener, mErrorListener);
    }

    /**
     * Must send the reply to listener or errorListener. The returned request is kept so onRefresh
     * can cancel it.
     */
    protected abstract Request onLoadData(int currentPage,
                                          Response.Listener<ResultInfo> listener,
                                          Response.ErrorListener errorListener);

    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder,
                                             D info, int position);

    /**
     * The value is passed as viewType to onCreateViewHolder. It is 0 for every row unless
     * overridden.
     */
    protected int getViewType(int position) {
        return 0;
    }

    /**
     * mAdapter is created in findViews, so call this only after the views exist.
     */
    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called every time the header row is bound, not only the first time.
     */
    protected void onHeaderShow() {

    }

    private void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup _parent = (ViewGroup) view.getParent();
            _parent.removeView(view);
        }
    }
}
