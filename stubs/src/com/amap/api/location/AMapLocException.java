/*
 * Stands in for the AMap location SDK (not served by any registry): the error of a location
 * request, 0 when the fix came with an address.
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

    public static final int ERROR_CODE_NONE = 0;

    /** No provider gave a fix. */
    public static final int ERROR_CODE_NO_FIX = 1;

    /** A fix, but the Geocoder found no address for it. */
    public static final int ERROR_CODE_NO_ADDRESS = 2;

    private final int mErrorCode;

    public AMapLocException(int errorCode) {
        super("AMapLocation error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
