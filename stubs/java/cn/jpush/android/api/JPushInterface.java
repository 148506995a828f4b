// Plain stand-in for JPush's cn.jpush.android.api.JPushInterface: there is no push service here, so
// every call does nothing and no push message ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** The alias is not registered anywhere, so the callback is never called. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void clearLocalNotifications(Context context) {
    }
}
