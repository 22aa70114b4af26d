/*
 * Robolectric test that drives Camera2Activity through a shadowed CameraManager with one front and
 * one back camera. It checks the two probe readings in ℉ and that the SurfaceView is hidden. A
 * texture is then made ready by hand to trigger openCamera, and the test checks the chosen camera,
 * the session and the turned preview ratio. It then takes a shot, cancels it, and pauses and
 * resumes the activity to check closing and reopening. The static probe count is set for this test
 * and reset at the end.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import com.telvitor.ble_grill.view.AutoFitTextureView;
import com.telvitor.grill.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The watermarked photo on Camera2Activity (camera2 on the texture), two probes in ℉. */
@RunWith(RobolectricTestRunner.class)
public class Camera2ActivityTest {

    /**
     * Gives each fake camera one JPEG size of 4000x3000 and two preview sizes, 1920x1080 and
     * 1440x1080, so chooseSize has a ratio to match.
     */
    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        // 0x21, 0x22: the HAL formats behind ImageFormat.JPEG and SurfaceTexture
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(4000, 3000))
                .addOutputSize(0x22, new Size(1920, 1080))
                .addOutputSize(0x22, new Size(1440, 1080)).build());
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textureOpensBackCameraPreviewsAndClosesOnPause() {
        Context app = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The front camera is listed first, so the assertion on id "1" shows openCamera skips it.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK));
        MyApp.PROBECOUNT = 2;
        app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("unit", "℉").commit();
        Intent intent = new Intent(app, Camera2Activity.class).putExtra("probe1tem", 100f).putExtra("probe2tem", -40f);
        ActivityController<Camera2Activity> controller = Robolectric.buildActivity(Camera2Activity.class, intent).setup();
        Camera2Activity activity = controller.get();
        // 100 converts to 212 (100 × 9/5 + 32), and -40 stays -40, the point where both scales
        // meet.
        assertEquals("212.0℉", ((TextView) activity.findViewById(R.id.tv_camera_tem1)).getText().toString());
        assertEquals("-40.0℉", ((TextView) activity.findViewById(R.id.tv_camera_tem2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_camera_pro2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_preview).getVisibility());

        AutoFitTextureView texture = activity.findViewById(R.id.texture);
        // The listener is called by hand with this texture, just as the view would call it once
        // the texture is ready.
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
        // Runs the queued camera callbacks, which openCamera posted to the main-thread handler, up
        // to the configured session.
        idle();
        CameraDevice device = ReflectionHelpers.getField(activity, "cameraDevice");
        assertEquals("1", device.getId());
        assertNotNull(ReflectionHelpers.getField(activity, "captureSession"));
        // preview 1440x1080 (the picture's 4:3, up to 1920 wide), turned for portrait
        assertEquals(1080, (int) ReflectionHelpers.getField(texture, "mRatioWidth"));
        assertEquals(1440, (int) ReflectionHelpers.getField(texture, "mRatioHeight"));

        // the still capture is requested; the host's ImageReader hands no JPEG planes back
        activity.findViewById(R.id.btn_camera_take).performClick();
        idle();
        // The cancel button shows after the take tap, and tapping it hides it again and restarts
        // the preview.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera_cancel).getVisibility());
        activity.findViewById(R.id.btn_camera_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_camera_cancel).getVisibility());

        controller.pause();
        idle();
        // The device field is null after pause, so closeCamera ran.
        assertNull(ReflectionHelpers.getField(activity, "cameraDevice"));
        controller.resume();
        idle();
        // The texture is still there on resume, so onResume reopens the camera and a session
        // exists again without another texture callback.
        assertNotNull(ReflectionHelpers.getField(activity, "captureSession"));
        // PROBECOUNT is static, so it is put back to 1 for the tests that follow.
        MyApp.PROBECOUNT = 1;
    }
}
