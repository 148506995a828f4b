/*
 * Registers a new account from a phone number, an SMS code, an optional invite code, a gender, and
 * a birth year and month chosen on two wheels. The obtain button is disabled while the code
 * request runs and is re-enabled only if the request fails or returns another flag; on success a
 * two-minute CodeCountDownTimer is started with it. The submit button sends everything to
 * RequestHelpers.register. On success it hands the phone and code to BrainsUtils.afterLogin and
 * opens TestingActivity. A footer button switches to LoginActivity.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.CodeCountDownTimer;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;
import cn.obvoto.frame.widget.CenterRadioButton;

import com.bigkoo.pickerview.lib.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.OnWheelChangedListener;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.Calendar;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhoneNumber;
    private EditText etAuthCode;
    private EditText etInviteCode;
    private Button btnObtain;
    private RadioGroup rgGender;
    private CenterRadioButton rbtnMale;
    private CenterRadioButton rbtnFemale;
    private WheelView npYear;
    private WheelView npMonth;
    private ImageButton btnShowReport;
    private Button btnPrivateClause;
    private Button btnHaveAccount;
    private CountDownTimer mCodeCDT;
    /**
     * Kept as fields so the register success callback, which runs after register returns, passes
     * the same phone and code that were sent.
     */
    private String phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.register);
        findViews();
    }

    private void findViews() {
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etAuthCode = (EditText) findViewById(R.id.et_auth_code);
        etInviteCode = (EditText) findViewById(R.id.et_invite_code);
        btnObtain = (Button) findViewById(R.id.btn_obtain);
        rgGender = (RadioGroup) findViewById(R.id.rg_gender);
        rbtnMale = (CenterRadioButton) findViewById(R.id.rbtn_male);
        rbtnFemale = (CenterRadioButton) findViewById(R.id.rbtn_female);
        npYear = (WheelView) findViewById(R.id.np_year);
        npMonth = (WheelView) findViewById(R.id.np_month);
        btnShowReport = (ImageButton) findViewById(R.id.btn_show_report);
        btnPrivateClause = (Button) findViewById(R.id.btn_private_clause);
        btnObtain.setOnClickListener(this);
        rbtnMale.setOnClickListener(this);
        rbtnFemale.setOnClickListener(this);
        btnShowReport.setOnClickListener(this);
        btnPrivateClause.setOnClickListener(this);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from 1970 to the current year, so index 16 below selects 1986; months run 1 to
        // 12, so index 5 selects 6.
        npYear.setAdapter(new NumericWheelAdapter(1970, currentYear));
        npMonth.setAdapter(new NumericWheelAdapter(1, 12));
        npYear.setCyclic(true);
        npMonth.setCyclic(true);
        npYear.setVisibleItems(3);
        npMonth.setVisibleItems(3);
        npYear.setLabel(getString(R.string.year));
        npMonth.setLabel(getString(R.string.month));
        npYear.setCurrentItem(16);
        npMonth.setCurrentItem(5);
        npYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                // When newValue equals the current calendar year and oldValue does not, the month
                // wheel is limited to 1 through the current month, and every other change restores
                // 1 to 12. The adapter is replaced outright and the selected month index is not
                // adjusted here.
                if (newValue == currentYear && oldValue != currentYear) {
                    // Calendar.MONTH is zero-based
                    int currentMonth = calendar.get(Calendar.MONTH) + 1;
                    npMonth.setAdapter(new NumericWheelAdapter(1,
                            currentMonth));
                } else {
                    npMonth.setAdapter(new NumericWheelAdapter(1, 12));
                }
            }
        });
        // btnHaveAccount lives in the footer layout, so it is looked up only after setFooterbar
        // adds it.
        setFooterbar(R.layout.footer_btn);
        btnHaveAccount = (Button) findViewById(R.id.footer_btn);
        btnHaveAccount.setText(R.string.already_has_account);
        btnHaveAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnObtain) {
            obtainCode();
        } else if (v == btnShowReport) {
            // The image button with id btn_show_report submits the registration.
            register();
        } else if (v == btnPrivateClause) {

        } else if (v == btnHaveAccount) {
            startActivity(LoginActivity.class);
            // Finishing here makes the login screen replace this one rather than stack over it.
            finish();
        }
    }

    /**
     * Only rejects an empty phone number, showing an error through getPDM; no format check is
     * made.
     */
    private boolean checkPhone() {
        String phoneNumber = etPhoneNumber.getText().toString();
        boolean result = true;
        if (StringUtil.isEmptyString(phoneNumber)) {
            getPDM().showError(R.string.please_input_phone);
            result = false;
        }
        return result;
    }

    private void obtainCode() {
        if (checkPhone()) {
            String phoneNumber = etPhoneNumber.getText().toString();
            // Disabled before the request so repeated taps cannot send several codes; both failure
            // callbacks re-enable it.
            btnObtain.setEnabled(false);
            getPDM().showProgress();
            RequestHelpers.sendCode(
                    phoneNumber,
                    0,
                    getRequestQueue(),
                    new CommonListener(this) {
                        @Override
                        public void onSuccess(ResultInfo resultInfo) {
                            CommonUtil.showToast(R.string.sms_sent);
                            // 120000 ms gives a two-minute countdown, driven on the obtain button.
                            new CodeCountDownTimer(120000,
                                    btnObtain).start();
                        }

                        @Override
                        public void onOtherFlag(ResultInfo resultInfo) {
                            // Calls super first so the default handling of the flag still happens,
                            // then lets the user retry.
                            super.onOtherFlag(resultInfo);
                            btnObtain.setEnabled(true);
                        }
                    },
                    new ErrorToastListener(this) {
                        @Override
                        public void onErrorMessageShow(String msg) {
                            super.onErrorMessageShow(msg);
                            btnObtain.setEnabled(true);
                        }
                    }
            );
        }
    }

    private void register() {
        if (checkPhone()) {
            phone = etPhoneNumber.getText().toString();
            code = etAuthCode.getText().toString();
            String inviteCode;
            int gender;
            String birthday;
            if (StringUtil.isEmptyString(code)) {
                getPDM().showError(R.string.please_input_code);
            } else {
                inviteCode = etInviteCode.getText().toString();
                // Any state other than the male button checked, including neither button checked,
                // sends 2.
                gender = rbtnMale.isChecked() ? 1 : 2;
                String year = npYear.getAdapter().getItem(npYear.getCurrentItem());
                String month = npMonth.getAdapter().getItem(npMonth.getCurrentItem());
                // Joins the two wheel item texts with "-"; the default selection gives 1986 and 6,
                // so "1986-6".
                birthday = year + "-" + month;
                getPDM().showProgress();
                RequestHelpers.register(
                        phone,
                        code,
                        inviteCode,
                        gender,
                        birthday,
                        getRequestQueue(),
                        new CommonListener(this) {
                            @Override
                            public void onSuccess(ResultInfo resultInfo) {
                                // afterLogin receives the same phone and code that were sent,
                                // together with the server result; this screen then closes, so
                                // going back does not return to registration.
                                BrainsUtils.afterLogin(RegisterActivity.this, phone, code, resultInfo);
                                CommonUtil.showToast(R.string.register_success);
                                startActivity(TestingActivity.class);
                                finish();
                            }
                        },
                        new ErrorToastListener(this)
                );
            }
        }
    }
}
