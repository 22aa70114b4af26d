package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.grill.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Leaving the monitor. The second Back deletes the records, then ends in System.exit, which
 * would end the test JVM: only the way up to it is tested.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Test
    public void firstBackWarnsAndArmsTheExitLeavingResetsIt() {
        MyApp.PROBECOUNT = 1;
        ActivityController<ControlActivity> c = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity a = c.get();
        TemUtils records = new TemUtils(a);
        records.insert(50, 122, MyApp.FLAG1);
        records.insert2(MyApp.FLAG2, 60, 140);

        a.onBackPressed();
        assertEquals(a.getString(R.string.main_quit_app), ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) ReflectionHelpers.getField(a, "backPressCount")); // the next Back exits
        assertFalse(a.isFinishing());
        assertSame(a.getApplication(), MyApp.getInstance()); // whose screens the 2nd Back finishes
        assertNotNull(records.query(MyApp.FLAG1)); // what the second Back deletes
        assertNotNull(records.query2(MyApp.FLAG2));

        c.pause().resume(); // left the screen in between: the next Back only warns again
        ShadowToast.reset();
        a.onBackPressed();
        assertEquals(a.getString(R.string.main_quit_app), ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) ReflectionHelpers.getField(a, "backPressCount"));
        assertFalse(a.isFinishing());
    }
}
