/*
 * Stand-in for the BLE module vendor's SDK (not served by any registry): the callback BleService
 * reports to, with the methods the app overrides. BleService calls them on the main thread.
 */
package com.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleCallBack {

    public void onConnected(String address) {
    }

    /**
     * No connection came within BleService.setConnectTimeout; the attempt has been closed.
     */
    public void onConnectTimeout(String address) {
    }

    public void onDisconnected(String address) {
    }

    public void onServicesDiscovered(String address) {
    }

    public void onServicesUndiscovered(String address, int status) {
    }

    /**
     * The notified value, decoded when BleService.setDecode(true).
     */
    public void onCharacteristicChanged(String address, byte[] value) {
    }

    public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicRead(String address, byte[] value, int status) {
    }

    public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onReadRemoteRssi(String address, int rssi, int status) {
    }

    /**
     * Reads of the module's configuration registers; this stand-in issues none.
     */
    public void onRegRead(String address, String data, int regType, int regFlag) {
    }
}
