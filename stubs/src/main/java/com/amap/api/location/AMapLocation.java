// Stand-in for AMap location's AMapLocation: an android.location.Location with an error code
// (0 = located), its text, the kind of source and the address found for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final int locationType;
    private final String address;

    AMapLocation(Location location, int locationType, String address) {
        super(location);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.locationType = locationType;
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationType = 0;
        this.address = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1 satellite (GPS), 2 network, 3 a fix another app asked for (passive). */
    public int getLocationType() {
        return locationType;
    }

    public String getAddress() {
        return address;
    }
}
