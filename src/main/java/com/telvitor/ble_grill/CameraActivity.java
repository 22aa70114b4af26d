/*
 * Shows a portrait camera preview with grill probe temperatures and an optional street address
 * laid over it, and builds a watermarked photo for sharing. Temperatures come from the launching
 * intent and are shown in Celsius or Fahrenheit. The location button runs a network-only AMap
 * request that writes the address into its own text. The first tap on the take button captures a
 * frame; SavePictureTask rotates and halves the JPEG, stamps snapshots of the overlay views onto
 * it and writes both versions to the cache directory. Later taps open the share popup, and cancel
 * restarts the preview. The surface callbacks own the shared camera field, and null there means no
 * camera, which every other camera use checks first.
 */
package com.telvitor.ble_grill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.telvitor.ble_grill.baseactivity.BaseActivity;
import com.telvitor.ble_grill.popup.PictureSharePopupWindow;
import com.telvitor.ble_grill.sharing.Content;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description 带水印分享的Activity
 * @Function 把温度和地理位置拼接到图片上再生成新的图片
 */
public class CameraActivity extends BaseActivity {

    private static final String TAG = "CameraActivity";

    private TextView tvHeadhome, tvHeaPage;

    protected Button btnCameraTake, btnCameraCancel;

    private TextView btnCameraLocation;

    private FrameLayout flayPhoto;

    private TextView tvCameraProbe1; // probe2label

    private TextView tvCameraTem1, tvCameraTem2;

    private LinearLayout llCameraPro1, llCameraPro2;

    /**
     * Replaced with a new popup on every share tap after a capture.
     */
    private PictureSharePopupWindow mPopupWindow;

    private ProgressBar pbCamera;

    /**
     * Fetched again on each tap of the location button.
     */
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Opened in surfaceCreated and released in surfaceDestroyed; null whenever no camera is held,
     * which takePic, surfaceChanged and the cancel button check.
     */
    private Camera camera;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    /**
     * Written by SavePictureTask on its background thread: the rotated, halved photo without
     * overlays.
     */
    private File picture;

    private Boolean isHide = false;

    /**
     * Counts taps on the take button since the last reset: 1 means a capture was started, 2 or
     * more means each tap opens the share popup. onResume and cancel set it back to 0.
     */
    protected int clickTimes = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);

        tipsInit();
        // init must run before setupViews, which uses surfaceView and the buttons that init looks
        // up.
        init();
        setupViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns the screen to its pre-capture state, so coming back from sharing starts a new
        // capture cycle.
        clickTimes = 0;
        btnCameraTake.setBackgroundResource(R.mipmap.camer_icon);
        btnCameraCancel.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        isHide = true;
        super.onPause();
    }

    private void init() {
        tvHeadhome = (TextView) findViewById(R.id.tv_head_home);
        tvHeaPage = (TextView) findViewById(R.id.tv_head_page);
        tvHeaPage.setText(R.string.main_camera);
        tvHeaPage.setCompoundDrawables(null, null, null, null);

        surfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        btnCameraTake = (Button) findViewById(R.id.btn_camera_take);
        btnCameraCancel = (Button) findViewById(R.id.btn_camera_cancel);
        btnCameraLocation = (TextView) findViewById(R.id.btn_camera_location);
        tvCameraProbe1 = (TextView) findViewById(R.id.tv_camera_probe1);// probe2label
        tvCameraTem1 = (TextView) findViewById(R.id.tv_camera_tem1);
        tvCameraTem2 = (TextView) findViewById(R.id.tv_camera_tem2);

        llCameraPro1 = (LinearLayout) findViewById(R.id.camera_llay_tem1);
        llCameraPro2 = (LinearLayout) findViewById(R.id.ll_camera_pro2);

        flayPhoto = (FrameLayout) findViewById(R.id.camera_flay_photo);
        pbCamera = (ProgressBar) findViewById(R.id.pb_camera);

        Intent intent = getIntent();
        // Any unit setting other than the Celsius string falls through to Fahrenheit.
        if(ShareData.getShare(this).getUnit().equals(getString(R.string.setting_c))) {
            tvCameraTem1.setText(intent.getFloatExtra("probe1tem", 0f) + "℃");
            tvCameraTem2.setText(intent.getFloatExtra("probe2tem", 0f) + "℃");
        } else {
            // Converts Celsius extras to Fahrenheit as float arithmetic; 100 becomes 100*9/5+32 =
            // 212.0, shown as "212.0℉". A missing extra reads as 0 and becomes 32.0.
            tvCameraTem1.setText((intent.getFloatExtra("probe1tem", 0f)*9/5+32) + "℉");
            tvCameraTem2.setText((intent.getFloatExtra("probe2tem", 0f)*9/5+32) + "℉");
        }

        // Only a probe count of exactly 2 shows the second label and row; any other count keeps
        // the layout's own visibility.
        if(MyApp.PROBECOUNT == 2) {
            tvCameraProbe1.setVisibility(View.VISIBLE);
            llCameraPro2.setVisibility(View.VISIBLE);
        }

        btnCameraLocation.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mLocationManagerProxy = LocationManagerProxy.getInstance(CameraActivity.this);
                // Disabling GPS leaves only the network provider named "lbs" for the request.
                mLocationManagerProxy.setGpsEnable(false);
                // Without a network only an explanatory dialog is shown; the request below still
                // runs.
                if (!isNetworkConnected(CameraActivity.this)) {
                    createBuilder();
                }
                // The bar stays visible until the listener receives a result with error code 0.
                pbCamera.setVisibility(View.VISIBLE);
                mLocationManagerProxy.requestLocationData("lbs", -1, 15,
                        mapListener);
            }
        });

    }


    private AMapLocationListener mapListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aLocation) {

            // A null result or one with a nonzero error code changes neither the bar nor the
            // button text.
            if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
                pbCamera.setVisibility(View.GONE);

                // The button text becomes the address, which later tells SavePictureTask to
                // include the location overlay.
                btnCameraLocation.setText(aLocation.getAddress());

            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {

        }
    };

    /**
     * Returns false for a null context or when there is no active network; otherwise the
     * availability of the active network.
     */
    public boolean isNetworkConnected(Context context) {

        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Shows the no-network notice with a custom centred title and message; its single button has a
     * null listener, so it only closes the dialog, and because it is not cancelable the back key
     * cannot close it.
     */
    private void createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView title = new TextView(this);
        TextView text = new TextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        title.setTextSize(21);
        title.setPadding(0, 10, 0, 10);
        title.setGravity(Gravity.CENTER);

        text.setLayoutParams(params);
        text.setTextSize(15);
        text.setPadding(0, 10, 0, 10);
        text.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        builder.setView(text);
        text.setText(R.string.camera_tip_msg);
        title.setText(getString(R.string.camera_tip));
        builder.setPositiveButton(getString(R.string.camera_tip_sure), null);
        builder.setCancelable(false);
        builder.show();

    }

    private void setupViews() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Older Android releases need push buffers for camera preview on a SurfaceView; newer ones
        // ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        tvHeadhome.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCameraTake.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Every tap increments the count, so only the first tap after a reset captures.
                clickTimes++;
                if (clickTimes == 1) {
                    btnCameraCancel.setVisibility(View.VISIBLE);
                    btnCameraTake.setBackgroundResource(R.mipmap.camera_ahare);
                    takePic();
                } else {
                    mPopupWindow = new PictureSharePopupWindow(CameraActivity.this);
                    Log.e(TAG, "** == " + (mPopupWindow == null));
                    // The popup is anchored to the take button and shown at the bottom centre of
                    // the window.
                    mPopupWindow.showAtLocation((View)findViewById(R.id.btn_camera_take),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }


            }
        });
        btnCameraCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Restarts the preview that onPictureTaken stopped; the count reset makes the next
                // tap capture again.
                if (camera != null) camera.startPreview();
                clickTimes = 0;
                btnCameraTake.setBackgroundResource(R.mipmap.camer_icon);
                btnCameraCancel.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the camera and search keys, so their default handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Capture waits for one preview frame, so takePicture runs only while the preview is actually
     * delivering. Without a camera (its preview could not be set) nothing is taken.
     */
    protected void takePic() {
        // 拍照
        if (camera == null) return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Only the JPEG callback is given; the raw callback is null, and the shutter
                // callback plays the beep.
                camera.takePicture(mShutterCallback, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // Stopping the preview leaves the captured frame on screen until cancel
                        // restarts it.
                        camera.stopPreview();
                        // 异步处理图片信息
                        new SavePictureTask().execute(data);
                    }
                });
            }
        });


    }


    /**
     * 快门按下的时候onShutter()被回调
     */
    private ToneGenerator tone;    //这里是为了模拟手机拍照时的“卡嚓”音效
    /**
     * Plays a beep when the shutter fires.
     */
    protected Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            // A new ToneGenerator is created on each shutter, at maximum volume on the music
            // stream, once the previous one is released.
            if (tone != null) tone.release();
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };


    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            Log.i(TAG, "surfaceCallback====");
            // Opened each time the surface is created and released in surfaceDestroyed, so the
            // camera is held only while the preview surface exists.
            camera = Camera.open();// 打开摄像头
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException exception) {
                // No preview: the camera is released and the other callbacks find none.
                Log.e(TAG, "setPreviewDisplay failed", exception);
                camera.release();
                camera = null;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "====surfaceChanged");
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG); // 拍出来的是JPG图片
            String model = Build.MODEL;
            // Continuous focus mode is not set for the two listed models, nor where the camera lacks
            // it; those keep their default mode.
            if (!TextUtils.equals("SM-G3568V", model) && !TextUtils.equals(model, "SM-G35091")
                    && parameters.getSupportedFocusModes().contains("continuous-video")) {
                parameters.setFocusMode("continuous-video");// 快速聚焦模式
            }
            // Rotates only the on-screen preview for portrait; the JPEG bytes are not rotated,
            // which is why SavePictureTask turns the photo by 90 degrees.
            camera.setDisplayOrientation(90);
            camera.setParameters(parameters);
            // Preview starts only after parameters are applied; takePic's one-shot callback
            // depends on frames from it.
            camera.startPreview();// 开始预览
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            Log.i(TAG, "====surfaceDestroyed");
            if (camera == null) return;
            camera.stopPreview();// 停止预览
            camera.release();// 释放资源
            camera = null;
        }


    };

    /**
     * Runs the JPEG bytes through decoding, rotation, overlay stamping and file writes off the UI
     * thread; the result string is always null and not used.
     */
    class SavePictureTask extends AsyncTask<byte[], String, String> {
        // The overlays, copied from their views on the UI thread before the task runs.
        private Bitmap cropCameraPro1, cropCameraPro2, cropLocation;

        @Override
        protected void onPreExecute() {
            cropCameraPro1 = drawingCopy(llCameraPro1);
            cropCameraPro2 = drawingCopy(llCameraPro2);
            // The location overlay is copied only once the button text differs from the default
            // label, that is after an address has been set.
            if (!btnCameraLocation.getText().toString().equals(getString(R.string.camera_location))) {
                cropLocation = drawingCopy(btnCameraLocation);
            }
        }

        @Override
        protected String doInBackground(byte[]... params) {
            String filePath = getCacheDir().getAbsolutePath() + "/";
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A fixed file name, so each capture overwrites the previous photo.
            picture = new File(getCacheDir().getAbsolutePath() + "/水印sharing.jpg");
            if (!picture.exists()) {
                try {

                    picture.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // params[0] is the JPEG byte array passed in from onPictureTaken.
            Bitmap bitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
            Matrix m = new Matrix();
            m.setRotate(90);
            // Rotation and halving are combined; a 3264×2448 frame becomes 2448×3264 and then
            // 1224×1632.
            m.postScale(0.5f, 0.5f);
            Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

            try {
                FileOutputStream out = new FileOutputStream(picture.getPath());
                bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();

            }
            // The watermarked result goes to a second cache file whose name comes from Content.
            File picture2 = new File(getCacheDir().getAbsolutePath() + "/" + Content.SHARING_PICTURE_NAME);
            if (!picture.exists()) {
                try {

                    picture.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // ------------Grill View------------------
            Matrix matrixPro = new Matrix();
            // Scales the first probe row so its width matches the full photo width; a 1224-pixel
            // photo and a 540-pixel row give a factor of about 2.27, applied to both axes to keep
            // proportions.
            float scaleWidth = ((float) bMapRotate.getWidth() * 100 / 100) / cropCameraPro1.getWidth();
            matrixPro.postScale(scaleWidth, scaleWidth);

            Bitmap resizeCameraPro1 = Bitmap.createBitmap(cropCameraPro1, 0, 0, cropCameraPro1.getWidth(), cropCameraPro1.getHeight(), matrixPro, true);

            Bitmap resizeCameraPro2 = null;
            if (cropCameraPro2 != null) {
                // The second row reuses the first row's factor, so both rows share one scale; a
                // null copy, as when the view gives no cache, is skipped.
                resizeCameraPro2 = Bitmap.createBitmap(cropCameraPro2, 0, 0, cropCameraPro2.getWidth(), cropCameraPro2.getHeight(), matrixPro, true);
            }
            // -------------------------------

            // ------------Location View------------------
            Bitmap resizeLocation = null;
            if (cropLocation != null) {
                Matrix matrixLocation = new Matrix();
                // The location overlay is scaled to 80% of the photo width; for 1224 pixels that
                // is about 979.
                float scaleWidthLocation = ((float) bMapRotate.getWidth() * 80 / 100) / cropLocation.getWidth();
                matrixLocation.postScale(scaleWidthLocation, scaleWidthLocation);
                resizeLocation = Bitmap.createBitmap(cropLocation, 0, 0, cropLocation.getWidth(), cropLocation.getHeight(), matrixLocation, true);
            }
            // -------------------------------

            Bitmap bitres = add2Bitmap(bMapRotate, resizeCameraPro1, resizeCameraPro2, resizeLocation);
            // The composed bitmap is written at JPEG quality 100; errors are only printed and the
            // task still ends normally.
            try {
                FileOutputStream out = new FileOutputStream(picture2.getPath());
                bitres.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }
    }

    /**
     * Copies the view's drawing cache, null when the view gives none. Runs on the UI thread.
     */
    private static Bitmap drawingCopy(View view) {
        // The copy is taken before caching is turned off, so the returned bitmap does not depend
        // on the view's cache afterwards.
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        Bitmap copy = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
        view.setDrawingCacheEnabled(false);
        return copy;
    }

    /**
     * Draws onto a copy of photo. probe1 must be non-null. probe2 and location are optional.
     */
    private Bitmap add2Bitmap(Bitmap photo, Bitmap probe1, Bitmap probe2, Bitmap location) {
        Bitmap result = Bitmap.createBitmap(photo);

        Canvas canvas = new Canvas(result);

        // The first probe row sits at the top-left corner.
        canvas.drawBitmap(probe1, 0, 0, null);

        if (probe2 != null) {
            // The second probe is placed directly under the first, at probe1's height.
            canvas.drawBitmap(probe2, 0, probe1.getHeight(), null);
        }

        // Centres the address horizontally and lifts its bottom edge one fifteenth of the photo
        // height above the bottom: for a 1224×1632 photo and a 979×100 overlay, x = (1224-979)/2 =
        // 122 and y = 1632-100-108 = 1424.
        if (location != null)
            canvas.drawBitmap(location, (photo.getWidth() - location.getWidth()) / 2, photo.getHeight() - location.getHeight() - photo.getHeight() / 15, null);

        return result;
    }

}
