package cn.com.evlezo.brains.other.utils;

import android.app.Activity;
import android.content.Intent;

import cn.com.evlezo.brains.R;

/**
 * Sharing through the system's share sheet.
 */
public class ShareUtils {

    private Activity mActivity;

    public ShareUtils(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Shares the invitation text to use the app, through any app that takes plain text.
     */
    public void defaultShare() {
        Intent _intent = new Intent(Intent.ACTION_SEND);
        _intent.setType("text/plain");
        _intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.share_title));
        _intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.share_invite_text));
        mActivity.startActivity(Intent.createChooser(_intent, mActivity.getString(R.string.share_title)));
    }
}
