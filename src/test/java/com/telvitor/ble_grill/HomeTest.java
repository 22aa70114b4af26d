/*
 * Checks HomeActivity's tiles, the switch between version text and logo, and the blinking Pair
 * button. The tile test reads each started intent through tap, with probe readings taken from
 * MyApp's static fields. The blink test connects a Grill through MyApp's service, then samples the
 * button's text colour over time to see blinking start on a drop and stop on reconnect.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvitor.grill.app.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** Home's tiles, version or logo, and the blinking Pair. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void reset() {
        // mGrillType is static and decides between version text and logo, so each test starts from
        // type 0.
        MyApp.mGrillType = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the intent the click started, or null when the tile started nothing.
     */
    private static Intent tap(HomeActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensAndGrillTypeOneShowsTheLogo() {
        // The static readings are copied into the camera intent as the probe1tem and probe2tem
        // extras.
        MyApp.probe1Tem = 60.5f;
        MyApp.probe2Tem = -3f;
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = c.get();
        Intent pair = tap(a, R.id.btnPair);
        assertEquals(MainActivity.class.getName(), pair.getComponent().getClassName());
        assertTrue(pair.getBooleanExtra(HomeActivity.HOME_ACTVITY_PAIR, false));
        Intent camera = tap(a, R.id.ll_home_camera);
        assertEquals(Camera2Activity.class.getName(), camera.getComponent().getClassName());
        assertEquals(60.5f, camera.getFloatExtra("probe1tem", 0), 0);
        assertEquals(-3f, camera.getFloatExtra("probe2tem", 0), 0);
        assertEquals(SettingActivity.class.getName(), tap(a, R.id.ll_home_setting).getComponent().getClassName());
        assertEquals(SupportActivity1.class.getName(), tap(a, R.id.ll_home_support).getComponent().getClassName());

        assertEquals("version: 1.0", ((TextView) a.findViewById(R.id.tv_home_version)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_home_version).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.home_iv_logo).getVisibility());
        // Changed behind the activity's back; only the pause and resume that follow make Home read
        // it again.
        MyApp.mGrillType = 1; // learnt from a frame while another screen was open
        c.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.tv_home_version).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_iv_logo).getVisibility());

        // The bbq tile starts no screen and finishes Home instead.
        assertNull(tap(a, R.id.ll_home_bbq));
        assertTrue(a.isFinishing());
        c.pause();
    }

    /** The Pair text's colours over about 0.4 s. */
    private static Set<Integer> colours(Button pair) throws InterruptedException {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            idle();
            seen.add(pair.getCurrentTextColor());
        }
        return seen;
    }

    @Test
    public void disconnectMakesPairBlinkAndReconnectStopsIt() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Idling lets the service bind, so MyApp.mBleService is ready before connect is called on
        // it.
        idle(); // the service binds
        Grill grill = new Grill();
        MyApp.mBleService.connect(grill.address, false);
        idle();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        Button pair = c.get().findViewById(R.id.btnPair);
        // While connected, the button never changes colour.
        assertEquals(Set.of(Color.WHITE), colours(pair));

        assertTrue(grill.drop());
        idle();
        // After a drop, yellow appears among the samples, so blinking has started.
        assertTrue(colours(pair).contains(Color.YELLOW));

        MyApp.mBleService.connect(grill.address, false);
        idle();
        assertEquals(1, MyApp.mBleService.getConnectedNumber());
        // stopped: one colour from now on. Mostly white, but a step the timer posted just before
        // the cancel can still land after the receiver's white (HomeActivity's race, left as is).
        assertEquals(1, colours(pair).size());
        c.pause();
    }
}
