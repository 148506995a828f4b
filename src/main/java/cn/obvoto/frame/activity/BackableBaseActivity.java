/*
 * Makes the title bar's left button a back button that shows only an icon and runs onBackPressed
 * when clicked.
 */
package cn.obvoto.frame.activity;

import android.view.View;
import android.widget.Button;

import cn.com.evlezo.brains.R;

/**
 * 添加了返回按钮的activity
 */
public class BackableBaseActivity extends BaseActivity
{

	@Override
	public void setContentView(View view)
	{
		// Runs first because the base call creates the title bar.
		super.setContentView(view);
		final Button btnTitleLeft = getTitleLeftBtn();
		btnTitleLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_top, 0);
		btnTitleLeft.setText(null);
		btnTitleLeft.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				BackableBaseActivity.this.onBackPressed();
			}
		});
	}

}
