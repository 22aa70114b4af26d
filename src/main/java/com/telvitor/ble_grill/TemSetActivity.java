/*
 * Lets the user pick a target temperature on three wheels (hundreds, tens, ones) and stores it as
 * one probe's limit in the shared settings. onResume reads the stored limit for the current unit
 * and probe and spreads its digits over the wheels. Each wheel change updates the matching digit
 * string and posts a message whose handler pulls the value back inside the allowed range. onPause
 * rebuilds the number from the digit strings, saves it in both Celsius and Fahrenheit, persists
 * the settings and passes them to sendTemMethod. The unit flag and settings object set in onResume
 * are reused by the handler and by onPause.
 */
package com.telvitor.ble_grill;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class TemSetActivity extends SetBaseActivity implements
		OnWheelChangedListener {

	private static final String TAG = "TemSetActivity 设置温度";
	WheelViewRight pvFirst;// 个
	WheelViewCenter pvSecond;// 十
	WheelViewLeft pvThird;// 百

	/**
	 * The first item "-" marks a negative value, so the wheel index is the hundreds digit plus 1;
	 * with "5" as the top digit the wheels span -99 to 599.
	 */
	private String hundredsDigits[] = new String[] { "-", "0", "1", "2", "3",
			"4", "5" };
	private String onesDigits[] = new String[] { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9" };
	private String tensDigits[] = new String[] { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9" };
	String ones = "0";
	String tens = "0";
	String hundreds = "-";
	private ShareInfo mShareInfo;
	/**
	 * Picks which probe's limit is edited when two probes exist; onCreate reads it from the intent
	 * and falls back to 1.
	 */
	private int probeIndex = 1;

	private boolean isUnitF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temset);
		tipsInit();
		probeIndex = getIntent().getIntExtra(MyApp.PROBE, 1);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mShareInfo = ShareData.getShare(TemSetActivity.this);
		pvFirst.setText(mShareInfo.getUnit());

		isUnitF = mShareInfo.getUnit().equals(
				this.getString(R.string.setting_f));
		int value = 0;
		if (isUnitF) {
			// With two probes the probe index picks the first or second limit; any other probe
			// count uses the third limit.
			if (MyApp.PROBECOUNT == 2) {
				if (probeIndex == 1)
					value = mShareInfo.getTem_boundaryf();
				else
					value = mShareInfo.getTem_boundary2f();
			} else
				value = mShareInfo.getTem_boundary3f();
		} else {
			if (MyApp.PROBECOUNT == 2) {
				if (probeIndex == 1)
					value = mShareInfo.getTem_boundary();
				else
					value = mShareInfo.getTem_boundary2();
			} else
				value = mShareInfo.getTem_boundary3();
		}

		// Negative values select the "-" item; for example 250 gives item 3 ("2"), tens 5 and ones
		// 0, while -40 gives item 0, tens 4 and ones 0.
		if (value < 0)
			pvThird.setCurrentItem(0);
		else
			pvThird.setCurrentItem(value / 100 + 1);

		pvSecond.setCurrentItem(Math.abs(value) % 100 / 10);
		pvFirst.setCurrentItem(Math.abs(value) % 10);
		Log.e("TemSetActivity", ">>>tem second:" + value % 100 / 10);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isUnitF) {
			if (MyApp.PROBECOUNT == 2) {
				if (probeIndex == 1) {
					// Both units are stored, and the other unit is derived with integer arithmetic
					// that truncates toward zero, e.g. 212 F gives 180*5/9 = 100 C and -58 F gives
					// -50 C.
					mShareInfo.setTem_boundary((getValue() - 32) * 5 / 9);
					mShareInfo.setTem_boundaryf(getValue());
				} else {
					mShareInfo.setTem_boundary2((getValue() - 32) * 5 / 9);
					mShareInfo.setTem_boundary2f(getValue());
				}
			} else {
				mShareInfo.setTem_boundary3((getValue() - 32) * 5 / 9);
				mShareInfo.setTem_boundary3f(getValue());
			}
		} else {
			if (MyApp.PROBECOUNT == 2) {
				if (probeIndex == 1) {
					mShareInfo.setTem_boundary(getValue());
					// For example 100 C stores 212 F and -50 C stores -58 F.
					mShareInfo.setTem_boundaryf(getValue() * 9 / 5 + 32);
				} else {
					mShareInfo.setTem_boundary2(getValue());
					mShareInfo.setTem_boundary2f(getValue() * 9 / 5 + 32);
				}
			} else {
				mShareInfo.setTem_boundary3(getValue());
				mShareInfo.setTem_boundary3f(getValue() * 9 / 5 + 32);
			}
		}
		// Settings are persisted before being sent, so the saved copy and the sent values match.
		ShareData.setShare(TemSetActivity.this, mShareInfo);

		sendTemMethod(mShareInfo, 0);
	}

	@Override
	protected void init() {
		super.init();
		settitle(R.string.head_title_tem);
		pvFirst = (WheelViewRight) findViewById(R.id.pv_first);
		pvSecond = (WheelViewCenter) findViewById(R.id.pv_second);
		pvThird = (WheelViewLeft) findViewById(R.id.pv_third);

		pvFirst.addChangingListener(this);
		pvSecond.addChangingListener(this);
		pvThird.addChangingListener(this);

		pvFirst.setVisibleItems(3);
		pvSecond.setVisibleItems(3);
		pvThird.setVisibleItems(3);

		pvThird.setViewAdapter(new ArrayWheelAdapter<String>(this,
				hundredsDigits));
		pvSecond.setViewAdapter(new ArrayWheelAdapter<String>(this, tensDigits));
		pvFirst.setViewAdapter(new ArrayWheelAdapter<String>(this, onesDigits));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		int index;
		if (wheel == pvFirst) {
			index = pvFirst.getCurrentItem();
			ones = onesDigits[index];
			mHandler.sendEmptyMessage(1);
		} else if (wheel == pvSecond) {
			index = pvSecond.getCurrentItem();
			tens = tensDigits[index];
			mHandler.sendEmptyMessage(1);
		} else if (wheel == pvThird) {
			// The hundreds wheel reads newValue while the other two read getCurrentItem; every
			// branch posts message 1 so the range check runs on the handler rather than inside the
			// listener.
			hundreds = hundredsDigits[newValue];
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * With "-" the hundreds digit is ignored and the two-digit value is negated, e.g. "-","4","5"
	 * gives -45, while "2","0","7" gives 207.
	 */
	private int getValue() {
		int intData = MathUtils.getIntData(tens) * 10
				+ MathUtils.getIntData(ones);
		if (hundreds.equals("-"))
			intData = -intData;
		else
			intData += MathUtils.getIntData(hundreds) * 100;
		return intData;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isUnitF) {
				// The Fahrenheit range -58..572 matches -50..300 Celsius; only ones and tens are
				// reset because at these limits the hundreds wheel already shows "-" or "5".
				if (getValue() <= -58) {// 换算-50
					pvFirst.setCurrentItem(8);
					pvSecond.setCurrentItem(5);
				} else if (getValue() >= 572) {// 300
					pvFirst.setCurrentItem(2);
					pvSecond.setCurrentItem(7);
				}
			} else {
				if (getValue() <= -50) {// -50
					pvFirst.setCurrentItem(0);
					pvSecond.setCurrentItem(5);
				} else if (getValue() >= 300) {// 300
					// All three wheels are reset because 300 or more can come from hundreds 3, 4
					// or 5; item 4 is "3", giving 300.
					pvFirst.setCurrentItem(0);
					pvSecond.setCurrentItem(0);
					pvThird.setCurrentItem(4);
				}
			}

		};
	};
}
