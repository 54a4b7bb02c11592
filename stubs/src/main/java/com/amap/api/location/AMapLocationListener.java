// Stand-in for AMap location's AMapLocationListener: receives each answer of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
