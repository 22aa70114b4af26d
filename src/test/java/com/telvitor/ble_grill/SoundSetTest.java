/*
 * Drives SoundSetActivity under Robolectric: choose sets the probe count, opens the screen for one
 * probe, clicks a row of its 14-row tone list and checks the preview player and the row marks. It
 * then pauses the activity and returns the stored ShareInfo, in which each test checks which
 * per-probe tone field holds the clicked position.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The alarm tone. */
@RunWith(RobolectricTestRunner.class)
public class SoundSetTest {

    private ShareInfo choose(int probes, int probe, int position) {
        // PROBECOUNT is a static, so it is set before the activity is built rather than left from
        // an earlier test.
        MyApp.PROBECOUNT = probes;
        ActivityController<SoundSetActivity> c = Robolectric.buildActivity(SoundSetActivity.class,
                new Intent().putExtra(MyApp.PROBE, probe)).setup();
        ListView list = c.get().findViewById(R.id.lv_sound);
        assertEquals(14, list.getCount());
        shadowOf(list).performItemClick(position);
        // Runs whatever the click posted to the main looper before the player and rows are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // mediaPlayer is a private field of the activity, read by reflection to reach its
        // ShadowMediaPlayer.
        MediaPlayer player = ReflectionHelpers.getField(c.get(), "mediaPlayer");
        // The row position indexes MyApp.soundInt: clicking position 2 must have loaded
        // soundInt[2].
        assertEquals(MyApp.soundInt[position], shadowOf(player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(View.VISIBLE, list.getChildAt(position).findViewById(R.id.iv_sound_select).getVisibility());
        // Row 0 is the reference for an unselected row, so position must not be 0, or this and the
        // check above contradict.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_sound_select).getVisibility());
        c.pause();
        return ShareData.getShare(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thirdTonePreviewsAndIsStoredForTheOneProbe() {
        // With one probe, probe 1's tone lands in warningTone3, not warningTone; the third tone is
        // position 2.
        ShareInfo s = choose(1, 1, 2);
        assertEquals(2, s.getWarningTone3());
        assertEquals(0, s.getWarningTone());
    }

    @Test
    public void twoProbesStoreTheToneForTheProbeEdited() {
        ShareInfo s = choose(2, 2, 5);
        assertEquals(5, s.getWarningTone2());
        // The other two fields are checked together through their sum of 0.
        assertEquals(0, s.getWarningTone() + s.getWarningTone3());
    }
}
