/*
 * Robolectric tests for ProfileActivity, which picks a food and doneness for one probe. open
 * starts the screen for a probe number, and tap sends real touch events to the ScrollLayout that
 * holds the food grids. click and confirm drive the buttons and dialogs. The results are read from
 * the shared settings through share and from the digits sent to the grill through sentDigits, both
 * imported from TemSetActivityTest together with connectGrill. With one probe, probe 1 writes the
 * third settings set; with two probes, probe 2 writes the second set.
 */
package com.telvitor.ble_grill;

import static com.telvitor.ble_grill.TemSetActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.view.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Set by open; each test opens its own screen.
     */
    private ActivityController<ProfileActivity> c;
    private ProfileActivity a;
    private ScrollLayout pages;

    @Before
    public void reset() {
        // These statics are changed by other tests, so they are restored here.
        MyApp.PROBECOUNT = 1;
        MyApp.isCanSendNum = 2;
    }

    private void open(int probe) {
        c = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra(MyApp.PROBE, probe)).setup();
        a = c.get();
        pages = (ScrollLayout) a.findViewById(R.id.sl_actpro_names);
        idle();
    }

    private static void idle() {
        // Advances the main looper by a full second, so work posted with a delay of up to one
        // second also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> names(int page) {
        GridView grid = (GridView) pages.getChildAt(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.btn_griditem_name)).getText().toString());
        return names;
    }

    /** A finger tap at item pos (two columns) of the page on show. */
    private void tap(int pos) {
        int row = ((GridView) pages.getChildAt(0)).getChildAt(0).getHeight();
        // The row height comes from the first cell and is assumed to be the same for all rows. For
        // example, pos 3 is in column 1, so x = width × 3 / 4, and in row 1, so y = 1.5 row
        // heights.
        float x = pages.getWidth() * (pos % 2 * 2 + 1) / 4f, y = row * (pos / 2 + 0.5f);
        touch(pages, MotionEvent.ACTION_DOWN, x, y);
        // Down and up at the same point go through dispatchTouchEvent, so the ScrollLayout decides
        // for itself that this is a tap and not a swipe.
        touch(pages, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Confirms the latest dialog, typing text into its edit field unless null. */
    private void confirm(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is an EditText. With null, nothing is typed.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertPage(int page, int count) {
        assertEquals(count, pages.getChildCount());
        assertEquals(page, pages.getCurScreen());
        // Pages sit side by side, so the scroll offset is the page index times the width.
        assertEquals(page * pages.getWidth(), pages.getScrollX());
        // Each arrow is clickable only when there is a page in that direction.
        assertEquals(page > 0, a.findViewById(R.id.iv_actpro_left).isClickable());
        assertEquals(page < count - 1, a.findViewById(R.id.iv_actpro_right).isClickable());
    }

    @Test
    public void choosingFoodAndDonenessSetsTheTargetAndLeavingSendsIt() throws Exception {
        Grill grill = connectGrill();
        open(1);
        assertEquals(Arrays.asList("Beef", "Veal", "Lamb", "Pork", "Chicken", "Turkey", "Fish", "Hamburger"), names(0));
        assertPage(0, 1);
        tap(2); // Lamb
        // Lamb is food 3, with a target of 77 ℃ / 171 ℉.
        assertEquals(3, share().getId3());
        assertEquals(77, share().getTem3());
        assertEquals(171, share().getTem3f());
        click(R.id.rl_actpro_five);
        c.pause();
        assertEquals(3, share().getWellDone3());
        assertEquals(63, share().getTem3());
        assertEquals(145, share().getTem3f());
        // After the pause, the 63 ℃ target reaches the grill as the three digits 0, 6 and 3.
        assertArrayEquals(new byte[]{0, 6, 3}, sentDigits(grill));
    }

    @Test
    public void donenessChosenInFahrenheitSetsTheCelsiusTargetAndSendsIt() throws Exception {
        Grill grill = connectGrill();
        MonitorTest.store(s -> s.setUnit("℉"));
        open(1);
        tap(1); // Veal
        click(R.id.rl_actpro_five); // 145 ℉
        c.pause();
        assertEquals(145, share().getTem3f());
        // (145 − 32) × 5 / 9 = 62.8, which is stored as 62 and sent as 0, 6, 2.
        assertEquals(62, share().getTem3());
        assertArrayEquals(new byte[]{0, 6, 2}, sentDigits(grill));
    }

    @Test
    public void secondOfTwoProbesUsesItsOwnSet() {
        MyApp.PROBECOUNT = 2;
        open(2);
        tap(3); // Pork
        assertEquals(4, share().getId2());
        assertEquals(171, share().getTem2f());
        // Choosing a food for probe two leaves the first and third sets at food 1.
        assertEquals(1, share().getId());
        assertEquals(1, share().getId3());
    }

    @Test
    public void addedFoodOpensPageTwoArrowsStopAtTheEndsAndOnlyUserFoodsChange() {
        open(1);
        click(R.id.tv_actpro_new);
        confirm("Ribs");
        // The new food opens a second page and is selected as food 9, with a target of 212 ℉.
        assertPage(1, 2);
        assertEquals(Arrays.asList("Ribs"), names(1));
        assertEquals(9, share().getId3());
        assertEquals(212, share().getTem3f());
        // The right arrow does nothing on the last page, and the left arrow does nothing on the
        // first.
        click(R.id.iv_actpro_right);
        assertPage(1, 2);
        click(R.id.iv_actpro_left);
        click(R.id.iv_actpro_left);
        assertPage(0, 2);
        tap(0);
        assertEquals(1, share().getId3());
        click(R.id.iv_actpro_right);
        tap(0);
        assertEquals(9, share().getId3());
        click(R.id.btn_actpro_all);
        // The doneness label takes the typed name.
        confirm("Juicy");
        assertEquals("Juicy", ((TextView) a.findViewById(R.id.btn_actpro_all)).getText().toString());
        click(R.id.tv_actpro_delete);
        confirm(null);
        assertPage(0, 1);
        // Deleting the user food removes its page, and food 8 becomes selected.
        assertEquals(8, share().getId3());
        click(R.id.tv_actpro_delete); // a built-in food
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        tap(0);
        click(R.id.rl_actpro_five);
        click(R.id.tv_actpro_new);
        // An empty name is refused with a toast, and no page is added.
        confirm("");
        assertEquals("input not null", ShadowToast.getTextOfLatestToast());
        assertPage(0, 1);
        assertEquals(8, names(0).size());
        c.pause();
        assertEquals(1, share().getId3()); // nothing added: the food and doneness stay
        assertEquals(3, share().getWellDone3());
    }

    @Test
    public void holdingPlusStopsAtTheMaximumAndReleasingStops() throws Exception {
        open(1); // Beef, well done: 75..79 ℃
        View plus = a.findViewById(R.id.btn_actpro_alladd), minus = a.findViewById(R.id.btn_actpro_allminus);
        TextView tem = (TextView) a.findViewById(R.id.tv_actpro_alltem);
        assertEquals("77℃", tem.getText().toString());
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(2500);
        idle();
        // Holding plus for 2.5 s stops at the maximum, 79, which is also stored.
        assertEquals("79℃", tem.getText().toString());
        assertEquals(79, share().getTem3());
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        Thread.sleep(100); // the repeater ends before the next press
        touch(minus, MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(300);
        touch(minus, MotionEvent.ACTION_UP, 1, 1);
        Thread.sleep(100);
        idle();
        String released = tem.getText().toString();
        Thread.sleep(800);
        idle();
        // After release, the value stays unchanged for 800 ms, so the stepping has stopped; it has
        // not run down to the 75 minimum.
        assertEquals(released, tem.getText().toString());
        assertNotEquals("75℃", released);
        touch(minus, MotionEvent.ACTION_DOWN, 1, 1);
        Thread.sleep(100);
        touch(minus, MotionEvent.ACTION_CANCEL, 1, 1); // the touch went elsewhere: stepping stops
        Thread.sleep(800);
        idle();
        // After a cancel, the value likewise does not run down to the minimum.
        assertNotEquals("75℃", tem.getText().toString());
    }
}
