/*
 * Single-probe home page: shows the third stored limit and the timer, checks each Celsius reading
 * against that limit and animates a percent gauge toward a value derived from the reading.
 * singleProbe computes the target percent and, while counting, starts a timer task that steps the
 * shown percent through the handler and then cancels itself. While counting, readings are logged
 * under MyApp.FLAG2 through TemUtils; startCountTime clears those rows and the history intent
 * depends on them.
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
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class TemperatureFragment extends BaseFragment {
	Timer mTimer;
	/**
	 * Message codes for myHandler: one per animation step, and one for the final step that also
	 * stops the timer.
	 */
	private final int DRAWVIEW = 5;
	private final int DRAWEND = 6;

	private Context mContext;

	/**
	 * The context is kept for string lookups in onResume and handCount.
	 */
	public TemperatureFragment(Context context) {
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
		tvHomeFood.setVisibility(View.INVISIBLE);
		

		// Shows the Fahrenheit or Celsius limit depending on which unit label is stored.
		if (mShareInfo.getUnit().equals(mContext.getString(R.string.setting_f))) {
			tvHomeTem.setText(mShareInfo.getTem_boundary3f() + " "
					+ mContext.getString(R.string.setting_f));
		} else
			tvHomeTem.setText(mShareInfo.getTem_boundary3() + " "
					+ mContext.getString(R.string.setting_c));

		tvHomeTime.setText(mContext.getString(R.string.setting_timer_single)
				+ MyMethod.figureFormat(mCount, mContext.getString(R.string.time_hour),
						mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimer();
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	protected void singleProbe() {
		super.singleProbe();

		// Maps the reading onto the gauge as 40 plus (newTem + 50) scaled by 300 over (limit +
		// 50); e.g. limit 100 and reading 25 give 40 + 75*300/150 = 190. A limit of zero or less
		// yields 0.
		if (mShareInfo.getTem_boundary3() > 0)
			newPercent = (int) (40.0F + ((newTem + 50.0F) * 300.0F / (mShareInfo
					.getTem_boundary3() + 50)));
		else
			newPercent = 0;
		
		newPercent = Math.abs(newPercent);

		// At most one timer exists; the DRAWEND message clears it, so a later reading can start a
		// new animation once the previous one finishes.
		if (mTimer == null && isCount) {
			mTimer = new Timer();
			mTimer.schedule(new DrawTimerTask(), 50, 1000);
			// 将计算后的温度给旧温度，在下一次的时候和新温度计算
			oldTem = newTem;
		}
	}

	@Override
	protected Intent intentProfileActivity() {
		return new Intent(getActivity(), ProfileActivity.class);
	}

	@Override
	protected Intent intentSetActivity() {
		return new Intent(getActivity(), TemSetActivity.class);
	}

	@Override
	protected Intent intentHistroyActivity() {
		TemUtils temUtils = new TemUtils(getActivity());
		// History opens only when FLAG2 rows exist, and the stop time is added only once counting
		// has stopped; otherwise the base class decides.
		if (temUtils.query(MyApp.FLAG2) != null && !temUtils.query(MyApp.FLAG2).isEmpty()) {
			Intent intent = new Intent(getActivity(), HistroyActivity.class);
			intent.putExtra(MyApp.FLAG, MyApp.FLAG2);
			intent.putExtra(MyApp.STARTTIME, startTime);
			if (!isCount)
				intent.putExtra(MyApp.STOPTIME, stopTime);
			temUtils.close();
			return intent;
		}
		temUtils.close();
		return super.intentHistroyActivity();
	}

	@Override
	protected void saveReceiveData(float temC) {
		// The alert runs on every reading at or above the limit, whether or not counting is on.
		if (temC >= mShareInfo.getTem_boundary3()) {
			spark();
		} else
			stopSpark();

		if (isCount) {
			if (temC >= mShareInfo.getTem_boundary3()) {
				broadcastUpdate(Action.START_TEM_TIPS1);
			}
			TemUtils temUtils = new TemUtils(getActivity());
			// 摄氏转华氏
			int temF = (int) (temC * 1.8 + 32);
			if (temUtils.query( MyApp.FLAG2) != null) {
				// A row is added only when the truncated difference from the last stored reading
				// exceeds 2, e.g. last 50 and reading 52.5 gives 2 and is skipped; when query
				// returns null the reading is stored unconditionally.
				if (Math.abs((int) (temUtils
						.queryLast( MyApp.FLAG2).getTem1() - temC)) > 2) {
					temUtils.insert( (int) temC, temF,  MyApp.FLAG2);
				}
			} else
				temUtils.insert( (int) temC, temF,  MyApp.FLAG2);
			temUtils.close();
		}
		
		super.saveReceiveData(temC);
	}

	@Override
	protected void handCount() {
		super.handCount();
		tvHomeTime.setText(mContext.getString(R.string.setting_timer_single)
				+ MyMethod.figureFormat(mCount, mContext.getString(R.string.time_hour),
						mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));
	}

	@Override
	protected void startCountTime() {
		super.startCountTime();
		TemUtils temUtils = new TemUtils(getActivity());
		// Starting a new count deletes earlier FLAG2 rows, so history covers only the current
		// count.
		temUtils.deleteFlag1( MyApp.FLAG2);
		temUtils.close();
	}

	@Override
	protected void stopTemToggleButton() {
		super.stopTemToggleButton();
		tbHomeSwitch.setChecked(false);
	}

	private class DrawTimerTask extends TimerTask {

		private final long DRAWTIME = 3;

		@Override
		public void run() {
			// Runs on the timer thread: moves oldPercent one step every 3 ms toward newPercent and
			// posts a redraw per step; newPercent is re-read on each loop, so a change during the
			// animation moves the target.
			if (oldPercent < newPercent) {
				while (oldPercent < newPercent) {
					myHandler.sendEmptyMessage(DRAWVIEW);
					SystemClock.sleep(DRAWTIME);
					oldPercent++;
				}
			} else if (oldPercent > newPercent) {
				while (oldPercent > newPercent) {
					myHandler.sendEmptyMessage(DRAWVIEW);
					SystemClock.sleep(DRAWTIME);
					oldPercent--;
				}
			}
			// Snaps to the target in case newPercent changed after the loop ended, then posts
			// DRAWEND.
			oldPercent = newPercent;
			myHandler.sendEmptyMessage(DRAWEND);
		}

	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DRAWVIEW:
				spvHome.setPercent(oldPercent);
				break;
			// Cancelling here clears mTimer, which lets the next singleProbe call create a fresh
			// timer.
			case DRAWEND:
				spvHome.setPercent(oldPercent);
				cancelTimer();
				break;
			}
		};
	};
}
