/*
 * Tests TimeSetActivity's hour, minute and second wheels with TemSetActivityTest's drag, items,
 * share and save helpers. A time set on the wheels is stored in seconds in the probe's timer field
 * when the activity pauses, and a stored value sets the wheels when the screen opens.
 */
package com.telvitor.ble_grill;

import static com.telvitor.ble_grill.TemSetActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimeSetActivityTest {
    private static final int[] WHEELS = {R.id.wvl_time_hour, R.id.wvl_time_min, R.id.wvl_time_sec};

    private ActivityController<TimeSetActivity> open(int probe) {
        return Robolectric.buildActivity(TimeSetActivity.class, new Intent().putExtra(MyApp.PROBE, probe)).setup();
    }

    @Test
    public void wheelsSaveSecondsAndReopeningShowsThem() {
        // With one probe the timer is timers3, as the tone and the limit are stored for probe 3.
        MyApp.PROBECOUNT = 1;
        ActivityController<TimeSetActivity> c = open(1);
        drag(c.get(), R.id.wvl_time_hour, 1);
        drag(c.get(), R.id.wvl_time_min, 2);
        drag(c.get(), R.id.wvl_time_sec, 5);
        c.pause();
        // 1 h 2 min 5 s: 3600 + 120 + 5 = 3725.
        assertEquals(3725, share().getTimers3());
        assertArrayEquals(new int[]{1, 2, 5}, items(open(1).get(), WHEELS));
    }

    @Test
    public void secondOfTwoProbesUsesTimers2AndWheelsStopAtTheirEnds() {
        MyApp.PROBECOUNT = 2;
        ShareInfo s = share();
        s.setTimers(60);
        s.setTimers2(3725);
        save(s);
        ActivityController<TimeSetActivity> c = open(2);
        assertArrayEquals(new int[]{1, 2, 5}, items(c.get(), WHEELS));
        // Drags far past the ends stop at hour 23, minute 0 and second 59.
        drag(c.get(), R.id.wvl_time_hour, 40);
        drag(c.get(), R.id.wvl_time_min, -9);
        drag(c.get(), R.id.wvl_time_sec, 70);
        assertArrayEquals(new int[]{23, 0, 59}, items(c.get(), WHEELS));
        c.pause();
        // 23 * 3600 + 0 + 59 = 82859, while probe 1's 60 stays.
        assertEquals(23 * 3600 + 59, share().getTimers2());
        assertEquals(60, share().getTimers());
    }
}
