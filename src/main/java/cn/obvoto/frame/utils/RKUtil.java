/*
 * Provides login checks and credential access through PersistentUtils, shared setup for
 * pull-to-refresh layouts, a Chinese-locale date formatter, and two image loaders. Relative image
 * paths are passed through NetHelpers.getUrl before loading. The Volley loader sizes the decode
 * from the view and tags the view with the URL, so a late response for a reused view is dropped.
 * The Fresco loader hands the URI to the drawee.
 */
package cn.obvoto.frame.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.activity.BaseActivity;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.NetHelpers;
import cn.obvoto.frame.widget.ptr.PtrClassicDefaultHeader;
import cn.obvoto.frame.widget.ptr.PtrFrameLayout;
import cn.obvoto.frame.widget.ptr.PtrHandler;
import cn.obvoto.frame.widget.ptr.indicator.PtrTensionIndicator;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cache.plus.ImageRequest;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RKUtil {

    /**
     * Counts as logged in only when both a stored username and a stored password exist.
     */
    public static final boolean checkUserLogin(BaseActivity activity, boolean isForward) {
        PersistentUtils _pu = PersistentUtils.getInstance();
        if (_pu.getUsername() == null || _pu.getPwd() == null) {
            return false;
        }
        return true;
    }

    public static final String getUserName() {
        return PersistentUtils.getInstance().getUsername();
    }

    public static final String getPwd() {
        return PersistentUtils.getInstance().getPwd();
    }

    /**
     * Clears only the password, so checkUserLogin returns false afterwards while getUserName still
     * returns the stored name.
     */
    public static final void removePwd() {
        PersistentUtils _pu = PersistentUtils.getInstance();
        _pu.setPwd(null);
    }


    /**
     * Adds a classic header as both the header view and a UI handler, with tension-style pull
     * tracking. The refresh shows for at least 2000 ms and triggers at 1.2 times the header
     * height. The header is not held in place during the refresh, and the refresh fires on release
     * rather than during the pull.
     */
    public static void initPullToRefresh(Context context, PtrFrameLayout layout, PtrHandler handler) {
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        layout.setPtrIndicator(new PtrTensionIndicator());
        layout.setLoadingMinTime(2000);
        layout.addPtrUIHandler(header);
        layout.setHeaderView(header);
        layout.setRatioOfHeaderHeightToRefresh(1.2f);
        layout.setKeepHeaderWhenRefresh(false);
        layout.setPtrHandler(handler);
        layout.setPullToRefresh(false);
    }

    public static SimpleDateFormat generateDateFormat() {
        return new SimpleDateFormat(RKConfig.DATE_FORMAT, Locale.CHINESE);
    }

    /**
     * Loads url through Volley's ImageRequest as an RGB_565 bitmap, which uses two bytes per pixel
     * and no alpha, bounded by the view or screen size. Paths without an http or https prefix go
     * through NetHelpers.getUrl first.
     */
    public static void displayImage(RequestQueue rq, String url, final ImageView iv) {
        final String realUrl = (null != url) && !url.startsWith("http://") && !url.startsWith("https://") ? NetHelpers.getUrl(url) : url;

        final Point _screenSize = PhoneUtil.getScreenDisplay();

        // Before layout the view reports 0, so the decode bound falls back to its max size (API
        // 16+) and then, when no max size is set (0 or Integer.MAX_VALUE), to the screen size.
        int _maxWidth = iv.getWidth();
        if (_maxWidth == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                _maxWidth = iv.getMaxWidth();
            }
            if (_maxWidth == 0 || _maxWidth == Integer.MAX_VALUE) {
                _maxWidth = _screenSize.x;
            }
        }
        int _maxHeight = iv.getHeight();
        if ((_maxHeight == 0)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                _maxHeight = iv.getMaxHeight();
            }
            if (_maxHeight == 0 || _maxHeight == Integer.MAX_VALUE) {
                _maxHeight = _screenSize.y;
            }
        }
        // the tag lets a recycled view ignore responses for an earlier url
        iv.setTag(R.id.url, realUrl);
        final ImageRequest _request = new ImageRequest(realUrl, RKApplication.getInstance().getResources(), null,
                new Response.Listener<BitmapDrawable>() {
                    @Override
                    public void onResponse(BitmapDrawable response) {
                        final String _url = (String) iv.getTag(R.id.url);
                        if (StringUtil.isEqualsString(_url, realUrl)) {
                            iv.setImageDrawable(response);
                        }
                    }
                }, _maxWidth, _maxHeight, Bitmap.Config.RGB_565, null);
        // The drawable is set only in the listener, so the view keeps its current image until the
        // response arrives.
        rq.add(_request);
    }

    /**
     * A null view does nothing. An empty url, as judged by StringUtil.isEmptyString, sets a null
     * URI. A relative url goes through NetHelpers.getUrl before Fresco loads it.
     */
    public static void displayImage(SimpleDraweeView view, String url) {
        if (null != view) {
            if (StringUtil.isEmptyString(url)) {
                view.setImageURI((Uri)null);
            } else {
                url = url.startsWith("http://") || url.startsWith("https://") ? url : NetHelpers.getUrl(url);
                view.setImageURI(Uri.parse(url));
            }
        }
    }
}
