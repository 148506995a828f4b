/*
 * Lists interest goods page by page through RecyclerViewActivity. onLoadData fetches each page,
 * getListType tells the base how to parse items, and each row shows an image, name and
 * explanation. A footer bar holds a button to MyGoodsActivity and a count badge. The badge is
 * refreshed on every onResume from the count returned by a goods list request. Tapping a row opens
 * GoodsDetailActivity with that row's id.
 */
package cn.com.evlezo.brains.discover.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.listener.OnViewHolderClickListener;
import cn.com.evlezo.brains.other.pojo.GoodsInfo;
import cn.com.evlezo.brains.other.utils.ClickableViewHolder;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.point.activity.MyGoodsActivity;
import cn.obvoto.frame.activity.RecyclerViewActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.RKUtil;
import cn.obvoto.frame.widget.FocusTextView;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Type;

/**
 * 兴趣爱好 - 种类
 *
 */
public class HasFunsActivity extends RecyclerViewActivity<GoodsInfo> implements View.OnClickListener,
        OnViewHolderClickListener{
    private Button btnTreasure;
    /**
     * Badge in the footer bar; shown only while the fetched count is positive.
     */
    private TextView tvCarCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.some_funs);
        // Built after super.onCreate because the footer is inflated against rvContent, which the
        // base sets up.
        initFooterbar();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail or goods screens refreshes the badge.
        RequestHelpers.getGoodsList(1, 0, getRequestQueue(), new CommonListener(){
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                int count = resultInfo.getCount();
                // A zero or negative count hides the badge instead of showing 0.
                if (count>0){
                    tvCarCount.setText(String.valueOf(count));
                    tvCarCount.setVisibility(View.VISIBLE);
                }else {
                    tvCarCount.setVisibility(View.GONE);
                }
            }
        },null);
    }

    private void initFooterbar() {
        // rvContent serves only to resolve layout params; attachToRoot is false and setFooterbar
        // places the view.
        View fbView=getLayoutInflater().inflate(R.layout.layout_fb_has_funs, rvContent, false);
        btnTreasure = (Button) fbView.findViewById(R.id.btn_my_treasure);
        tvCarCount = (TextView) fbView.findViewById(R.id.tv_car_count);
        
        btnTreasure.setOnClickListener(this);
        setFooterbar(fbView);
    }

    @Override
    protected Type getListType() {
        return GoodsInfo.getListType();
    }

    @Override
    protected void onLoadData(int page, Response.Listener listener, Response.ErrorListener errorListener) {
        RequestHelpers.getInterestingGoodList(page, getRequestQueue(), listener, errorListener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing this as the listener routes row taps to OnViewHolderClick.
        return new FunsViewHolder(getLayoutInflater().inflate(R.layout.item_has_funs,parent,false),this);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, GoodsInfo data, int position) {
        FunsViewHolder vh=(FunsViewHolder) holder;
        // Kept on the holder so OnViewHolderClick can read the bound item's id.
        vh.info=data;
        vh.tvExplain.setText(data.explain);
        vh.tvName.setText(data.name);
        RKUtil.displayImage(vh.ivImg,data.img);
    }

    @Override
    public void onClick(View v) {
        if (v==btnTreasure){
            startActivity(MyGoodsActivity.class);
        }
    }

    @Override
    public void OnViewHolderClick(RecyclerView.ViewHolder holder) {
        GoodsInfo info = ((FunsViewHolder) holder).info;
        GoodsDetailActivity.start(this,info.id);
    }
    
    /**
     * Row holder that caches its child views and the item it currently shows.
     */
    private class FunsViewHolder extends ClickableViewHolder{
        public final SimpleDraweeView ivImg;
        public final TextView tvName;
        public final FocusTextView tvExplain;
        public GoodsInfo info;

        public FunsViewHolder(View itemView, OnViewHolderClickListener listener) {
            super(itemView, listener);
            ivImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvExplain = (FocusTextView) itemView.findViewById(R.id.tv_explain);
        }
    }
}
