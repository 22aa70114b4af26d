/*
 * Stand-in for the BLE module vendor's SDK (not served by any registry): a small working
 * replacement over android.bluetooth, written from the app's calls. One BluetoothGatt per
 * address; every BleCallBack call is made on the main thread.
 */
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ble.api.EncodeUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleService extends Service {
    private static final UUID SERVICE_UUID = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The current link or connection attempt of each address. */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<String, BluetoothGatt>();
    private final Set<String> mConnected = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> mAutoConnect = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, Runnable> mTimeouts = new ConcurrentHashMap<String, Runnable>();
    private final Map<String, Runnable> mRssiReaders = new ConcurrentHashMap<String, Runnable>();
    private BleCallBack mCallBack;
    private BluetoothAdapter mAdapter;
    private boolean mDecode;
    private int mConnectTimeout = 10 * 1000;

    public class LocalBinder extends Binder {
        /**
         * Keeps the callback every later event is reported to.
         */
        public BleService getService(BleCallBack callBack) {
            mCallBack = callBack;
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        return mAdapter != null;
    }

    /**
     * Whether notified values pass the module's decoding before onCharacteristicChanged.
     */
    public void setDecode(boolean decode) {
        mDecode = decode;
    }

    public void setConnectTimeout(int timeoutMillis) {
        mConnectTimeout = timeoutMillis;
    }

    /**
     * Starts a connection to the address, replacing any earlier link of it. Without a connection
     * within the connect timeout the attempt is closed and onConnectTimeout reported.
     */
    public boolean connect(final String address, boolean autoConnect) {
        if (address == null || mAdapter == null) {
            return false;
        }
        close(address);
        final BluetoothGatt gatt = mAdapter.getRemoteDevice(address).connectGatt(this, autoConnect, mGattCallback);
        if (gatt == null) {
            return false;
        }
        mGatts.put(address, gatt);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                mTimeouts.remove(address);
                if (mGatts.get(address) == gatt && !mConnected.contains(address)) {
                    close(address);
                    if (mCallBack != null) mCallBack.onConnectTimeout(address);
                }
            }
        };
        mTimeouts.put(address, timeout);
        mHandler.postDelayed(timeout, mConnectTimeout);
        return true;
    }

    /**
     * Drops the link; the callback then reports onDisconnected. A pending attempt is given up.
     */
    public void disconnect(String address) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        if (gatt == null) {
            return;
        }
        if (mConnected.contains(address)) {
            gatt.disconnect();
        } else {
            close(address);
        }
    }

    /**
     * An address with auto-connect on is connected again when its link drops, and at once when
     * it has none.
     */
    public void setAutoConnect(String address, boolean autoConnect) {
        if (address == null) {
            return;
        }
        if (autoConnect) {
            mAutoConnect.add(address);
            reconnect(address);
        } else {
            mAutoConnect.remove(address);
        }
    }

    public int getConnectedNumber() {
        return mConnected.size();
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        return address == null ? null : mGatts.get(address);
    }

    /**
     * Reads the RSSI every interval while the address stays connected (onReadRemoteRssi).
     */
    public void startReadRssi(final String address, final int intervalMillis) {
        if (address == null) {
            return;
        }
        Runnable reader = new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = mGatts.get(address);
                if (mRssiReaders.get(address) == this && gatt != null && mConnected.contains(address)) {
                    gatt.readRemoteRssi();
                    mHandler.postDelayed(this, intervalMillis);
                }
            }
        };
        stopReadRssi(address);
        mRssiReaders.put(address, reader);
        mHandler.postDelayed(reader, intervalMillis);
    }

    /**
     * Writes the frame without response to the module's write characteristic, through
     * EncodeUtil when encode is true. False when not connected or the characteristic is missing.
     */
    public boolean send(String address, byte[] data, boolean encode) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        if (gatt == null || data == null || !mConnected.contains(address)) {
            return false;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(encode ? new EncodeUtil().encodeMessage(data) : data.clone());
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return gatt.writeCharacteristic(characteristic);
    }

    private void reconnect(String address) {
        if (mAutoConnect.contains(address) && !mGatts.containsKey(address)
                && mAdapter != null && mAdapter.isEnabled()) {
            BluetoothGatt gatt = mAdapter.getRemoteDevice(address).connectGatt(this, true, mGattCallback);
            if (gatt != null) mGatts.put(address, gatt);
        }
    }

    private void stopReadRssi(String address) {
        Runnable reader = mRssiReaders.remove(address);
        if (reader != null) mHandler.removeCallbacks(reader);
    }

    private void close(String address) {
        Runnable timeout = mTimeouts.remove(address);
        if (timeout != null) mHandler.removeCallbacks(timeout);
        stopReadRssi(address);
        mConnected.remove(address);
        BluetoothGatt gatt = mGatts.remove(address);
        if (gatt != null) gatt.close();
    }

    /** The link's address, or null when the link was closed or replaced (its events are dropped). */
    private String current(BluetoothGatt gatt) {
        String address = gatt.getDevice().getAddress();
        return mGatts.get(address) == gatt && mCallBack != null ? address : null;
    }

    /** Runs on the main thread; events of closed or replaced links are dropped. */
    private void onConnectionState(BluetoothGatt gatt, int newState) {
        String address = current(gatt);
        if (address == null) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (!mConnected.add(address)) {
                return;
            }
            Runnable timeout = mTimeouts.remove(address);
            if (timeout != null) mHandler.removeCallbacks(timeout);
            mCallBack.onConnected(address);
            if (!gatt.discoverServices()) {
                mCallBack.onServicesUndiscovered(address, BluetoothGatt.GATT_FAILURE);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            close(address);
            mCallBack.onDisconnected(address);
            reconnect(address);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(gatt, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = current(gatt);
                    if (address == null) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mCallBack.onServicesDiscovered(address);
                    } else {
                        mCallBack.onServicesUndiscovered(address, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = current(gatt);
                    if (address == null) return;
                    mCallBack.onCharacteristicChanged(address, mDecode ? new EncodeUtil().decodeMessage(value) : value);
                    mCallBack.onCharacteristicChanged(address, characteristic);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = current(gatt);
                    if (address == null) return;
                    mCallBack.onCharacteristicRead(address, value, status);
                    mCallBack.onCharacteristicRead(address, characteristic, status);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = current(gatt);
                    if (address == null) return;
                    mCallBack.onReadRemoteRssi(address, rssi, status);
                }
            });
        }
    };
}
