// Plain stand-in for AMap location 1.x's com.amap.api.location.LocationManagerProxy: no location
// service or device here. A run may give the city in the system property amap.city (e.g.
// -Damap.city=...); then requestLocationData delivers one location with it, else nothing.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

    public static final String CITY_PROPERTY = "amap.city";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** The location arrives once, on the main looper, unless destroy comes first. */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        final String _city = System.getProperty(CITY_PROPERTY);
        if (_city == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new AMapLocation(_city));
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
