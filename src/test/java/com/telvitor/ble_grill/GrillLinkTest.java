/*
 * Checks the settings frame MyApp writes to the grill and how the BLE link follows drops and
 * Bluetooth on/off, using Grill as the simulated device. reset clears the static addresses, send
 * counters and the LeScanProxy singleton, so that no test starts with a remembered device. connect
 * enables the adapter, grants fine location, turns GPS on, builds MainActivity, advertises the
 * grill, runs the search and sends the first frame; every test needs it first. bluetooth flips the
 * adapter and broadcasts the state change, so the app's receivers react as they would on a device.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.telvitor.grill.app.CrashHandler;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.bluetooth.LeScanProxy;
import com.telvitor.grill.util.MathUtils;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** MyApp's settings frame and the link following Bluetooth (placeholders: MonitorTest, HomeTest). */
@RunWith(RobolectricTestRunner.class)
public class GrillLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private Grill grill;

    @Before
    public void reset() {
        // The chained assignment clears both static copies of the remembered address in one
        // statement.
        MyApp.DEVICEADDRESS = MainActivity.DEVICEADDRESS = null;
        MyApp.PROBECOUNT = 1;
        MyApp.sendFlag = 1;
        MyApp.isCanSendNum = 2;
        // Clearing the singleton makes the next use build a fresh scanner proxy for this test's
        // adapter instead of one left over from an earlier test.
        ReflectionHelpers.setStaticField(LeScanProxy.class, "instance", null);
    }

    @After
    public void close() {
        // main stays null when a test fails before connect, hence the check.
        if (main != null) main.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Search on MainActivity connects the grill, which sends this first frame. */
    private void connect(byte[] first) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Idling lets the work posted by enabling the adapter run before MainActivity is created.
        idle();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        grill = new Grill();
        grill.advertise();
        MainActivityTest.search(main.get());
        // notify only returns true when a GATT link is up and the app has enabled notifications,
        // so this assertion proves the search connected and subscribed.
        assertTrue(grill.notify(first));
        idle();
    }

    private void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // The broadcast is sent here by hand so that receivers registered for ACTION_STATE_CHANGED
        // see the change.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle();
    }

    @Test
    public void settingsFrameIsSentWhileByte8Is0AndTheLinkFollowsBluetooth() throws Exception {
        ShareInfo share = ShareData.getShare(app);
        // tem3 is stored before connecting, so the settings frame built after the first frame
        // already carries 187.
        share.setTem3(187);
        ShareData.setShare(app, share);
        byte[] frame = Grill.frame(1, 20, 0);
        connect(frame);
        // The expected bytes are computed with the app's own MathUtils.getSendByte from the same
        // frame and stored settings, so the test checks which bytes go out and when, not their
        // encoding.
        byte[] expected = MathUtils.getSendByte(frame.clone(), ShareData.getShare(app), 1, 1);
        // Sending runs on a timer, so this polls for at most 20 rounds of 100 ms (2 s) until the
        // grill has received something.
        for (int i = 0; i < 20 && grill.lastWritten() == null; i++) Thread.sleep(100);
        assertArrayEquals(expected, grill.lastWritten());

        assertTrue(grill.drop());
        idle();
        assertNotNull(grill.gatt()); // auto-connect on: connected again

        bluetooth(false);
        assertNull(grill.gatt());
        assertEquals(0, MyApp.mBleService.getConnectedNumber());
        bluetooth(true);
        assertNotNull(grill.gatt()); // auto-connect on again
    }

    @Test
    public void withoutTheServiceSendsMenusAndBluetoothChangesDoNotCrash() throws Exception {
        // onLowMemory and waiting past that first tick must not crash; the absence of
        // CrashHandler's log file is the evidence that they did not.
        connect(Grill.frame(1, 20, 0)); // the send timer's first tick comes 200 ms later
        app.onLowMemory();
        Thread.sleep(400);
        idle();
        assertFalse(new File(app.getFilesDir(), CrashHandler.FILE_NAME).exists());
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        // Opening the header menu and choosing the temperature item must switch the page title
        // even while sending runs.
        control.findViewById(R.id.tv_head_page).performClick();
        control.findViewById(R.id.tv_control_tem).performClick();
        idle();
        assertEquals(control.getString(R.string.head_title_tem),
                ((TextView) control.findViewById(R.id.tv_head_page)).getText().toString());
        bluetooth(false);
        ((MyApp) app).releaseResouse();
        bluetooth(true);
    }

    @Test
    public void nothingIsSentWhileByte8Is1() throws Exception {
        byte[] busy = Grill.frame(1, 20, 0);
        // Byte 8 set to 1 means the grill is busy, so the app has to hold the settings frame back.
        busy[8] = 1;
        connect(busy);
        Thread.sleep(800); // past the send timer's first tick
        idle();
        assertNull(grill.lastWritten());
    }
}
