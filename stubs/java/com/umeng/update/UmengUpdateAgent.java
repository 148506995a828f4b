// Plain stand-in for Umeng's com.umeng.update.UmengUpdateAgent: no update service here, so no
// update is ever found or offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    public static void update(Context context) {
    }
}
