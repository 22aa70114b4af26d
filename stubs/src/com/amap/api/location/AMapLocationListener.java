/*
 * Stands in for the AMap location SDK (not served by any registry): a LocationListener that
 * also gets the fix with its address.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
