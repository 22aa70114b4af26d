/*
 * Runs timed Bluetooth LE scans as one shared instance and reports found devices to a single
 * listener, using the adapter's older scan call below API 21 and BluetoothLeScanner from API 21
 * on. Starting a scan sets mScanning and posts mStopScan on mHandler, so every scan ends by itself
 * after SCAN_PERIOD unless scanLeDevice(false) cancels the runnable and stops it first. The
 * mScanning flag is shared by both API paths and by the scan-failure callback; it makes a second
 * start during a scan, or a stop with no scan, do nothing. Two static helpers report whether a
 * location provider is on and whether fine location permission is granted.
 */
package com.telvitor.grill.bluetooth;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.util.List;

public class LeScanProxy {

    /**
     * 8000 ms, so an unattended scan runs for 8 seconds.
     */
    public static final int SCAN_PERIOD = 8000; // scan period in milliseconds
    private static final String TAG = "LeScanProxy";

    /**
     * Created on the first getInstance call and then reused, so the listener and scan state are
     * shared by all callers.
     */
    private static LeScanProxy instance; // singleton pattern
    private OnScanListener mOnScanListener;
    private boolean mScanning;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * mStopScan later runs on that thread.
     */
    private Handler mHandler = new Handler();

    private LeScanProxy() {
    }

    public static LeScanProxy getInstance() {
        if (instance == null) instance = new LeScanProxy();
        return instance;
    }

    /**
     * Only one listener is held, and a new one replaces the old; null is allowed because every
     * call site checks for it.
     */
    public void setOnScanListener(OnScanListener listener) {
        mOnScanListener = listener;
    }

    public void scanLeDevice(boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            scanLeDeviceWithApi18(enable);
        } else {
            scanLeDeviceWithApi21(enable);
        }
    }

    private void scanLeDeviceWithApi18(final boolean enable) {
        final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        // A start is ignored, with no listener call, when Bluetooth is off or a scan is already
        // running.
        if (enable && ba.isEnabled() && !mScanning) {
		/* scan */
            mScanning = true;
            // The auto-stop is posted before the scan starts, so any scan that starts also has a
            // pending stop.
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
            ba.startLeScan(mLeScanCallback);
            if (mOnScanListener != null) mOnScanListener.onScanStart();
        }
        // Cannot run in the same call as the start block, since that needs enable true; a stop
        // with no running scan does nothing.
        if (!enable && mScanning) {
		/*
		 * when the scan is stopped early, the pending runnable is no
		 * longer needed, otherwise it would be executed after
		 * SCAN_PERIOD milliseconds.
		 */
            mHandler.removeCallbacks(mStopScan);
            ba.stopLeScan(mLeScanCallback);
            mScanning = false;
            if (mOnScanListener != null) mOnScanListener.onScanStop();
        }
    }


    /* the Android Scanning API was changed in 21 */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scanLeDeviceWithApi21(final boolean enable) {
        final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (enable && ba.isEnabled() && !mScanning) {
		/* scan */
            mScanning = true;
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
            BluetoothLeScanner scanner = ba.getBluetoothLeScanner();
            // A report delay of 0 makes each result arrive on its own through onScanResult instead
            // of in batches.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(0).build();
		/* no filter: every advertising device is reported */
            scanner.startScan(null, settings, mScanCallback);
            if (mOnScanListener != null) mOnScanListener.onScanStart();
        }
        if (!enable && mScanning) {
		/*
		 * when the scan is stopped early, the pending runnable is no
		 * longer needed, otherwise it would be executed after
		 * SCAN_PERIOD milliseconds.
		 */
            mHandler.removeCallbacks(mStopScan);
            // The scanner can be null when Bluetooth has been turned off meanwhile; the null check
            // still lets the flag reset and the listener hear onScanStop.
            BluetoothLeScanner scanner = ba.getBluetoothLeScanner();
            if (scanner != null) scanner.stopScan(mScanCallback);

            mScanning = false;
            if (mOnScanListener != null) mOnScanListener.onScanStop();
        }
    }

    /* to stop the scan after SCAN_PERIOD milliseconds */
    private Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            // Going through scanLeDevice reuses the same stop path as a manual stop, including the
            // onScanStop call.
            scanLeDevice(false);
        }
    };


    /* handler to get scanning result of API 18-20 */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            // Results are passed on unchanged; the listener gets the same device, RSSI and record
            // bytes in both API paths.
            if (mOnScanListener != null) mOnScanListener.onLeScan(device, rssi, scanRecord);
        }
    };

    /* handler to get scanning result of API 21; ScanCallback does not exist below it */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback mScanCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            // A device with no name is logged as "null".
            Log.d(TAG, "onScanResult() - " + result.getDevice().getAddress() + " [" + result.getDevice().getName() + "]");
            if (mOnScanListener != null)
                mOnScanListener.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batched results are only logged and never reach the listener.
            Log.i(TAG, "onBatchScanResults() - " + results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // The switch only chooses the log text; any code, known or not, goes on to the same
            // reset below.
            switch (errorCode) {
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    Log.e(TAG, "SCAN_FAILED_ALREADY_STARTED");
                    break;
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    Log.e(TAG, "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
                    break;
                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    Log.e(TAG, "SCAN_FAILED_FEATURE_UNSUPPORTED");
                    break;
                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    Log.e(TAG, "SCAN_FAILED_INTERNAL_ERROR");
                    break;
                default:
                    Log.e(TAG, "onScanFailed() - unknown error: " + errorCode);
                    break;
            }
            // No scan runs: its auto-stop is dropped and a new start is allowed. The listener gets
            // the raw error code after it has been logged above.
            mHandler.removeCallbacks(mStopScan);
            mScanning = false;
            if (mOnScanListener != null) mOnScanListener.onScanFailed(errorCode);
        }
    } : null;

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True if either provider is on; for example GPS off and network on still gives true.
        return gpsEnabled || networkEnabled;
    }

    public static boolean hasLocationPermission(Context context) {
        // Only PERMISSION_GRANTED gives true; a denied permission, or a denied app operation as
        // reported by PermissionChecker, gives false.
        if (PermissionChecker.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            return true;
        } else {
            return false;
        }
    }

    /* the call back for ui to deal with the scan result */
    public interface OnScanListener {
        /**
         * Called for each result from either API path, in the older callback's shape of device,
         * RSSI and raw scan record.
         */
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        /**
         * Gets the raw ScanCallback error code; only the API 21 path calls it, after mScanning is
         * cleared.
         */
        public void onScanFailed(int failed);

        public void onScanStart();

        public void onScanStop();
    }
}
