package com.telvitor.ble_grill;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ble.ble.BleService;
import com.telvitor.grill.app.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

/**
 * Host adjunct (the Android system's part, not the app's): the Application named in
 * robolectric.properties. It declares BLE, hands bindService the real BleService binder and gives
 * MediaPlayer media info, then runs MyApp.onCreate unchanged. Each test is a new process: the
 * local broadcast manager starts empty and MyApp's timers end with the test.
 */
public class TestHostApp extends MyApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        IBinder binder = Robolectric.setupService(BleService.class)
                .onBind(new Intent(this, BleService.class));
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BleService.class), binder);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        for (String name : new String[]{"mTimer", "soundTimer", "soundTimer2"}) {
            Timer timer = ReflectionHelpers.getField(this, name);
            if (timer != null) timer.cancel();
        }
        super.onTerminate();
    }
}
