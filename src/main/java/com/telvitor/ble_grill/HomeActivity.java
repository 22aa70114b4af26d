/*
 * Drives the app's home screen: it binds four navigation panels and a pair button to one click
 * listener, shows either the app version or a logo depending on MyApp.mGrillType, and makes the
 * pair button blink while no BLE device is connected. The blink runs on a java.util.Timer whose
 * task posts colour changes to the UI thread. onResume registers a local receiver for GATT connect
 * and disconnect actions and starts the blink when the service reports zero connections. onPause
 * cancels the timer and unregisters the receiver, so the two callbacks must stay paired.
 */
package com.telvitor.ble_grill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.ble_grill.baseactivity.BaseActivity;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */

public class HomeActivity extends BaseActivity {
    /**
     * 配对返回标识
     */
    public static final String HOME_ACTVITY_PAIR="home_activity_pair";
    /***
     * 配对按钮
     */
    private Button btnPair;

    /***
     * 跳转界面： 摄像模式，饭菜评估，关于app,设置
     */
    private LinearLayout llHomeCamera, llHomeBBQ, llHomeSupport, llHomeSetting;

    /***
     * log
     */
    private static final String TAG = "HomeActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        // requestWindowFeature has to run before setContentView; Android throws if it is called
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        tipsInit();
        init();
        // Repeated in onResume, so the logo or version choice is refreshed each time the screen
        // returns to the foreground.
        initGrillType();
    }

    @Override
    protected void onResume() {
        // The receiver is registered on every resume and removed on every pause, so it is only
        // registered while the screen is in the foreground.
        regBroadcast();

        // 判断是否已连接
        if (MyApp.mBleService != null&&MyApp.mBleService.getConnectedNumber()==0){
            // spark() builds a fresh Timer before scheduling, because a Timer cancelled by onPause
            // cannot accept new tasks. When mBleService is null nothing blinks. The task first
            // runs after 1 ms and then every 50 ms.
            spark();
            timer.schedule(blinkTask, 1, 50);

        }
        super.onResume();
        initGrillType();

    }

    @Override
    protected void onPause() {
        // Stopping the Timer leaves the button in whatever colour the last step set, possibly
        // transparent, so the text is reset to white here.
        if (timer != null) {
            timer.cancel();
            btnPair.setTextColor(Color.WHITE);

        }
        unregBroadcast();

        super.onPause();
    }


    /***
     * 绑定UI,事件
     */
    private void init() {

        btnPair = (Button) findViewById(R.id.btnPair);
        llHomeBBQ = (LinearLayout) findViewById(R.id.ll_home_bbq);
        llHomeCamera = (LinearLayout) findViewById(R.id.ll_home_camera);
        llHomeSetting = (LinearLayout) findViewById(R.id.ll_home_setting);
        llHomeSupport = (LinearLayout) findViewById(R.id.ll_home_support);
        tvHomeVersion = (TextView) findViewById(R.id.tv_home_version);
        mIvLogo = (ImageView) findViewById(R.id.home_iv_logo);

        // If the package lookup fails, the stack trace is printed and the version text keeps its
        // layout default.
        try {
            PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
            tvHomeVersion.setText("version: "+pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        btnPair.setOnClickListener(mListener);
        llHomeBBQ.setOnClickListener(mListener);
        llHomeCamera.setOnClickListener(mListener);
        llHomeSetting.setOnClickListener(mListener);
        llHomeSupport.setOnClickListener(mListener);


    }

    /***
     *  检测trinket 类型
     */
    private void initGrillType() {
        // Only grill type 1 shows the logo image; every other value, including 0, shows the
        // version text instead.
        if (MyApp.mGrillType != 1) {
            //显示版本号的
            updateLogoVisible(false);
        } else {
            //显示logo
            mIvLogo.setImageResource(R.mipmap.logo_xavax);
            updateLogoVisible(true);
        }
    }

    /***
     * 隐藏和显示不同的控件
     */
    private void updateLogoVisible(boolean isVisible) {
        if (isVisible) {
            //logo
            tvHomeVersion.setVisibility(View.GONE);
            mIvLogo.setVisibility(View.VISIBLE);
        } else {
            //版本号的
            tvHomeVersion.setVisibility(View.VISIBLE);
            mIvLogo.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // i stays null for unlisted ids and for the BBQ panel, so the check at the end starts
            // nothing in those cases.
            Intent i = null;
            switch (view.getId()) {
                case R.id.btnPair:
                    i = new Intent(HomeActivity.this, MainActivity.class);
                    i.putExtra(HOME_ACTVITY_PAIR, true);
                    break;
                case R.id.ll_home_camera:
                    //安卓6.0及以上
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        i = new Intent(HomeActivity.this, Camera2Activity.class);
                    }else {
                        i = new Intent(HomeActivity.this, CameraActivity.class);
                    }
                    i.putExtra("probe1tem", MyApp.probe1Tem);
                    i.putExtra("probe2tem", MyApp.probe2Tem);
                    break;
                case R.id.ll_home_bbq:
                    // The BBQ panel closes this screen instead of opening one, which returns to
                    // the activity beneath it on the back stack.
                    finish();
                    break;
                case R.id.ll_home_setting:
                    i = new Intent(HomeActivity.this, SettingActivity.class);
                    break;
                case R.id.ll_home_support:
                    i = new Intent(HomeActivity.this, SupportActivity1.class);
                    break;

            }
            if (i != null) {
                startActivity(i);
            }
        }
    };

    /**
     * 发现连接断开就闪烁提示连接
     */
    private Timer timer;
    /**
     * blinkStep cycles 0, 1, 2, 3 and back to 0, advancing once per 50 ms tick; it is never reset,
     * so a restarted blink continues from the step where the last one stopped.
     */
    private int blinkStep = 0;
    private TimerTask blinkTask;
    private TextView tvHomeVersion;
    private ImageView mIvLogo;
    private final BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A disconnect restarts the blink, and a connect stops it and restores the white text.
            // Only these two actions arrive here because of makeFilter.
            if (Action.ACTION_GATT_DISCONNECTED.equals(intent.getAction())) {
                spark();
                timer.schedule(blinkTask, 1, 50);
            } else if (Action.ACTION_GATT_CONNECTED.equals(intent
                    .getAction())) {
                if (timer != null) {
                    timer.cancel();
                    btnPair.setTextColor(Color.WHITE);

                }
            }
        }
    };

    /**
     * Prepares, but does not schedule, a new Timer and blink task; callers must call
     * timer.schedule(blinkTask, ...) right after, as onResume and the receiver do.
     */
    public void spark() {
        // A blink that is still running stops before the next starts.
        if (timer != null) timer.cancel();
        timer = new Timer();

        blinkTask = new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Four 50 ms ticks make one 200 ms cycle: transparent, then yellow, yellow
                        // held for one more tick, then blue.
                        if (blinkStep == 0) {
                            blinkStep = 1;
                            btnPair.setTextColor(Color.TRANSPARENT);
                        } else if (blinkStep == 1) {
                            blinkStep = 2;
                            btnPair.setTextColor(Color.YELLOW);
                        } else if (blinkStep == 2) {
                            blinkStep = 3;
                        } else {
                            blinkStep = 0;
                            btnPair.setTextColor(Color.BLUE);
                        }
                    }
                });

            }

            @Override
            public boolean cancel() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnPair.setTextColor(Color.WHITE);
                    }
                });

                return super.cancel();
            }

        };

    }


    /****
     * 注册本地广播，用于界面显示连接状态
     */
    private void regBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mDisconnectReceiver, makeFilter());
    }

    /**
     * Must follow each regBroadcast; onPause calls it so the receiver stops getting connection
     * broadcasts once the screen is paused.
     */
    private void unregBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mDisconnectReceiver);
    }

    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Action.ACTION_GATT_DISCONNECTED);
        filter.addAction(Action.ACTION_GATT_CONNECTED);

        return filter;
    }
}
