/*
 * Drives a two-probe display. A broadcast receiver turns connection events, 15-byte data frames
 * and tip strings into Handler messages. The Handler parses each frame into two temperatures and
 * updates the text views on its looper thread. Each probe has a toggle that starts or stops a
 * one-second count Timer, and a 100 ms colour Timer makes that probe's temperature text flash;
 * both post back through the same Handler. State is shared through fields that both paths read
 * (the last frame, the connection flag, the last temperatures) and through static fields on MyApp.
 * Most reactions are empty protected hooks, called at fixed points in this flow, that a subclass
 * fills in.
 */
package com.telvitor.ble_grill.baseactivity;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ble.api.DataUtil;
import com.telvitor.ble_grill.ProfileActivity;
import com.telvitor.ble_grill.R;
import com.telvitor.ble_grill.db.SQLiteUtils;
import com.telvitor.ble_grill.info.FoodInfo;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.view.ShowPercentView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The views are bound in onCreateView and every other method uses them. The receivers are
 * registered there too and removed in onDestroy.
 */
public class BaseFragment2 extends Fragment {
    private static final String TAG = "BaseFragment2";
    // 计时定时器
    private volatile Timer mCountTimer1;
    /**
     * Both count timers are volatile because CountTimerTask compares them on the Timer thread
     * after main-thread code has replaced or cleared them. At most one count timer runs per probe,
     * since each start cancels the previous one first.
     */
    private volatile Timer mCountTimer2;
    // 颜色定时器
    Timer mColorTimer1;
    /**
     * A colour timer field is null exactly when its probe is not flashing. spark and stopSpark use
     * that as the running flag, so repeated spark calls do not stack timers.
     */
    Timer mColorTimer2;

    /**
     * Holds the latest raw frame and its hex form, written by the receiver and read later when
     * RECEIVEDATA is handled. The message carries no data, so only the most recent frame is
     * parsed.
     */
    byte[] data;
    String rxData;

    protected ShowPercentView spvHome21;
    protected ShowPercentView spvHome22;

    protected ToggleButton tbHome2Switch1;
    protected ToggleButton tbHome2Switch2;
    protected TextView tvHome2Food1;
    protected TextView tvHome2Well1;
    protected TextView tvHome2Tem1;
    protected TextView tvHome2Time1;
    protected TextView tvHome2Currenttem1;
    protected TextView tvHome2Food2;
    protected TextView tvHome2Well2;
    protected TextView tvHome2Tem2;
    protected TextView tvHome2Time2;
    protected TextView tvHome2Currenttem2;

    protected ShareInfo mShareInfo;

    protected TextView tv_home2_unit1;
    protected TextView tv_home2_unit2;

    protected float oldTem1 = 0f;// 上一次探针1的温度
    protected float newTem1 = -40f;// 这一次探针1的温度
    protected float oldTem2 = 0f;// 上一次探针2的温度
    protected float newTem2 = -40f;// 这一次探针2的温度

    /**
     * 40 is the resting ring value; reDraw and stopCountTime fall back to it whenever a probe is
     * not counting.
     */
    protected int oldPercent1 = 40;
    protected int oldPercent2 = 40;

    protected boolean isCount1 = false;
    protected boolean isCount2 = false;

    protected int newPercent1;
    protected int newPercent2;

    protected String startTime1;
    protected String startTime2;
    protected String stopTime1;
    protected String stopTime2;

    /**
     * Seconds counted since the probe's toggle was switched on. The count is reset to 0 on each
     * start, incremented by the count task off the main thread, and left unchanged on stop.
     */
    protected int mCount1 = 0;
    protected int mCount2 = 0;

    String tipsStr;

    /**
     * Six flash colours. ColorTimerTask picks an index with (int)(Math.random() * 6), which gives
     * 0 to 5, so the index stays inside this array.
     */
    int[] colors = {Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA, Color.CYAN};
    int colorIndex1 = 0;
    int colorIndex2 = 0;

    /**
     * Handler message codes. They must stay distinct from each other and from the codes below,
     * because handleMessage switches on them.
     */
    private final int COLOR1 = 11;
    private final int COLOR2 = 12;

    private final int STOPCOLOR1 = 21;
    private final int STOPCOLOR2 = 22;

    private final int RECEIVEDATA = 1;
    private final int DISCONNECT = 2;
    private final int RECONNECT = 3;
    private final int ONESECOND1 = 4;
    private final int ONESECOND2 = 5;

    private final int CANCELTIPS = 16;

    private boolean isPoint1 = false;   //是否显示小数
    private boolean isPoint2 = false;   //是否显示小数

    /**
     * Starts true, so values are shown before any connection event arrives. A GATT disconnect or
     * any Bluetooth adapter state change sets it false; a connect event or any 15-byte frame sets
     * it true again.
     */
    protected boolean isConnect = true;

    /**
     * Maps each clicked view to an Intent. The ring and target-temperature intents come from hooks
     * that return null here, so those taps start nothing unless a subclass overrides the hooks.
     * The food and doneness labels open ProfileActivity with probe number 1 or 2 as an extra.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.spv_home21:
                    intent = intentHistroyActivity(1);
                    break;
                case R.id.spv_home22:
                    intent = intentHistroyActivity(2);
                    break;
                case R.id.tv_home2_food1:
                case R.id.tv_home2_well1:
                    intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra(MyApp.PROBE, 1);
                    break;
                case R.id.tv_home2_food2:
                case R.id.tv_home2_well2:
                    intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra(MyApp.PROBE, 2);
                    break;
                case R.id.tv_home2_tem1:
                    intent = getIntentActivity(1);
                    break;
                case R.id.tv_home2_tem2:
                    intent = getIntentActivity(2);
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters are not
        // resolved against the container.
        View v = inflater.inflate(R.layout.fragment_home2, null);
        Log.e(TAG, "<><><>this Fragment is :" + this.getClass().getSimpleName());
        // Registering before init causes no problem here: the receiver only posts messages, and
        // the Handler on this same thread cannot process them until this call returns with the
        // views bound.
        regBroadcast();
        init(v);
        return v;
    }

    private void init(View v) {
        tvHome2Food1 = (TextView) v.findViewById(R.id.tv_home2_food1);
        tvHome2Well1 = (TextView) v.findViewById(R.id.tv_home2_well1);
        tvHome2Tem1 = (TextView) v.findViewById(R.id.tv_home2_tem1);
        tvHome2Time1 = (TextView) v.findViewById(R.id.tv_home2_time1);
        tvHome2Currenttem1 = (TextView) v.findViewById(R.id.tv_home2_currenttem1);
        tv_home2_unit1 = (TextView) v.findViewById(R.id.tv_home2_unit1);
        tvHome2Food2 = (TextView) v.findViewById(R.id.tv_home2_food2);
        tvHome2Well2 = (TextView) v.findViewById(R.id.tv_home2_well2);
        tvHome2Tem2 = (TextView) v.findViewById(R.id.tv_home2_tem2);
        tvHome2Time2 = (TextView) v.findViewById(R.id.tv_home2_time2);
        tvHome2Currenttem2 = (TextView) v.findViewById(R.id.tv_home2_currenttem2);
        tv_home2_unit2 = (TextView) v.findViewById(R.id.tv_home2_unit2);
        spvHome21 = (ShowPercentView) v.findViewById(R.id.spv_home21);
        spvHome22 = (ShowPercentView) v.findViewById(R.id.spv_home22);
        tbHome2Switch1 = (ToggleButton) v.findViewById(R.id.tb_home2_switch1);
        tbHome2Switch2 = (ToggleButton) v.findViewById(R.id.tb_home2_switch2);

        tvHome2Food1.setOnClickListener(mListener);
        tvHome2Well1.setOnClickListener(mListener);
        tvHome2Tem1.setOnClickListener(mListener);
        tvHome2Food2.setOnClickListener(mListener);
        tvHome2Well2.setOnClickListener(mListener);
        tvHome2Tem2.setOnClickListener(mListener);
        spvHome21.setOnClickListener(mListener);
        spvHome22.setOnClickListener(mListener);
        // isCount1 is set before the first hook, so onCount1Changed sees the new state.
        // onCount1Changed2 runs last, after the timer and flashing have been started or stopped.
        tbHome2Switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCount1 = isChecked;
                onCount1Changed();
                if (isChecked) {
                    startCountTime1();
                } else {
                    stopCountTime1();
                    stopSpark1();
                    // These TIPS_FLAG broadcasts also reach this fragment's own receiver. It
                    // routes them through CANCELTIPS to updateToggleButton, which sets the MyApp
                    // flags and calls the stop hooks.
                    broadcastEndTipsUpdate(Action.CANCEL_TIMER_TIPS1);
                    broadcastEndTipsUpdate(Action.CANCEL_TEM_TIPS1);
                    broadcastEndTipsUpdate(Action.CANCEL_PRO_TIPS1);

                    // The same three cancellations are sent again 20 ms later on the main thread,
                    // so each cancel tip is delivered twice. Probe 2 uses 30 ms.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            broadcastEndTipsUpdate(Action.CANCEL_TIMER_TIPS1);
                            broadcastEndTipsUpdate(Action.CANCEL_TEM_TIPS1);
                            broadcastEndTipsUpdate(Action.CANCEL_PRO_TIPS1);
                        }
                    }, 20);
                }
                onCount1Changed2();
            }
        });
        // Same flow as probe 1, with probe 2's fields, hooks and actions.
        tbHome2Switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCount2 = isChecked;
                onCount2Changed();
                if (isChecked) {
                    startCountTime2();
                } else {
                    stopCountTime2();
                    stopSpark2();
                    broadcastEndTipsUpdate(Action.CANCEL_TIMER_TIPS2);
                    broadcastEndTipsUpdate(Action.CANCEL_TEM_TIPS2);
                    broadcastEndTipsUpdate(Action.CANCEL_PRO_TIPS2);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            broadcastEndTipsUpdate(Action.CANCEL_TIMER_TIPS2);
                            broadcastEndTipsUpdate(Action.CANCEL_TEM_TIPS2);
                            broadcastEndTipsUpdate(Action.CANCEL_PRO_TIPS2);
                        }
                    }, 30);
                }
                onCount2Changed2();
            }
        });
    }

    /**
     * Hook called after isCount1 changes and before the timer is started or stopped; empty here.
     */
    protected void onCount1Changed() {

    }

    /**
     * Hook called after the start or stop work for probe 1 is done; empty here.
     */
    protected void onCount1Changed2() {

    }

    protected void onCount2Changed() {

    }

    protected void onCount2Changed2() {

    }

    /**
     * Cancels the probe 2 count timer, puts the ring back to 40 and records the stop time as text
     * from MyApp.formatter. mCount2 keeps its last value until the next start.
     */
    protected void stopCountTime2() {
        initCountTimer(2);
        oldPercent2 = 40;
        reDraw(false, 40, spvHome22);
        Date date = new Date(System.currentTimeMillis());
        //获取当前时间并作为结束时间
        stopTime2 = MyApp.formatter.format(date);
    }

    /**
     * Any running probe 2 timer is cancelled first, so a repeated start restarts from 0 instead of
     * running two timers. The first tick lands about 1 s after this call: a 10 ms delay plus the
     * task's 990 ms sleep.
     */
    protected void startCountTime2() {
        initCountTimer(2);
        mCount2 = 0;
        mCountTimer2 = new Timer();
        mCountTimer2.schedule(new CountTimerTask2(), 10, 1000);
        Date date = new Date(System.currentTimeMillis());
        //获取当前时间并作为开始时间
        startTime2 = MyApp.formatter.format(date);
        // doubleProbe2 is called here only when connected; it also runs after every parsed 02
        // frame.
        if (isConnect) {
            doubleProbe2();
        }
    }

    /**
     * Probe 1 counterpart of stopCountTime2.
     */
    protected void stopCountTime1() {
        initCountTimer(1);
        oldPercent1 = 40;
        reDraw(false, 40, spvHome21);
        Date date = new Date(System.currentTimeMillis());
        //获取当前时间并作为结束时间
        stopTime1 = MyApp.formatter.format(date);
    }

    /**
     * Probe 1 counterpart of startCountTime2, using mCountTimer1, mCount1 and doubleProbe1.
     */
    protected void startCountTime1() {
        initCountTimer(1);
        mCount1 = 0;
        mCountTimer1 = new Timer();
        mCountTimer1.schedule(new CountTimerTask1(), 10, 1000);
        Date date = new Date(System.currentTimeMillis());
        // 获取当前时间并作为开始时间
        startTime1 = MyApp.formatter.format(date);
        if (isConnect) {
            doubleProbe1();
        }
    }

    /**
     * Hook that returns the Intent for a tap on a probe's target temperature. It returns null
     * here, so the tap does nothing.
     */
    protected Intent getIntentActivity(int probe) {
        return null;
    }

    /**
     * Hook that returns the Intent for a tap on a probe's ring; null here.
     */
    protected Intent intentHistroyActivity(int probe) {
        return null;
    }

    /**
     * Hook run when probe 1 starts counting while connected, and after each parsed data frame;
     * empty here.
     */
    protected void doubleProbe1() {

    }

    protected void doubleProbe2() {

    }

    /**
     * Cancels and clears one count timer. 1 selects probe 1 and any other value selects probe 2.
     * It does nothing if that field is already null.
     */
    private void initCountTimer(int timer) {
        if (timer == 1) {
            if (mCountTimer1 != null) {
                mCountTimer1.cancel();
                mCountTimer1 = null;
            }
        } else {
            if (mCountTimer2 != null) {
                mCountTimer2.cancel();
                mCountTimer2 = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Settings are read again on each resume rather than kept from creation, so the unit, food
        // ids and doneness shown here follow the stored values.
        mShareInfo = ShareData.getShare(getActivity());
        // 设置进度百分比
        reDraw(isCount1, oldPercent1, spvHome21);
        reDraw(isCount2, oldPercent2, spvHome22);
        // query菜名
        SQLiteUtils mSQLiteUtils = new SQLiteUtils(getActivity());
        // Looks up each probe's food by the id in ShareInfo. A missing record or a null name
        // leaves the label's previous text.
        FoodInfo queryFoodInfo = mSQLiteUtils.query(mShareInfo.getId());
        if (queryFoodInfo != null) {
            if (queryFoodInfo.getName() != null) {
                tvHome2Food1.setText(queryFoodInfo.getName());
            }
        }
        // setWellDone also hides the doneness label when the food id is above 8.
        setWellDone(mShareInfo.getId(), mShareInfo.getWellDone(), tvHome2Well1);
        queryFoodInfo = mSQLiteUtils.query(mShareInfo.getId2());
        if (queryFoodInfo != null) {
            if (queryFoodInfo.getName() != null) {
                tvHome2Food2.setText(queryFoodInfo.getName());
            }
        }
        setWellDone(mShareInfo.getId2(), mShareInfo.getWellDone2(), tvHome2Well2);
        tv_home2_unit1.setText(mShareInfo.getUnit());
        tv_home2_unit2.setText(mShareInfo.getUnit());
        // 设置温度
        if (!isConnect) {
            // While disconnected, the fragment's own last values are shown. DISCONNECT has reset
            // them to -40, so setTemView takes its in-range branch and shows the unit placeholder
            // string instead of a number.
            setTemView(mShareInfo.getUnit(), newTem1, tv_home2_unit1, tvHome2Currenttem1, isPoint1);
            setTemView(mShareInfo.getUnit(), newTem2, tv_home2_unit2, tvHome2Currenttem2, isPoint2);
        } else {
            // While connected, the app-wide MyApp temperatures are shown; each parsed frame writes
            // them along with newTem1 and newTem2.
            setTemView(mShareInfo.getUnit(), MyApp.probe1Tem, tv_home2_unit1, tvHome2Currenttem1, isPoint1);
            setTemView(mShareInfo.getUnit(), MyApp.probe2Tem, tv_home2_unit2, tvHome2Currenttem2, isPoint2);
        }
    }

    @Override
    public void onPause() {
        // When the fragment pauses while disconnected, the shared temperatures are reset to -40,
        // the same value that DISCONNECT gives the fragment fields.
        if (!isConnect) {
            MyApp.probe1Tem = -40f;
            MyApp.probe2Tem = -40f;
        }
        super.onPause();
    }

    /**
     * Shows newPercent only while counting. Otherwise the ring shows 40 whatever value is passed;
     * for example, reDraw(false, 75, v) sets 40.
     */
    protected void reDraw(boolean isCount, int newPercent, ShowPercentView spvHome2) {
        if (isCount) {
            spvHome2.setPercent(newPercent);
        } else {
            spvHome2.setPercent(40);
        }
    }

    /**
     * 300 or more shows HI and -50 or less shows LO, with the unit hidden; for example, 299.9
     * shows a number but 300 shows HI. In range, and only while connected, the value is printed as
     * it is, or converted with MyMethod when the stored unit is the Fahrenheit sign. isPoint
     * chooses between a decimal float and a truncated int. While disconnected, an in-range value
     * is replaced by a fixed string resource for the unit.
     */
    private void setTemView(String unit, float probeTem, TextView tv_home2_unit, TextView tv_Currenttem, boolean isPoint) {
        if (probeTem >= 300) {
            tv_home2_unit.setVisibility(View.INVISIBLE);
            tv_Currenttem.setText("HI");
        } else if (probeTem <= -50) {
            tv_home2_unit.setVisibility(View.INVISIBLE);
            tv_Currenttem.setText("LO");
        } else {
            tv_home2_unit.setVisibility(View.VISIBLE);
            if (mShareInfo.getUnit().equals("\u2109")) {
                if (isConnect) {
                    if (isPoint) {
                        tv_Currenttem.setText(MyMethod.CToFFloat(probeTem) + "");
                    } else {
                        tv_Currenttem.setText(MyMethod.CToFInt(probeTem) + "");
                    }
                } else {
                    tv_Currenttem.setText(getString(R.string.frag_home_f));
                }
            } else {
                if (isConnect) {
                    if (isPoint) {
                        tv_Currenttem.setText(probeTem + "");
                    } else {
                        // The int cast truncates toward zero, so -12.7 shows as -12.
                        tv_Currenttem.setText((int) probeTem + "");
                    }
                } else {
                    tv_Currenttem.setText(getString(R.string.frag_home_c));
                }
            }
        }
    }

    /**
     * Undoes the two registrations made in onCreateView and stops all four timers. stopSpark also
     * posts STOPCOLOR messages, which reset the text colour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        unregBroadcast();
        // 取消计时定时器
        initCountTimer(1);
        initCountTimer(2);
        stopSpark1();
        stopSpark2();
    }

    /**
     * Maps doneness values 1 to 4 to their strings; other values leave the label text unchanged.
     * Visibility depends only on the food id: id 9 makes the label GONE, while id 8 keeps it
     * VISIBLE.
     */
    private void setWellDone(int id, int wellId, TextView well) {
        switch (wellId) {
            case 1:
                well.setText(getString(R.string.actpro_all));
                break;
            case 2:
                well.setText(getString(R.string.actpro_seven));
                break;
            case 3:
                well.setText(getString(R.string.actpro_five));
                break;
            case 4:
                well.setText(getString(R.string.actpro_three));
                break;
        }
        if (id > 8) {
            well.setVisibility(View.GONE);
        } else {
            well.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the count Timer's thread. The sleep fills most of the period, and because
     * Timer.schedule with a period uses fixed-delay timing, ticks land about 1000 ms apart.
     */
    private class CountTimerTask1 extends TimerTask {
        @Override
        public void run() {
            // mCount1 is incremented on the Timer thread, and handCount1 reads it on the main
            // thread. A stop or restart during the sleep replaces mCountTimer1, and this tick is
            // then dropped.
            Timer owner = mCountTimer1;
            SystemClock.sleep(990);
            if (owner != mCountTimer1)
                return;
            mCount1++;
            mHandler.sendEmptyMessage(ONESECOND1);
        }
    }

    /**
     * Probe 2 copy of CountTimerTask1, with the same owner check against mCountTimer2.
     */
    private class CountTimerTask2 extends TimerTask {
        @Override
        public void run() {
            Timer owner = mCountTimer2;
            SystemClock.sleep(990);
            if (owner != mCountTimer2)
                return;
            mCount2++;
            mHandler.sendEmptyMessage(ONESECOND2);
        }
    }

    /**
     * Hook run on the Handler thread once per counted second for probe 1; mCount1 already holds
     * the new count. Empty here.
     */
    protected void handCount1() {

    }

    protected void handCount2() {

    }

    /**
     * The no-argument constructor binds the Handler to the looper of the thread that builds the
     * fragment. The Timer tasks and the receiver post here so that views are touched only from
     * that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Resets both probes' readings to their defaults before disConnectView redraws
                // them, so the view shows the placeholder text rather than the last temperatures.
                case DISCONNECT:
                    oldTem1 = 0f;
                    newTem1 = -40f;
                    oldTem2 = 0f;
                    newTem2 = -40f;
                    disConnectView();
                    break;
                case RECONNECT:
                    reConnectView();
                    break;
                case RECEIVEDATA:
                    // Frames of any other length are ignored. A 15-byte frame marks the link as
                    // connected even when its first byte is not 0x02, but only 02 frames are
                    // decoded.
                    if (data.length == 15) {
                        // 收到数据即视为已连接
                        isConnect = true;
                        if (rxData.substring(0, 2).equals("02")) {
                            // Each probe uses a sign byte (1 = negative), a decimal flag (1 = has
                            // tenths), then hundreds, tens, ones and tenths digits; probe 1 uses
                            // bytes 2 to 7 and probe 2 uses bytes 9 to 14. For example, bytes 2 to
                            // 7 of 1,1,0,2,5,3 give 0*100 + 2*10 + 5 + 3/10.0 = 25.3, which is
                            // negated to -25.3.
                            float temp1;
                            // 解析1号探针的温度
                            isPoint1 = data[3] == 1;
                            if (data[3] == 1) {// 温度有小数
                                temp1 = (float) (data[4] * 100 + data[5] * 10
                                        + data[6] + data[7] / 10.0);
                            } else {// 温度无小数
                                // Without the decimal flag, the tenths byte is not read; for
                                // example, digits 1, 8, 0 give 180.
                                temp1 = data[4] * 100 + data[5] * 10 + data[6];
                            }
                            if (data[2] == 1) {// 温度为负数
                                newTem1 = -temp1;
                            } else {// 温度为正数
                                newTem1 = temp1;
                            }
                            float temp2;
                            // 解析2号探针的温度
                            isPoint2 = data[10] == 1;
                            if (data[10] == 1) {// 温度有小数
                                temp2 = (float) (data[11] * 100 + data[12] * 10
                                        + data[13] + data[14] / 10.0);
                            } else {// 温度无小数
                                temp2 = data[11] * 100 + data[12] * 10 + data[13];
                            }
                            if (data[9] == 1) {// 温度为负数
                                newTem2 = -temp2;
                            } else {// 温度为正数
                                newTem2 = temp2;
                            }
                            // 保存接收数据
                            saveReceiveData1(newTem1);
                            saveReceiveData2(newTem2);
                            // The values are published to MyApp, which onResume reads while
                            // connected.
                            MyApp.probe1Tem = newTem1;
                            MyApp.probe2Tem = newTem2;
                            // 设置的接受到的温度为HI LO时的显示
                            if (newTem1 >= 300) {
                                tv_home2_unit1.setVisibility(View.INVISIBLE);
                                tvHome2Currenttem1.setText("HI");
                            } else if (newTem1 <= -50) {
                                tv_home2_unit1.setVisibility(View.INVISIBLE);
                                tvHome2Currenttem1.setText("LO");
                            } else {
                                tv_home2_unit1.setVisibility(View.VISIBLE);
                                if (mShareInfo.getUnit().equals("\u2109")) {
                                    if (isPoint1) {
                                        tvHome2Currenttem1.setText(MyMethod.CToFFloat(newTem1) + "");
                                    } else {
                                        tvHome2Currenttem1.setText(MyMethod.CToFInt(newTem1) + "");
                                    }
                                } else {
                                    if (isPoint1) {
                                        tvHome2Currenttem1.setText(newTem1 + "");
                                    } else {
                                        tvHome2Currenttem1.setText((int) newTem1 + "");
                                    }
                                }
                            }
                            // Probe 2's display follows the same thresholds and formatting as
                            // probe 1 above.
                            if (newTem2 >= 300) {
                                tv_home2_unit2.setVisibility(View.INVISIBLE);
                                tvHome2Currenttem2.setText("HI");
                            } else if (newTem2 <= -50) {
                                tv_home2_unit2.setVisibility(View.INVISIBLE);
                                tvHome2Currenttem2.setText("LO");
                            } else {
                                tv_home2_unit2.setVisibility(View.VISIBLE);
                                if (mShareInfo.getUnit().equals("\u2109")) {
                                    if (isPoint2) {
                                        tvHome2Currenttem2.setText(MyMethod.CToFFloat(newTem2) + "");
                                    } else {
                                        tvHome2Currenttem2.setText(MyMethod.CToFInt(newTem2) + "");
                                    }
                                } else {
                                    if (isPoint2) {
                                        tvHome2Currenttem2.setText(newTem2 + "");
                                    } else {
                                        tvHome2Currenttem2.setText((int) newTem2 + "");
                                    }
                                }
                            }

                            // Both hooks run after the displays are updated, on every 02 frame,
                            // whether or not a probe is counting.
                            doubleProbe1();
                            doubleProbe2();
                        }
                    }
                    break;
                case ONESECOND1:
                    handCount1();
                    break;
                case ONESECOND2:
                    handCount2();
                    break;
                // COLOR messages apply whatever index the colour task last wrote; the index is
                // written on the Timer thread and read here.
                case COLOR1:
                    tvHome2Currenttem1.setTextColor(colors[colorIndex1]);
                    break;
                case COLOR2:
                    tvHome2Currenttem2.setTextColor(colors[colorIndex2]);
                    break;
                // Sets the fixed resting colour after flashing stops.
                case STOPCOLOR1:
                    tvHome2Currenttem1.setTextColor(Color.rgb(0xFE, 0xFD, 0x00));
                    break;
                case STOPCOLOR2:
                    tvHome2Currenttem2.setTextColor(Color.rgb(0xFE, 0xFD, 0x00));
                    break;
                // tipsStr keeps the tip being handled so that updateToggleButton can read it.
                case CANCELTIPS:
                    tipsStr = (String) msg.obj;
                    updateToggleButton();
                    break;
                default:
                    break;
            }
        }

    };

    protected void saveReceiveData1(float newTem) {

    }

    protected void saveReceiveData2(float newTem) {

    }

    protected void updateToggleButton() {
        // A switch on a String throws on null, so tipsStr is set from each CANCELTIPS message
        // before this runs. Unrecognised values are ignored.
        switch (tipsStr) {
            // Cancel tips set the matching MyApp flag to true and call that tip's stop hook.
            case Action.CANCEL_PRO_TIPS1:
                MyApp.isbroadpro1 = true;
                stopProToggleButton1();
                break;
            case Action.CANCEL_TEM_TIPS1:
                MyApp.isbroadtem1 = true;
                stopTemToggleButton1();
                break;
            case Action.CANCEL_TIMER_TIPS1:
                MyApp.isbroadtime1 = true;
                stopTimerToggleButton1();
                break;
            case Action.CANCEL_PRO_TIPS2:
                MyApp.isbroadpro2 = true;
                stopProToggleButton2();
                break;
            case Action.CANCEL_TEM_TIPS2:
                MyApp.isbroadtem2 = true;
                stopTemToggleButton2();
                break;
            case Action.CANCEL_TIMER_TIPS2:
                MyApp.isbroadtime2 = true;
                stopTimerToggleButton2();
                break;
            // Change tips set the flag to the opposite of the probe's switch (true when the switch
            // is off, false when it is on) and then call the change hook.
            case Action.CHANGE_PRO_TIPS1:
                if (!tbHome2Switch1.isChecked()) {
                    MyApp.isbroadpro1 = true;
                } else {
                    MyApp.isbroadpro1 = false;
                }
                changeProToggleButton1();
                break;
            case Action.CHANGE_TEM_TIPS1:
                if (!tbHome2Switch1.isChecked()) {
                    MyApp.isbroadtem1 = true;
                } else {
                    MyApp.isbroadtem1 = false;
                }
                changeTemToggleButton1();
                break;
            case Action.CHANGE_TIMER_TIPS1:
                if (!tbHome2Switch1.isChecked()) {
                    MyApp.isbroadtime1 = true;
                } else {
                    MyApp.isbroadtime1 = false;
                }
                changeTimerToggleButton1();
                break;
            case Action.CHANGE_PRO_TIPS2:
                if (!tbHome2Switch2.isChecked()) {
                    MyApp.isbroadpro2 = true;
                } else {
                    MyApp.isbroadpro2 = false;
                }
                changeProToggleButton2();
                break;
            case Action.CHANGE_TEM_TIPS2:
                if (!tbHome2Switch2.isChecked()) {
                    MyApp.isbroadtem2 = true;
                } else {
                    MyApp.isbroadtem2 = false;
                }
                changeTemToggleButton2();
                break;
            case Action.CHANGE_TIMER_TIPS2:
                if (!tbHome2Switch2.isChecked()) {
                    MyApp.isbroadtime2 = true;
                } else {
                    MyApp.isbroadtime2 = false;
                }
                changeTimerToggleButton2();
                break;
        }
    }

    /**
     * Hooks called by updateToggleButton for each kind of tip; this one and the eleven that follow
     * are empty here.
     */
    protected void stopProToggleButton1() {

    }

    protected void stopProToggleButton2() {

    }

    protected void stopTemToggleButton1() {

    }

    protected void stopTemToggleButton2() {

    }

    protected void stopTimerToggleButton1() {

    }

    protected void stopTimerToggleButton2() {

    }

    protected void changeTimerToggleButton2() {

    }

    protected void changeTimerToggleButton1() {

    }

    protected void changeTemToggleButton2() {

    }

    protected void changeTemToggleButton1() {

    }

    protected void changeProToggleButton2() {

    }

    protected void changeProToggleButton1() {

    }

    /**
     * Hook run on reconnect; isConnect is already true when it runs.
     */
    protected void reConnectView() {

    }

    /**
     * Redraws both readings with the disconnected rules and stops flashing on both probes. After
     * DISCONNECT's reset to -40, each reading shows the unit placeholder string.
     */
    protected void disConnectView() {
        setTemView(mShareInfo.getUnit(), newTem1, tv_home2_unit1, tvHome2Currenttem1, isPoint1);
        setTemView(mShareInfo.getUnit(), newTem2, tv_home2_unit2, tvHome2Currenttem2, isPoint2);
        stopSpark1();
        stopSpark2();
    }

    /**
     * Removes the receiver from both the local manager and the activity, matching the two
     * registrations in regBroadcast.
     */
    private void unregBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGattReceiver);
        getActivity().unregisterReceiver(mGattReceiver);
    }

    /**
     * Only sets the connect flag or stores the frame, then posts a message, leaving parsing and
     * all view work to mHandler.
     */
    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Action.ACTION_NOTIFY_DATA.equals(intent.getAction())) {
                data = intent.getByteArrayExtra(Action.EXTRA_DATA);
                rxData = DataUtil.byteArrayToHex(data);
                mHandler.sendEmptyMessage(RECEIVEDATA);
            } else if (Action.ACTION_GATT_DISCONNECTED.equals(intent.getAction())) {
                isConnect = false;
                mHandler.sendEmptyMessage(DISCONNECT);
            } else if (Action.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
                isConnect = true;
                mHandler.sendEmptyMessage(RECONNECT);
            } else if (Action.TIPS_FLAG.equals(intent.getAction())) {
                // Each CANCELTIPS message carries its own tip, so several tips broadcasts that
                // arrive before their messages run are each handled.
                String tips = intent.getStringExtra(Action.TIPS_STRING);
                Log.e(TAG, "tipsStr = " + tips);
                mHandler.obtainMessage(CANCELTIPS, tips).sendToTarget();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                isConnect = false;
                mHandler.sendEmptyMessage(DISCONNECT);
            }
        }
    };

    /**
     * The local manager carries the GATT, data and tip actions. The adapter state change is a
     * system broadcast, so it is registered on the activity.
     */
    private void regBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGattReceiver, makeFilter());
        getActivity().registerReceiver(mGattReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * START_TIPS_FLAG is not in this filter, so broadcastStartTipsUpdate does not loop back into
     * this fragment, unlike broadcastEndTipsUpdate.
     */
    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(Action.ACTION_GATT_CONNECTED);
        intentFilter.addAction(Action.ACTION_NOTIFY_DATA);
        intentFilter.addAction(Action.TIPS_FLAG);
        return intentFilter;
    }

    /**
     * Makes probe 1's temperature flash, with a new random colour every 100 ms starting after 1
     * ms. A second call while flashing does nothing.
     */
    public void spark1() {
        if (mColorTimer1 == null) {
            mColorTimer1 = new Timer();
            mColorTimer1.schedule(new ColorTimerTask1(), 1, 100);
        }
    }

    /**
     * Posts STOPCOLOR1 even when no timer was running, so it also resets the colour of a probe
     * that never flashed.
     */
    public void stopSpark1() {
        if (mColorTimer1 != null) {
            mColorTimer1.cancel();
            mColorTimer1 = null;
        }
        mHandler.sendEmptyMessage(STOPCOLOR1);
    }

    /**
     * Runs on the colour Timer's thread. It only picks an index and leaves setting the colour to
     * the Handler.
     */
    private class ColorTimerTask1 extends TimerTask {
        @Override
        public void run() {
            colorIndex1 = (int) (Math.random() * 6);
            mHandler.sendEmptyMessage(COLOR1);
        }
    }

    /**
     * Probe 2 counterpart of spark1.
     */
    public void spark2() {
        if (mColorTimer2 == null) {
            mColorTimer2 = new Timer();
            mColorTimer2.schedule(new ColorTimerTask2(), 1, 100);
        }
    }

    /**
     * Probe 2 counterpart of stopSpark1.
     */
    public void stopSpark2() {
        if (mColorTimer2 != null) {
            mColorTimer2.cancel();
            mColorTimer2 = null;
        }
        mHandler.sendEmptyMessage(STOPCOLOR2);
    }

    /**
     * Probe 2 counterpart of ColorTimerTask1.
     */
    private class ColorTimerTask2 extends TimerTask {
        @Override
        public void run() {
            colorIndex2 = (int) (Math.random() * 6);
            mHandler.sendEmptyMessage(COLOR2);
        }
    }

    /**
     * Sends the tip under START_TIPS_FLAG through the local manager; only other receivers of that
     * action get it.
     */
    protected void broadcastStartTipsUpdate(String value) {
        Intent intent = new Intent(Action.START_TIPS_FLAG);
        intent.putExtra(Action.START_TIPS_STRING, value);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Sends the tip under TIPS_FLAG; both other local receivers and this fragment's own receiver
     * get it.
     */
    protected void broadcastEndTipsUpdate(String value) {
        Intent intent = new Intent(Action.TIPS_FLAG);
        intent.putExtra(Action.TIPS_STRING, value);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Cancels the count timer for one probe (1, or any other value for probe 2) without the ring
     * reset or stop time that stopCountTime records.
     */
    protected void countOver(int timer) {
        initCountTimer(timer);
    }
}
