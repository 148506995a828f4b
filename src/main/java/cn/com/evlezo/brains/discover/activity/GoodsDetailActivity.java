/*
 * Shows the detail of one good whose id arrives in the starting intent. A valid id leads to
 * binding the views, adjusting the title bar and requesting the detail. The reply fills the name,
 * exchange count, description, member price and struck-through market price, and feeds a banner
 * when it carries images. Both prices can mix money and points, so getPrice and getMarketPrice
 * build styled text with resized and crossed-out ranges. The exchange button sends a follow
 * request for the same id and opens MyGoodsActivity once it succeeds.
 */
package cn.com.evlezo.brains.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.AdsInfo;
import cn.com.evlezo.brains.other.pojo.GoodsInfo;
import cn.com.evlezo.brains.other.utils.BannerAdapter;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.point.activity.MyGoodsActivity;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.widget.BannerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 商品详情
 *
 */
public class GoodsDetailActivity extends BackableBaseActivity implements View.OnClickListener
{
    /**
     * Intent key for the good id as a long; onCreate reads it back with -1 meaning absent.
     */
    public static final String EXTRA_GOOD_ID="extraId";
    private TextView tvConvertCount;

    /**
     * 启动
     *
     * @param activity
     * @param goodId
     */
    public static void start(Activity activity,long goodId){
        // A goodId of -1 passed here is treated by onCreate as a missing id.
        Intent intent=new Intent(activity,GoodsDetailActivity.class);
        intent.putExtra(EXTRA_GOOD_ID,goodId);
        activity.startActivity(intent);
    }
    
    private LinearLayout containerInfo;
    private TextView tvName;
    private TextView tvExplain;
    private TextView tvPrice;
    private TextView tvMarketPrice;
    private Button btnExchange;
    private long goodId;
    private ImageButton btnBack;
    /**
     * Null until the detail request succeeds; setData dereferences it, so it is called only from
     * that success callback.
     */
    private GoodsInfo mGoodInfo;
    private BannerView bvImgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // The framework title bar is hidden; the layout's own container_titlebar, sized in
        // initTitlebar, and its btn_back take its place.
        setTitlebarVisible(false);
        setFooterbar(R.layout.layout_fb_goods_detail);
        goodId=getIntent().getLongExtra(EXTRA_GOOD_ID,-1);
        
        // On a missing id the activity finishes before any view is bound or request sent, so no
        // later code may assume the views exist.
        if (goodId==-1){
            CommonUtil.showToast("不存在商品ID");
            finish();
        }else {
            findViews();
            initTitlebar();
            
            obtainData();
        }
    }

    private void obtainData() {
        getPDM().showProgress();
        RequestHelpers.getInterestingGoodDetail(goodId, getRequestQueue(), new CommonListener(this) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                Gson gson= CommonUtil.getGson();
                // The reply's data object carries the good under "data" and its images under
                // "banner".
                JsonObject jo=resultInfo.getDataData().getAsJsonObject();
                mGoodInfo = gson.fromJson(jo.get("data"), GoodsInfo.class);
                // Text fields are filled before the banner is parsed, so a reply without images
                // still shows the good.
                setData();
                
                List<AdsInfo> imgs = gson.fromJson(jo.get("banner"), AdsInfo.getListType());
                // A null or empty banner list leaves the banner view without an adapter.
                if (imgs!=null&&!imgs.isEmpty()){
                    bvImgs.setAdapter(new BannerAdapter(imgs));
                }
            }
        },new ErrorToastListener(this));
    }

    private void setData() {
        tvName.setText(mGoodInfo.name);
        tvConvertCount.setText(getString(R.string.how_much_exchange,mGoodInfo.convertCount));
        tvExplain.setText(mGoodInfo.content);
        
        // A null member price counts as 0, which getPrice treats as having no money part.
        float price=mGoodInfo.vipPrice==null?0:mGoodInfo.vipPrice.floatValue();
        int integral=mGoodInfo.vipIntegral;
        tvPrice.setText(getPrice(price,integral));
        
        price=mGoodInfo.price==null?0:mGoodInfo.price.floatValue();
        integral=mGoodInfo.integral;
        tvMarketPrice.setText(getMarketPrice(price,integral));
    }

    /**
     * Builds "money+points" text and enlarges the numbers by 1.5x. With both present, the money
     * text comes first, then '+', then the points text. A zero money part or a zero points part is
     * left out together with the '+'.
     */
    private SpannableStringBuilder getPrice(float vipPrice,int vipIntegral) {
        String moneyTxt=getString(R.string.how_much_,vipPrice);
        String integralTxt=getString(R.string.how_much_integral_,vipIntegral);
        SpannableStringBuilder builder=new SpannableStringBuilder();
        // When both are zero the plain money text is shown with no spans, so a free good still
        // shows a price.
        if (vipPrice==0&&vipIntegral==0){
            builder.append(moneyTxt);
        }else {
            if (vipPrice>0){
                builder.append(moneyTxt);
            }

            if (vipPrice>0 && vipIntegral>0){
                builder.append('+');
            }

            if (vipIntegral>0){
                builder.append(integralTxt);
            }
            if (vipPrice>0){
                // Digit count of the integer part, e.g. 12.5 gives "12" and length 2. The span
                // then covers indexes 1 to 2, leaving the first character of the money text at
                // normal size.
                int length=String.valueOf((int)vipPrice).length();
                builder.setSpan(new RelativeSizeSpan(1.5f), 1, 1+length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (vipIntegral>0){
                int start=0;
                int end=integralTxt.length();

                // With money shown, the points text starts after the money text and the '+'. For
                // example, a money text of length 6 gives start 7.
                if (vipPrice>0) {
                    start=1+moneyTxt.length();
                    end=start+integralTxt.length();
                }

                builder.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return builder;
    }
    
    /**
     * Builds the market price as a label followed by money, '+' and points, with the parts after
     * the label crossed out. The first character and the last two characters of each part shown
     * are shrunk to 0.7x.
     */
    private SpannableStringBuilder getMarketPrice(float marketPrice,int marketIntegral) {
        String priceTxt=getString(R.string.market_price_);
        String moneyTxt=getString(R.string.how_much_,marketPrice);
        String integralTxt=getString(R.string.how_much_integral_,marketIntegral);
        SpannableStringBuilder builder=new SpannableStringBuilder();
        builder.append(priceTxt);
        if (marketPrice>0){
            builder.append(moneyTxt);
        }
        
        if (marketPrice>0 && marketIntegral>0){
            builder.append('+');
        }
        
        if (marketIntegral>0){
            builder.append(integralTxt);
        }
        
        // Strikethrough runs from the end of the label to the end of the text. If both values are
        // zero, this span is empty.
        builder.setSpan(new StrikethroughSpan(), priceTxt.length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); 
        if (marketPrice>0){
            int start=priceTxt.length();
            int end=start+moneyTxt.length();
            // For example, a label of length 4 and a money text of length 7 shrink ranges [4,5)
            // and [9,11).
            builder.setSpan(new RelativeSizeSpan(0.7f), start, start+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(0.7f), end-2, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (marketIntegral>0){
            // The points text is appended last, so the builder's final two characters are its
            // final two.
            builder.setSpan(new RelativeSizeSpan(0.7f), builder.length()-2, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }


    private void initTitlebar() {
        // In immersive mode the bar sits under the status bar, so top padding pushes its content
        // down. Its height grows by the same amount so the usable height stays title_bar_height.
        boolean isTrans =PhoneUtil.isImmerse();
        if (isTrans){
            int titlePadding= PhoneUtil.getStatusbarHeight();
            View titlebar=findViewById(R.id.container_titlebar);
            titlebar.setPadding(0,titlePadding,0,0);
            RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams)titlebar.getLayoutParams();
            rlp.height=getResources().getDimensionPixelSize(R.dimen.title_bar_height)+titlePadding;
        }
    }

    private void findViews() {
        bvImgs = (BannerView) findViewById(R.id.bv_imgs);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        containerInfo = (LinearLayout) findViewById(R.id.container_info);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvMarketPrice = (TextView) findViewById(R.id.tv_market_price);
        tvConvertCount = (TextView) findViewById(R.id.tv_convert_count);
        btnExchange = (Button) findViewById(R.id.btn_exchange);
        
        // Only back and exchange get click handling; onClick tells them apart by identity.
        btnBack.setOnClickListener(this);
        btnExchange.setOnClickListener(this);
    }
    
    /**
     * Follows the good by the id this screen was started with, so it does not wait for the
     * detail. After the follow succeeds, the user is taken to MyGoodsActivity.
     */
    private void followShop(){
        getPDM().showProgress();
        RequestHelpers.followGood(goodId, getRequestQueue(), new CommonListener(this) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                startActivity(MyGoodsActivity.class);
            }
        }, new ErrorToastListener(this));
    }

    @Override
    public void onClick(View v) {
        if (v==btnBack){
            onBackPressed();
        }else if (v==btnExchange){
            followShop();
        }
    }
}
