/*
 * Drives the probe home screen, shared by subclasses through empty hooks. A receiver on local
 * broadcasts and on the system Bluetooth state change stores the incoming bytes or state in
 * fields. It then posts a message code to mHandler, which updates the views. The handler decodes
 * 15-byte readings into newTem, copies the value to MyApp.probe1Tem and shows it in the saved
 * unit, or resets to -40 on disconnect. The toggle starts and stops a one-second count timer whose
 * ticks reach handCount, while spark and stopSpark run a separate colour timer.
 */
package com.telvitor.ble_grill.baseactivity;

import android.annotation.SuppressLint;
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
import com.telvitor.ble_grill.R;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.view.ShowPercentView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor") 
public class BaseFragment extends Fragment{
	private static final String TAG = "BaseFragment";
	protected TextView tvHomeTem, tvHomeFood, tvHomeTime, 
			tvHomeWell, tvHomeCurrenttem, tv_home_unit;
	protected ToggleButton tbHomeSwitch;
	protected ShowPercentView spvHome;
	/**
	 * newTem starts at -40, the same value DISCONNECT and onPause put back when the probe is gone.
	 */
	protected float oldTem = 0, newTem = -40;
	/**
	 * 40 is the default percent that stopping the count, the toggle and singleProbe all return to.
	 */
	protected int oldPercent = 40, newPercent;
	/**
	 * Mirrors the toggle; singleProbe only resets the percent while this is false.
	 */
	protected boolean isCount = false;
	protected String startTime,stopTime;//倒计时的起始时间与结束时间
	protected ShareInfo mShareInfo;

	

	/**
	 * Volatile because CountTimerTask reads it on the timer thread to detect that its timer was
	 * replaced.
	 */
	private volatile Timer mCountTimer;
	Timer mColorTimer;
	protected int mCount = 0;
	int []colors={Color.BLUE,Color.GREEN,Color.RED,Color.YELLOW,Color.MAGENTA,Color.CYAN};
	int colorIndex = 0;
	/**
	 * Math.random() is below 1, so the index is always 0 to 5 and stays inside the six colours;
	 * the COLOR message applies it on the main thread every 100 ms.
	 */
	private class ColorTimerTask extends TimerTask{

		@Override
		public void run() {
			colorIndex = (int) (Math.random() * 6);
			mHandler.sendEmptyMessage(COLOR);
			
		}
		
	}
	private class CountTimerTask extends TimerTask {

		@Override
		public void run() {
			// With the 10 ms initial delay, the first tick lands about 1 s after start. mCount is
			// written on the timer thread and read on the main thread through ONESECOND. A stop or
			// restart during the sleep replaces mCountTimer, and this tick is then dropped.
			Timer owner = mCountTimer;
			SystemClock.sleep(990);
			if (owner != mCountTimer)
				return;
			mCount++;
			mHandler.sendEmptyMessage(ONESECOND);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every subclass inflates the same fragment_home layout, so the ids bound in init must
		// exist in it.
		View view = inflater.inflate(R.layout.fragment_home, null);
		 Log.e(TAG, "<><><>this BaseFragment is :" + getClass().getSimpleName());
		regBroadcast();
		init(view);
		return view;
	}

	protected boolean isConnect = true;// 用于跳出前后台与断开连接之后的状态刷新
	/**
	 * The last payload is kept in fields because the handler message carries only its code.
	 */
	byte[] data;
	String rxData;
	private final int COLOR=11,STOPCOLOR=12;
	/**
	 * Codes for msg.what; they must stay distinct from each other and from COLOR and STOPCOLOR.
	 */
	private final int RECEIVEDATA = 1, DISCONNECT = 2, RECONNECT = 3, ONESECOND = 4, CANCELTIPS = 10;
	/**
	 * Records whether the last reading carried a decimal, so onResume can redraw with the same
	 * format.
	 */
	private boolean isPoint=false;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVEDATA:			
				// Readings of any other length are ignored. Example: data[3]=1 and
				// data[4..7]=1,2,3,4 give 123.4, and data[2]=1 makes it -123.4; with data[3]=0 the
				// result is 123.
				if (data.length == 15) {
					isConnect = true;
					String start = rxData.substring(0, 2);
					if (start.equals("01")) {
						float current;
						if (data[3] == 0x01) {
							isPoint = true;
							current = (float) (data[4] * 100 + data[5] * 10 + data[6]
									+ data[7] / 10.0);
						} else {
							isPoint = false;
							current = data[4] * 100 + data[5] * 10 + data[6];
						}
						if (data[2] == 0x01) {
							newTem = -current;
						} else {
							newTem = current;
						}
						MyApp.probe1Tem = newTem;
						saveReceiveData(newTem);

						// 300 and above shows HI and -50 and below shows LO, with the unit hidden;
						// onResume uses the same limits.
						if (newTem >= 300) {
							tv_home_unit.setVisibility(View.INVISIBLE);
							tvHomeCurrenttem.setText("HI");
						} else if (newTem <= -50) {
							tv_home_unit.setVisibility(View.INVISIBLE);
							tvHomeCurrenttem.setText("LO");
						} else {
							tv_home_unit.setVisibility(View.VISIBLE);
							if (mShareInfo.getUnit().equals("\u2109")) {
								if (isPoint) {
									tvHomeCurrenttem.setText(""
											+ MyMethod.CToFFloat(newTem));
								} else {
									tvHomeCurrenttem
											.setText(""
													+ MyMethod
															.CToFInt(newTem));
								}
							} else {
								if (isPoint) {
									tvHomeCurrenttem.setText("" + newTem);
								} else {
									tvHomeCurrenttem
											.setText("" + (int) newTem);
								}
							}
						}
						singleProbe();
					}
				}
				break;
			case DISCONNECT:
				// Resets to the startup values so a later reconnect starts from a known reading.
				oldTem = 0;
				newTem = -40;
				MyApp.probe1Tem = newTem;
				disConnectView();
				break;
			case RECONNECT:
				reConnectView();
				break;
			case ONESECOND:
				handCount();
				break;
			case COLOR:
				tvHomeCurrenttem.setTextColor(colors[colorIndex]);
				break;
			case STOPCOLOR:
				tvHomeCurrenttem.setTextColor(Color.rgb(254,253,0));
				break;
			case CANCELTIPS:
				updateToggleButton();
				break;
			}
		}
	};

	/**
	 * Set by the receiver just before CANCELTIPS is posted, so the handler reads the matching tip
	 * name.
	 */
	String tipsStr;

	/**
	 * Each known cancel name calls its stop hook and then sets the matching MyApp flag; any other
	 * name does nothing.
	 */
	protected void updateToggleButton() {
		switch (tipsStr) {
		case Action.CANCEL_PRO_TIPS1:
			stopProToggleButton();
			MyApp.isbroadpro1 = true;
			break;
		case Action.CANCEL_TEM_TIPS1:
			stopTemToggleButton();
			MyApp.isbroadtem1 = true;

			break;
		case Action.CANCEL_TIMER_TIPS1:
			stopTimerToggleButton();
			MyApp.isbroadtime1 = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Empty hooks that subclasses override; the base class only calls them.
	 */
	protected void stopProToggleButton() {

	}

	protected void stopTemToggleButton() {

	}

	protected void stopTimerToggleButton() {

	}

	protected void saveReceiveData(float probe1Tem){
		
	}
	
	/**
	 * Shows the placeholder string for the saved unit with the unit visible, then stops any
	 * flashing.
	 */
	protected void disConnectView() {
		if (mShareInfo.getUnit().equals("\u2109")) {
			tv_home_unit.setVisibility(View.VISIBLE);
			tv_home_unit.setText("\u2109");
			tvHomeCurrenttem.setText(getString(R.string.frag_home_f));
		} else {
			tv_home_unit.setVisibility(View.VISIBLE);
			tv_home_unit.setText("\u2103");
			tvHomeCurrenttem.setText(getString(R.string.frag_home_c));
		}
		stopSpark();
	}

	protected void reConnectView() {

	}

	/**
	 * While counting this does nothing; otherwise the percent goes back to 40 when the saved
	 * getTem3 value is positive.
	 */
	protected void singleProbe() {
		if (isCount) {
		} else {
			if (mShareInfo.getTem3() > 0) {
				spvHome.setPercent(40);
			}
		}
	}

	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Action.ACTION_NOTIFY_DATA.equals(action)) {
				data = intent.getByteArrayExtra(Action.EXTRA_DATA);
				rxData = DataUtil.byteArrayToHex(data);
				mHandler.sendEmptyMessage(RECEIVEDATA);
			} else if (Action.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				isConnect = false;
				mHandler.sendEmptyMessage(DISCONNECT);
			} else if (Action.ACTION_GATT_CONNECTED
					.equals(action)) {
				isConnect = true;
				mHandler.sendEmptyMessage(RECONNECT);
			} else if (TIPS_FLAG.equals(action)) {
				tipsStr = intent.getStringExtra(TIPS_STRING);
				mHandler.sendEmptyMessage(CANCELTIPS);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				isConnect = false;
				mHandler.sendEmptyMessage(DISCONNECT);
			}
		}
	};

	private void init(View view) {
		tvHomeFood = (TextView) view.findViewById(R.id.tv_home_food);
		tvHomeTem = (TextView) view.findViewById(R.id.tv_home_tem);
		tvHomeTime = (TextView) view.findViewById(R.id.tv_home_time);
		tvHomeWell = (TextView) view.findViewById(R.id.tv_home_well);
		tvHomeCurrenttem = (TextView) view.findViewById(R.id.tv_home_currenttem);
		tv_home_unit = (TextView) view.findViewById(R.id.tv_home_unit);

		spvHome = (ShowPercentView) view.findViewById(R.id.spv_home);
		tbHomeSwitch = (ToggleButton) view.findViewById(R.id.tb_home_switch);

		tvHomeFood.setOnClickListener(mClickListener);
		tvHomeTem.setOnClickListener(mClickListener);
		spvHome.setOnClickListener(mClickListener);
		tvHomeWell.setOnClickListener(mClickListener);

		tbHomeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCount = isChecked;
				if (isChecked) {
					startCountTime();
				} else {
					stopCountTime();
					// newPercent is also reset here, which stopCountTime does not do.
					oldPercent = 40;
					newPercent = 40;
				}
			}
		});
	}

	/**
	 * Cancels the count timer first so no late tick reaches handCount after the stop time is
	 * recorded.
	 */
	protected void stopCountTime() {
		initCountTimer();
		oldPercent = 40;
		spvHome.setPercent(oldPercent);
		Date curDate = new Date(System.currentTimeMillis());
		stopTime = MyApp.formatter.format(curDate);
	}

	protected void startCountTime() {
		// Any running timer is cancelled first so only one count runs, and mCount restarts at 0
		// before the new timer sees it.
		initCountTimer();
		mCount = 0;
		mCountTimer = new Timer();
		mCountTimer.schedule(new CountTimerTask(), 10, 1000);
		Date curDate = new Date(System.currentTimeMillis());
		startTime = MyApp.formatter.format(curDate);
		if (isConnect) {
			singleProbe();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so a unit or doneness change made elsewhere shows at once.
		mShareInfo = ShareData.getShare(getActivity());
		tv_home_unit.setText(mShareInfo.getUnit());
		spvHome.setPercent(oldPercent);
		// Doneness levels 1 to 4 pick a label; any other value leaves the current text.
		switch (mShareInfo.getWellDone3()) {
		case 1:
			tvHomeWell.setText(getString(R.string.actpro_all));
			break;
		case 2:
			tvHomeWell.setText(getString(R.string.actpro_seven));
			break;
		case 3:
			tvHomeWell.setText(getString(R.string.actpro_five));
			break;
		case 4:
			tvHomeWell.setText(getString(R.string.actpro_three));
			break;
		default:
			break;
		}

		if (MyApp.probe1Tem >= 300) {
			tv_home_unit.setVisibility(View.INVISIBLE);
			tvHomeCurrenttem.setText("HI");
		} else if (MyApp.probe1Tem <= -50) {
			tv_home_unit.setVisibility(View.INVISIBLE);
			tvHomeCurrenttem.setText("LO");
		} else {
			tv_home_unit.setVisibility(View.VISIBLE);
			if (mShareInfo.getUnit().equals("\u2109")) {
				// When disconnected, the placeholder replaces the stored reading.
				if (isConnect) {
					if (isPoint) {
						tvHomeCurrenttem.setText(""
								+ MyMethod.CToFFloat(MyApp.probe1Tem));
					} else {
						tvHomeCurrenttem.setText(""
								+ MyMethod.CToFInt(MyApp.probe1Tem));
					}
				} else {
					tvHomeCurrenttem.setText(getString(R.string.frag_home_f));
				}
			} else {
				if (isConnect) {
					if (isPoint) {
						tvHomeCurrenttem.setText("" + MyApp.probe1Tem);
					} else {
						tvHomeCurrenttem.setText("" + (int) MyApp.probe1Tem);
					}
				} else {
					tvHomeCurrenttem.setText(getString(R.string.frag_home_c));
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Marks the reading as unknown so the next resume does not show a stale value.
		if (!isConnect) {
			MyApp.probe1Tem = -40;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers registered in regBroadcast are removed here, and both timers are stopped.
		unregBroadcast();
		initCountTimer();
		stopSpark();
	}

	private void regBroadcast() {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mGattReceiver, makeFilter());
		// The Bluetooth state broadcast is system-wide, so it needs a normal registration next to
		// the local one.
		getActivity().registerReceiver(mGattReceiver,
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	private void unregBroadcast() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mGattReceiver);
		getActivity().unregisterReceiver(mGattReceiver);
	}

	private IntentFilter makeFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Action.ACTION_GATT_DISCONNECTED);
		filter.addAction(Action.ACTION_GATT_CONNECTED);
		filter.addAction(Action.ACTION_NOTIFY_DATA);
		filter.addAction(TIPS_FLAG);
		return filter;
	}

	/**
	 * Setting the field to null also makes a tick that is already sleeping see a changed owner and
	 * drop itself.
	 */
	private void initCountTimer() {
		if (mCountTimer != null) {
			mCountTimer.cancel();
			mCountTimer = null;
		}
	}

	public void spark() {
		// Only one colour timer is created, so repeated calls do not stack flashing.
		if(	mColorTimer==null){
			mColorTimer = new Timer();
			mColorTimer.schedule(new ColorTimerTask(), 1, 100);
}
	}
	public void stopSpark(){
		if (mColorTimer != null) {
			mColorTimer.cancel();
			mColorTimer = null;
		}
		// Posted even when no timer ran, so the text always returns to the fixed colour
		// rgb(254,253,0).
		mHandler.sendEmptyMessage(STOPCOLOR);
	}
	
	/**
	 * These return null here, so taps do nothing until a subclass supplies an intent.
	 */
	protected Intent intentHistroyActivity() {

		return null;
	}

	protected Intent intentProfileActivity() {
		return null;
	}

	protected Intent intentSetActivity() {
		return null;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tv_home_food:
			case R.id.tv_home_well:
				intent = intentProfileActivity();
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case R.id.tv_home_tem:
				intent = intentSetActivity();
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case R.id.spv_home:
				intent = intentHistroyActivity();
				if (intent != null) {
					startActivity(intent);
				}
				break;
			}
		}
	};

	/**
	 * Action on which tips arrive; broadcastUpdate sends on Action.START_TIPS_FLAG instead.
	 */
	protected static final String TIPS_FLAG = "tips_flag";
	private static final String TIPS_STRING = "tips_string";

	/**
	 * Sends the tip name locally for a listener elsewhere to start it.
	 */
	protected void broadcastUpdate(String tipsName) {
		final Intent intent = new Intent(Action.START_TIPS_FLAG);
		intent.putExtra(Action.START_TIPS_STRING, tipsName);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	protected void countOver() {
		initCountTimer();
	}

	/**
	 * Called on the main thread about once a second while counting, with mCount already
	 * incremented.
	 */
	protected void handCount() {

	}
}
