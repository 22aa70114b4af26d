package com.telvitor.ble_grill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemSetActivityTest {
    /**
     * Hundreds, tens, units. The hundreds wheel's item is one above its digit: 235 reads item 3
     * and 572 reads item 6, with the minus sign below item 1.
     */
    private static final int[] WHEELS = {R.id.pv_third, R.id.pv_second, R.id.pv_first};

    @Before
    public void reset() {
        MyApp.PROBECOUNT = 1;
        MyApp.isCanSendNum = 2;
    }

    /** Drags a wheel by rows (positive: the finger moves up, to later items), then idles. */
    static void drag(Activity a, int id, int rows) {
        View wheel = a.findViewById(id);
        // Each row is a third of the wheel's height: on a wheel 300 pixels high, centre 150, rows
        // 2 gives a target of 150 - 200 = -50.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - rows * wheel.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // All three events share downTime t and step 50 ms apart, with the move halfway to the
        // target.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        // Runs whatever the wheel posted to the main looper before the caller reads its item.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int[] items(Activity a, int... ids) {
        int[] items = new int[ids.length];
        // Items come back in the order of the ids given.
        for (int i = 0; i < ids.length; i++) items[i] = ((WheelView) a.findViewById(ids[i])).getCurrentItem();
        return items;
    }

    static ShareInfo share() {
        return ShareData.getShare(RuntimeEnvironment.getApplication());
    }

    static void save(ShareInfo s) {
        ShareData.setShare(RuntimeEnvironment.getApplication(), s);
    }

    /** A connected grill that allows sending. */
    static Grill connectGrill() {
        // The adapter is enabled and the looper idled before connecting, so the service sees
        // Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        Grill grill = new Grill();
        // MyApp.mBleService is the service the host application binds; idling runs the connection
        // events it posts to the main thread.
        MyApp.mBleService.connect(grill.address, false);
        shadowOf(Looper.getMainLooper()).idle();
        MyApp.DEVICEADDRESS = grill.address;
        // Both statics are set only after the link is up.
        MyApp.isCanSendNum = 0;
        return grill;
    }

    /** Bytes 4..6 (hundreds, tens, units) of the frame sent on leaving; then sending stops. */
    static byte[] sentDigits(Grill grill) throws InterruptedException {
        // A real 200 ms sleep, which idling the looper would not give.
        Thread.sleep(200);
        MyApp.isCanSendNum = 2;
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.copyOfRange(grill.lastWritten(), 4, 7);
    }

    private ActivityController<TemSetActivity> open(String unit, int boundary3, int probe) {
        ShareInfo s = share();
        s.setUnit(unit);
        // The same number is stored as probe 3's limit in both units, so the wheels show it
        // whichever unit open is given.
        s.setTem_boundary3(boundary3);
        s.setTem_boundary3f(boundary3);
        save(s);
        return Robolectric.buildActivity(TemSetActivity.class, new Intent().putExtra(MyApp.PROBE, probe)).setup();
    }

    @Test
    public void wheelsShowTheLimitAndLeavingSavesBothUnitsAndSends() throws Exception {
        Grill grill = connectGrill();
        ActivityController<TemSetActivity> c = open("℃", 235, 1);
        TemSetActivity a = c.get();
        // 235 shows as items 3, 3, 5.
        assertArrayEquals(new int[]{3, 3, 5}, items(a, WHEELS)); // "2", 3, 5
        drag(a, R.id.pv_third, -1);   // "1"
        drag(a, R.id.pv_second, -3);
        drag(a, R.id.pv_first, -5);   // 100
        c.pause();
        assertEquals(100, share().getTem_boundary3());
        // 100 °C stored with its Fahrenheit value: 100 * 9 / 5 + 32 = 212.
        assertEquals(212, share().getTem_boundary3f());
        assertArrayEquals(new byte[]{1, 0, 0}, sentDigits(grill));
    }

    @Test
    public void limitIsClampedInEachUnitAndANegativeOneIsSentWithItsSign() throws Exception {
        Grill grill = connectGrill();
        ActivityController<TemSetActivity> c = open("℃", 199, 1);
        TemSetActivity a = c.get();
        // 599 °C is above the cap, so the wheels fall back to 300, items 4, 0, 0.
        drag(a, R.id.pv_third, 10);   // "5": 599, back to 300
        assertArrayEquals(new int[]{4, 0, 0}, items(a, WHEELS));
        drag(a, R.id.pv_third, -10);  // "-"
        // -90 is below the floor, so the limit becomes -50 °C.
        drag(a, R.id.pv_second, 9);   // -90, back to -50
        c.pause();
        assertEquals(-50, share().getTem_boundary3());
        // -50 * 9 / 5 + 32 = -58 °F.
        assertEquals(-58, share().getTem_boundary3f());
        // The magnitude 50 goes as digits 0, 5, 0; the sign travels in byte 2.
        assertArrayEquals(new byte[]{0, 5, 0}, sentDigits(grill));
        assertEquals(1, grill.lastWritten()[2]); // negative

        c = open("℉", 399, 1);
        a = c.get();
        drag(a, R.id.pv_third, 2);    // "5": 599, back to 572
        // In °F the cap is 572, items 6, 7, 2, the same 300 °C: (572 - 32) * 5 / 9 = 300.
        assertArrayEquals(new int[]{6, 7, 2}, items(a, WHEELS));
        drag(a, R.id.pv_third, -6);   // "-": -72, back to -58
        c.pause();
        assertEquals(-58, share().getTem_boundary3f());
        // The Celsius value is derived back: (-58 - 32) * 5 / 9 = -50.
        assertEquals(-50, share().getTem_boundary3());
    }

    @Test
    public void twoProbesUseTheProbesOwnLimit() {
        MyApp.PROBECOUNT = 2;
        ShareInfo s = share();
        s.setTem_boundary(80);
        s.setTem_boundary2(120);
        save(s);
        ActivityController<TemSetActivity> c = open("℃", 50, 2);
        // Probe 2 of two shows tem_boundary2, 120, as items 2, 2, 0; the 50 given to open is probe
        // 3's.
        assertArrayEquals(new int[]{2, 2, 0}, items(c.get(), WHEELS));
        drag(c.get(), R.id.pv_first, 4);
        c.pause();
        // 120 + 4 = 124 °C, whose Fahrenheit value 124 * 9 / 5 + 32 = 255.2 is stored as 255.
        assertEquals(124, share().getTem_boundary2());
        assertEquals(255, share().getTem_boundary2f());
        // Probe 1's limit and probe 3's 50 stay as they were.
        assertEquals(80, share().getTem_boundary());
        assertEquals(50, share().getTem_boundary3());
    }
}
