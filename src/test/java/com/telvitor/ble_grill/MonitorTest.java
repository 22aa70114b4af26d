/*
 * Robolectric tests for ControlActivity, the monitor screen, reached the way a user reaches it.
 * monitor makes a Grill advertise, lets MainActivity search, sends the first frame and opens the
 * monitor from the intent MainActivity started. Later frames arrive through send, and the tests
 * check labels, visibility, the dial's private percent field, TemUtils rows and the bytes last
 * written to the grill. The grill, the monitor controller and the list of opened screens are
 * static so that AlertsTest and HistoryTest can share the helpers, and reset and close must
 * surround each test because they and the MyApp flags outlive it. Settings are written through
 * store before monitor runs; a change made after that is followed by a pause and resume.
 */
package com.telvitor.ble_grill;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.info.TemInfo;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.view.ShowPercentView;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** The monitor with one probe and with two; its helpers serve AlertsTest and HistoryTest. */
@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Replaced on each call to monitor; send and written use the current grill.
     */
    static Grill grill;
    /**
     * Controller of the monitor from the latest monitor call, read by page and menu.
     */
    static ActivityController<ControlActivity> control;
    /**
     * Newest first, because open inserts at index 0, and monitor relies on that to find the
     * controller it has just built.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        close();
    }

    static void reset() throws Exception {
        // Restores the MyApp flags that tests change. For example, isbroadtem2 turns false while
        // probe two's alert is raised.
        MyApp.sendFlag = 1;
        MyApp.isbroadpro1 = MyApp.isbroadpro2 = MyApp.isbroadtem1 = true;
        MyApp.isbroadtem2 = MyApp.isbroadtime1 = MyApp.isbroadtime2 = true;
    }

    /** Destroys the test's screens, as leaving them would. */
    static void close() throws Exception {
        // Clearing the list matters because it is static and would otherwise carry screens into
        // the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, c);
        // Idling after setup runs the work posted during creation before the test looks at the
        // screen.
        idle();
        return c.get();
    }

    /** As the user gets there: Search finds the grill, its first frame opens the monitor. */
    @SuppressWarnings("unchecked")
    static ControlActivity monitor(int probes, double t1, double t2) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        // This screen is not added to opened; it is destroyed here once its intent has been read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        grill = new Grill();
        grill.advertise();
        click(main.get(), R.id.btn_search);
        // The scan runs on a Timer thread, so 500 ms of real sleep lets it find and connect to the
        // grill before the first frame is sent.
        pause(500);
        send(probes, t1, t2);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        open(ControlActivity.class, next);
        // opened.get(0) is the controller open has just inserted. The cast is unchecked because
        // the list holds wildcard controllers.
        control = (ActivityController<ControlActivity>) opened.get(0);
        return control.get();
    }

    static void send(int probes, double t1, double t2) {
        // The assertion fails if the frame was not delivered. The idle runs the UI updates that
        // the frame posts.
        assertTrue(grill.notify(Grill.frame(probes, t1, t2)));
        idle();
    }

    static void store(Consumer<ShareInfo> change) {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the shared settings, applies the change and writes the whole object back, so only
        // the fields the consumer sets differ.
        ShareInfo s = ShareData.getShare(app);
        change.accept(s);
        ShareData.setShare(app, s);
    }

    /** A monitor page: 0 profile, 1 temperature, 2 timer. */
    static View page(int i) {
        // The children of fl_control, in page order.
        return ((ViewGroup) control.get().findViewById(R.id.fl_control)).getChildAt(i);
    }

    static void menu(int item) {
        // Opens the header menu and then picks the item. Each click idles the looper.
        click(control.get(), R.id.tv_head_page);
        click(control.get(), item);
    }

    static View v(Object in, int id) {
        // The root may be an Activity or a View, so the same helpers work on the whole screen or
        // on one page.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    static String text(Object in, int id) {
        return ((TextView) v(in, id)).getText().toString();
    }

    static int shown(Object in, int id) {
        return v(in, id).getVisibility();
    }

    static void click(Object in, int id) {
        v(in, id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Real time for java.util.Timer tasks, then the main looper. */
    static void pause(long ms) throws InterruptedException {
        Thread.sleep(ms);
        idle();
    }

    private static List<Integer> rows(List<TemInfo> rows) {
        // Maps each row to its tem1 value and keeps null as null, so a test can tell a missing
        // table from an empty one.
        return rows == null ? null : rows.stream().map(TemInfo::getTem1).collect(Collectors.toList());
    }

    private static byte[] written(int from) {
        byte[] w = grill.lastWritten();
        // Three bytes starting at from in the grill's last write, or null when nothing was
        // written. The tests compare offsets 4 and 11.
        return w == null ? null : Arrays.copyOfRange(w, from, from + 3);
    }

    private static int dial(View page) throws Exception {
        // percent is a private field of ShowPercentView, read through reflection from the spv_home
        // dial of the given page.
        Field percent = ShowPercentView.class.getDeclaredField("percent");
        percent.setAccessible(true);
        return percent.getInt(v(page, R.id.spv_home));
    }

    @Test
    public void onePageShowsReadingInUnitHiLoPlaceholderAndMenuSendsPageFrame() throws Exception {
        store(s -> s.setTem_boundary3(123));
        ControlActivity a = monitor(1, 20, 0);
        View home = page(0);
        send(1, 25.5, 0);
        assertEquals("25.5", text(home, R.id.tv_home_currenttem));
        store(s -> s.setUnit("℉"));
        // The pause and resume make the screen pick up the new unit. 26 ℃ × 9/5 + 32 = 78.8, which
        // is shown as 78.
        control.pause().resume();
        send(1, 26, 0);
        assertEquals("78", text(home, R.id.tv_home_currenttem));
        send(1, 300, 0);
        assertEquals("HI", text(home, R.id.tv_home_currenttem));
        // HI hides the unit label. After the grill drops, the label shows --- and the unit shows
        // again.
        assertEquals(INVISIBLE, shown(home, R.id.tv_home_unit));
        send(1, -50, 0);
        assertEquals("LO", text(home, R.id.tv_home_currenttem));
        assertTrue(grill.drop());
        idle();
        assertEquals("---", text(home, R.id.tv_home_currenttem));
        assertEquals("℉", text(home, R.id.tv_home_unit));

        byte[] busy = Grill.frame(1, 26, 0);
        // With byte 8 set to 1, switching to the temperature page writes no {1, 2, 3} at offset 4.
        // After an ordinary frame, the same switch does write it.
        busy[8] = 1;
        assertTrue(grill.notify(busy));
        menu(R.id.tv_control_tem);
        assertEquals(GONE, home.getVisibility());
        assertEquals(VISIBLE, page(1).getVisibility());
        assertFalse(Arrays.equals(new byte[]{1, 2, 3}, written(4)));
        send(1, 26, 0);
        menu(R.id.tv_control_timer);
        assertEquals(VISIBLE, page(2).getVisibility());
        menu(R.id.tv_control_tem);
        assertArrayEquals(new byte[]{1, 2, 3}, written(4));
    }

    @Test
    public void oneProbeToggleCountsRecordsAnimatesRaisesTipsAndTimerCountsDown() throws Exception {
        store(s -> s.setTimers3(2));
        ControlActivity a = monitor(1, 20, 0);
        View home = page(0);
        click(home, R.id.tb_home_switch);
        pause(300);
        assertEquals("Timer 00min 01s", text(home, R.id.tv_home_time));
        send(1, 25, 0);
        pause(300);
        // In int arithmetic, 40 + 22500 / 127 = 40 + 177 = 217.
        assertEquals(40 + 75 * 300 / (77 + 50), dial(home));
        send(1, 27, 0);
        send(1, 28.5, 0);
        // Of the frames at 25, 27 and 28.5, the first table holds 25 and 28; the 27 reading is not
        // stored.
        assertEquals(Arrays.asList(25, 28), rows(new TemUtils(a).query(MyApp.FLAG1)));
        assertEquals(GONE, shown(a, R.id.ll_pro_tips1));
        // 77 raises the food-ready tip on probe one.
        send(1, 77, 0);
        assertEquals(VISIBLE, shown(a, R.id.include_btn_pro_tips1));
        assertEquals("Food is ready!", text(a, R.id.include_btn_pro_tips1));

        menu(R.id.tv_control_timer);
        View timer = page(2);
        // The countdown starts from the timers3 value of 2 s. It reads 1 s at 300 ms, when the
        // dial shows 190, and 0 s by about 1.2 s, when the timer tip appears.
        assertEquals("Countdown 00min 02s", text(timer, R.id.tv_home_time));
        click(timer, R.id.tb_home_switch);
        pause(300);
        assertEquals("Countdown 00min 01s", text(timer, R.id.tv_home_time));
        assertEquals(190, dial(timer));
        pause(900);
        assertEquals("Countdown 00min 00s", text(timer, R.id.tv_home_time));
        assertEquals(VISIBLE, shown(a, R.id.include_btn_timer_tips1));
    }

    @Test
    public void twoProbesEachOnItsOwnSettingsAndTable() throws Exception {
        store(s -> {
            s.setTem_boundary(150);
            s.setTimers2(1);
        });
        ControlActivity a = monitor(2, 20, 20);
        View home = page(0);
        // 310 on probe two reads HI, while probe one still shows its value.
        send(2, 25.5, 310);
        assertEquals("25.5", text(home, R.id.tv_home2_currenttem1));
        assertEquals("HI", text(home, R.id.tv_home2_currenttem2));
        assertTrue(grill.drop());
        idle();
        assertEquals("---", text(home, R.id.tv_home2_currenttem1));
        assertEquals("---", text(home, R.id.tv_home2_currenttem2));

        send(2, 30, 30);
        menu(R.id.tv_control_tem);
        // The two three-byte fields the grill receives differ between the probes.
        assertArrayEquals(new byte[]{1, 5, 0}, written(4));
        assertArrayEquals(new byte[]{1, 0, 0}, written(11));
        View tem = page(1);
        click(tem, R.id.tb_home2_switch2);
        pause(300);
        assertEquals("Timer 00min 01s", text(tem, R.id.tv_home2_time2));
        // With 120 on both probes, only probe two's temperature tip appears.
        send(2, 120, 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(GONE, shown(a, R.id.include_btn_tem_tips1));
        assertEquals(VISIBLE, shown(a, R.id.include_btn_tem_tips2));
        // Probe two's readings go only to the second table, read with query2.
        assertNull(new TemUtils(a).query(MyApp.FLAG2));
        assertEquals(Arrays.asList(120), rows(new TemUtils(a).query2(MyApp.FLAG2)));
        assertFalse(MyApp.isbroadtem2);
        click(tem, R.id.tb_home2_switch2); // off: each of its three cancels is handled
        assertTrue(MyApp.isbroadtem2);
        assertEquals(GONE, shown(a, R.id.ll_tem_tips1));

        menu(R.id.tv_control_timer);
        // The timer page's probe-two countdown starts from timers2, which is 1 s. Only probe two's
        // timer tip is raised.
        click(page(2), R.id.tb_home2_switch2);
        pause(300);
        assertEquals("Countdown 00min 00s", text(page(2), R.id.tv_home2_time2));
        assertEquals(VISIBLE, shown(a, R.id.include_btn_timer_tips2));
        assertEquals(GONE, shown(a, R.id.include_btn_timer_tips1));
    }

    @Test
    public void twoProbesInFahrenheitAlertOnProbeTwosCelsiusTarget() throws Exception {
        // In Fahrenheit, probe two's target is stored both as 63 ℃ and as 145 ℉.
        store(s -> {
            s.setUnit("℉");
            s.setId2(7); // Fish, 63 ℃ / 145 ℉
            s.setTem2(63);
            s.setTem2f(145);
        });
        ControlActivity a = monitor(2, 20, 20);
        View home = page(0);
        TextView probe2 = (TextView) v(home, R.id.tv_home2_currenttem2);
        // The colour probe two's label has when no alert is flashing: it changes while the alert
        // is up and returns once the reading falls back.
        int still = android.graphics.Color.rgb(0xFE, 0xFD, 0x00);
        click(home, R.id.tb_home2_switch2);
        // 64 ℃ exceeds the 63 ℃ target even though the screen shows ℉.
        send(2, 20, 64);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60)); // the tip's 50 ms delay
        pause(300);
        assertEquals(VISIBLE, shown(a, R.id.include_btn_pro_tips2));
        assertNotEquals(still, probe2.getCurrentTextColor());
        send(2, 20, 30);
        pause(300);
        assertEquals(still, probe2.getCurrentTextColor());
    }
}
