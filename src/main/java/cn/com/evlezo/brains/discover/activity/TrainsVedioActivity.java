/*
 * Lists training videos page by page, filtered by category. Six radio buttons form one choice kept
 * by hand: onCheckedChanged unchecks the previous one, records the new one and refreshes the list.
 * onLoadData then sends a filter code from 0 to 5, derived from currentChecked, with each page
 * request. Rows show the game name and author, icon and counts. Tapping a row opens
 * VedioDetailActivity with REQUEST_VEDIO_DETAIL, and the title's right button opens
 * MyVedioActivity.
 */
package cn.com.evlezo.brains.discover.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.discover.viewholder.TrainsVedioViewHolder;
import cn.com.evlezo.brains.other.pojo.VedioInfo;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.utils.RKUtil;

import com.android.volley.Response;

import java.lang.reflect.Type;

/**
 * 在线训练 训练视频
 */

public class TrainsVedioActivity extends RecyclerViewActivity<VedioInfo>
        implements CompoundButton.OnCheckedChangeListener ,View.OnClickListener,
        TrainsVedioViewHolder.OnVedioClickListener{
    /**
     * Request code passed when opening a video's detail.
     */
    private static final int REQUEST_VEDIO_DETAIL =1 ;
    private TableLayout tlFilter;
    private RadioButton cbAll;
    private RadioButton cbMemory;
    private RadioButton cbSpeed;
    private RadioButton cbAttention;
    private RadioButton cbFlexilibity;
    private RadioButton cbThink;
    private Button btnMyVedo;
    /**
     * The filter button now selected; set to cbAll in findViews and read by getFilterType on every
     * page load.
     */
    private RadioButton currentChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.trains_vedio);
        findViews();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_trains_vedio;
    }
    
    private void findViews() {
        tlFilter = (TableLayout) findViewById(R.id.tl_filter);
        cbAll = (RadioButton) findViewById(R.id.cb_all);
        cbMemory = (RadioButton) findViewById(R.id.cb_memory);
        cbSpeed = (RadioButton) findViewById(R.id.cb_speed);
        cbAttention = (RadioButton) findViewById(R.id.cb_attention);
        cbFlexilibity = (RadioButton) findViewById(R.id.cb_flexilibity);
        cbThink = (RadioButton) findViewById(R.id.cb_think);
        
        // The buttons sit in a TableLayout, not a radio group, so onCheckedChanged keeps only one
        // checked.
        tlFilter.setStretchAllColumns(true);
        cbAll.setOnCheckedChangeListener(this);
        cbMemory.setOnCheckedChangeListener(this);
        cbSpeed.setOnCheckedChangeListener(this);
        cbAttention.setOnCheckedChangeListener(this);
        cbFlexilibity.setOnCheckedChangeListener(this);
        cbThink.setOnCheckedChangeListener(this);
        
        // Matches filter code 0, so the first load lists all videos without any check event.
        currentChecked=cbAll;
        btnMyVedo = getTitleRightBtn();
        btnMyVedo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_03,0,0,0);
        btnMyVedo.setOnClickListener(this);
    }
    
    private int getFilterType(){
        // Maps the selected button to the server's filter code, e.g. cbSpeed gives 2; any other
        // button, including cbAll, gives 0.
        return currentChecked==cbMemory?1
                :currentChecked==cbSpeed?2
                :currentChecked==cbAttention?3
                :currentChecked==cbFlexilibity?4
                :currentChecked==cbThink?5
                :0;
    }

    @Override
    protected Type getListType() {
        return VedioInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        // The filter is read per request, so pages loaded after a switch use the new category.
        RequestHelpers.getVideoResultList(getFilterType(),page, getRequestQueue(), listener, errorListener);
    }

    @Override
    public void onClick(View v) {
        if (v==btnMyVedo){
            startActivity(MyVedioActivity.class);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the previous button fires this again with false, which falls through without
        // another refresh.
        if (isChecked){
            if (currentChecked!=null){
                currentChecked.setChecked(false);
            }
            currentChecked = (RadioButton) buttonView;
            getPDM().showProgress();
            // Refreshing makes the list load again under the new filter code.
            onRefresh();
        }
    }
    
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrainsVedioViewHolder(getLayoutInflater().inflate(R.layout.item_trains_vedio,parent,false),this);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, VedioInfo data, int position) {
        TrainsVedioViewHolder vh=(TrainsVedioViewHolder) holder;
        vh.info=data;
        // A null name or author shows as empty text rather than "null".
        String name=data.gameName==null?"":data.gameName;
        String author=data.author==null?"":data.author;
        vh.tvName.setText(getString(R.string.vedio_name_author_,name,author));
        RKUtil.displayImage(vh.ivImg,data.gameIcon);
        vh.containerOther.setVisibility(View.VISIBLE);
        vh.tvCheckCount.setText(String.valueOf(data.checkCount));
        vh.tvFavCount.setText(String.valueOf(data.favoriteNum));
        vh.tvPraiseCount.setText(String.valueOf(data.praiseNum));
    }

    @Override
    public void onVedioClick(VedioInfo info) {
        // Passes the tapped row's item and the request code to the detail screen.
        VedioDetailActivity.start(this,info,REQUEST_VEDIO_DETAIL);
    }

    @Override
    public void onDelClick(VedioInfo info) {

    }
}
