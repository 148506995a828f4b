/*
 * Shows the signed-in user's portrait, gender, nickname and username, and offers switching account
 * or changing the phone. Switching opens login in switch mode with task-clearing flags, logs out
 * and closes this screen with RESULT_OK. Changing the phone opens ChangePhoneActivity for a
 * result. When that result reports success, the shown data is reloaded.
 */
package cn.com.evlezo.brains.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.utils.RKUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class MyAccountActivity extends BackableBaseActivity implements
		View.OnClickListener {
	private RelativeLayout containerPortrait;
	private SimpleDraweeView ivPortrait;
	private ImageView ivGender;
	private TextView tvNick;
	private Button btnSwitchAccount, btnChangePhone;
	private TextView tvUsername;

	/**
	 * Request codes told apart in onActivityResult. Only REQUEST_CHANGE_PHONE is handled there.
	 */
	private final int REQUEST_SWITCH = 1;
	private final int REQUEST_CHANGE_PHONE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		setTitle(R.string.my_account);

		findViews();
		setData();
	}

	private void findViews() {
		containerPortrait = (RelativeLayout) findViewById(R.id.container_portrait);
		ivPortrait = (SimpleDraweeView) findViewById(R.id.iv_portrait);
		ivGender = (ImageView) findViewById(R.id.iv_gender);
		tvNick = (TextView) findViewById(R.id.tv_nick);
		btnSwitchAccount = (Button) findViewById(R.id.btn_switch_account);
		btnChangePhone = (Button) findViewById(R.id.btn_change_phone);
		tvUsername = (TextView) findViewById(R.id.tv_username);

		btnSwitchAccount.setOnClickListener(this);
		btnChangePhone.setOnClickListener(this);
	}

	private void setData() {
		// Runs both on create and after a phone change, so each call must read the current stored
		// state rather than cached values.
		BrainsUtils.setUserInfo(ivPortrait, ivGender, tvNick);

		tvUsername.setText(RKUtil.getUserName());
	}

	private void changeAccount() {
		// Login is started first, then the session is cleared and this screen closes. Because this
		// activity finishes, it never reads the REQUEST_SWITCH result.
		LoginActivity.start(this, true, true, REQUEST_SWITCH);

		BrainsUtils.logout(this);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A changed phone is shown at once.
		if (requestCode == REQUEST_CHANGE_PHONE && resultCode == Activity.RESULT_OK) {
			setData();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSwitchAccount) {
			changeAccount();
		} else if (v == btnChangePhone) {
			startActivityForResult(ChangePhoneActivity.class,
					REQUEST_CHANGE_PHONE);
		}
	}
}
