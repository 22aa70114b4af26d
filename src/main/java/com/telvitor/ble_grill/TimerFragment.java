/*
 * Runs the single-probe countdown timer screen on top of BaseFragment, using the duration stored
 * by getTimers3. onResume shows that duration with a clock icon and either the time left or the
 * full duration. On each tick, handCount moves the dial and the time-left label. Once the count
 * reaches the duration, it broadcasts START_TIMER_TIPS1 and calls countOver. Readings that arrive
 * while counting are stored under MyApp.FLAG3, startCountTime runs deleteFlag1 on them, and
 * intentHistroyActivity opens them on the history screen.
 */
package com.telvitor.ble_grill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvitor.ble_grill.baseactivity.BaseFragment;
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;

/**
 * 计时器
 * 
 */

@SuppressLint("ValidFragment")
public class TimerFragment extends BaseFragment {

	/**
	 * Message codes for myHandler; both of them set the dial to oldPercent.
	 */
	final private int DRAWVIEW = 5;
	final private int DRAWEND = 6;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DRAWVIEW:
				spvHome.setPercent(oldPercent);
				break;
			case DRAWEND:
				spvHome.setPercent(oldPercent);
				break;
			}
		}
	};

	/**
	 * Every localized string in this class is looked up through this context.
	 */
	private Context mContext;

	public TimerFragment(Context mContext) {
		super();
		this.mContext = mContext;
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

		int timers = mShareInfo.getTimers3();

		Drawable drawable = getResources().getDrawable(R.mipmap.profile_time);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvHomeTem.setCompoundDrawables(drawable, null, null, null);

		tvHomeTem.setText(MyMethod.figureFormat(timers,
				mContext.getString(R.string.time_hour),
				mContext.getString(R.string.time_min),
				mContext.getString(R.string.time_second)));

		// While counting, the label shows the duration minus mCount. Otherwise it repeats the full
		// duration text just set on tvHomeTem.
		if (isCount) {
			tvHomeTime.setText(mContext.getString(R.string.count_down_single)
					+ MyMethod.figureFormat(timers - mCount,
							mContext.getString(R.string.time_hour),
							mContext.getString(R.string.time_min),
							mContext.getString(R.string.time_second)));
		} else {
			tvHomeTime.setText(mContext.getString(R.string.count_down_single)
					+ tvHomeTem.getText().toString().trim());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void singleProbe() {
		super.singleProbe();
	}

	@Override
	protected Intent intentProfileActivity() {
		return new Intent(TimerFragment.this.getActivity(),
				ProfileActivity.class);
	}

	@Override
	protected Intent intentSetActivity() {
		return new Intent(TimerFragment.this.getActivity(),
				TimeSetActivity.class);
	}

	@Override
	protected Intent intentHistroyActivity() {
		TemUtils temUtils = new TemUtils(getActivity());
		// The history screen opens only if FLAG3 rows exist, and STOPTIME is added only after
		// counting has stopped. The helper is closed on both paths.
		if (temUtils.query(MyApp.FLAG3) != null
				&& !temUtils.query(MyApp.FLAG3).isEmpty()) {
			Intent intent = new Intent(getActivity(), HistroyActivity.class);
			intent.putExtra(MyApp.FLAG, MyApp.FLAG3);
			intent.putExtra(MyApp.STARTTIME, startTime);
			if (isCount) {// 计时没结束
			} else {
				intent.putExtra(MyApp.STOPTIME, stopTime);
			}
			temUtils.close();
			return intent;
		}
		temUtils.close();
		return super.intentHistroyActivity();
	}

	@Override
	protected void saveReceiveData(float receiveTem) {
		// Only readings taken during a count are stored. A row is added when none exist or the
		// truncated difference from the last stored tem1 is above 2. Example: last 100 and reading
		// 103.5 store 103 with Fahrenheit 218.
		if (isCount) {
			TemUtils temUtils = new TemUtils(this.getActivity());
			int temF = (int) (receiveTem * 1.8 + 32);
			if (temUtils.query(MyApp.FLAG3) != null) {
				if (Math.abs((int) (temUtils.queryLast(MyApp.FLAG3).getTem1() - receiveTem)) > 2) {// 大于2就画
					temUtils.insert((int) receiveTem, temF, MyApp.FLAG3);
				}
			} else {
				temUtils.insert((int) receiveTem, temF, MyApp.FLAG3);
			}
			temUtils.close();
		}
		super.saveReceiveData(receiveTem);
	}

	@Override
	protected void handCount() {
		super.handCount();
		if (isCount) {
			// Example: duration 600 and mCount 150 give dial 40 + 150*300/600 = 115 and 450
			// seconds left. A duration of 0 fails this test for any non-negative count, so the
			// division is never reached.
			if (mCount < mShareInfo.getTimers3()) {// 倒计时还没结束
				// 转盘动画
				spvHome.setPercent(40 + mCount * 300 / mShareInfo.getTimers3());
				int secondsLeft = mShareInfo.getTimers3() - mCount;
				tvHomeTime.setText(mContext
						.getString(R.string.count_down_single)
						+ MyMethod.figureFormat(secondsLeft,
								mContext.getString(R.string.time_hour),
								mContext.getString(R.string.time_min),
								mContext.getString(R.string.time_second)));
			} else {
				// At or past the duration, the alert is broadcast, countOver ends the count, the
				// dial is set to 342 and the label shows zero.
				broadcastUpdate(Action.START_TIMER_TIPS1);
				countOver();
				spvHome.setPercent(342);
				tvHomeTime.setText(mContext
						.getString(R.string.count_down_single)
						+ MyMethod.figureFormat(0,
								mContext.getString(R.string.time_hour),
								mContext.getString(R.string.time_min),
								mContext.getString(R.string.time_second)));
			}
		}
	}

	@Override
	protected void startCountTime() {
		super.startCountTime();
		TemUtils temUtils = new TemUtils(this.getActivity());
		// Runs deleteFlag1 on the FLAG3 rows after the base class starts counting, before
		// saveReceiveData adds the new session's rows.
		temUtils.deleteFlag1(MyApp.FLAG3);
		temUtils.close();
	}

	@Override
	protected void stopCountTime() {
		super.stopCountTime();
		// Resets the label to the full duration text shown on tvHomeTem.
		tvHomeTime.setText(mContext.getString(R.string.count_down_single)
				+ tvHomeTem.getText().toString().trim());
	}

	@Override
	protected void stopTimerToggleButton() {
		super.stopTimerToggleButton();
		tbHomeSwitch.setChecked(false);
	}
}
