/*
 * Logs in with a phone number and an SMS code. The phone field is prefilled with the saved
 * username. The obtain button requests a code and then starts a 120-second countdown. Either the
 * login button or the code field's editor action checks both fields and sends them. On success the
 * user info is saved on a worker thread, then on the UI thread the screen returns RESULT_OK,
 * closes and opens the main screen. In switch mode the title's left button and the register footer
 * are not shown.
 */
package cn.com.evlezo.brains.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.main.activity.BrainsActivity;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.CodeCountDownTimer;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
	TextView.OnEditorActionListener {
    public static final String EXTRA_SWITCH = "extraSwitch";
    public static final String EXTRA_MSG = "extraMsg";

    private EditText etPhoneNumber;
    private EditText etAuthCode;
    private Button btnObtain;
    private ImageButton btnLogin;
    private Button btnRegister;

    private CountDownTimer _codeTimer;

    /**
     * Set by login() before the request and read later by SaveUserInfoRunnable on its worker
     * thread, so they hold the values that were actually sent.
     */
    private String phone;
    private String code;

    private boolean isSwitch;

    /**
     * Starts this screen for a result. isSwitch selects the switch-account mode that onCreate
     * reads.
     */
    public static void start(final Activity activity, final boolean isSwitch,
	    final int requestCode) {
	final Intent _intent = new Intent(activity, LoginActivity.class);
	_intent.putExtra(EXTRA_SWITCH, isSwitch);
	activity.startActivityForResult(_intent, requestCode);
    }

    /**
     * When clearTop is set, NEW_TASK together with CLEAR_TASK clears the task the login screen
     * starts in, so login becomes its root.
     */
    public static void start(final Activity activity, final boolean isSwitch,
	    final boolean clearTop, final int requestCode) {
	final Intent _intent = new Intent(activity, LoginActivity.class);
	_intent.putExtra(EXTRA_SWITCH, isSwitch);
	if (clearTop) {
	    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}
	activity.startActivityForResult(_intent, requestCode);
    }

    public static void start(final Activity activity, final boolean isSwitch,
	    final String msg, final int requestCode) {
	final Intent _intent = new Intent(activity, LoginActivity.class);
	_intent.putExtra(EXTRA_SWITCH, isSwitch);
	// An empty or missing message adds no extra, and onCreate then shows no dialog.
	if (!StringUtil.isEmptyString(msg)) {
	    _intent.putExtra(EXTRA_MSG, msg);
	}
	activity.startActivityForResult(_intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login);

	final Intent _intent = getIntent();
	isSwitch = _intent.getBooleanExtra(EXTRA_SWITCH, false);
	if (isSwitch) {
	    setTitle(R.string.switch_account);
	    // Switch mode hides the title's left button, and initFooterbar also skips the register
	    // footer in this mode.
	    getTitleLeftBtn().setVisibility(View.GONE);
	} else {
	    setTitle(R.string.login);
	}

	final String _msg = _intent.getStringExtra(EXTRA_MSG);
	if (!StringUtil.isEmptyString(_msg)) {
	    getPDM().showDialog(_msg);
	}

	findViews();
	initFooterbar();
    }

    private void findViews() {
	etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
	etAuthCode = (EditText) findViewById(R.id.et_auth_code);
	btnObtain = (Button) findViewById(R.id.btn_obtain);
	btnLogin = (ImageButton) findViewById(R.id.btn_login);

	btnObtain.setOnClickListener(this);
	btnLogin.setOnClickListener(this);
	etAuthCode.setOnEditorActionListener(this);

	final String _un = PersistentUtils.getInstance().getUsername();
	etPhoneNumber.setText(_un);
    }

    private void initFooterbar() {
	if (!isSwitch) {
	    setFooterbar(R.layout.footer_btn);
	    btnRegister = (Button) findViewById(R.id.footer_btn);
	    btnRegister.setText(R.string.register_account);
	    btnRegister.setOnClickListener(this);
	}
    }

    private void obtainCode() {
	final String _phone = etPhoneNumber.getText().toString();
	if (StringUtil.isEmptyString(_phone)) {
	    getPDM().showError(R.string.please_input_phone);
	} else {
	    // Disabled for the duration of the request. It is enabled again on a non-success flag or
	    // an error. On success it stays disabled and is handed to the countdown timer.
	    btnObtain.setEnabled(false);
	    getPDM().showProgress();

	    RequestHelpers.sendCode(_phone, 0,
		    getRequestQueue(), new CommonListener(this) {
			@Override
			public void onSuccess(ResultInfo resultInfo) {
			    CommonUtil.showToast(R.string.sms_sent);
			    // A new 120000 ms timer is built for each successful send and stored in _codeTimer
			    // before it starts.
			    initCodeCDT();
			    _codeTimer.start();
			}

			@Override
			public void onOtherFlag(ResultInfo resultInfo) {
			    super.onOtherFlag(resultInfo);
			    btnObtain.setEnabled(true);
			}
		    }, new ErrorToastListener(this) {
			@Override
			public void onErrorMessageShow(String msg) {
			    super.onErrorMessageShow(msg);

			    btnObtain.setEnabled(true);
			}
		    });
	}
    }

    /**
     * Posted to the UI thread by SaveUserInfoRunnable, because the dialog, toast and activity
     * changes must run there.
     */
    private class LoginSuccessRunnable implements Runnable {
	@Override
	public void run() {
	    getPDM().dismiss();

	    CommonUtil.showToast(R.string.login_success);
	    setResult(RESULT_OK);
	    finish();

	    startActivity(BrainsActivity.class);
	}
    }

    private class SaveUserInfoRunnable implements Runnable {
	ResultInfo _ri;

	SaveUserInfoRunnable(final ResultInfo ri) {
	    _ri = ri;
	}

	@Override
	public void run() {
	    // afterLogin runs off the UI thread here. The progress dialog stays up until
	    // LoginSuccessRunnable dismisses it.
	    BrainsUtils.afterLogin(LoginActivity.this, phone, code, _ri);

	    runOnUiThread(new LoginSuccessRunnable());
	}
    }

    private void initCodeCDT() {
	_codeTimer = new CodeCountDownTimer(120000L,
		btnObtain);
    }

    private void login() {
	// The phone is checked before the code, so when both are empty only the phone prompt shows.
	phone = etPhoneNumber.getText().toString();
	if (StringUtil.isEmptyString(phone)) {
	    getPDM().showDialog(R.string.please_input_phone);
	} else {
	    code = etAuthCode.getText().toString();
	    if (StringUtil.isEmptyString(code)) {
		getPDM().showDialog(R.string.please_input_code);
	    } else {
		getPDM().showProgress();
		// On success the progress dialog is left showing until the user info has been saved. On a
		// non-success flag it is dismissed at once.
		RequestHelpers.login(phone, code, getRequestQueue(),
			new CommonListener() {
			    @Override
			    public void onSuccess(final ResultInfo resultInfo) {
				new Thread(new SaveUserInfoRunnable(resultInfo))
					.start();
			    }

			    @Override
			    public void onOtherFlag(ResultInfo resultInfo) {
				super.onOtherFlag(resultInfo);

				getPDM().dismiss();
			    }
			}, new ErrorToastListener(this));
	    }
	}
    }

    @Override
    public void onClick(final View v) {
	// The keyboard is hidden on every tap, including the register button.
	hideKeyboard();
	if (v == btnObtain) {
	    obtainCode();
	} else if (v == btnLogin) {
	    login();
	} else if (v == btnRegister) {
	    // Register replaces this screen rather than stacking on top of it.
	    startActivity(RegisterActivity.class);
	    finish();
	}
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	// A key's up event or the soft keyboard's action (no event) triggers login. Returning true
	// consumes every editor action either way.
	if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
	    hideKeyboard();
	    login();
	}
	return true;
    }
}
