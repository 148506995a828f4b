// Plain stand-in for AMap location 1.x's com.amap.api.location.AMapLocationListener: Android's
// LocationListener callbacks plus the AMap location one.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
