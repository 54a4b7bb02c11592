// Stand-in for AMap location's AMapLocationClient (a location service): startLocation() answers
// the listener once, on the main thread, from Android's LocationManager: the newest last known
// fix of the GPS, network and passive providers, with the address Geocoder finds for it. With
// no permission, no fix, or a mock fix while mock locations are off, it answers an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Answers once per call, even without setOnceLocation(true); AMap's client keeps locating at
     * its interval until stopLocation().
     */
    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    /**
     * AMap takes a fresh fix from its own network service and GPS; this stub only reads the
     * providers' last known fixes.
     */
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        int type = 0;
        try {
            for (int i = 0; i < PROVIDERS.length; i++) {
                Location l = manager.getLastKnownLocation(PROVIDERS[i]);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                    type = i + 1;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限");
        }
        if (best == null) {
            return new AMapLocation(13, "没有可用的定位结果");
        }
        if (!option.mockEnable && best.isFromMockProvider()) {
            return new AMapLocation(15, "模拟位置不可用");
        }
        // The provider's coordinates pass through unchanged; AMap's SDK gives GCJ-02 coordinates
        // inside mainland China.
        return new AMapLocation(best, type, address(best));
    }

    private String address(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return "";
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
