package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.PopupWindow;

import com.telvitor.ble_grill.popup.PictureSharePopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16: the share popup's Email, Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class PictureShareTest {

    private CameraActivity activity;
    private PopupWindow popup;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        popup = new PictureSharePopupWindow(activity);
    }

    private void tap(int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void emailSendsSharingJpgThroughTheFileProvider() {
        tap(R.id.tv_popup_email);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.parse("content://com.telvitor.ble_grill.provider/cache/sharing.jpg"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void facebookGoesToTheInstalledAppTwitterWarnsWithoutOne() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.katana.beta";
        info.activityInfo.name = "com.facebook.Composer";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/plain"), info);

        tap(R.id.tv_popup_facebook);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana.beta", sent.getComponent().getPackageName());
        assertEquals("com.facebook.Composer", sent.getComponent().getClassName());

        tap(R.id.tv_popup_teitter);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Twitter App not found",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
