// Plain stand-in for AMap location 1.x's com.amap.api.location.AMapLocation: only the city that
// LocationManagerProxy's setting gives.
package com.amap.api.location;

public class AMapLocation {

    private final String city;

    AMapLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
