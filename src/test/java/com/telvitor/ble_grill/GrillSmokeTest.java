package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.telvitor.grill.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Throwaway end-to-end check of Grill + BleService (search, auto-connect, first frame). */
@RunWith(RobolectricTestRunner.class)
public class GrillSmokeTest {

    @Test
    public void searchConnectsAndFirstFrameOpensControl() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MyApp.mBleService);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Grill grill = new Grill();
        grill.advertise();
        new Grill("OtherDevice").advertise();
        main.findViewById(R.id.btn_search).performClick();
        Thread.sleep(500); // the scan runs on a java.util.Timer thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MyApp.mBleService.getConnectedNumber());
        assertNotNull(grill.gatt());

        assertTrue(grill.notify(Grill.frame(2, -12.5, 180)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, MyApp.PROBECOUNT);
        assertEquals(-12.5f, MyApp.probe1Tem, 0.01f);
        assertEquals(180f, MyApp.probe2Tem, 0.01f);

        // MyApp's send timer: first send 200 ms after the first frame, on its own thread
        for (int i = 0; i < 50 && grill.lastWritten() == null; i++) Thread.sleep(100);
        byte[] written = grill.lastWritten();
        assertNotNull(written);
        assertEquals(15, written.length);

        // drop with auto-connect on (MainActivity set it): connected again
        assertTrue(grill.drop());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MyApp.mBleService.getConnectedNumber());
        assertNotNull(grill.gatt());

        // disconnect from the app: the drop is reported
        MyApp.mBleService.setAutoConnect(grill.address, false);
        MyApp.mBleService.disconnect(grill.address);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyApp.mBleService.getConnectedNumber());

        // silent grill: connect timeout
        grill.answers = false;
        MyApp.mBleService.connect(grill.address, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(0, MyApp.mBleService.getConnectedNumber());
        org.junit.Assert.assertNull(MyApp.mBleService.getBluetoothGatt(grill.address));
        System.out.println("TOAST: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
