package com.telvitor.ble_grill;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The grill's part for the tests (the device, not the app): a BLE thermometer on Robolectric's
 * Bluetooth shadows. It advertises its name to LE scans, accepts GATT connections (unless
 * {@link #answers} is false), offers service 00001000 with 00001001 (write without response) and
 * 00001002 (notify, with the 00002902 descriptor), sends 15-byte frames and keeps what the app
 * wrote. Enable the adapter first (shadowOf(adapter).setEnabled(true)).
 */
public class Grill {
    public static final String NAME = "BLE#0x44A6E5";
    public static final UUID SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static int count;

    public final BluetoothDevice device;
    public final String address;
    /** When false, connection attempts get no answer (the app's connect timeout runs out). */
    public boolean answers = true;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic write;
    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattDescriptor config;

    /** A grill advertising NAME. */
    public Grill() {
        this(NAME);
    }

    /** A device with that name and a fresh address. */
    public Grill(String name) {
        this(name, String.format("00:11:22:33:%02X:%02X", ++count / 256 % 256, count % 256));
    }

    public Grill(String name, String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        config = new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(config);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice
                .BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt gatt) {
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).allowCharacteristicNotification(notify);
                // Like a radio, the answer comes later: on the main looper's next idle.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answers && !shadowOf(gatt).isClosed()) shadowOf(gatt).notifyConnection(Grill.this.address);
                    }
                });
            }
        });
    }

    /**
     * Advertises from now on: delivered to running LE scans at once and to scans started later.
     */
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01; // flags
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The connected GATT link, or null. */
    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        for (int i = gatts.size() - 1; i >= 0; i--) {
            ShadowBluetoothGatt shadow = shadowOf(gatts.get(i));
            if (shadow.isConnected() && !shadow.isClosed()) return gatts.get(i);
        }
        return null;
    }

    /**
     * Sends a notification on 00001002; false when not connected or the app has not enabled
     * notifications through 00002902.
     */
    public boolean notify(byte[] frame) {
        BluetoothGatt gatt = gatt();
        if (gatt == null || !Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        notify.setValue(frame.clone());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame.clone());
        return true;
    }

    /** The link drops (out of range); false when not connected. */
    public boolean drop() {
        BluetoothGatt gatt = gatt();
        if (gatt == null) return false;
        shadowOf(gatt).notifyDisconnection(address);
        return true;
    }

    /** The last bytes the app wrote to 00001001, or null. */
    public byte[] lastWritten() {
        return write.getValue() == null ? null : write.getValue().clone();
    }

    /**
     * A 15-byte notification frame: [0] probe count; per probe (at 2 and 9) sign, tenths flag,
     * hundreds, tens, units, tenths; [8] 0 = the app may send. Note that [10], probe 2's tenths
     * flag, is also read as the grill type.
     */
    public static byte[] frame(int probes, double probe1, double probe2) {
        byte[] f = new byte[15];
        f[0] = (byte) probes;
        put(f, 2, probe1);
        put(f, 9, probe2);
        return f;
    }

    private static void put(byte[] f, int at, double temperature) {
        int tenths = (int) Math.round(Math.abs(temperature) * 10);
        f[at] = (byte) (temperature < 0 ? 1 : 0);
        f[at + 1] = (byte) (tenths % 10 != 0 ? 1 : 0);
        f[at + 2] = (byte) (tenths / 1000);
        f[at + 3] = (byte) (tenths / 100 % 10);
        f[at + 4] = (byte) (tenths / 10 % 10);
        f[at + 5] = (byte) (tenths % 10);
    }
}
