/*
 * Lets the signed-in user replace their phone number. A header shows the stored portrait, gender
 * and nickname, each phone field has its own button that requests an SMS code, and a confirm
 * button submits the change. Codes go through obtainCode for either the current or the new phone.
 * changePhone checks that both phones and both codes are filled in before sending the request. On
 * success the stored credentials are updated and the activity finishes with RESULT_OK.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.CodeCountDownTimer;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 修改手机号
 *
 */
public class ChangePhoneActivity extends BackableBaseActivity implements
        View.OnClickListener {
    //个人信息
    private RelativeLayout containerPortrait;
    private SimpleDraweeView ivPortrait;
    private ImageView ivGender;
    private TextView tvNick;
    //原手机号
    private EditText etPhoneNumber;
    private EditText etAuthCodeOld;
    private Button btnObtainOld;
    //新手机号
    private EditText etNewPhone;
    private EditText etAuthCodeNew;
    private Button btnObtainNew;
    //确认
    private ImageButton btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        setTitle(R.string.change_phone);
        findViews();
        setData();
    }

    private void findViews() {
        containerPortrait = (RelativeLayout) findViewById(R.id.container_portrait);
        ivPortrait = (SimpleDraweeView) findViewById(R.id.iv_portrait);
        ivGender = (ImageView) findViewById(R.id.iv_gender);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etAuthCodeOld = (EditText) findViewById(R.id.et_auth_code_old);
        btnObtainOld = (Button) findViewById(R.id.btn_obtain_old);
        etNewPhone = (EditText) findViewById(R.id.et_new_phone);
        etAuthCodeNew = (EditText) findViewById(R.id.et_auth_code_new);
        btnObtainNew = (Button) findViewById(R.id.btn_obtain_new);
        btnConfirm = (ImageButton) findViewById(R.id.btn_confirm);
        btnObtainOld.setOnClickListener(this);
        btnObtainNew.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void setData() {
        // BrainsUtils fills the header's three views; no request is made here.
        BrainsUtils.setUserInfo(ivPortrait, ivGender, tvNick);
    }

    @Override
    public void onClick(View v) {
        // Each code button passes its own phone field and itself, so the countdown runs on the
        // button that was pressed and the two buttons count down separately.
        if (v == btnObtainOld) {
            obtainCode(etPhoneNumber, btnObtainOld);
        } else if (v == btnObtainNew) {
            obtainCode(etNewPhone, btnObtainNew);
        } else if (v == btnConfirm) {
            changePhone();
        }
    }

    /**
     * An empty phone field shows an error and sends nothing. Otherwise the code is requested for
     * the typed number together with the current user's id, cast to int.
     */
    private void obtainCode(EditText etPhone, final Button btnObtain) {
        String _phone = etPhone.getText().toString();
        if (StringUtil.isEmptyString(_phone)) {
            getPDM().showError(R.string.please_input_phone);
        } else {
            UserInfo _ui = PersistentUtils.getInstance().getCurrentUserInfo();
            getPDM().showProgress();
            RequestHelpers.sendCode(_phone, (int) _ui.id, getRequestQueue(),
                    new CommonListener(this) {
                        @Override
                        public void onSuccess(ResultInfo resultInfo) {
                            CommonUtil.showToast(R.string.sms_sent);
                            // The button stays disabled until the 120 s countdown ends.
                            btnObtain.setEnabled(false);
                            new CodeCountDownTimer(120000, btnObtain).start();
                        }
                    }, new ErrorToastListener(this));
        }
    }

    private void changePhone() {
        String _oldPhone = etPhoneNumber.getText().toString();
        String _oldCode = etAuthCodeOld.getText().toString();
        // The new phone and code are final because the success callback stores them after the
        // request returns.
        final String _newPhone = etNewPhone.getText().toString();
        final String _newCode = etAuthCodeNew.getText().toString();
        // Missing phones are reported before missing codes, so when every field is empty only the
        // phone message appears.
        if (StringUtil.isEmptyString(_oldPhone) || StringUtil.isEmptyString(_newPhone)) {
            getPDM().showError(R.string.please_input_phone);
        } else if (StringUtil.isEmptyString(_oldCode) || StringUtil.isEmptyString(_newCode)) {
            getPDM().showError(R.string.please_input_code);
        } else {
            getPDM().showProgress();
            // The request is built from the new phone and its code; the old phone and code only
            // have to be non-empty to reach this point.
            RequestHelpers.changePhone(_newPhone, _newCode, getRequestQueue(),
                    new CommonListener(this) {
                        @Override
                        public void onSuccess(ResultInfo resultInfo) {
                            // The new phone and its code become the stored sign-in, as after a
                            // login.
                            PersistentUtils _pu = PersistentUtils.getInstance();
                            _pu.setUsername(_newPhone);
                            _pu.setPwd(_newCode);
                            // Returning RESULT_OK lets the calling screen see that the change
                            // succeeded before this one closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, new ErrorToastListener(this));
        }
    }
}
