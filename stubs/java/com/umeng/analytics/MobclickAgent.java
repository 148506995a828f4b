// Plain stand-in for Umeng's com.umeng.analytics.MobclickAgent: no analytics service here, so
// nothing is recorded or sent and uncaught exceptions are left to the default handler.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }
}
