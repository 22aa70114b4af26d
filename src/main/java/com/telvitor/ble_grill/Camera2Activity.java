/*
 * Runs the parent screen's camera preview and capture through camera2 on a TextureView in place of
 * the SurfaceView. A ready texture (first time) or a resume with the texture still there calls
 * openCamera, which picks sizes, makes the JPEG ImageReader and opens the camera. The device
 * callback then builds the capture session, and once that session is configured the repeating
 * preview starts. takePic sends one still request into the ImageReader; its listener copies the
 * JPEG bytes, stops the preview so the shot stays on screen and hands the bytes to
 * SavePictureTask, and cancel restarts the preview. Every callback runs on the one main-thread
 * handler, so the fields below are shared without locking, and onPause closes everything in
 * reverse order.
 */
package com.telvitor.ble_grill;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;

import com.telvitor.ble_grill.view.AutoFitTextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * @Description 带水印分享的Activity（安卓6.0及以上）
 * @Function CameraActivity的界面、定位、保存和分享，预览和拍照改用camera2 (AutoFitTextureView)
 */
public class Camera2Activity extends CameraActivity {

    private static final String TAG = "Camera2Activity";

    private AutoFitTextureView textureView;

    /**
     * Null whenever no camera is open; onConfigured and closeCamera test it, and the device
     * callbacks set it back to null on close.
     */
    private CameraDevice cameraDevice;

    /**
     * Set only in onConfigured; startPreview, takePic and the image listener all go through it.
     */
    private CameraCaptureSession captureSession;

    /**
     * Kept after the session starts so startPreview can build the same repeating request again
     * when cancel is tapped.
     */
    private CaptureRequest.Builder previewBuilder;

    /**
     * Sized to the largest JPEG output and holding one image at a time, so each image must be
     * closed before the next capture can be delivered.
     */
    private ImageReader imageReader;

    /**
     * Chosen in openCamera before the device opens, and read later in createPreviewSession for the
     * texture's buffer size.
     */
    private Size previewSize;

    private Surface previewSurface;

    /**
     * Guards against openCamera finishing after onPause: the open is asynchronous, so onOpened
     * reads this flag to hand back a camera nobody wants.
     */
    private boolean paused;

    // camera2 callbacks come on the main thread, as Camera's do in CameraActivity.
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SurfaceView stays gone, so its surface (and Camera.open) never comes.
        findViewById(R.id.camera_preview).setVisibility(View.GONE);
        textureView = (AutoFitTextureView) findViewById(R.id.texture);
        textureView.setVisibility(View.VISIBLE);
        textureView.setSurfaceTextureListener(textureListener);

        // A View keeps a single click listener, so this replaces any listener the parent set on
        // the cancel button.
        btnCameraCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Restarting the repeating request discards the frozen shot shown after capture.
                startPreview();
                clickTimes = 0;
                btnCameraTake.setBackgroundResource(R.mipmap.camer_icon);
                btnCameraCancel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before openCamera so a device that opens from this call is kept rather than
        // closed in onOpened.
        paused = false;
        // The camera was closed on pause; a texture that is still there opens it again at once.
        if (textureView.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Set before closeCamera so an open still in flight is closed when it arrives in onOpened.
        paused = true;
        closeCamera();
        super.onPause();
    }

    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Covers the first start, when the texture only becomes ready after onResume has run
            // and found it unavailable.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself once it is
            // destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Opens the first back camera: JPEG at its largest size, preview at the largest size of the
     * same ratio up to 1920 wide.
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Lenses that report no facing are skipped as well; if the list holds no back
                // camera, nothing opens and the camera fields stay null.
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // A null ratio and no width limit make this the JPEG size with the largest area.
                Size pictureSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG), null, Integer.MAX_VALUE);
                // With the test's sizes, the picture is 4000x3000. For 1920x1080, 1920*3000
                // differs from 1080*4000, so it is rejected. For 1440x1080, both sides come to
                // 4,320,000, so 1440x1080 becomes the preview.
                previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), pictureSize, 1920);
                imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
                imageReader.setOnImageAvailableListener(imageListener, handler);
                // The sensor is landscape and the screen portrait, so the ratio is turned.
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                // The open result arrives later through stateCallback on the handler; the return
                // stops the loop at the first back camera.
                manager.openCamera(id, stateCallback, handler);
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The largest size (by area) of the given ratio (any if null) no wider than maxWidth; the
     * first choice if none fits.
     */
    private static Size chooseSize(Size[] choices, Size ratio, int maxWidth) {
        // Ratios are compared by cross-multiplying, so no floating point is used. Area is computed
        // in long, so large sizes cannot overflow int. An empty choices array reaches choices[0]
        // and throws ArrayIndexOutOfBoundsException.
        Size best = null;
        for (Size size : choices) {
            if (size.getWidth() > maxWidth || (ratio != null
                    && size.getWidth() * ratio.getHeight() != size.getHeight() * ratio.getWidth())) {
                continue;
            }
            if (best == null || (long) size.getWidth() * size.getHeight() > (long) best.getWidth() * best.getHeight()) {
                best = size;
            }
        }
        return best != null ? best : choices[0];
    }

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera) {
            // Opened after the screen paused: give the camera back at once.
            if (paused) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Nulling the field makes closeCamera skip the device and makes a later onConfigured
            // return early.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    private void createPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Frames arrive at the landscape preview size; the portrait view's proportions come
            // from the ratio set in openCamera.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(texture);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(previewSurface);
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // A request can only target surfaces configured in its session, so the JPEG reader
            // surface is registered here next to the preview, ready for takePic.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera may have been closed in the meantime.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            startPreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            // captureSession stays null in this case, so no preview starts.
                            Log.e(TAG, "preview session failed");
                        }
                    }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startPreview() {
        try {
            // A repeating request replaces any earlier one; it is started from onConfigured and
            // again from the cancel button.
            captureSession.setRepeatingRequest(previewBuilder.build(), null, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void takePic() {
        // 拍照
        try {
            // The still request targets only the reader, so the repeating preview keeps running
            // until the image listener stops it.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                                             long timestamp, long frameNumber) {
                    // The parent's shutter callback fires when exposure of the still frame starts.
                    mShutterCallback.onShutter();
                }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // A JPEG image carries its data in a single plane. The bytes are copied out before
            // close(), because the one-slot reader needs the image closed before it can deliver
            // another.
            Image image = reader.acquireNextImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            image.close();
            // Stopping the preview keeps the captured frame on screen until cancel restarts it.
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // 异步处理图片信息
            new SavePictureTask().execute(data);
        }
    };

    /**
     * Closes the session first, then the device, the reader and the surface. Each field is nulled,
     * so a repeated call does nothing and late callbacks see a closed camera.
     */
    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }
}
