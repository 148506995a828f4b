/*
 * Lets the user edit their nickname, starting from the stored user info. The title-bar save button
 * stays hidden while the text equals the stored nick and appears once it differs. Tapping it sends
 * the new nick to the server. Only on success is the new nick written into the cached user info,
 * after which the screen closes.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.StringUtil;

public class EditInfoActivity extends BackableBaseActivity implements
		View.OnClickListener, TextWatcher {
	private EditText etNick;
	private Button btnSave;
	private UserInfo currentInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		setTitle(R.string.edit_info);

		currentInfo = PersistentUtils.getInstance().getCurrentUserInfo();

		findViews();
	}

	private void findViews() {
		etNick = (EditText) findViewById(R.id.et_nick);
		btnSave = (Button) findViewById(R.id.btn_title_right);

		// Hidden at start because the field is filled with the unchanged stored nick just below.
		btnSave.setVisibility(View.GONE);
		btnSave.setText(R.string.save);

		etNick.setText(currentInfo.userNick);

		btnSave.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The watcher is attached here and removed in onPause. Since findViews runs earlier in
		// onCreate, its setText does not trigger afterTextChanged.
		etNick.addTextChangedListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		etNick.removeTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		final String _nick = etNick.getText().toString();
		// An empty nick is rejected locally with an error, and no request is sent.
		if (StringUtil.isEmptyString(_nick)) {
			getPDM().showError(R.string.nick_null);
		} else {
			getPDM().showProgress();
			// currentInfo is changed only after the server accepts the request, so a failed
			// request leaves the cached nick as it was and the screen stays open.
			RequestHelpers.editUserData(_nick, null, null, getRequestQueue(),
					new CommonListener(this) {
						@Override
						public void onSuccess(ResultInfo resultInfo) {
							currentInfo.userNick = _nick;
							PersistentUtils.getInstance().saveCurrentUserInfo(
									currentInfo);
							finish();
						}
					}, new ErrorToastListener(this));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The save button is shown only while the text differs from the stored nick. Typing a
		// change and then undoing it hides the button again.
		if (StringUtil.isEqualsString(etNick.getText().toString(),
				currentInfo.userNick)) {
			btnSave.setVisibility(View.GONE);
		} else {
			btnSave.setVisibility(View.VISIBLE);
		}
	}
}
