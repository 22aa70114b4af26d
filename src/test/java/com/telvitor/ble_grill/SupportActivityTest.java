/*
 * Two Robolectric checks of the support screens. In the first, the home screen's support entry
 * must start SupportActivity1, whose PDF view is checked by reflection for its asset and zoom, and
 * whose head home button must finish it. In the second, SupportActivity's list is built once per
 * probe count and must hold seven image resources whose rows decode to RGB_565 bitmaps 200 pixels
 * high.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvitor.grill.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The support manual (PDF from assets) and the deprecated image list. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void homeSupportOpensTheManualPdfAndBackFinishes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_home_support).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SupportActivity1.class.getName(), next.getComponent().getClassName());

        SupportActivity1 support = Robolectric.buildActivity(SupportActivity1.class, next).setup().get();
        Object pdf = support.findViewById(R.id.pdfView);
        // mAssetName and mZoom are private fields of the view, read by reflection; the zoom is
        // compared with no tolerance.
        assertEquals("support_en.pdf", ReflectionHelpers.getField(pdf, "mAssetName"));
        assertEquals(5.4f, (float) ReflectionHelpers.getField(pdf, "mZoom"), 0f);
        support.findViewById(R.id.tv_head_home).performClick();
        assertTrue(support.isFinishing());
    }

    @Test
    public void deprecatedListShowsSevenImagesForEachProbeCount() {
        int[][] expected = {
                {R.mipmap.single_1, R.mipmap.single_7}, {R.mipmap.double_1, R.mipmap.double_7}};
        // Runs probe counts 1 and 2; expected[probes - 1] holds the first and last image, so 2
        // probes expect double_1 and double_7.
        for (int probes = 1; probes <= 2; probes++) {
            MyApp.PROBECOUNT = probes;
            SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.listView1);
            ListAdapter adapter = list.getAdapter();
            assertEquals(7, adapter.getCount());
            assertEquals(expected[probes - 1][0], adapter.getItem(0));
            assertEquals(expected[probes - 1][1], adapter.getItem(6));
            // A null convertView asks the adapter for a new row rather than a recycled one.
            ImageView row = (ImageView) adapter.getView(6, null, list);
            Bitmap bitmap = ((BitmapDrawable) row.getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
            assertEquals(200, bitmap.getHeight());
        }
        // PROBECOUNT is static and the loop leaves it at 2, so it is set back to 1; a failed
        // assertion in the loop skips this reset.
        MyApp.PROBECOUNT = 1;
    }
}
