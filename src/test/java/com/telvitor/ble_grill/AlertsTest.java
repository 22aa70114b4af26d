/*
 * Robolectric tests of the probe tip banners and alert tones, driven by helpers statically
 * imported from MonitorTest. The media info provider records each data source a MediaPlayer is
 * given, and plays counts how often one tone's resource URI appears. The first test shows one
 * banner on two open screens, lets its tone repeat, and checks that a tap on either screen hides
 * both banners, unchecks the alarm toggle and silences the tone. The second test checks that two
 * probe banners take turns every three seconds, that a destroyed screen stops alternating, that
 * one tap cancels both, and that two start broadcasts in a row each play once.
 */
package com.telvitor.ble_grill;

import static android.view.View.*;
import static com.telvitor.ble_grill.MonitorTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.ToggleButton;

import com.telvitor.grill.app.MyApp;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tip banners on every screen (BaseActivity.tipsInit), MyApp's tone, tapping cancels. */
@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /**
     * A thread-safe list, because it is appended from the provider while the assertions read it.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        reset();
        // Each source reports a 1000 ms duration and no preparation delay, so playback can start
        // as soon as it is asked for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() throws Exception {
        close();
    }

    /**
     * Builds the android.resource URI of MyApp.soundInt[tone] and counts how many recorded sources
     * equal it.
     */
    private int plays(Activity a, int tone) {
        return Collections.frequency(played,
                DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + MyApp.soundInt[tone]));
    }

    @Test
    public void tipShowsOnEveryScreenAndPlaysItsToneUntilTheBannerIsTapped() throws Exception {
        // Tone index 4 is stored for the third warning, which is the index plays(a, 4) looks up.
        store(s -> s.setWarningTone3(4));
        ControlActivity a = monitor(1, 20, 0);
        click(page(0), R.id.tb_home_switch);
        ToggleButton toggle = page(0).findViewById(R.id.tb_home_switch);
        Activity settings = open(SettingActivity.class, null);
        send(1, 80, 0);
        for (Activity screen : new Activity[]{a, settings}) {
            assertEquals(VISIBLE, shown(screen, R.id.include_btn_pro_tips1));
        }
        pause(2800);
        // Two plays within 2.8 s show that the tone repeats while the banner is up.
        assertEquals(2, plays(a, 4));

        click(settings, R.id.ll_pro_tips1);
        assertEquals(GONE, shown(a, R.id.ll_pro_tips1));
        assertEquals(GONE, shown(settings, R.id.ll_pro_tips1));
        assertFalse(toggle.isChecked());
        pause(2600);
        // The count is still 2 after another 2.6 s, which shows the tap stopped the repeating
        // tone.
        assertEquals(2, plays(a, 4));
    }

    @Test
    public void bothProbesAlternateEveryThreeSecondsAndOneTapCancelsBoth() throws Exception {
        store(s -> {
            s.setWarningTone(5);
            s.setWarningTone2(7);
        });
        ControlActivity a = monitor(2, 90, 90);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        View home = page(0);
        click(home, R.id.tb_home2_switch1);
        click(home, R.id.tb_home2_switch2);
        pause(300);
        // Each probe's own tone, indexes 5 and 7, has played once within 300 ms of switching on.
        assertEquals(1, plays(a, 5));
        assertEquals(1, plays(a, 7));
        View tip1 = a.findViewById(R.id.include_btn_pro_tips1), tip2 = a.findViewById(R.id.include_btn_pro_tips2);
        // Count ticks and dial steps move the host clock, so the turn in front is read, not assumed.
        boolean first = tip1.getVisibility() == VISIBLE;
        // Two turns are checked: one banner visible while the other is invisible, then swapped
        // after 3 s of main-looper time.
        for (int i = 0; i < 2; i++, first = !first) {
            assertEquals(first ? VISIBLE : INVISIBLE, tip1.getVisibility());
            assertEquals(first ? INVISIBLE : VISIBLE, tip2.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        settings.pause().stop().destroy(); // a closed screen stops its own alternation
        View closed = settings.get().findViewById(R.id.include_btn_pro_tips1);
        int left = closed.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, closed.getVisibility());

        v(a, R.id.ll_pro_tips1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(GONE, shown(a, R.id.ll_pro_tips1));
        assertFalse(((ToggleButton) home.findViewById(R.id.tb_home2_switch1)).isChecked());
        assertFalse(((ToggleButton) home.findViewById(R.id.tb_home2_switch2)).isChecked());

        int tone1 = plays(a, 5), tone2 = plays(a, 7);
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(a);
        for (String tip : new String[]{"start_pro_tips1", "start_pro_tips2"}) // both in one go
            local.sendBroadcast(new Intent("start_tips_flag").putExtra("start_tips_string", tip));
        // Polls up to 30 times at 100 ms until both counts move. Exactly one play each shows the
        // second broadcast did not cancel the first.
        for (int i = 0; i < 30 && (plays(a, 5) == tone1 || plays(a, 7) == tone2); i++) pause(100);
        assertEquals(tone1 + 1, plays(a, 5));
        assertEquals(tone2 + 1, plays(a, 7));
    }
}
