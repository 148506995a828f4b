/*
 * Blocks the back button: onBackPressed never calls the superclass, so the activity is not closed
 * and the current message, if not null, is shown as a toast. onCreate sets the default message, so
 * a setBackMsg call made before onCreate is overwritten.
 */
package cn.com.evlezo.brains.other.activity;

import android.os.Bundle;

import cn.com.evlezo.brains.R;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.utils.CommonUtil;

/**
 * 不能back的activity
 */
public class NotBackableActivity extends BaseActivity {
    private String backMsg;

    @Override
    public void onBackPressed() {
        if (backMsg != null) {
            CommonUtil.showToast(backMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backMsg = this.getString(R.string.this_activity_can_not_back);
    }

    public void setBackMsg(String backMsg) {
        this.backMsg = backMsg;
    }

    public void setBackMsg(int resid) {
        this.backMsg = getString(resid);
    }
}
