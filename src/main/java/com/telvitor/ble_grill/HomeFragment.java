/*
 * Runs a single-probe cooking screen on top of BaseFragment, whose callbacks it overrides.
 * onResume loads the selected food from SQLite and shows its localized name, its target
 * temperature in the chosen unit and the elapsed time. Each probe reading passes through
 * saveReceiveData, which flashes when the target is reached and, while a count runs, stores
 * readings in TemUtils under MyApp.FLAG1. singleProbe turns the latest temperature into a progress
 * percent that a Timer walks one step at a time, passing each step to a main-thread Handler.
 * startCountTime clears the stored readings, and intentHistroyActivity opens the history only when
 * readings exist.
 */
package com.telvitor.ble_grill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvitor.ble_grill.baseactivity.BaseFragment;
import com.telvitor.ble_grill.db.SQLiteUtils;
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.info.FoodInfo;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint flags fragments whose constructor takes arguments, because the system recreates fragments
 * through a no-argument constructor; the annotation suppresses that check. mContext supplies every
 * localized string used below.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment {

    private Context mContext;

    public HomeFragment(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    Timer mTimer;
    @Override
    public void onResume() {
        super.onResume();
        // 温度重绘
        mInfos = new SQLiteUtils(getActivity()).query(mShareInfo.getId3());
        // Food ids 1 to 8 are the built-in foods; for any higher id the doneness label is hidden.
        if (mShareInfo.getId3() > 8) {
            tvHomeWell.setVisibility(View.INVISIBLE);
        } else {
            tvHomeWell.setVisibility(View.VISIBLE);
        }
        internationalFood();//国际化_食物文字

        // The saved unit is compared with the localized Fahrenheit string; any other value shows
        // the Celsius target.
        if (mShareInfo.getUnit().equals(mContext.getString(R.string.setting_f))) {
            tvHomeTem.setText(mShareInfo.getTem3f() + " "
                    + mContext.getString(R.string.setting_f));
        } else {
            tvHomeTem.setText(mShareInfo.getTem3() + " "
                    + mContext.getString(R.string.setting_c));
        }
        tvHomeTime.setText(mContext.getString(R.string.setting_timer_single) + " " + MyMethod.figureFormat(mCount, mContext.getString(R.string.time_hour), mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));
    }

    private FoodInfo mInfos;

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }


    /**
     * The field is nulled after cancelling so that singleProbe can start a new Timer on the next
     * reading.
     */
    private void cancelTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void singleProbe() {

        super.singleProbe();
        // Example: target 70 and newTem 20 give (20 + 50) * 300 / (70 + 50) = 21000 / 120 = 175,
        // plus 40 makes 215. A negative target sets the percent to 0.
        if (mShareInfo.getTem3() < 0) {
            newPercent = 0;
        } else {
            newPercent = 40
                    + Math.abs(((int) (newTem + 50) * 300)
                    / (mShareInfo.getTem3() + 50));
        }
        // A new animation starts only when none is running and the count is on; a running one
        // keeps chasing the updated newPercent.
        if (null == mTimer && isCount) {
            mTimer=new Timer();
            mTimer.schedule(new DrawTimerTask(), 50, 1000);
            oldTem = newTem;
        }
    }

    /**
     * 进度绘制的消息类型：逐步绘制和绘制结束
     */
    private final int DRAWVIEW = 5;
    private final int DRAWEND = 6;
    /**
     * Messages carry no value, so setPercent reads oldPercent when the message is handled, which
     * can be several steps past its value when the message was sent.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DRAWVIEW:
                    spvHome.setPercent(oldPercent);

                    break;
                case DRAWEND:
                    spvHome.setPercent(oldPercent);
                    cancelTimer();
                    break;

                default:
                    break;
            }
        }
    };

    protected Intent intentProfileActivity() {
        return new Intent(getActivity(), ProfileActivity.class);
    }

    protected Intent intentSetActivity() {
        return new Intent(getActivity(), ProfileActivity.class);
    }

    /**
     * Scheduled 50 ms after creation and then every 1000 ms. Each run moves oldPercent all the way
     * to newPercent in steps of 1, about 3 ms apart, then sends DRAWEND, which cancels the Timer
     * on the main thread. Going from 40 to 215 takes 175 steps, roughly half a second.
     */
    private class DrawTimerTask extends TimerTask {


        @Override
        public void run() {
            if (oldPercent < newPercent) {
                while (oldPercent < newPercent) {
                    myHandler.sendEmptyMessage(DRAWVIEW);
                    SystemClock.sleep(3);
                    oldPercent++;
                }
            } else if (oldPercent > newPercent) {
                while (oldPercent > newPercent) {
                    myHandler.sendEmptyMessage(DRAWVIEW);
                    SystemClock.sleep(3);

                    oldPercent--;
                }
            }
            oldPercent = newPercent;
            myHandler.sendEmptyMessage(DRAWEND);
        }
    }

    protected Intent intentHistroyActivity() {
        TemUtils temDB = new TemUtils(getActivity());
        // The start time is always passed, and the stop time only once counting has stopped. The
        // database is closed on both paths.
        if (temDB.query(MyApp.FLAG1) != null && !temDB.query(MyApp.FLAG1).isEmpty()) {
            Intent i = new Intent(getActivity(), HistroyActivity.class);
            i.putExtra(MyApp.FLAG, MyApp.FLAG1);
            i.putExtra(MyApp.STARTTIME, startTime);
            if (!isCount) {
                i.putExtra(MyApp.STOPTIME, stopTime);
            }
            temDB.close();
            return i;
        } else {
            temDB.close();
            return super.intentHistroyActivity();
        }
    }

    @Override
    protected void saveReceiveData(float tem1) {
        // A reading at or above the target starts the flashing and any lower reading stops it, so
        // the alert is re-evaluated on every reading.
        if (tem1 >= mShareInfo.getTem3()) {
            spark();
        } else {
            stopSpark();
        }
        if (isCount) {

            if (tem1 >= mShareInfo.getTem3()) {
                broadcastUpdate(Action.START_PRO_TIPS1);
            }
            TemUtils temDB = new TemUtils(getActivity());

            // Fahrenheit is truncated, not rounded: 25.5 °C gives 77.9, stored as 77, next to the
            // Celsius value 25.
            int temF = (int) (tem1 * 1.8 + 32);

            // A reading is stored when nothing is stored yet, or when it differs from the last
            // stored value by more than 2 after truncation. With 30 stored, 32.5 gives -2.5,
            // truncated to -2, and is skipped; 33.1 gives -3 and is stored.
            if (temDB.query(MyApp.FLAG1) == null) {
                temDB.insert((int) (tem1), temF, MyApp.FLAG1);
            } else if (Math.abs((int) (temDB.queryLast(MyApp.FLAG1).getTem1() - tem1)) > 2) {
                temDB.insert((int) (tem1), temF, MyApp.FLAG1);
            }
            temDB.close();
        } // 每保存一次才重绘View
        super.saveReceiveData(tem1);
    }

    @Override
    protected void handCount() {
        super.handCount();
        tvHomeTime.setText(mContext.getString(R.string.setting_timer_single) + MyMethod.figureFormat(mCount, mContext.getString(R.string.time_hour), mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));

    }

    @Override
    protected void startCountTime() {
        super.startCountTime();
        TemUtils temDB = new TemUtils(getActivity());
        // Starting a new count deletes the previous session's readings, so the history and the
        // 2-degree comparison both start over.
        temDB.deleteFlag1(MyApp.FLAG1);
        temDB.close();
    }

    @Override
    protected void stopProToggleButton() {
        super.stopProToggleButton();
        tbHomeSwitch.setChecked(false);

    }

    /**
     * 根据食物编号设置国际化的食物名称
     */
    private void internationalFood() {
        // Ids outside 1 to 8 take the name from the food record loaded in onResume, so mInfos must
        // be loaded before this runs.
        switch (mShareInfo.getId3()) {
            case 1:
                tvHomeFood.setText(mContext.getString(R.string.beef));
                break;
            case 2:
                tvHomeFood.setText(mContext.getString(R.string.veal));
                break;
            case 3:
                tvHomeFood.setText(mContext.getString(R.string.lamp));
                break;
            case 4:
                tvHomeFood.setText(mContext.getString(R.string.pork));
                break;
            case 5:
                tvHomeFood.setText(mContext.getString(R.string.chicken));
                break;
            case 6:
                tvHomeFood.setText(mContext.getString(R.string.turkey));
                break;
            case 7:
                tvHomeFood.setText(mContext.getString(R.string.fish));
                break;
            case 8:
                tvHomeFood.setText(mContext.getString(R.string.hamburger));
                break;
            default:
                tvHomeFood.setText(mInfos.getName());
                break;
        }
    }

}
