/*
 * Shows the recorded temperature history of one probe for one session. The session key (flag),
 * probe number and start and stop times come from the launching intent. updateView reads the
 * session's rows and its max and min from TemUtils, scales each reading into 0–1 for the chart,
 * and fills the high and low labels. While the activity exists, BLE notify broadcasts store the
 * latest frame and post message 1. Each 15-byte frame updates the live temperature label, and
 * every message redraws the chart.
 */
package com.telvitor.ble_grill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextClock;
import android.widget.TextView;

import com.ble.api.DataUtil;
import com.telvitor.ble_grill.baseactivity.SetBaseActivity;
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.info.TemInfo;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.view.MychartEngineView;

import java.util.List;

public class HistroyActivity extends SetBaseActivity {
    /** 当前温度 */
    private TextView tvHistroyTem;
    /** 曲线图 */
    private MychartEngineView mevHistroy;
    /** 最高温度 */
    private TextView tvHistroyHTem;
    /** 最低温度 */
    private TextView tvHistroyLTem;
    /** 开始时间 */
    private TextView tvHistroyStartTime;
    /** 停止时间 */
    private TextView tvHistroyStopTime;
    private String startTime;
    /**
     * "0:0:0" (or null) means the session has no stop time yet: the stop label is hidden and the
     * live clock stays visible.
     */
    private String stopTime = "0:0:0";
    private String flag;
    private ShareInfo mShareInfo;
    String rxData;
    byte[] data;
    private TextClock tcHistroyTime;
    /**
     * 1 selects probe-1 queries and frame bytes 4–6; any other value selects probe 2 and bytes
     * 11–13.
     */
    private int probe = 1;
    float[] temPer;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Frames of any other length leave the live label unchanged, but the chart is
                // still redrawn below.
                if (data.length == 15) {
                    int temp = 0;
                    if (probe == 1) {
                        // Each byte holds one decimal digit, so bytes 1, 8, 5 give 1*100 + 8*10 +
                        // 5 = 185.
                        temp = data[4] * 100 + data[5] * 10 + data[6];
                    } else {
                        temp = data[11] * 100 + data[12] * 10 + data[13];
                    }
                    if (MyApp.PROBECOUNT == 1) {
                        // At or below -50 the value cached in MyApp replaces the digits read from
                        // the frame.
                        if (MyApp.probe1Tem <= -50) {
                            temp = (int) MyApp.probe1Tem;
                        }
                        if (mShareInfo.getUnit().equals(getString(R.string.setting_f))) {
                            // Integer arithmetic: 100 gives 900/5 + 32 = 212, and 185 gives 1665/5
                            // + 32 = 365.
                            tvHistroyTem.setText(temp * 9 / 5 + 32 + getString(R.string.setting_f));
                        } else {
                            tvHistroyTem.setText(temp + getString(R.string.setting_c));
                        }
                    } else {
                        if (probe == 1) {
                            if (MyApp.probe1Tem <= -50) {
                                temp = (int) MyApp.probe1Tem;
                            }
                        } else {
                            if (MyApp.probe2Tem <= -50) {
                                temp = (int) MyApp.probe2Tem;
                            }
                        }
                        if (mShareInfo.getUnit().equals(getString(R.string.setting_f))) {
                            tvHistroyTem.setText(temp * 9 / 5 + 32 + getString(R.string.setting_f));
                        } else {
                            tvHistroyTem.setText(temp + getString(R.string.setting_c));
                        }
                    }
                }
                updateView();
            }
        }
    };
    /**
     * Each notify overwrites data and rxData before posting message 1, so the handler reads
     * whichever frame arrived last.
     */
    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Action.ACTION_NOTIFY_DATA.equals(intent.getAction())) {
                data = intent
                        .getByteArrayExtra(Action.EXTRA_DATA);
                rxData = DataUtil.byteArrayToHex(data);
                mHandler.sendEmptyMessage(1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_histroy);
        tipsInit();
        regBroadcast();
        init();
    }

    @Override
    protected void init() {
        super.init();
        settitle(R.string.history);
        tvHistroyTem = (TextView) findViewById(R.id.tv_histroy_tem);
        tvHistroyHTem = (TextView) findViewById(R.id.tv_histroy_htem);
        tvHistroyLTem = (TextView) findViewById(R.id.tv_histroy_ltem);
        tvHistroyStartTime = (TextView) findViewById(R.id.tv_histroy_start_time);
        tvHistroyStopTime = (TextView) findViewById(R.id.tv_histroy_stop_time);
        mevHistroy = (MychartEngineView) findViewById(R.id.mev_histroy);
        tcHistroyTime = (TextClock) findViewById(R.id.tc_histroy_time);
        tcHistroyTime.setFormat24Hour("HH:mm:ss");


    }

    @Override
    public void onResume() {
        super.onResume();
        // The extras are re-read on every resume, and probe defaults to 1 when absent. flag
        // selects the session in every TemUtils query.
        Intent intent = getIntent();
        startTime = intent.getStringExtra(MyApp.STARTTIME);
        stopTime = intent.getStringExtra(MyApp.STOPTIME);
        flag = intent.getStringExtra(MyApp.FLAG);
        probe = intent.getIntExtra(MyApp.PROBE, 1);
        mShareInfo = ShareData.getShare(HistroyActivity.this);
        tvHistroyStartTime.setText(startTime);
        // With a stop time the session is finished, so the fixed stop time replaces the running
        // clock.
        if (stopTime == null || stopTime.equals("0:0:0")) {
            tvHistroyStopTime.setVisibility(View.GONE);
        } else {
            tvHistroyStopTime.setText(stopTime);
            tcHistroyTime.setVisibility(View.GONE);
        }
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregBroadcast();
    }

    private void regBroadcast() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mGattReceiver, new IntentFilter(Action.ACTION_NOTIFY_DATA));
    }

    private void unregBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mGattReceiver);
    }

    private void updateView() {
        // The max and min are queried in the current display unit. The helper is closed once the
        // rows are loaded, before any scaling.
        TemUtils temUtils = new TemUtils(this);
        int maxTemp = 0;
        int minTemp = 0;
        if (probe == 1) {
            maxTemp = temUtils.queryMaxTem1(flag, mShareInfo.getUnit());
            minTemp = temUtils.queryMinTem1(flag, mShareInfo.getUnit());
        } else {
            maxTemp = temUtils.queryMaxTem2(flag, mShareInfo.getUnit());
            minTemp = temUtils.queryMinTem2(flag, mShareInfo.getUnit());
        }
        List<TemInfo> list;
        if (probe == 1) {
            list = temUtils.query(flag);
        } else {
            list = temUtils.query2(flag);
        }
        temUtils.close();
        temPer = new float[list.size()];
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                int temp = 0;
                if (mShareInfo.getUnit().equals("\u2103")) {
                    temp = list.get(i).getTem1();
                } else {
                    temp = list.get(i).getTemf();
                }
                // Scales each reading into its range: with min 20 and max 80, a reading of 50
                // gives 30/60 = 0.5.
                temPer[i] = (float) ((double) (temp - minTemp) / (maxTemp - minTemp));
            }
        }
        mevHistroy.setPercent(temPer);
        // With one probe and a max of 0, a probe reading at or below -50 sets both labels to -50.
        // In the other branch only the high label is replaced, and only for the probe being shown.
        if (MyApp.PROBECOUNT == 1 && maxTemp == 0) {
            if (MyApp.probe1Tem <= -50) {
                tvHistroyHTem.setText("-50" + mShareInfo.getUnit());
                tvHistroyLTem.setText("-50" + mShareInfo.getUnit());
            } else {
                tvHistroyHTem.setText(maxTemp + mShareInfo.getUnit());
                tvHistroyLTem.setText(minTemp + mShareInfo.getUnit());
            }
        } else {
            if (probe == 1) {
                if (MyApp.probe1Tem <= -50 && maxTemp == 0) {
                    tvHistroyHTem.setText("-50" + mShareInfo.getUnit());
                    tvHistroyLTem.setText(minTemp + mShareInfo.getUnit());
                } else {
                    tvHistroyHTem.setText(maxTemp + mShareInfo.getUnit());
                    tvHistroyLTem.setText(minTemp + mShareInfo.getUnit());
                }
            } else {
                if (MyApp.probe2Tem <= -50 && maxTemp == 0) {
                    tvHistroyHTem.setText("-50" + mShareInfo.getUnit());
                    tvHistroyLTem.setText(minTemp + mShareInfo.getUnit());
                } else {
                    tvHistroyHTem.setText(maxTemp + mShareInfo.getUnit());
                    tvHistroyLTem.setText(minTemp + mShareInfo.getUnit());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // finish() is called, and the event is then still passed on to the default key
                // handling.
                finish();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }
}
