/*
 * Shows the bill held in the ShopCar singleton (points spent, item count and money due) and lets
 * the user pay it by Alipay or WeChat. Confirming sends the bill's order id and the chosen payType
 * to the server. For a bill with a price above zero, the returned pay data goes to the matching
 * SDK helper, which reports back through onPaySuccess or onPayFailure. Success and free bills both
 * end in onPayFinish, which deducts the bill's points from the stored user, empties the cart and
 * opens PayCompleteActivity. An OK result from that screen closes this one with RESULT_OK as well.
 */
package cn.com.evlezo.brains.point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.BillInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.point.utils.ShopCar;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pay.OnPayFinish;
import cn.obvoto.frame.pay.SDKPayInfo;
import cn.obvoto.frame.pay.alipay.AlipayHelpers;
import cn.obvoto.frame.pay.weixin.WXPayHelpers;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class EnsurePayActivity extends BackableBaseActivity implements View.OnClickListener, OnPayFinish {

    private TextView tvShopCount;
    private TextView tvJifen;
    private TextView tvPayMoney;
    private LinearLayout containerRadioZhifubao;
    private CheckBox rbZhifubaoPay;
    private LinearLayout containerRadioWeixin;
    private CheckBox rbWeixinPay;

    private Button btnEnsure;
    /**
     * Request code for PayCompleteActivity, matched again in onActivityResult.
     */
    private final int PAY_FINISH = 1;
    /**
     * @see {@link #payType} 支付宝支付
     */
    public static final int PAY_TYPE_ZHIFUBAO = 1;
    /**
     * @see {@link #payType} 微信支付
     */
    public static final int PAY_TYPE_WEIXIN = 2;
    /**
     * Sent to the server in doPay and used to pick the SDK helper. It starts as Alipay, and
     * toggleRadioState is its only writer.
     */
    private int payType = PAY_TYPE_ZHIFUBAO;

    /* (non-Javadoc)
       * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
       */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the pay-complete request closes this screen, passing RESULT_OK on
        // to whatever opened it. Any other result leaves this screen showing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PAY_FINISH) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void findViews() {

        tvShopCount = (TextView) findViewById(R.id.tv_shop_count);
        tvJifen = (TextView) findViewById(R.id.tv_jifen);
        tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        containerRadioZhifubao = (LinearLayout) findViewById(R.id.container_radia_zhifubao);
        rbZhifubaoPay = (CheckBox) findViewById(R.id.rb_zhifubao_pay);
        containerRadioWeixin = (LinearLayout) findViewById(R.id.container_raido_weixin);
        rbWeixinPay = (CheckBox) findViewById(R.id.rb_weixin_pay);
        btnEnsure = (Button) findViewById(R.id.btn_ensure);

        // Each checkbox and the row around it are both wired, so tapping either one picks that
        // payment method.
        rbZhifubaoPay.setOnClickListener(this);
        rbWeixinPay.setOnClickListener(this);
        btnEnsure.setOnClickListener(this);

        containerRadioWeixin.setOnClickListener(this);
        containerRadioZhifubao.setOnClickListener(this);
    }

    /* (non-Javadoc)
       * @see android.view.View.OnClickListener#onClick(android.view.View)
       */
    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the fields set in findViews; clicks from any
        // other view are ignored.
        if (v == btnEnsure) {
            ensurePay();
        }
        else if (v == rbWeixinPay) {
            toggleRadioState(rbWeixinPay);
        }
        else if (v == rbZhifubaoPay) {
            toggleRadioState(rbZhifubaoPay);
        }
        else if (v == containerRadioWeixin) {
            toggleRadioState(containerRadioWeixin);
        }
        else if (v == containerRadioZhifubao) {
            toggleRadioState(containerRadioZhifubao);
        }
    }

    /**
     * 确认支付
     */
    private void ensurePay() {
        // The progress shown here is dismissed in onPayFinish or onPayFailure.
        getPDM().showProgress();
        ShopCar shopCar = ShopCar.getInstance();
        // The order id comes from the cart's bill, so the cart must already hold a bill when the
        // user confirms.
        RequestHelpers.doPay(shopCar.billInfo.orderId, payType, getRequestQueue(),
                             new CommonListener() {
                                 @Override
                                 public void onSuccess(ResultInfo result) {
                                     // Runs as soon as the server accepts the pay request, before
                                     // any Alipay or WeChat step. The bill's points are subtracted
                                     // from the locally stored user only in onPayFinish.

                                     BigDecimal price = ShopCar.getInstance().billInfo.price;
                                     // A missing or non-positive price means there is nothing to
                                     // charge, so the SDK step is skipped. For example, a bill of
                                     // 200 points with price 0 goes straight to onPayFinish.
                                     if (price == null || price.compareTo(BigDecimal.ZERO) <= 0) {
                                         onPayFinish();
                                         return;
                                     }

                                     // Gson parses the server's data field into the SDK pay info
                                     // that both helpers take.
                                     SDKPayInfo payInfo = CommonUtil
                                         .getGson()
                                         .fromJson(result.getDataData(), SDKPayInfo.class);
                                     if (payType == PAY_TYPE_ZHIFUBAO) {
                                         // This activity is passed both as context and as the
                                         // OnPayFinish callback, so the helper's outcome lands in
                                         // onPaySuccess or onPayFailure below.
                                         new AlipayHelpers(EnsurePayActivity.this,
                                                           EnsurePayActivity.this).aliPay(payInfo);
                                     }
                                     else if (payType == PAY_TYPE_WEIXIN) {
                                         new WXPayHelpers(EnsurePayActivity.this,
                                                          EnsurePayActivity.this).wxpay(payInfo);
                                     }
                                 }
                             },
                             new ErrorToastListener(this));
    }

    private void saveNewIntegral() {
        BillInfo billInfo = ShopCar.getInstance().billInfo;
        // Only a bill with a positive point count changes the stored user. For example, a user
        // with 500 points paying a bill of 120 is saved with 380.
        if(billInfo.integral > 0){
            PersistentUtils pu = PersistentUtils.getInstance();
            UserInfo userInfo = pu.getCurrentUserInfo();
            userInfo.integral -=billInfo.integral;
            pu.saveCurrentUserInfo(userInfo);
        }
    }

    private void onPayFinish() {
        // saveNewIntegral reads the cart's bill, so it runs before the cart is cleared.
        saveNewIntegral();
        getPDM().dismiss();
        ShopCar.getInstance().clear();

        // The result comes back to onActivityResult under PAY_FINISH.
        startActivityForResult(new Intent(this, PayCompleteActivity.class), PAY_FINISH);
    }

    private void toggleRadioState(View v) {
        // Keeps the two boxes mutually exclusive with payType as the source of truth. Choosing the
        // option already selected changes nothing; a box its own tap unchecked is checked again.
        rbZhifubaoPay.setChecked(payType == PAY_TYPE_ZHIFUBAO);
        rbWeixinPay.setChecked(payType == PAY_TYPE_WEIXIN);
        // Example: with Alipay selected, tapping the WeChat row first re-checks Alipay and
        // unchecks WeChat. This branch is then skipped, and the next one checks WeChat, unchecks
        // Alipay and sets payType to WEIXIN.
        if (v == rbZhifubaoPay || v == containerRadioZhifubao) {
            if (payType != PAY_TYPE_ZHIFUBAO) {
                rbZhifubaoPay.setChecked(true);
                rbWeixinPay.setChecked(false);
                payType = PAY_TYPE_ZHIFUBAO;
            }
        }
        if (v == rbWeixinPay || v == containerRadioWeixin) {
            if (payType != PAY_TYPE_WEIXIN) {
                rbWeixinPay.setChecked(true);
                rbZhifubaoPay.setChecked(false);
                payType = PAY_TYPE_WEIXIN;
            }
        }

    }

    /* (non-Javadoc)
       * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
       */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up its views. setData reads the cart, so
        // the cart must be filled before this screen opens.
        setContentView(R.layout.activity_ensure_pay);

        findViews();

        setData();

    }

    private void setData() {
        ShopCar shopCar = ShopCar.getInstance();
        setJiFenText(shopCar.billInfo.integral);
        setShopCountText(shopCar.getBuys().size());

        BigDecimal price = shopCar.billInfo.price;
        // Only a missing or exactly zero price hides the amount. compareTo ignores scale, so 0.00
        // also counts as zero.
        if(price == null || price.compareTo(BigDecimal.ZERO) == 0){
            setTvPayMoneyText(null);
        }else{
            // Formats in the default locale with at most two decimals, using half-even rounding.
            // So 3.145 shows as 3.14, 12.5 shows as 12.5, and 1234.5 gets the locale's grouping
            // separator.
            NumberFormat instance = NumberFormat.getInstance();
            instance.setMaximumFractionDigits(2);
            setTvPayMoneyText(instance.format(price));
        }
    }

    private void setShopCountText(int shopCount) {
        // Fills the total-goods format string with the number of entries in the cart's buy list.
        tvShopCount.setText(getString(R.string.total_goods_, shopCount));
    }

    private void setJiFenText(int jiFen) {
        if (jiFen == 0) {
            // INVISIBLE rather than GONE keeps the row's space in the layout when no points are
            // spent.
            tvJifen.setVisibility(View.INVISIBLE);
        }
        else {
            tvJifen.setText(getString(R.string.expend_integral_, jiFen));
        }
    }

    private void setTvPayMoneyText(String price) {
        if(price == null){
            // A null text hides the amount; setData passes null for a free bill.
            tvPayMoney.setVisibility(View.INVISIBLE);
        }else{
            tvPayMoney.setText(getString(R.string.expend_rmb_, price));
        }
    }

    /* (non-Javadoc)
       * @see cn.obvoto.frame.pay.OnPayFinish#onPaySuccess()
       */
    @Override
    public void onPaySuccess() {
        // SDK success takes the same finishing path as a free bill.
        onPayFinish();
    }

    /* (non-Javadoc)
       * @see cn.obvoto.frame.pay.OnPayFinish#onPayFailure(java.lang.String)
       */
    @Override
    public boolean onPayFailure(String info) {
        // Shows the SDK's message and dismisses the progress, leaving this screen open so the
        // confirm button can be tapped again.
        CommonUtil.showToast(info);
        getPDM().dismiss();
        return true;
    }

    /* (non-Javadoc)
       * @see cn.obvoto.frame.pay.OnPayFinish#onComfirmPayState()
       */
    @Override
    public boolean onComfirmPayState() {
        return false;
    }

}
