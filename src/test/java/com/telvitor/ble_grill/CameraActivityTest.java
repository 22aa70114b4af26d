/*
 * Drives CameraActivity under Robolectric through its shutter, location and share paths. setUp
 * builds the activity for one probe reading 100, runs AsyncTask work inline and clears
 * FileProvider's static root cache, so each test starts from a fresh activity. The shutter test
 * has to feed surface callbacks to the fake holder before the activity has a camera to preview
 * with. The location tests configure the LocationManager, Geocoder and ConnectivityManager shadows
 * before the click. The share tests build a PictureSharePopupWindow on the activity and read back
 * the intent it started.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.telvitor.ble_grill.popup.PictureSharePopupWindow;
import com.telvitor.grill.app.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/** The watermarked photo on CameraActivity (android.hardware.Camera) with the location button, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * A new activity is built in setUp for every test, so no state carries over between tests.
     */
    private CameraActivity activity;

    @Before
    public void setUp() {
        // PROBECOUNT is a static field shared by all tests, so it is set before the activity is
        // built, whatever an earlier test left in it.
        MyApp.PROBECOUNT = 1;
        // AsyncTask background work now runs on the calling thread, so its result is ready after
        // idling the main looper, with no real waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider caches its roots statically, with an earlier test's cache dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The 100f reading is what the first test expects to see rendered as "100.0℃".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("probe1tem", 100f);
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any click.
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's paused main looper runs nothing that was posted until it is idled; this runs
     * every task that is due now.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The return type is inferred at the call site, so callers can cast implicitly; a wrong id
     * only fails when the view is used.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void shutterSavesBothFilesThenSharesAndCancelResumes() {
        assertEquals("100.0℃", ((TextView) view(R.id.tv_camera_tem1)).getText().toString());
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) view(R.id.camera_preview)).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so each registered callback is driven
        // by hand, created and then resized to 480 x 640, as the system would do it.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 480, 640);
        }
        // The camera is a private field and only exists after the surface callbacks, which is why
        // it is read here and not in setUp.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        view(R.id.btn_camera_take).performClick();
        assertEquals(View.VISIBLE, view(R.id.btn_camera_cancel).getVisibility());
        // An empty byte array is enough as the frame; idling afterwards lets the posted capture
        // and the file writing finish.
        shadowOf(camera).invokePreviewCallback(new byte[0]); // the frame; takePicture follows
        idle();
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(new File(activity.getCacheDir(), "水印sharing.jpg").length() > 0);
        assertTrue(new File(activity.getCacheDir(), "sharing.jpg").length() > 0);

        // A second press once a photo exists opens the share popup instead of taking another one.
        view(R.id.btn_camera_take).performClick();
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // Cancel must restart the preview and hide itself again, which returns the screen to its
        // state before the shutter.
        view(R.id.btn_camera_cancel).performClick();
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.GONE, view(R.id.btn_camera_cancel).getVisibility());
    }

    @Test
    public void locationShowsTheAddressOfTheFix() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.1);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Grill Street");
        // The Geocoder is the one held inside LocationManagerProxy's singleton, so the canned
        // address is set on the instance the activity actually asks.
        Geocoder geocoder = ReflectionHelpers.getField(LocationManagerProxy.getInstance(activity), "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

        view(R.id.btn_camera_location).performClick();
        // Polls for at most 100 rounds of 20 ms (about 2 s) until the progress bar leaves VISIBLE;
        // each idle delivers whatever the background lookup posted back.
        for (int i = 0; i < 100 && view(R.id.pb_camera).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20); // the Geocoder runs off the main thread
            idle();
        }
        assertEquals("1 Grill Street", ((TextView) view(R.id.btn_camera_location)).getText().toString());
        assertEquals(View.GONE, view(R.id.pb_camera).getVisibility());
    }

    @Test
    public void noFixKeepsTheTextAndNoNetworkWarns() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With the provider off and no active network, the click can get no fix, and the warning
        // dialog is expected instead.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        view(R.id.btn_camera_location).performClick();
        // One short wait and idle is enough here; the label keeps its default text and the
        // progress bar stays visible, because no result ever arrives.
        Thread.sleep(50);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.camera_location),
                ((TextView) view(R.id.btn_camera_location)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.pb_camera).getVisibility());
    }

    /**
     * The popup is never shown; clicking its item directly fires the share handler. Returns the
     * activity it started, or null when nothing was started.
     */
    private Intent share(int id) {
        PopupWindow popup = new PictureSharePopupWindow(activity);
        popup.getContentView().findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emailSendsSharingJpgThroughTheFileProvider() {
        Intent sent = share(R.id.tv_popup_email);
        // The URI shows that the provider maps the cache directory to the "cache" path, so
        // sharing.jpg goes out as a content URI and not as a file path.
        assertEquals(Uri.parse("content://com.telvitor.ble_grill.provider/cache/sharing.jpg"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, starting an intent that resolves to nothing throws
        // ActivityNotFoundException, which the email path turns into a toast.
        shadowOf(activity.getApplication()).checkActivities(true); // no mail app here
        assertNull(share(R.id.tv_popup_email));
        assertEquals("Email App not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookGoesToTheInstalledAppTwitterWarnsWithoutOne() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.katana.beta";
        info.activityInfo.name = "com.facebook.Composer";
        // The resolve info matches an ACTION_SEND intent with type image/plain, the query the test
        // expects the Facebook item to make; its package and class then come back as the sent
        // intent's component.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/plain"), info);
        Intent sent = share(R.id.tv_popup_facebook);
        assertEquals("com.facebook.katana.beta", sent.getComponent().getPackageName());
        assertEquals("com.facebook.Composer", sent.getComponent().getClassName());

        // Nothing is registered for Twitter, so no activity starts and the warning comes as an
        // alert dialog rather than a toast.
        assertNull(share(R.id.tv_popup_teitter));
        assertEquals("Twitter App not found",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
