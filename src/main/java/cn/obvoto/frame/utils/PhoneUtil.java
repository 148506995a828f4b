/*
 * Answers questions about the device from a Context kept by init: whether the active network is
 * connected, whether it is Wi-Fi, the screen size, whether the theme asks for a translucent status
 * bar, and the status bar height. Every query reads the static mContext. init must run before any
 * of them, or they fail with a NullPointerException.
 */
package cn.obvoto.frame.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 手机状态：网络、屏幕、状态栏。init必须先调用。
 */
public class PhoneUtil {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static boolean hasNetwork() {
        NetworkInfo _info = getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // offline.
        return _info != null && _info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo _info = getActiveNetworkInfo();
        return _info != null && _info.isConnected()
                && _info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Screen width and height in pixels.
     */
    public static Point getScreenDisplay() {
        DisplayMetrics _dm = mContext.getResources().getDisplayMetrics();
        return new Point(_dm.widthPixels, _dm.heightPixels);
    }

    /**
     * 是否沉浸式状态栏：系统支持(4.4+)且主题要求透明状态栏，此时内容绘制在状态栏下面。
     */
    public static boolean isImmerse() {
        // windowTranslucentStatus exists only from KitKat, so an older system is never immersive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        TypedArray _ta = mContext.obtainStyledAttributes(
                new int[]{android.R.attr.windowTranslucentStatus});
        boolean _result = _ta.getBoolean(0, false);
        _ta.recycle();
        return _result;
    }

    /**
     * Height of the status bar in pixels, 0 if the system has none.
     */
    public static int getStatusbarHeight() {
        // The height is looked up by name among the platform's dimen resources. getIdentifier
        // returns 0 when the name is not found.
        int _id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return _id > 0 ? mContext.getResources().getDimensionPixelSize(_id) : 0;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager _cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return _cm.getActiveNetworkInfo();
    }
}
