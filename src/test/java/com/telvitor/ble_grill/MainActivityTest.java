/*
 * Robolectric tests that drive the device-search screen against simulated Grill peripherals. Each
 * test opens MainActivity through open, makes Grill instances advertise, and clicks Search, with
 * search waiting for the scan to finish. The tests then check the listed rows, the connection
 * count in MyApp.mBleService and the activity that the first notified frame starts. Static state
 * in MyApp, LeScanProxy and ToastNoRepeatUtil outlives a test, so reset clears it before each one
 * and close destroys every screen that open recorded. The last test covers the refusal paths:
 * Bluetooth off, location off, permission denied and the back key.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.bluetooth.LeScanProxy;
import com.telvitor.grill.util.ToastNoRepeatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Find and connect on MainActivity, and pair again from Home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application supplies the location service and the shadow that grants or
     * denies permissions, and it is the context for building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that open builds, in order of opening, so that close can destroy each
     * screen. A test that destroys one itself removes it first so that it is not destroyed twice.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void reset() {
        // The chained assignment clears the address kept by MyApp and the one kept by
        // MainActivity, so no test starts already paired.
        MyApp.DEVICEADDRESS = MainActivity.DEVICEADDRESS = null;
        // A two-probe frame sets PROBECOUNT to 2, as the first test asserts, so the one-probe
        // default is restored here.
        MyApp.PROBECOUNT = 1;
        MyApp.isCanSendNum = 2;
        // Nulling the static field through reflection means the next screen gets a new LeScanProxy
        // instance, not one left from an earlier test.
        ReflectionHelpers.setStaticField(LeScanProxy.class, "instance", null);
        // The cached toast is cleared the same way, so the toasts checked with ShadowToast come
        // from this test.
        ReflectionHelpers.setStaticField(ToastNoRepeatUtil.class, "mToast", null);
        // Bluetooth on, location on and permitted make the normal path, which the refusal test
        // later changes one piece at a time.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        location(true, true);
        idle();
    }

    @After
    public void close() {
        // Steps each screen through pause, stop and destroy in lifecycle order.
        for (ActivityController<MainActivity> c : opened) c.pause().stop().destroy();
    }

    /**
     * The on flag switches the GPS and network providers together, and permitted grants or denies
     * ACCESS_FINE_LOCATION.
     */
    private void location(boolean on, boolean permitted) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private MainActivity open(boolean fromHome) {
        // setup runs create, start and resume. The HomeActivity.HOME_ACTVITY_PAIR extra tells the
        // screen whether it was opened from Home's Pair.
        opened.add(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(HomeActivity.HOME_ACTVITY_PAIR, fromHome)).setup());
        return opened.get(opened.size() - 1).get();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so that work the activity posts has
        // happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Search, until its spinner stops: the scan runs on a Timer thread. */
    static void search(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.btn_search).performClick();
        // Polls at most 30 times at 100 ms, about 3 seconds in all, and stops as soon as the
        // spinner's animation is cleared. Idling each round delivers the results that the Timer
        // thread posts.
        for (int i = 0; i < 30 && main.findViewById(R.id.iv_search_turn).getAnimation() != null; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static String row(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.lvShowDevice);
        // Builds the row view from the adapter directly, so no layout pass is needed, and reads
        // its tvDeviceName text.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvDeviceName)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void searchListsAndConnectsTheGrillAndItsFirstFrameOpensTheMonitor() throws Exception {
        MainActivity main = open(false);
        Grill grill = new Grill();
        grill.advertise();
        // The advertiser named "Other" checks that the list is filtered by name.
        new Grill("Other").advertise();
        search(main);
        assertEquals("GRILL-1", row(main, 0));
        // The adapter still has a second row, but its text is only a tab.
        assertEquals("\t", row(main, 1)); // the other name is not listed
        assertNotNull(grill.gatt()); // the only one found connects by itself
        assertEquals(1, MyApp.mBleService.getConnectedNumber());

        // The frame reports two probes at -12.5 and 180.5. Both values are exact in binary, so the
        // float comparisons below use a delta of 0.
        assertTrue(grill.notify(Grill.frame(2, -12.5, 180.5)));
        idle();
        // Once the first frame is received, the screen starts ControlActivity, finishes, and
        // stores the address, the probe count and both temperatures in MyApp.
        assertEquals(ControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(grill.address, MyApp.DEVICEADDRESS);
        assertEquals(2, MyApp.PROBECOUNT);
        assertEquals(-12.5f, MyApp.probe1Tem, 0);
        assertEquals(180.5f, MyApp.probe2Tem, 0);
    }

    @Test
    public void aTappedRowConnectsWhenTwoAreFound() throws Exception {
        MainActivity main = open(false);
        Grill first = new Grill();
        Grill second = new Grill();
        first.advertise();
        second.advertise();
        search(main);
        assertEquals("GRILL-2", row(main, 1));
        // With two matching advertisers, neither connects by itself, so the user's tap decides.
        assertEquals(0, MyApp.mBleService.getConnectedNumber());
        ListView list = main.findViewById(R.id.lvShowDevice);
        // The adapter item at position 1 is an address. Comparing it before the tap shows which
        // Grill should end up with a gatt.
        boolean secondListedSecond = second.address.equals(list.getAdapter().getItem(1)); // scan order varies
        // Clicks position 1 with id 1; no row view is needed.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, MyApp.mBleService.getConnectedNumber());
        assertNotNull((secondListedSecond ? second : first).gatt());
    }

    @Test
    public void pairFromHomeDisconnectsAndSearchFinishesTheMonitorClearingRecords() throws Exception {
        MainActivity first = open(false);
        Grill grill = new Grill();
        grill.advertise();
        search(first);
        assertTrue(grill.notify(Grill.frame(1, 20, 0)));
        idle();
        ActivityController<ControlActivity> control =
                Robolectric.buildActivity(ControlActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        opened.remove(0).pause().stop().destroy(); // the finished search screen goes
        // These rows, one for each probe flag, must be deleted by the later search.
        TemUtils records = new TemUtils(app);
        records.insert(50, 122, MyApp.FLAG1);
        records.insert2(MyApp.FLAG2, 60, 140);

        control.pause().stop(); // Home, then Pair, over the monitor
        MainActivity pair = open(true);
        // Opened from Home while connected, the screen offers Disconnect and hides Search.
        assertEquals(View.VISIBLE, shown(pair, R.id.btnDisconnect));
        assertEquals(View.GONE, shown(pair, R.id.btn_search));
        pair.findViewById(R.id.btnDisconnect).performClick();
        idle();
        assertEquals(0, MyApp.mBleService.getConnectedNumber());
        assertNull(grill.gatt()); // auto-connect was turned off first
        assertEquals(View.VISIBLE, shown(pair, R.id.btn_search));
        assertEquals(View.GONE, shown(pair, R.id.btnDisconnect));

        search(pair);
        // A new search finishes the old monitor, empties both record tables and connects again.
        assertTrue(control.get().isFinishing());
        assertNull(records.query(MyApp.FLAG1));
        assertNull(records.query2(MyApp.FLAG2));
        assertNotNull(grill.gatt()); // and connects anew
        // control was never added to opened, so it is destroyed here.
        control.destroy();
    }

    @Test
    public void connectTimeoutAndAShortFirstFrameShowUnusableAndStay() throws Exception {
        MainActivity main = open(false);
        Grill grill = new Grill();
        // With answers false, the grill does not answer the connection.
        grill.answers = false;
        grill.advertise();
        search(main);
        // Advances the main looper's clock by 6 seconds so that delayed timeout work runs. The
        // unusable toast then shows and the progress dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        String unusable = main.getString(R.string.main_mac_unusable);
        assertTrue(ShadowToast.showedToast(unusable));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        grill.answers = true;
        search(main);
        // A first frame cut to 14 bytes is rejected the same way: toast, dialog closed, no monitor
        // started and the screen stays open.
        assertTrue(grill.notify(Arrays.copyOf(Grill.frame(1, 20, 0), 14)));
        idle();
        assertTrue(ShadowToast.showedToast(unusable));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void bluetoothOffLocationOffNoPermissionAndBackOnce() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = open(false);
        // With Bluetooth off, the first thing the screen starts is the system request to enable
        // it.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing()); // refused

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        location(false, true);
        main = open(false);
        // Location services off: the dialog's positive button opens the location settings.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.scan_tips_location_service_disabled), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        location(true, false);
        main = open(false);
        // Permission denied: the negative button closes the screen.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.scan_tips_no_location_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        location(true, true);
        main = open(false);
        // A single back press only shows the quit toast and leaves the screen open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_quit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
