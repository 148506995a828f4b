/*
 * Uploads the five stored initial test results and shows the returned brain report. On creation it
 * binds the views, shows the current user's portrait and gender, and then builds a JSON array from
 * the five stored result slots and sends it. On success the six returned percentages fill their
 * bars, the stored results are cleared, and the user is marked as initialised. Any tap on the
 * content leaves for the main screen.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.activity.NotBackableActivity;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.com.evlezo.brains.personal.pojo.TestReportInfo;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.RKUtil;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 训练报告
 */

public class TestReportActivity extends NotBackableActivity implements View.OnClickListener {

    private TestReportInfo mInfo;

    private SimpleDraweeView ivPortrait;
    private ImageView ivGender;
    private TextView tvInfo;// 消息

    private RoundCornerProgressBar pbBrains;
    private TextView tvBrainsValue;
    private RoundCornerProgressBar pbMemory;
    private TextView tvMemoryValue;
    private RoundCornerProgressBar pbSpeed;
    private TextView tvSpeedValue;
    private RoundCornerProgressBar pbAttention;
    private TextView tvAttentionValue;
    private RoundCornerProgressBar pbFlexibility;
    private TextView tvFlexibilityValue;
    private RoundCornerProgressBar pbThink;
    private TextView tvThinkValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and findViews run before initData and commitTrainResult, because
        // both write into the views it finds.
        setContentView(R.layout.activity_test_report);
        setTitle(R.string.test_report);
        findViews();
        initData();
        commitTrainResult();
    }

    private void findViews() {
        ivPortrait = (SimpleDraweeView) findViewById(R.id.iv_portrait);
        ivGender = (ImageView) findViewById(R.id.iv_gender);
        tvInfo = (TextView) findViewById(R.id.tv_info);

        pbBrains = (RoundCornerProgressBar) findViewById(R.id.pb_brains);
        tvBrainsValue = (TextView) findViewById(R.id.tv_brains_value);
        pbMemory = (RoundCornerProgressBar) findViewById(R.id.pb_memory);
        tvMemoryValue = (TextView) findViewById(R.id.tv_memory_value);
        pbSpeed = (RoundCornerProgressBar) findViewById(R.id.pb_speed);
        tvSpeedValue = (TextView) findViewById(R.id.tv_speed_value);
        pbAttention = (RoundCornerProgressBar) findViewById(R.id.pb_Attention);
        tvAttentionValue = (TextView) findViewById(R.id.tv_attention_value);
        pbFlexibility = (RoundCornerProgressBar) findViewById(R.id.pb_flexibility);
        tvFlexibilityValue = (TextView) findViewById(R.id.tv_flexibility_value);
        pbThink = (RoundCornerProgressBar) findViewById(R.id.pb_think);
        tvThinkValue = (TextView) findViewById(R.id.tv_think_value);

        View _cv = findViewById(android.R.id.content);
        // The root content view is made clickable so that a tap anywhere reaches onClick, not only
        // a tap on container_content.
        _cv.setClickable(true);
        _cv.setOnClickListener(this);
        findViewById(R.id.container_content).setOnClickListener(this);
    }

    /**
     * 提交五项测试结果
     */
    private void commitTrainResult() {
        PersistentUtils _pu = PersistentUtils.getInstance();
        // Joins the stored strings into one array. For slots holding {a} to {e` it builds
        // "[{a},{b},{c},{d},{e}]"; a slot holding null would add the text null.
        StringBuilder _initSB = new StringBuilder("[");
        for (int i = 0; i < 5; i++) {
            _initSB.append(_pu.getTestGameResult(i));
            _initSB.append(',');
        }
        // Drops the comma added after the fifth element, which the loop always leaves.
        _initSB.deleteCharAt(_initSB.length() - 1);
        _initSB.append(']');
        getPDM().showProgress();
        RequestHelpers.uploadFiveTestResult(_initSB.toString(), getRequestQueue(), new CommonListener(this) {
            @Override
            public void onSuccess(ResultInfo resultInfo) {
                // mInfo stays null until this point, which is why setValueShow is called only from
                // here.
                mInfo = CommonUtil.getGson().fromJson(resultInfo.getDataData(), TestReportInfo.class);
                setValueShow();
                PersistentUtils _pu = PersistentUtils.getInstance();
                // Clears all five slots so that a later run of the test starts with no stored
                // results.
                for (int _i = 0; _i < 5; _i++) {
                    _pu.saveTestGameResult(_i, null);
                }
                // Records on the stored user that the initial test is done.
                UserInfo _ui = _pu.getCurrentUserInfo();
                _ui.isInit = 1;
                _pu.saveCurrentUserInfo(_ui);
            }

            @Override
            public void onOtherFlag(ResultInfo resultInfo) {
                super.onOtherFlag(resultInfo);
                // A reply with another flag also clears the five slots but leaves isInit
                // unchanged; a network error keeps the slots for a later upload.
                PersistentUtils _pu = PersistentUtils.getInstance();
                for (int _i = 0; _i < 5; _i++) {
                    _pu.saveTestGameResult(_i, null);
                }
            }
        },new ErrorToastListener(this));
    }

    private void setValueShow() {
        // Sends each percentage string from the reply to the text view and bar pair for that
        // ability.
        setBrains(mInfo.brainsPer);
        setMemory(mInfo.memoryPer);
        setSpeed(mInfo.speedPer);
        setAttention(mInfo.attentionPer);
        setFlexibility(mInfo.flexibilityPer);
        setThink(mInfo.thinkPer);
    }

    private void initData() {
        UserInfo _cu = PersistentUtils.getInstance().getCurrentUserInfo();
        // Gender and portrait come from the locally stored user, so they show before the upload
        // returns.
        BrainsUtils.setGenderShow(ivPortrait, ivGender, _cu.gender);
        RKUtil.displayImage(ivPortrait, _cu.userPortrait);
    }

    public void setBrains(String value) {
        // Each setter hands its own text view and progress bar to BrainsUtils.setValue together
        // with the value string; the other five repeat this for their ability.
        BrainsUtils.setValue(tvBrainsValue, pbBrains, value);
    }

    public void setMemory(String value) {
        BrainsUtils.setValue(tvMemoryValue, pbMemory, value);
    }

    public void setSpeed(String value) {
        BrainsUtils.setValue(tvSpeedValue, pbSpeed, value);
    }

    public void setAttention(String value) {
        BrainsUtils.setValue(tvAttentionValue, pbAttention, value);
    }

    public void setFlexibility(String value) {
        BrainsUtils.setValue(tvFlexibilityValue, pbFlexibility, value);
    }

    public void setThink(String value) {
        BrainsUtils.setValue(tvThinkValue, pbThink, value);
    }


    @Override
    public void onClick(View v) {
        // Any tap, including one made before the upload replies, opens the main screen and closes
        // this report.
        startActivity(BrainsActivity.class);
        finish();
    }
}
