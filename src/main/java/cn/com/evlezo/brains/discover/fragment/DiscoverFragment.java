/*
 * Discover tab: a banner and two four-cell grids, all filled from one banner request. On first
 * creation initOnCreateView binds views, creates one adapter per grid with its own background, and
 * calls loadAds; groupAdsInfo then splits the results by type into banner, training and fun lists.
 * isShowing, kept by onShow and onHide, decides whether the banner starts scrolling when data
 * arrives, while onShow and onHide also start and stop scrolling directly. Most clicks open
 * AwardsFightActivity; only the two section buttons open their own list screens.
 */
package cn.com.evlezo.brains.discover.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.activity.AwardsFightActivity;
import cn.com.evlezo.brains.discover.activity.HasFunsActivity;
import cn.com.evlezo.brains.discover.activity.TrainsVedioActivity;
import cn.com.evlezo.brains.discover.adapter.DiscoverAdapter;
import cn.com.evlezo.brains.other.pojo.AdsInfo;
import cn.com.evlezo.brains.other.utils.BannerAdapter;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.fragment.BaseFragment;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.widget.BannerView;
import cn.obvoto.frame.widget.container.HeightGridView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener,BannerView.OnBannerClickListener {

    private Button btnTitleLeft;

    private Button btnTitleRight;

    private TextView tvTitle;

	private BannerView bvAds;
	
	private TextView centerDivider;
	
	private TextView centerDividerAds;
	
	private Button btnTrainVedio;
	
	private HeightGridView gvTrainVedio;
	
	private Button btnSomeFuns;
	
	private HeightGridView gvSomeFuns;

	private LinearLayout containerTrainsVedio;

	private LinearLayout containerHasFuns;

	private TextView footerbar;

    private DiscoverAdapter trainsAdapter;

    private DiscoverAdapter funsAdapter;

    /** Whether the tab is shown, between onShow and onHide. */
    private boolean isShowing;

    
    @Override
    protected int getContentViewId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initOnCreateView(boolean isFirst) {
        super.initOnCreateView(isFirst);
        // Views, adapters and the ad request are set up only on the first creation; later calls
        // keep the existing adapters and data.
        if(isFirst){
            findViews();
            initData();
        }
    }

    private void findViews() {
        btnTitleLeft = (Button) findViewById(R.id.btn_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnTitleRight = (Button) findViewById(R.id.btn_title_right);
		bvAds = (BannerView) findViewById(R.id.bv_ads);
	    centerDivider = (TextView) findViewById(R.id.center_divider);
		centerDividerAds = (TextView) findViewById(R.id.center_divider_ads);
		btnTrainVedio = (Button) findViewById(R.id.btn_train_vedio);
		gvTrainVedio = (HeightGridView) findViewById(R.id.gv_train_vedio);
		btnSomeFuns = (Button) findViewById(R.id.btn_some_funs);
		gvSomeFuns = (HeightGridView) findViewById(R.id.gv_some_funs);

		containerTrainsVedio = (LinearLayout) findViewById(R.id.container_trains_vedio);

		containerHasFuns = (LinearLayout) findViewById(R.id.container_has_funs);

		footerbar = (TextView) findViewById(R.id.footerbar);
        bvAds.setOnBannerClickListener(this);
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setOnClickListener(this);
		containerTrainsVedio.setOnClickListener(this);
		containerHasFuns.setOnClickListener(this);
		btnTrainVedio.setOnClickListener(this);
		btnSomeFuns.setOnClickListener(this);
        
        tvTitle.setText(R.string.discover);

		// The two adapters differ only in their cell background.
		trainsAdapter = new DiscoverAdapter(getBaseActivity(),R.drawable.lanseyuan);
		funsAdapter = new DiscoverAdapter(getBaseActivity(),R.drawable.lvseyuan);
		gvTrainVedio.setAdapter(trainsAdapter);
		gvSomeFuns.setAdapter(funsAdapter);

        // Both grids open the same screen and ignore which ad was tapped, so empty cells, whose
        // info is null, open it too.
        trainsAdapter.setOnAdsClickListener(new DiscoverAdapter.OnAdsClickListener() {
            @Override
            public void onAdsClick(AdsInfo info) {
                startActivity(AwardsFightActivity.class);
            }
        });

        funsAdapter.setOnAdsClickListener(new DiscoverAdapter.OnAdsClickListener() {
            @Override
            public void onAdsClick(AdsInfo info) {
                startActivity(AwardsFightActivity.class);
            }
        });
	}

    private void initData() {
        loadAds();

    }

    private void loadAds() {
        // Views are filled only on success; the error listener is null, so a failed request leaves
        // the banner and grids as they were.
        RequestHelpers.getBanner(getRequestQueue(), new CommonListener() {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                // With no data section the existing contents are kept.
                if (resultInfo.getDataData() != null) {

                    List<AdsInfo> _data = CommonUtil.getGson().fromJson(resultInfo.getDataData(), AdsInfo.getListType());
                    groupAdsInfo(_data);
                }
            }
        }, null);
    }

    /**
     * Example: types 3, 4, 1, 3 give two training items, one fun item and one banner item; any
     * type other than 3 or 4 goes to the banner. Each grid shows at most four, so a fifth type 3
     * item is dropped from view.
     */
    private void groupAdsInfo(List<AdsInfo> data) {
        List<AdsInfo> _bannerData = new ArrayList<>();
        List<AdsInfo> _trainsData = new ArrayList<>();
        List<AdsInfo> _funsData = new ArrayList<>();
        for(AdsInfo _ads : data){
            if(_ads.type == 3){
                _trainsData.add(_ads);
            }else if(_ads.type == 4){
                _funsData.add(_ads);
            }else{
                _bannerData.add(_ads);
            }
        }

        // Each load builds a new banner adapter from the grouped list.
        bvAds.setAdapter(new BannerAdapter(_bannerData));
        // refresh loads the new list and notifyDataSetChanged redraws the grid; both grids follow
        // the same two steps.
        trainsAdapter.refresh(_trainsData);
        trainsAdapter.notifyDataSetChanged();

        funsAdapter.refresh(_funsData);
        funsAdapter.notifyDataSetChanged();

        // Scrolling starts only after the banner has its adapter, and only while the tab shows.
        if (isShowing) {
            bvAds.startAutoScroll();
        }
    }

    /**
     * The two section buttons open their own lists; the title buttons and both containers lead to
     * AwardsFightActivity.
     */
    @Override
    public void onClick(View v) {
        startActivity(v == btnTrainVedio ? TrainsVedioActivity.class
                : v == btnSomeFuns ? HasFunsActivity.class : AwardsFightActivity.class);
    }

    @Override
    public void onClick(BannerView view, int num) {
        startActivity(AwardsFightActivity.class);
    }

    @Override
    public void onShow() {
        super.onShow();
        isShowing = true;
        bvAds.startAutoScroll();
    }

    @Override
    public void onHide() {
        super.onHide();
        isShowing = false;
        bvAds.stopAutoScroll();
    }
}
