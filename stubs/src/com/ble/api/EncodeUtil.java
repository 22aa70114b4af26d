/*
 * Stand-in for the BLE module vendor's SDK (not served by any registry). The module's cipher is
 * not known here: encoding and decoding pass the bytes unchanged (as a new array, as a cipher's
 * output would be).
 */
package com.ble.api;

public class EncodeUtil {

    /**
     * The frame as the module expects it on the write characteristic.
     */
    public byte[] encodeMessage(byte[] data) {
        return data == null ? null : data.clone();
    }

    /**
     * A notification value as the app reads it (BleService with setDecode(true)).
     */
    public byte[] decodeMessage(byte[] data) {
        return data == null ? null : data.clone();
    }
}
