/*
 * Stands in for the AMap location SDK (not served by any registry): hands a request on to
 * Android's LocationManager (network, and GPS when enabled), turns the fix into an address with
 * android.location.Geocoder and answers on the main thread. One answer per request.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    private static LocationManagerProxy sInstance;

    private final Context mContext;

    private final LocationManager mLocationManager;

    private final Geocoder mGeocoder;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mGpsEnable = true;

    private LocationManagerProxy(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(context);
    }

    /** One proxy per application. */
    public static synchronized LocationManagerProxy getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LocationManagerProxy(app);
        }
        return sInstance;
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    /**
     * provider, minTime and minDistance are the SDK's; here every request gives one answer: the
     * last known fix of an enabled provider, else the next one, else an error.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        List<String> providers = new ArrayList<String>();
        for (String p : mGpsEnable
                ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(p)) {
                providers.add(p);
            }
        }
        try {
            for (String p : providers) {
                Location last = mLocationManager.getLastKnownLocation(p);
                if (last != null) {
                    geocode(last, listener);
                    return;
                }
            }
            if (!providers.isEmpty()) {
                mLocationManager.requestSingleUpdate(providers.get(0), new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        geocode(location, listener);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
                return;
            }
        } catch (SecurityException e) {
            // no location permission: answered as no fix
        }
        deliver(listener, new AMapLocation(new Location(LocationManager.NETWORK_PROVIDER), null,
                AMapLocException.ERROR_CODE_NO_FIX));
    }

    /** The Geocoder may block on the network, so it runs off the main thread. */
    private void geocode(final Location location, final AMapLocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    List<Address> list = mGeocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                        address = list.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    // no address
                }
                deliver(listener, new AMapLocation(location, address, address != null
                        ? AMapLocException.ERROR_CODE_NONE : AMapLocException.ERROR_CODE_NO_ADDRESS));
            }
        }).start();
    }

    private void deliver(final AMapLocationListener listener, final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        });
    }
}
