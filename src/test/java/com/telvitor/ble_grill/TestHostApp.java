package com.telvitor.ble_grill;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.ble.ble.BleService;
import com.telvitor.grill.app.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host adjunct (the Android system's part, not the app's): the Application named in
 * robolectric.properties. It declares BLE, hands bindService the real BleService binder and gives
 * MediaPlayer media info, then runs MyApp.onCreate unchanged.
 */
public class TestHostApp extends MyApp {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        IBinder binder = Robolectric.setupService(BleService.class)
                .onBind(new Intent(this, BleService.class));
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BleService.class), binder);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }
}
