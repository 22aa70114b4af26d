/*
 * Lets the user pick a countdown length on hour, minute and second wheels and stores it in
 * ShareInfo as total seconds. onCreate fills the label arrays before init builds the wheels from
 * them. onResume loads the stored seconds and positions the wheels. onChanged copies each
 * selection into the hours, minutes and seconds strings, and onPause turns them back into seconds
 * and saves them. MyApp.PROBECOUNT and the probe number in the intent decide which stored value is
 * used.
 */
package com.telvitor.ble_grill;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.telvitor.ble_grill.baseactivity.SetBaseActivity;
import com.telvitor.grill.adapter.ArrayWheelAdapter;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.listener.OnWheelChangedListener;
import com.telvitor.grill.util.MathUtils;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.view.WheelView;
import com.telvitor.grill.view.WheelViewCenter;
import com.telvitor.grill.view.WheelViewLeft;
import com.telvitor.grill.view.WheelViewRight;

public class TimeSetActivity extends SetBaseActivity implements
		OnWheelChangedListener {

	private final static String TAG = "TimeSetActivity \u8bbe\u7f6e\u65f6\u95f4";
	private ShareInfo mShareInfo;
	private WheelViewLeft wvlTimeHour;
	private WheelViewCenter wvlTimeMin;
	private WheelViewRight wvlTimeSec;

	/**
	 * Each index holds its own number as text, so a wheel's index and the value it shows always
	 * match.
	 */
	private String[] twentyFourStr = new String[24];
	private String[] sixtyStr = new String[60];

	/**
	 * Only onChanged writes these strings, and onPause parses them back to numbers.
	 */
	String hours = "0", minutes = "0", seconds = "0";
	private int probeIndex = 1;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_timeset);
		tipsInit();

		// Falls back to probe 1 when the intent has no PROBE extra.
		probeIndex = getIntent().getIntExtra(MyApp.PROBE, 1);
		Log.e(TAG, "*** probeIndex:" + probeIndex);
		// The arrays must be filled before init, because init passes them to the wheel adapters.
		for (int i = 0; i < 24; i++) {
			twentyFourStr[i] = i + "";
		}

		for (int i = 0; i < 60; i++) {
			sixtyStr[i] = i + "";
		}

		init();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		super.onResume();
		mShareInfo = ShareData.getShare(this);
		int timers = 0;

		// With two probes, probe 1 uses getTimers and any other index uses getTimers2. Any other
		// probe count uses getTimers3. onPause writes back to the same slot.
		if (MyApp.PROBECOUNT == 2) {
			if (probeIndex == 1) {
				timers = mShareInfo.getTimers();
			} else {
				timers = mShareInfo.getTimers2();
			}
		} else {
			timers = mShareInfo.getTimers3();
		}

		// Splits the total seconds into wheel positions, e.g. 3725 gives hour 1, minute 125/60 = 2
		// and second 5.
		wvlTimeHour.setCurrentItem((timers / 3600));
		wvlTimeMin.setCurrentItem((timers % 3600) / 60);
		wvlTimeSec.setCurrentItem((timers % 60));
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onPause() {
		super.onPause();
		// Saves whatever hours, minutes and seconds hold, which only onChanged updates. They start at
		// "0". Example: 1 h, 2 min, 5 s stores 1*3600 + 2*60 + 5 = 3725.
		if (MyApp.PROBECOUNT == 2) {
			if (probeIndex == 1) {
				mShareInfo.setTimers(MathUtils.getIntData(hours) * 3600
						+ MathUtils.getIntData(minutes) * 60
						+ MathUtils.getIntData(seconds));
			} else {
				mShareInfo.setTimers2(MathUtils.getIntData(hours) * 3600
						+ MathUtils.getIntData(minutes) * 60
						+ MathUtils.getIntData(seconds));
			}
		} else {
			mShareInfo.setTimers3(MathUtils.getIntData(hours) * 3600
					+ MathUtils.getIntData(minutes) * 60
					+ MathUtils.getIntData(seconds));
		}
		ShareData.setShare(this, mShareInfo);
	}

	@Override
	protected void init() {
		super.init();
		settitle(R.string.head_title_timer);

		wvlTimeSec = (WheelViewRight) findViewById(R.id.wvl_time_sec);
		wvlTimeMin = (WheelViewCenter) findViewById(R.id.wvl_time_min);
		wvlTimeHour = (WheelViewLeft) findViewById(R.id.wvl_time_hour);

		wvlTimeSec.setText(getString(R.string.time_second));
		wvlTimeMin.setText(getString(R.string.time_min));
		wvlTimeHour.setText(getString(R.string.time_hour));

		wvlTimeSec.addChangingListener(this);
		wvlTimeMin.addChangingListener(this);
		wvlTimeHour.addChangingListener(this);

		wvlTimeSec.setVisibleItems(3);
		wvlTimeMin.setVisibleItems(3);
		wvlTimeHour.setVisibleItems(3);

		wvlTimeHour
				.setViewAdapter(new ArrayWheelAdapter<String>(this,
						twentyFourStr));
		wvlTimeMin.setViewAdapter(new ArrayWheelAdapter<String>(this, sixtyStr));
		wvlTimeSec.setViewAdapter(new ArrayWheelAdapter<String>(this, sixtyStr));

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are matched by reference. Hour and minute read the wheel's current item while
		// seconds uses newValue, and each index is mapped through the label arrays.
		if (wheel == wvlTimeHour) {
			int index = wvlTimeHour.getCurrentItem();
			hours = twentyFourStr[index];
		} else if (wheel == wvlTimeMin) {
			int index = wvlTimeMin.getCurrentItem();
			minutes = sixtyStr[index];
		} else if (wheel == wvlTimeSec) {
			seconds = sixtyStr[newValue];
		}
	}
}
