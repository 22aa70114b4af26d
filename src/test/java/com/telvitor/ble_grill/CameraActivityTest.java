package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.telvitor.grill.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

/** J15 on CameraActivity (android.hardware.Camera) and the location button. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private CameraActivity activity;

    @Before
    public void setUp() {
        MyApp.PROBECOUNT = 1;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("probe1tem", 100f);
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void shutterSavesBothFilesThenSharesAndCancelResumes() {
        assertEquals("100.0℃", ((TextView) view(R.id.tv_camera_tem1)).getText().toString());
        assertEquals(View.GONE, view(R.id.ll_camera_pro2).getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) view(R.id.camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 480, 640);
        }
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        view(R.id.btn_camera_take).performClick();
        assertEquals(View.VISIBLE, view(R.id.btn_camera_cancel).getVisibility());
        shadowOf(camera).invokePreviewCallback(new byte[0]); // the frame; takePicture follows
        idle();
        assertTrue(new File(activity.getCacheDir(), "水印sharing.jpg").length() > 0);
        assertTrue(new File(activity.getCacheDir(), "sharing.jpg").length() > 0);

        view(R.id.btn_camera_take).performClick();
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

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
        fix.setLongitude(11.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Grill Street");
        Geocoder geocoder = ReflectionHelpers.getField(LocationManagerProxy.getInstance(activity), "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

        TextView button = view(R.id.btn_camera_location);
        button.performClick();
        assertEquals(View.VISIBLE, view(R.id.pb_camera).getVisibility());
        for (int i = 0; i < 100 && view(R.id.pb_camera).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("1 Grill Street", button.getText().toString());
        assertEquals(View.GONE, view(R.id.pb_camera).getVisibility());
    }

    @Test
    public void noFixKeepsTheTextAndNoNetworkWarns() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        TextView button = view(R.id.btn_camera_location);
        button.performClick();
        Thread.sleep(50);
        idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.camera_location), button.getText().toString());
        assertEquals(View.VISIBLE, view(R.id.pb_camera).getVisibility());
    }
}
