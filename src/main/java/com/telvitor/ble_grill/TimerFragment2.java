/*
 * Turns the base class's two-probe home screen into two countdown timers, one per probe. onResume
 * shows each probe's configured total from mShareInfo and either the time left or the full total.
 * The inherited tick callbacks handCount1/handCount2 move the dial and the remaining time; when a
 * count reaches its total they pin the dial, broadcast a tip action and call countOver. While a
 * probe is counting, its received temperatures are logged under FLAG3 through TemUtils. Those
 * records are wiped when counting starts, and the history screen opens only if some exist.
 */
package com.telvitor.ble_grill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvitor.ble_grill.baseactivity.BaseFragment2;
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;

/**
 * The constructor takes a Context argument rather than being no-arg, so the Lint ValidFragment
 * check is suppressed here.
 */
@SuppressLint("ValidFragment")
public class TimerFragment2 extends BaseFragment2 {

    /**
     * Held from the constructor and used for every string lookup in this class.
     */
    private Context mContext;

    public TimerFragment2(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide
        tvHome2Food1.setVisibility(View.GONE);
        tvHome2Well1.setVisibility(View.GONE);
        tvHome2Food2.setVisibility(View.GONE);
        tvHome2Well2.setVisibility(View.GONE);

        // One drawable instance is shared by both total labels; setCompoundDrawables draws with
        // the drawable's own bounds, which is why they are set from its minimum size first.
        Drawable drawable = getResources().getDrawable(R.mipmap.profile_time);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        tvHome2Tem1.setCompoundDrawables(drawable, null, null, null);
        // get timers
        int timers = mShareInfo.getTimers();
        tvHome2Tem1.setText(MyMethod.figureFormat(timers,
                mContext.getString(R.string.time_hour),
                mContext.getString(R.string.time_min),
                mContext.getString(R.string.time_second)));

        // While counting, the countdown shows total minus elapsed; otherwise it copies the total
        // just written to tvHome2Tem1, so both labels show the same full time.
        if (isCount1) {
            tvHome2Time1.setText(mContext.getString(R.string.count_down)
                    + MyMethod.figureFormat(timers - mCount1,
                    mContext.getString(R.string.time_hour),
                    mContext.getString(R.string.time_min),
                    mContext.getString(R.string.time_second)));
        } else {
            tvHome2Time1.setText(mContext.getString(R.string.count_down)
                    + tvHome2Tem1.getText().toString().trim());
        }

        tvHome2Tem2.setCompoundDrawables(drawable, null, null, null);
        int timers2 = mShareInfo.getTimers2();
        tvHome2Tem2.setText(MyMethod.figureFormat(timers2,
                mContext.getString(R.string.time_hour),
                mContext.getString(R.string.time_min),
                mContext.getString(R.string.time_second)));

        if (isCount2) {
            tvHome2Time2.setText(mContext.getString(R.string.count_down)
                    + MyMethod.figureFormat(timers2 - mCount2,
                    mContext.getString(R.string.time_hour),
                    mContext.getString(R.string.time_min),
                    mContext.getString(R.string.time_second)));
        } else {
            tvHome2Time2.setText(mContext.getString(R.string.count_down)
                    + tvHome2Tem2.getText().toString().trim());
        }
    }

    @Override
    protected Intent getIntentActivity(int probeNum) {
        Intent intent = new Intent(getActivity(), TimeSetActivity.class);
        intent.putExtra(MyApp.PROBE, probeNum);
        return intent;
    }

    @Override
    protected void handCount1() {
        super.handCount1();
        if (isCount1) {
            // dialCtrl
            int timers = mShareInfo.getTimers();
            // The tick branch runs until the elapsed count reaches the configured total; a count
            // at or past the total takes the finish branch.
            if (mCount1 < timers) {
                // dialCtrl value = (300/total) * count + original value
                int dialValue = 40 + (300 * mCount1) / timers;
                reDraw(isCount1, dialValue, spvHome21);

                int secondsLeft = timers - mCount1;
                tvHome2Time1.setText(mContext.getString(R.string.count_down)
                        + MyMethod.figureFormat(secondsLeft,
                        mContext.getString(R.string.time_hour),
                        mContext.getString(R.string.time_min),
                        mContext.getString(R.string.time_second)));
            } else {
                // Finish order: pin the dial at 342, broadcast the probe-1 tip action, let the
                // base class end the count, then show zero remaining.
                reDraw(isCount1, 342, spvHome21);
                broadcastStartTipsUpdate(Action.START_TIMER_TIPS1);
                countOver(1);
                tvHome2Time1.setText(mContext.getString(R.string.count_down)
                        + MyMethod.figureFormat(0,
                        mContext.getString(R.string.time_hour),
                        mContext.getString(R.string.time_min),
                        mContext.getString(R.string.time_second)));
            }
        }
    }

    @Override
    protected void handCount2() {
        super.handCount2();
        if (isCount2) {
            // dialCtrl
            int timers = mShareInfo.getTimers2();
            // Same tick and finish logic as probe 1, using timers2, mCount2, spvHome22 and the
            // probe-2 tip action.
            if (mCount2 < timers) {
                // dialCtrl value = (300/total) * count + original value
                int dialValue = 40 + (300 * mCount2) / timers;
                reDraw(isCount2, dialValue, spvHome22);

                int secondsLeft = timers - mCount2;
                tvHome2Time2.setText(mContext.getString(R.string.count_down)
                        + MyMethod.figureFormat(secondsLeft,
                        mContext.getString(R.string.time_hour),
                        mContext.getString(R.string.time_min),
                        mContext.getString(R.string.time_second)));
            } else {
                reDraw(isCount2, 342, spvHome22);
                broadcastStartTipsUpdate(Action.START_TIMER_TIPS2);
                countOver(2);
                tvHome2Time2.setText(mContext.getString(R.string.count_down)
                        + MyMethod.figureFormat(0,
                        mContext.getString(R.string.time_hour),
                        mContext.getString(R.string.time_min),
                        mContext.getString(R.string.time_second)));
            }
        }
    }

    @Override
    protected Intent intentHistroyActivity(int probeNum) {
        // History opens only when FLAG3 records exist for the probe. STOPTIME is added only once
        // counting has stopped. Every return path closes utils first.
        TemUtils utils = new TemUtils(getActivity());
        // if db is not null,then start HistroyAc
        if (probeNum == 1) {
            // Probe 1 reads through query and probe 2 through query2, both for FLAG3 records.
            if (utils.query(MyApp.FLAG3) != null
                    && !utils.query(MyApp.FLAG3).isEmpty()) {
                Intent intent = new Intent(getActivity(), HistroyActivity.class);
                intent.putExtra(MyApp.PROBE, 1);
                intent.putExtra(MyApp.FLAG, MyApp.FLAG3);
                intent.putExtra(MyApp.STARTTIME, startTime1);
                if (!isCount1) {
                    intent.putExtra(MyApp.STOPTIME, stopTime1);
                }
                utils.close();
                return intent;
            }
        } else {
            if (utils.query2(MyApp.FLAG3) != null
                    && !utils.query2(MyApp.FLAG3).isEmpty()) {
                Intent intent = new Intent(getActivity(), HistroyActivity.class);
                intent.putExtra(MyApp.PROBE, 2);
                intent.putExtra(MyApp.FLAG, MyApp.FLAG3);
                intent.putExtra(MyApp.STARTTIME, startTime2);
                if (!isCount2) {
                    intent.putExtra(MyApp.STOPTIME, stopTime2);
                }
                utils.close();
                return intent;
            }
        }
        // With no FLAG3 records for the probe, the base class decides which intent, if any, is
        // returned.
        utils.close();
        return super.intentHistroyActivity(probeNum);
    }

    @Override
    protected void saveReceiveData1(float temper) {
        TemUtils utils = new TemUtils(getActivity());
        // Readings are logged only while probe 1 is counting; Fahrenheit is derived as
        // temper*1.8+32 and truncated, so 25.6 stores 25 and 78.
        if (isCount1) {
            int temF=((int)(temper*1.8+32));
            if (utils.query(MyApp.FLAG3) != null) {
                // The difference is truncated before the check, so with a last value of 25 a
                // reading of 27.9 gives 2 and is skipped, while 28.0 gives 3 and is stored.
                int change = (int) (temper - utils.queryLast(MyApp.FLAG3)
                        .getTem1());
                if (Math.abs(change) > 2) {
                    utils.insert((int) temper,temF, MyApp.FLAG3);
                }
            } else {
                // When query returns null the reading is stored unconditionally, which seeds the
                // record the change check compares against.
                utils.insert((int) temper, temF,MyApp.FLAG3);
            }
        }
        // The database helper is closed before the base class handles the same reading.
        utils.close();
        super.saveReceiveData1(temper);
    }

    @Override
    protected void saveReceiveData2(float temper) {
        TemUtils utils = new TemUtils(getActivity());
        if (isCount2) {
            // Same logging rule as probe 1, but through query2, queryLast2 and insert2, whose
            // argument order puts the flag first.
            int temF=((int)(temper*1.8+32));
            if (utils.query2(MyApp.FLAG3) != null) {
                int change = (int) (temper - utils.queryLast2(MyApp.FLAG3)
                        .getTem1());
                if (Math.abs(change) > 2) {
                    utils.insert2(MyApp.FLAG3, (int) temper,temF);
                }
            } else {
                utils.insert2(MyApp.FLAG3, (int) temper,temF);
            }
        }
        utils.close();
        super.saveReceiveData2(temper);
    }

    @Override
    protected void startCountTime1() {
        super.startCountTime1();
        TemUtils utils = new TemUtils(getActivity());
        // Clearing probe 1's FLAG3 records on each start makes the history and the first-reading
        // insert begin fresh for this run.
        utils.deleteFlag1(MyApp.FLAG3);
        utils.close();
    }

    @Override
    protected void startCountTime2() {
        super.startCountTime2();
        TemUtils utils = new TemUtils(getActivity());
        // Clears probe 2's FLAG3 records the same way when its count starts.
        utils.deleteFlag2(MyApp.FLAG3);
        utils.close();
    }

    @Override
    protected void stopCountTime1() {
        super.stopCountTime1();
        // Resets the countdown text to the full configured total, matching what onResume shows
        // when not counting.
        tvHome2Time1.setText(mContext.getString(R.string.count_down)
                + tvHome2Tem1.getText().toString().trim());
    }

    @Override
    protected void stopCountTime2() {
        super.stopCountTime2();
        tvHome2Time2.setText(mContext.getString(R.string.count_down)
                + tvHome2Tem2.getText().toString().trim());
    }

    @Override
    protected void changeTimerToggleButton1() {
        super.changeTimerToggleButton1();
        // Flips the switch to the opposite of its current checked state after the base class
        // handles the toggle.
        tbHome2Switch1.setChecked(!tbHome2Switch1.isChecked());
    }

    @Override
    protected void changeTimerToggleButton2() {
        super.changeTimerToggleButton2();
        tbHome2Switch2.setChecked(!tbHome2Switch2.isChecked());
    }

    @Override
    protected void stopTimerToggleButton1() {
        // Forces the switch off without calling the base implementation.
        tbHome2Switch1.setChecked(false);
    }

    @Override
    protected void stopTimerToggleButton2() {
        // Forces probe 2's switch off, also without calling the base implementation.
        tbHome2Switch2.setChecked(false);
    }
}
