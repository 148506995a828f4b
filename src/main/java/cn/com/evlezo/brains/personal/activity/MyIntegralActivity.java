/*
 * Shows the user's current points and two rule lists. The points come at once from the cached user
 * info, while the rules are fetched from the server. Each rule text is split into one row per
 * line: one list shows how points are used, the other how they are earned.
 */
package cn.com.evlezo.brains.personal.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.com.evlezo.brains.other.utils.RequestHelpers;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.net.CommonListener;
import cn.obvoto.frame.net.ErrorToastListener;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.widget.SizeAdjustingTextView;
import cn.obvoto.frame.widget.container.HeightListView;

import com.google.gson.JsonObject;

public class MyIntegralActivity extends BackableBaseActivity {
	private SizeAdjustingTextView tvCurrentIntegral;
	private HeightListView lvUsage, lvObtain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		setTitle(R.string.my_integral);

		findViews();
		loadData();
	}

	private void findViews() {
		tvCurrentIntegral = (SizeAdjustingTextView) findViewById(R.id.tv_current_integral);
		lvUsage = (HeightListView) findViewById(R.id.lv_usage);
		lvObtain = (HeightListView) findViewById(R.id.lv_obtain);

		UserInfo _ui = PersistentUtils.getInstance().getCurrentUserInfo();
		// This value comes from the cache and is not refreshed by the request below.
		tvCurrentIntegral.setText(String.valueOf(_ui.integral));
	}

	private void loadData() {
		getPDM().showProgress();
		RequestHelpers.getMyIntegralRule(getRequestQueue(),
				new CommonListener(this) {
					@Override
					public void onSuccess(ResultInfo resultInfo) {
						// The response data must be a JSON object holding both "integral_effect"
						// and "get_integral" as strings for the lists to fill.
						JsonObject _jo = resultInfo.getDataData()
								.getAsJsonObject();
						// The text is split on CRLF, so two CRLF-separated lines give two rows,
						// while lines broken by a lone newline stay in one row.
						String[] _efArrs = _jo.get("integral_effect")
								.getAsString().split("\r\n");
						lvUsage.setAdapter(new ArrayAdapter<CharSequence>(
								MyIntegralActivity.this, R.layout.item_rule,
								R.id.tv_rule, _efArrs));

						String[] _obtainArrs = _jo.get("get_integral")
								.getAsString().split("\r\n");
						lvObtain.setAdapter(new ArrayAdapter<CharSequence>(
								MyIntegralActivity.this, R.layout.item_rule,
								R.id.tv_rule, _obtainArrs));
					}
				}, new ErrorToastListener(this));
	}
}
