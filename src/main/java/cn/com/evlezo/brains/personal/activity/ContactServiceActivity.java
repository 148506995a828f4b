/*
 * Shows a fixed contact image with a hidden tap counter on it. Ten quick taps and then one more
 * show the app version in a toast. Each counted tap restarts a 200 ms timer that zeroes the count,
 * so any pause longer than that starts the count over.
 */
package cn.com.evlezo.brains.personal.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.com.evlezo.brains.R;
import cn.obvoto.frame.activity.BackableBaseActivity;
import cn.obvoto.frame.utils.CommonUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class ContactServiceActivity extends BackableBaseActivity implements
		View.OnClickListener {
	// 彩蛋实现
	private int count;
	/**
	 * Created lazily on the first tap. Because it is created in onClick on the UI thread, the
	 * reset runs on the same thread that reads and writes count.
	 */
	private Handler mHandler;
	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			count = 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_service);
		setTitle(R.string.contact_server);

		View _v = findViewById(R.id.iv_img);
		_v.setOnClickListener(this);

		SimpleDraweeView _sdvBg = (SimpleDraweeView) findViewById(R.id.iv_img);
		Uri _uri = Uri.parse("res://" + getPackageName() + "/" + R.mipmap.bg_contact_service);
		_sdvBg.setImageURI(_uri);
	}

	private void putTask() {
		if (null == mHandler) {
			mHandler = new Handler();
		} else {
			mHandler.removeCallbacks(resetRunnable);
		}
		// Removing and then reposting keeps a single pending reset, which fires 200 ms after the
		// latest counted tap. For example, taps 50 ms apart keep count climbing from 0 to 10.
		mHandler.postDelayed(resetRunnable, 200);
	}

	@Override
	public void onClick(View v) {
		if (count == 10) {
			CommonUtil.showToast("App版本：" + CommonUtil.getVersionName());
			count = 0;
		} else {
			count++;
			putTask();
		}
	}
}
