/*
 * Stands in for the AMap location SDK (not served by any registry): a fix with its address and
 * its error (code 0 with an address).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String mAddress;

    private final AMapLocException mException;

    public AMapLocation(Location location, String address, int errorCode) {
        super(location);
        mAddress = address;
        mException = new AMapLocException(errorCode);
    }

    public String getAddress() {
        return mAddress;
    }

    public AMapLocException getAMapException() {
        return mException;
    }
}
