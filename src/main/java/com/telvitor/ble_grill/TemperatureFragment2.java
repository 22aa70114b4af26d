/*
 * Drives the two-probe temperature screen on top of BaseFragment2. It fills the labels with each
 * probe's target and timer, turns each incoming reading into a dial position, a spark or alert
 * broadcast, and a stored history row, and builds the intents for the setting and history screens.
 * Each probe has its own parallel set of methods and fields, suffixed 1 or 2. doubleProbe1/2
 * compute newPercent and start a Timer whose task steps oldPercent toward it on the Timer thread
 * and posts each step to myHandler, which redraws the dial and then cancels the timer. History
 * rows go under MyApp.FLAG2 only while that probe is counting.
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

import com.telvitor.ble_grill.baseactivity.BaseFragment2;
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 双温度探针
 * 
 */

@SuppressLint("ValidFragment")
public class TemperatureFragment2 extends BaseFragment2 {
	/**
	 * Every localized string in this class is looked up through this context.
	 */
	private Context mContext;

	public TemperatureFragment2(Context mContext) {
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

		// The four Food/Well labels are hidden on this screen, so only the target temperature and
		// the timer show for each probe.
		tvHome2Food1.setVisibility(View.GONE);
		tvHome2Well1.setVisibility(View.GONE);
		tvHome2Food2.setVisibility(View.GONE);
		tvHome2Well2.setVisibility(View.GONE);

		// The unit is chosen by comparing the stored unit with the localized setting_f string. A
		// match reads the Fahrenheit getters, and any other stored value falls back to the Celsius
		// getters.
		if (mShareInfo.getUnit().equals(mContext.getString(R.string.setting_f))) {
			tvHome2Tem1.setText(mShareInfo.getTem_boundaryf()
					+ " "
					+ mContext.getString(R.string.setting_f));
			tvHome2Tem2.setText(mShareInfo.getTem_boundary2f() + " "
					+ mContext.getString(R.string.setting_f));
		} else {
			tvHome2Tem1.setText(mShareInfo.getTem_boundary() + " "
					+ mContext.getString(R.string.setting_c));
			tvHome2Tem2.setText(mShareInfo.getTem_boundary2() + " "
					+ mContext.getString(R.string.setting_c));
		}

		// The counts are rendered by MyMethod.figureFormat with localized hour, minute and second
		// labels. handCount1/2 refresh the same text on each tick.
		tvHome2Time1.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount1,
						mContext.getString(R.string.time_hour),
						mContext.getString(R.string.time_min),
						mContext.getString(R.string.time_second)));

		tvHome2Time2.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount2,
						mContext.getString(R.string.time_hour),
						mContext.getString(R.string.time_min),
						mContext.getString(R.string.time_second)));
	}

	@Override
	protected Intent getIntentActivity(int probe) {
		Intent intent = new Intent(TemperatureFragment2.this.getActivity(),
				TemSetActivity.class);
		// The probe number travels under MyApp.PROBE so the setting screen can tell which probe it
		// edits.
		intent.putExtra(MyApp.PROBE, probe);
		return intent;
	}

	@Override
	protected void handCount1() {
		// super runs first, so the label shows the value the base class leaves in mCount1.
		super.handCount1();
		tvHome2Time1.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount1,
						mContext.getString(R.string.time_hour),
						mContext.getString(R.string.time_min),
						mContext.getString(R.string.time_second)));
	}

	@Override
	protected void handCount2() {
		super.handCount2();
		tvHome2Time2.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount2,
						mContext.getString(R.string.time_hour),
						mContext.getString(R.string.time_min),
						mContext.getString(R.string.time_second)));
	}

	@Override
	protected void doubleProbe1() {
		super.doubleProbe1();
		// 转盘动画
		if (mShareInfo.getTem_boundary() > 0) {
			newPercent1 = 40
					+ Math.abs((int) (newTem1 + 50) * 300 / (mShareInfo
							.getTem_boundary() + 50));

			if (newPercent1 > 342) {
				newPercent1 = 342;
			} else if (newPercent1 < 40) {
				newPercent1 = 40;
			}
		} else {
			newPercent1 = 40;
		}
		// A timer starts only when none is running and probe 1 is counting. DRAWEND1 cancels it
		// after its pass, so a later reading can start a fresh one. oldTem1 is updated only at
		// that moment.
		if (mTimer1 == null && isCount1) {
			mTimer1 = new Timer();
			// The first run comes after 50 ms, then one run per second until cancelTimer stops it.
			mTimer1.schedule(new DrawTimerTask1(), 50, 1000L);

			oldTem1 = newTem1;
		}
	}

	@Override
	protected void doubleProbe2() {
		super.doubleProbe2();
		// 转盘动画
		if (mShareInfo.getTem_boundary2() > 0) {
			newPercent2 = 40
					+ Math.abs((int) (newTem2 + 50) * 300 / (mShareInfo
							.getTem_boundary2() + 50));

			if (newPercent2 > 342) {
				newPercent2 = 342;
			} else if (newPercent2 < 40) {
				newPercent2 = 40;
			}
		} else {
			newPercent2 = 40;
		}
		if (mTimer2 == null && isCount2) {
			mTimer2 = new Timer();
			mTimer2.schedule(new DrawTimerTask2(), 50, 1000L);

			oldTem2 = newTem2;
		}
	}

	@Override
	protected void stopCountTime1() {
		super.stopCountTime1();
		// Stopping the count also stops any dial animation still running for probe 1.
		cancelTimer(1);
	}

	@Override
	protected void stopCountTime2() {
		super.stopCountTime2();
		cancelTimer(2);
	}

	@Override
	protected Intent intentHistroyActivity(int probe) {
		// Probe 1 checks query and any other value checks query2. The history screen opens only if
		// FLAG2 rows exist, otherwise the base class decides. The helper is closed on every path
		// before returning.
		TemUtils temUtils = new TemUtils(getActivity());
		if (probe == 1) {
			if (temUtils.query(MyApp.FLAG2) != null
					&& !temUtils.query(MyApp.FLAG2).isEmpty()) {
				Intent intent = new Intent(getActivity(), HistroyActivity.class);
				intent.putExtra(MyApp.PROBE, 1);// 1号探针
				intent.putExtra(MyApp.FLAG, MyApp.FLAG2);
				intent.putExtra(MyApp.STARTTIME, startTime1);
				// While counting, no stop time is added, so STOPTIME is passed only for a finished
				// session.
				if (!isCount1) {
					intent.putExtra(MyApp.STOPTIME, stopTime1);
				}
				temUtils.close();
				return intent;
			}
		} else {
			if (temUtils.query2(MyApp.FLAG2) != null
					&& !temUtils.query2(MyApp.FLAG2).isEmpty()) {
				Intent intent = new Intent(getActivity(), HistroyActivity.class);
				intent.putExtra(MyApp.PROBE, 2);// 2号探针
				intent.putExtra(MyApp.FLAG, MyApp.FLAG2);
				intent.putExtra(MyApp.STARTTIME, startTime2);
				if (!isCount2) {
					intent.putExtra(MyApp.STOPTIME, stopTime2);
				}
				temUtils.close();
				return intent;
			}
		}
		temUtils.close();
		return super.intentHistroyActivity(probe);
	}

	@Override
	protected void onCount1Changed() {
		super.onCount1Changed();
		// When probe 1 is connected and at or above its target, a count in progress broadcasts
		// START_TEM_TIPS1, and with no count it sparks instead. Below target or disconnected,
		// nothing happens.
		if (isCount1) {
			if (MyApp.probe1Tem >= mShareInfo.getTem_boundary()
					&& isConnect) {
				broadcastStartTipsUpdate(Action.START_TEM_TIPS1);
			}
		} else {
			if (MyApp.probe1Tem >= mShareInfo.getTem_boundary()
					&& isConnect) {
				spark1();
			}
		}
	}

	@Override
	protected void onCount1Changed2() {
		super.onCount1Changed();
		// Unlike onCount1Changed, the counting branch does nothing here, so only the spark path is
		// left.
		if (isCount1) {
		} else {
			if (MyApp.probe1Tem >= mShareInfo.getTem_boundary()
					&& isConnect) {
				spark1();
			}
		}

	}

	@Override
	protected void onCount2Changed() {
		super.onCount2Changed();
		if (isCount2) {
			if (MyApp.probe2Tem >= mShareInfo.getTem_boundary2()
					&& isConnect) {
				broadcastStartTipsUpdate(Action.START_TEM_TIPS2);
			}
		} else {
			if (MyApp.probe2Tem >= mShareInfo.getTem_boundary2()
					&& isConnect) {
				spark2();
			}
		}
	}

	@Override
	protected void onCount2Changed2() {
		super.onCount2Changed();
		if (isCount2) {
		} else {
			if (MyApp.probe2Tem >= mShareInfo.getTem_boundary2()
					&& isConnect) {
				spark2();
			}
		}
	}

	@Override
	protected void saveReceiveData1(float receiveTem) {
		TemUtils temUtils = new TemUtils(this.getActivity());

		// At or above target it always sparks. Below target the spark is stopped only when not
		// counting, so a spark started during a count keeps running.
		if (receiveTem >= mShareInfo.getTem_boundary()) {
			spark1();
		} else {
			if (isCount1) {

			} else {
				stopSpark1();
			}
		}

		if (isCount1) {
			if (receiveTem >= mShareInfo.getTem_boundary()) {
				broadcastStartTipsUpdate(Action.START_TEM_TIPS1);
			}

			// Fahrenheit is derived and truncated, e.g. 100.0 gives 212.
			int temF = (int) (receiveTem * 1.8 + 32);
			// A row is added when none exist yet, or when the truncated difference from the last
			// stored tem1 is above 2. Last 100 and reading 102.9 give |(int)-2.9| = 2, which is
			// skipped; 103.5 gives 3 and is stored as 103.
			if (temUtils.query(MyApp.FLAG2) != null) {
				if (Math.abs((int) (temUtils.queryLast(MyApp.FLAG2).getTem1() - receiveTem)) > 2) {// 大于2就画
					temUtils.insert((int) receiveTem, temF, MyApp.FLAG2);
				}
			} else {
				temUtils.insert((int) receiveTem, temF, MyApp.FLAG2);
			}
		}
		temUtils.close();
		super.saveReceiveData1(receiveTem);
	}

	@Override
	protected void saveReceiveData2(float receiveTem) {
		TemUtils temUtils = new TemUtils(this.getActivity());

		if (receiveTem >= mShareInfo.getTem_boundary2()) {
			spark2();

		} else {
			if (isCount2) {

			} else {
				stopSpark2();
			}
		}
		if (isCount2) {
			if (receiveTem >= mShareInfo.getTem_boundary2()) {
				// Unlike probe 1, the probe-2 alert is posted 50 ms later through a Handler
				// created here on the calling thread's looper.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						broadcastStartTipsUpdate(Action.START_TEM_TIPS2);
					}
				}, 50);
			}
			int temF = (int) (receiveTem * 1.8 + 32);

			if (temUtils.query2(MyApp.FLAG2) != null) {
				if (Math.abs((int) (temUtils.queryLast2(MyApp.FLAG2).getTem1() - receiveTem)) > 2) {// 大于2就画
					// insert2 takes the flag first, then Celsius and Fahrenheit, which is the
					// reverse of insert's order.
					temUtils.insert2(MyApp.FLAG2, (int) receiveTem, temF);
				}
			} else {
				temUtils.insert2(MyApp.FLAG2, (int) receiveTem, temF);
			}
		}
		temUtils.close();
		super.saveReceiveData2(receiveTem);
	}

	/**
	 * Message codes for myHandler: VIEW redraws one animation step, and END redraws and cancels
	 * that probe's timer.
	 */
	final private int DRAWVIEW1 = 5;
	final private int DRAWEND1 = 6;

	final private int DRAWVIEW2 = 7;
	final private int DRAWEND2 = 8;

	Timer mTimer1;
	Timer mTimer2;

	/**
	 * Cancels the timer and sets it to null so doubleProbe can start a new one. Any index other
	 * than 1 means probe 2, and a call with no timer running does nothing.
	 */
	protected void cancelTimer(int probeIndex) {
		if (probeIndex == 1) {
			if (mTimer1 != null) {
				mTimer1.cancel();
				mTimer1 = null;
			}
		} else {
			if (mTimer2 != null) {
				mTimer2.cancel();
				mTimer2 = null;
			}
		}
	}

	@Override
	protected void startCountTime1() {
		super.startCountTime1();
		TemUtils temUtils = new TemUtils(this.getActivity());
		// Runs deleteFlag1 on the FLAG2 rows after the base class starts counting, so
		// saveReceiveData1 then fills that store for the new session.
		temUtils.deleteFlag1(MyApp.FLAG2);
		temUtils.close();
	}

	@Override
	protected void startCountTime2() {
		super.startCountTime2();
		TemUtils temUtils = new TemUtils(this.getActivity());
		temUtils.deleteFlag2(MyApp.FLAG2);
		temUtils.close();
	}

	@Override
	protected void changeTemToggleButton1() {
		tbHome2Switch1.setChecked(!tbHome2Switch1.isChecked());
	}

	@Override
	protected void changeTemToggleButton2() {
		tbHome2Switch2.setChecked(!tbHome2Switch2.isChecked());
	}

	@Override
	protected void stopTemToggleButton1() {
		tbHome2Switch1.setChecked(false);
	}

	@Override
	protected void stopTemToggleButton2() {
		tbHome2Switch2.setChecked(false);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. The timer tasks post here so that reDraw runs on that thread and
	 * not on the Timer thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 以下是1的情况
			case DRAWVIEW1:
				// reDraw reads oldPercent1 when the message is handled. By then the timer thread
				// may already have moved past the step that posted it.
				reDraw(isCount1, oldPercent1, spvHome21);
				break;
			case DRAWEND1:
				reDraw(isCount1, oldPercent1, spvHome21);
				cancelTimer(1);
				break;
			// 以下是2的情况
			case DRAWVIEW2:
				reDraw(isCount2, oldPercent2, spvHome22);
				break;
			case DRAWEND2:
				reDraw(isCount2, oldPercent2, spvHome22);
				cancelTimer(2);
				break;
			}
		};
	};

	/**
	 * Runs on the Timer thread. It steps oldPercent1 one unit toward newPercent1 every 3 ms, posts
	 * a redraw per step, then sends DRAWEND1. Example: going from 100 to 110 posts ten DRAWVIEW1
	 * messages over about 30 ms. When the values already match, only DRAWEND1 is sent.
	 */
	private class DrawTimerTask1 extends TimerTask {

		@Override
		public void run() {
			if (oldPercent1 != newPercent1) {
				while (oldPercent1 < newPercent1) {

					myHandler.sendEmptyMessage(DRAWVIEW1);
					SystemClock.sleep(3);
					oldPercent1++;
				}

				while (oldPercent1 > newPercent1) {

					myHandler.sendEmptyMessage(DRAWVIEW1);
					SystemClock.sleep(3);
					oldPercent1--;
				}
				// Snaps to the current target in case newPercent1 changed while the loops were
				// stepping.
				oldPercent1 = newPercent1;

			}
			myHandler.sendEmptyMessage(DRAWEND1);

		}
	}

	/**
	 * Same stepping as DrawTimerTask1, using probe 2's fields and spvHome22.
	 */
	private class DrawTimerTask2 extends TimerTask {
		@Override
		public void run() {
			if (oldPercent2 != newPercent2) {
				while (oldPercent2 < newPercent2) {
					myHandler.sendEmptyMessage(DRAWVIEW2);
					SystemClock.sleep(3);
					oldPercent2++;
				}

				while (oldPercent2 > newPercent2) {
					myHandler.sendEmptyMessage(DRAWVIEW2);
					SystemClock.sleep(3);
					oldPercent2--;
				}
				oldPercent2 = newPercent2;

			}
			myHandler.sendEmptyMessage(DRAWEND2);
		}
	}
}
