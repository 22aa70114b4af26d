/*
 * Stand-in for the BLE module vendor's SDK (not served by any registry): only the member the app
 * calls, written from its callers.
 */
package com.ble.api;

public class DataUtil {

    /**
     * Two upper-case hex digits a byte, no separators: {0x01, 0x2A} gives "012A".
     */
    public static String byteArrayToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
