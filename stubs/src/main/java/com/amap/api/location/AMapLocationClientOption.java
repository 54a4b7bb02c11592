// Stand-in for AMap location's AMapLocationClientOption: the settings the app gives the client.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean mockEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        // every provider is asked in any case
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        // each startLocation() answers once in any case
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        // the newest of the providers' last fixes is taken in any case
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        mockEnable = enable;
        return this;
    }
}
