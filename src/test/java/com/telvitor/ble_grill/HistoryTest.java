/*
 * Checks the history screen that a probe page's dial opens, using the monitor helpers imported
 * from MonitorTest. The history helper taps a dial, checks that HistroyActivity was started with a
 * start time, and checks that the stop time is present only once recording has stopped. It then
 * opens that activity and checks that the live clock or the stop time is shown accordingly.
 * Readings are sent while recording is switched on, so the history's high, low and count come from
 * them.
 */
package com.telvitor.ble_grill;

import static android.view.View.*;
import static com.telvitor.ble_grill.MonitorTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;

import com.telvitor.grill.app.MyApp;

import org.junit.*;
import org.robolectric.*;

/** The history opened by tapping a page's dial. */
@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        close();
    }

    /** Taps the dial; the history it opens, checked live (clock) or stopped (stop time). */
    private static HistroyActivity history(ControlActivity a, View dial, boolean live) {
        dial.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(HistroyActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getStringExtra(MyApp.STARTTIME));
        assertEquals(live, !intent.hasExtra(MyApp.STOPTIME));
        HistroyActivity h = open(HistroyActivity.class, intent);
        assertEquals(intent.getStringExtra(MyApp.STARTTIME), text(h, R.id.tv_histroy_start_time));
        assertEquals(live ? VISIBLE : GONE, shown(h, R.id.tc_histroy_time));
        assertEquals(live ? GONE : VISIBLE, shown(h, R.id.tv_histroy_stop_time));
        if (!live) assertEquals(intent.getStringExtra(MyApp.STOPTIME), text(h, R.id.tv_histroy_stop_time));
        return h;
    }

    @Test
    public void dialOpensHistoryOfRecordedReadingsLiveThenStopped() throws Exception {
        ControlActivity a = monitor(1, 20, 0);
        View home = page(0), dial = home.findViewById(R.id.spv_home);
        // Before recording is switched on, the dial starts nothing.
        dial.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        click(home, R.id.tb_home_switch);
        send(1, 25, 0);
        send(1, 30, 0);
        HistroyActivity h = history(a, dial, true);
        // Readings 25 and 30 give a high of 30 and a low of 25, with two entries in temPer.
        assertEquals("30℃", text(h, R.id.tv_histroy_htem));
        assertEquals("25℃", text(h, R.id.tv_histroy_ltem));
        assertEquals(2, h.temPer.length);
        // Readings arriving while the history is open update it in place: current and high become
        // 40 and temPer grows to 3.
        send(1, 40, 0);
        assertEquals("40℃", text(h, R.id.tv_histroy_tem));
        assertEquals("40℃", text(h, R.id.tv_histroy_htem));
        assertEquals(3, h.temPer.length);

        click(home, R.id.tb_home_switch);
        store(s -> s.setUnit("℉"));
        // After switching off and changing the unit, the stored readings are shown converted: 40℃
        // gives 40 × 9 / 5 + 32 = 104℉, and 25℃ gives 77℉.
        h = history(a, dial, false);
        assertEquals("104℉", text(h, R.id.tv_histroy_htem));
        assertEquals("77℉", text(h, R.id.tv_histroy_ltem));
    }

    @Test
    public void twoProbePageGivesLiveClockWhileCountingAndStopTimeAfter() throws Exception {
        ControlActivity a = monitor(2, 20, 20);
        // With two probes the temperature menu shows page 1, whose second switch and dial belong
        // to probe 2.
        menu(R.id.tv_control_tem);
        View tem = page(1), dial = tem.findViewById(R.id.spv_home22);
        click(tem, R.id.tb_home2_switch2);
        send(2, 20, 30);
        send(2, 20, 40);
        assertEquals("40℃", text(history(a, dial, true), R.id.tv_histroy_htem));
        click(tem, R.id.tb_home2_switch2);
        history(a, dial, false);
    }
}
