/*
 * Robolectric tests for SettingActivity, the settings summary. Each test writes the shared
 * settings through ShareData and builds the screen. It then checks the summary labels, the unit
 * switch, and which editor each row opens with which probe number. With one probe, the screen
 * shows the third settings set in one column; with two, it shows the first and second sets side by
 * side.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings overview. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void opens(Activity a, int row, Class<?> editor, int probe) {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(editor.getName(), next.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is absent, so a missing probe number fails for
        // probes 1 and 2.
        assertEquals(probe, next.getIntExtra(MyApp.PROBE, 0));
    }

    @Test
    public void oneProbeShowsTheThirdSetInOneColumnAndSwitchesUnit() {
        MyApp.PROBECOUNT = 1;
        ShareInfo s = ShareData.getShare(RuntimeEnvironment.getApplication());
        s.setId3(5);
        s.setTem_boundary3(120);
        s.setTem_boundary3f(248);
        // 3725 s is 1 h 2 min 5 s, shown as "01h 02min 05s".
        s.setTimers3(3725);
        s.setWarningTone3(2);
        ShareData.setShare(RuntimeEnvironment.getApplication(), s);
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Chicken", text(a, R.id.tv_setting_food));
        assertEquals("120℃", text(a, R.id.tv_setting_tem));
        assertEquals("01h 02min 05s", text(a, R.id.tv_setting_time));
        assertEquals("Bell", text(a, R.id.tv_setting_sound));
        // With one probe, the second column and its divider are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_setting_tem2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.v_setting_teml).getVisibility());

        a.findViewById(R.id.tv_setting_f).performClick();
        // Switching to ℉ shows the stored ℉ boundary and saves the unit.
        assertEquals("248℉", text(a, R.id.tv_setting_tem));
        assertEquals("℉", ShareData.getShare(a).getUnit());

        opens(a, R.id.ll_setting_profile, ProfileActivity.class, 1);
        opens(a, R.id.ll_setting_tem, TemSetActivity.class, 1);
        opens(a, R.id.ll_setting_time, TimeSetActivity.class, 1);
        opens(a, R.id.ll_setting_sound, SoundSetActivity.class, 1);
    }

    @Test
    public void twoProbesShowEachProbeAndOpenTheSecondColumnsEditors() {
        MyApp.PROBECOUNT = 2;
        ShareInfo s = ShareData.getShare(RuntimeEnvironment.getApplication());
        s.setUnit("℉");
        s.setId2(8);
        s.setTem_boundary(90);
        s.setTem_boundary2f(300);
        // 59 s is shown as "00min 59s", without an hours part.
        s.setTimers2(59);
        s.setWarningTone2(13);
        ShareData.setShare(RuntimeEnvironment.getApplication(), s);
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Beef", text(a, R.id.tv_setting_food));
        assertEquals("Hamburger", text(a, R.id.tv_setting_food2));
        assertEquals("212℉", text(a, R.id.tv_setting_tem));
        assertEquals("300℉", text(a, R.id.tv_setting_tem2));
        assertEquals("00min 59s", text(a, R.id.tv_setting_time2));
        assertEquals("Melody", text(a, R.id.tv_setting_sound2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_setting_tem2).getVisibility());

        a.findViewById(R.id.tv_setting_c).performClick();
        assertEquals("90℃", text(a, R.id.tv_setting_tem));
        // Switching back to ℃ shows the stored ℃ boundary of 90 and saves the unit.
        assertEquals("℃", ShareData.getShare(a).getUnit());

        // The second column's rows open the same editors with probe 2.
        opens(a, R.id.ll_setting_profile2, ProfileActivity.class, 2);
        opens(a, R.id.ll_setting_tem2, TemSetActivity.class, 2);
        opens(a, R.id.ll_setting_time2, TimeSetActivity.class, 2);
        opens(a, R.id.ll_setting_sound2, SoundSetActivity.class, 2);
    }
}
