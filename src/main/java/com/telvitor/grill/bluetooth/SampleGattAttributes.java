/*
 * Holds the UUID strings of one GATT service and its characteristics, and two static helpers that
 * use them on a connected BluetoothGatt. sendMessage encodes the bytes with EncodeUtil and writes
 * them, without response, to the CHARACTERISTIC_WRITEABLE characteristic, while notify turns on
 * notifications from CHARACTERISTIC_NOTIFY.
 */
package com.telvitor.grill.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.ble.api.EncodeUtil;

import java.util.UUID;

@SuppressLint("NewApi")
public class SampleGattAttributes {
	private static final String TAG = "SampleGattAttributes";
	/**
	 * These public fields are not final and are parsed on every call, so a change to them takes
	 * effect on the next send or notify.
	 */
	public static String GATT_SERVICE_PRIMARY = "00001000-0000-1000-8000-00805f9b34fb";
	public static String CHARACTERISTIC_NOTIFY = "00001002-0000-1000-8000-00805f9b34fb";
	public static String CHARACTERISTIC_WRITEABLE = "00001001-0000-1000-8000-00805f9b34fb";
	public static String CHARACTERISTIC_WRITE = "00001003-0000-1000-8000-00805f9b34fb";

	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	public static boolean sendMessage(BluetoothGatt gatt, byte[] data){
		// Each byte is logged as two hex digits; for example {0x0A, -1} logs "0AFF", because %02X
		// prints a negative byte as its unsigned value. A null data array throws here, before the
		// gatt check.
		StringBuilder sb = new StringBuilder(data.length );
		for(byte byteChar : data )
	        sb.append(String.format("%02X", byteChar));
		Log.e(TAG, "send的数据为：" + sb.toString());
		if (gatt == null)
			return false;
		Log.e(TAG, "gatt == null：" + (gatt == null));
		BluetoothGattService service = gatt.getService(UUID.fromString(GATT_SERVICE_PRIMARY));
		Log.e(TAG, "service == null：" + (service == null));
		if (service == null)
			return false;
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(CHARACTERISTIC_WRITEABLE));
		if (characteristic == null)
			return false;
		Log.e(TAG, "characteristic == null：" + (characteristic == null));
		// What gets written is the output of encodeMessage, not data itself, while the log above
		// shows the bytes before encoding.
		byte[] sendData = new EncodeUtil().encodeMessage(data);
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE); // without response.
		characteristic.setValue(sendData);
		Log.e(TAG, "characteristic == : " + characteristic.getProperties());
		// The result only says whether the write was started, not whether the device received it.
		boolean written = gatt.writeCharacteristic(characteristic);
		Log.e(TAG, "characteristic == : " + written);
		return written;
	}
	
	/**
	 * Writes ENABLE_NOTIFICATION_VALUE to the characteristic's client configuration descriptor and
	 * also enables local notification for it; false means gatt, the service or the characteristic
	 * was missing.
	 */
	public static boolean notify(BluetoothGatt gatt) {
		if (gatt == null) {
			Log.e(TAG, "gatt == null");
			return false;
		}
		BluetoothGattService service = gatt
				.getService(UUID.fromString(GATT_SERVICE_PRIMARY));
		if (service == null) {
			Log.e(TAG, "service == null");
			return false;
		}
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(CHARACTERISTIC_NOTIFY));
		if (characteristic != null) {
			BluetoothGattDescriptor clientConfig = characteristic
					.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
			
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(clientConfig);
			// The returned value comes only from the local notification setting; the result of the
			// descriptor write above is not used.
			return gatt.setCharacteristicNotification(characteristic, true);
		}else {
			return false;
		}
	}

}
