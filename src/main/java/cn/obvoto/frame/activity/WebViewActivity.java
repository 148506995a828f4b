/*
 * Opens a web page in a screen of its own. start packs the title, URL and full-screen flag into
 * the intent, and onCreate reads them back under the same keys to set up the window, the title and
 * the page.
 */
package cn.obvoto.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.evlezo.brains.R;

/**
 * 显示一个网页，标题栏显示传入的标题
 */
public class WebViewActivity extends BackableBaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_FULL_SCREEN = "fullScreen";

    private WebView wvContent;

    /**
     * Started from an Activity context, so no new-task flag is needed.
     */
    public static void start(Activity activity, String title, String url, boolean isFullScreen) {
        Intent _intent = new Intent(activity, WebViewActivity.class);
        _intent.putExtra(EXTRA_TITLE, title);
        _intent.putExtra(EXTRA_URL, url);
        _intent.putExtra(EXTRA_FULL_SCREEN, isFullScreen);
        activity.startActivity(_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent _intent = getIntent();
        // Applied before setContentView; a missing extra means not full screen.
        setFullScreen(_intent.getBooleanExtra(EXTRA_FULL_SCREEN, false));
        setContentView(R.layout.activity_webview);
        setTitle(_intent.getStringExtra(EXTRA_TITLE));
        // The layout must hold a WebView with id wv_content, or the cast and the calls below fail.
        wvContent = (WebView) findViewById(R.id.wv_content);
        wvContent.getSettings().setJavaScriptEnabled(true);
        // Links and redirects stay in this view instead of opening a browser.
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.loadUrl(_intent.getStringExtra(EXTRA_URL));
    }
}
