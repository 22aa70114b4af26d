/*
 * Drives the two-probe home screen: it shows each probe's target temperature, food name and timer,
 * turns each probe reading into a dial position, and logs readings while a probe's count runs.
 * Probe callbacks from BaseFragment2 set newPercent1/2, then a Timer task steps oldPercent1/2
 * toward that value and posts one redraw message per step to myHandler. When myHandler gets that
 * task's end message it cancels the timer, so the next reading can start another animation.
 * saveReceiveData1/2 flash the alert and write readings through TemUtils; startCountTime1/2 clear
 * those records and intentHistroyActivity reads them back.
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
import com.telvitor.ble_grill.db.SQLiteUtils;
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.ble_grill.info.FoodInfo;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint's ValidFragment check is silenced because the fragment is built with a Context argument;
 * that Context, kept in mContext, supplies every string this class looks up.
 */
@SuppressLint("ValidFragment")
public class HomeFragment2 extends BaseFragment2 {

	private Context mContext;

	/**
	 * A non-null timer means a dial animation for that probe is pending or running; doubleProbe1/2
	 * only start one when the field is null, and cancelTimer resets it.
	 */
	Timer mTimer1, mTimer2;
	/**
	 * Message codes for myHandler: DRAWVIEW redraws one step of a probe's dial, and DRAWEND
	 * redraws the final position and stops that probe's timer.
	 */
	private final int DRAWVIEW1 = 5, DRAWEND1 = 6, DRAWVIEW2 = 7,
			DRAWEND2 = 8;

	public HomeFragment2(Context context) {
		super();
		mContext = context;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super
				.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Flag 1 stops probe 1's timer and any other value stops probe 2's; setting the field to null
	 * lets the next doubleProbe call schedule a fresh Timer, since a cancelled Timer cannot take
	 * new tasks.
	 */
	protected void cancelTimer(int flag) {
		if (flag == 1) {
			if (null != mTimer1) {
				mTimer1.cancel();
				mTimer1 = null;
			}
		} else {
			if (null != mTimer2) {
				mTimer2.cancel();
				mTimer2 = null;
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the target and timer labels before the food names are set.
		getTem();
		SQLiteUtils sqLiteUtils = new SQLiteUtils(getActivity());
		FoodInfo foodInfo = sqLiteUtils.query(mShareInfo.getId());
		// Food ids 1 to 8 get a localized name from internationalFood; any other id returns null,
		// so the label falls back to the name stored in the food row.
		String food =  internationalFood(1);
		tvHome2Food1.setText(    null == food?  foodInfo.getName() : food );
		
		FoodInfo foodInfo2 = sqLiteUtils.query(mShareInfo.getId2());
		String food2 = internationalFood(2);
		tvHome2Food2.setText( null == food2? foodInfo2.getName() : food2 );
	}

	@Override
	protected Intent getIntentActivity(int probe){
		Intent intent = new Intent(getActivity(),
				ProfileActivity.class);
		intent.putExtra(MyApp.PROBE,probe);
		return intent;
	}

	@Override
	protected void doubleProbe1() {
		super.doubleProbe1();
		// A negative target skips the formula and parks the dial at 40; a target of 0 or more
		// keeps the divisor at 50 or more, so it never divides by zero.
		if (mShareInfo.getTem() >= 0) {
			// Maps the reading to a dial value with integer division: with target 60 and reading
			// 20, 300*70/110 is 190, giving 230; a reading equal to the target gives 340. The
			// result is then clamped to 40..342.
			newPercent1 = 40 + Math.abs( 300 * (int) ((newTem1 + 50)) / (mShareInfo.getTem() + 50));
			if (newPercent1 > 342)
				newPercent1 = 342;
			else if (newPercent1 < 40) {
				newPercent1 = 40;
			}
		} else {
			newPercent1 = 40;
		}
		// An animation starts only while isCount1 is set and none is pending; it fires after 50 ms
		// and repeats each second until its end message cancels it.
		if (mTimer1 == null && isCount1) {
			mTimer1 = new Timer();
			mTimer1.schedule(new DrawTimerTask1(), 50, 1000);
			oldTem1 = newTem1;
		}
	}

	@Override
	protected void doubleProbe2() {
		super.doubleProbe2();
		// Same mapping and clamp as doubleProbe1, using probe 2's reading and target.
		if (mShareInfo.getTem2() >= 0) {
			newPercent2 = 40+Math.abs(300 * (int) ((newTem2 + 50)) / (mShareInfo.getTem2() + 50));
			if (newPercent2 > 342)
				newPercent2 = 342;
			else if (newPercent2 < 40) {
				newPercent2 = 40;
			}
		} else {
			newPercent2 = 40;
		}
		if (mTimer2 == null && isCount2) {
			mTimer2 = new Timer();
			mTimer2.schedule(new DrawTimerTask2(), 50, 1000);
			oldTem2 = newTem2;
		}
	}

	@Override
	protected void stopCountTime1(){
		super.stopCountTime1();
		// Stopping the count also drops any pending dial animation for probe 1.
		cancelTimer(1);
	}

	@Override
	protected void stopCountTime2(){
		super.stopCountTime2();
		cancelTimer(2);
	}

	@Override
	protected Intent intentHistroyActivity(int probe){
		TemUtils sqlDb = new TemUtils(getActivity());

		// Probe 1 reads its records with query and any other probe value uses query2; the history
		// screen opens only when records exist, and it gets a stop time only once the count has
		// stopped.
		if( probe == 1 ){
			if (sqlDb.query(MyApp.FLAG1) != null
					&& !sqlDb.query(MyApp.FLAG1).isEmpty()) {
				Intent intent = new Intent(getActivity(), HistroyActivity.class);
				intent.putExtra(MyApp.PROBE,1);
				intent.putExtra(MyApp.FLAG, MyApp.FLAG1);
				intent.putExtra(MyApp.STARTTIME, startTime1);
				if (!isCount1)
					intent.putExtra(MyApp.STOPTIME, stopTime1);
				sqlDb.close();
				return intent;
			}
		}else{
			if (sqlDb.query2(MyApp.FLAG1) != null
					&& !sqlDb.query2(MyApp.FLAG1).isEmpty()) {
				Intent intent = new Intent(getActivity(), HistroyActivity.class);
				intent.putExtra(MyApp.PROBE,2);
				intent.putExtra(MyApp.FLAG, MyApp.FLAG1);
				intent.putExtra(MyApp.STARTTIME, startTime2);
				if (!isCount2)
					intent.putExtra(MyApp.STOPTIME, stopTime2);
				sqlDb.close();
				return intent;
			}
		}
		// With no stored readings, the superclass decides what to return.
		sqlDb.close();
		return super.intentHistroyActivity(probe);
	}

	/**
	 * 绘转动画
	 */
	private class DrawTimerTask1 extends TimerTask {
		@Override
		public void run() {
			// Steps the dial one unit every 3 ms and posts a redraw per step, so a move from 40 to
			// 340 takes 300 steps, about 0.9 s. The final assignment pins the value if newPercent1
			// changed during the loop.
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
				oldPercent1 = newPercent1;
			}
			// Every run ends with DRAWEND1, so the handler draws the last value and cancels
			// mTimer1.
			myHandler.sendEmptyMessage(DRAWEND1);
		}
	}

	/**
	 * 绘转动画
	 */
	private class DrawTimerTask2 extends TimerTask {
		@Override
		public void run() {
			// Mirrors DrawTimerTask1 for probe 2, ending with DRAWEND2.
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

	@Override
	protected void onCount1Changed() {
		super.onCount1Changed();
		// While isCount1 is set and the connected probe is at or above the target, the start tip
		// is broadcast; when it is not set, the same condition makes the alert flash instead.
		if( isCount1 ){
			if (MyApp.probe1Tem >= mShareInfo.getTem() && isConnect)
				broadcastStartTipsUpdate(Action.START_PRO_TIPS1);
		}else{
			if (MyApp.probe1Tem >= mShareInfo.getTem() && isConnect )
				spark1();
		}
	}

	@Override
	protected void onCount1Changed2() {
		super.onCount1Changed();
		// Only the not-counting case acts here: a connected probe at or above the target flashes
		// the alert.
		if( !isCount1 ){
			 if (MyApp.probe1Tem >= mShareInfo.getTem() && isConnect)
				spark1();
		}
	}

	@Override
	protected void onCount2Changed() {
		super.onCount2Changed();
		// Probe 2 counterpart of onCount1Changed, compared with getTem2.
		if( isCount2 ){
			if (MyApp.probe2Tem >= mShareInfo.getTem2() && isConnect)
				broadcastStartTipsUpdate(Action.START_PRO_TIPS2);
		}else{
			if (MyApp.probe2Tem >= mShareInfo.getTem2() && isConnect)
				spark2();
		}
	}

	@Override
	protected void onCount2Changed2() {
		super.onCount2Changed();
		if( !isCount2 ){
			 if (MyApp.probe2Tem >= mShareInfo.getTem2() && isConnect)
				spark2();
		}
	}

	@Override
	protected void saveReceiveData1(float tem1){
		TemUtils sqlDb = new TemUtils(getActivity());
		// The alert follows each reading: it flashes at or above the target and stops below it.
		if (tem1 >= mShareInfo.getTem())
			spark1();
		else
			stopSpark1();
		if (isCount1) {
			if (tem1 >= mShareInfo.getTem())
					broadcastStartTipsUpdate(Action.START_PRO_TIPS1);
			// The Fahrenheit copy is truncated to int: 65.5 gives 149.9, stored as 149.
			int temf1 = (int) (1.8 * tem1 + 32);

			// A reading is logged when nothing is stored yet or when it differs from the last
			// stored value by more than 2. The difference is truncated before abs, so last 60 and
			// reading 62.9 give 2 and are skipped, while 63.1 gives 3 and is stored.
			if (sqlDb.query(MyApp.FLAG1) != null) {
				if (Math.abs((int)(sqlDb.queryLast(MyApp.FLAG1).getTem1() - tem1) ) > 2) {
					sqlDb.insert((int) (tem1), temf1 , MyApp.FLAG1);
				}
			} else {
				sqlDb.insert((int) (tem1), temf1, MyApp.FLAG1);
			}

		}
		// The database is closed before the superclass handles the reading.
		sqlDb.close();
		super.saveReceiveData1(tem1);
	}

	@Override
	protected void saveReceiveData2(float tem2){
		TemUtils sqlDb = new TemUtils(getActivity());
		// Probe 2's reading is in ℃, so it is compared with the ℃ target; the alert flashes at or
		// above it and stops once the reading falls below.
		if (tem2 >= mShareInfo.getTem2())
			spark2();
		else
			stopSpark2();
		if (isCount2     ) {
			if (tem2 >= mShareInfo.getTem2())
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						broadcastStartTipsUpdate(Action.START_PRO_TIPS2);
					}
				},50);
			int temf2 = (int) (1.8 * tem2 + 32);
			// Same more-than-2 logging rule as probe 1; insert2 takes the flag first, then the ℃
			// and ℉ values.
			if (sqlDb.query2(MyApp.FLAG1) != null) {
				if (Math.abs( (int)(sqlDb.queryLast2(MyApp.FLAG1).getTem1() - tem2 )  ) > 2) {
					sqlDb.insert2(MyApp.FLAG1, (int) (tem2), temf2);
				}
			} else {
				sqlDb.insert2(MyApp.FLAG1, (int) (tem2), temf2);
			}
		}
		sqlDb.close();
		super.saveReceiveData2(tem2);
	}

	@Override
	protected void handCount1() {
		super.handCount1();
		// The timer label is the setting_timer prefix followed by mCount1, formatted by
		// MyMethod.figureFormat with the localized hour, minute and second units.
		tvHome2Time1.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount1, mContext.getString(R.string.time_hour), mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));
	}

	@Override
	protected void handCount2() {
		super.handCount2();
		tvHome2Time2.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount2, mContext.getString(R.string.time_hour), mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));
	}

	private void getTem() {
		SQLiteUtils sqLiteUtils = new SQLiteUtils(getActivity());
		int tem1;
		// The unit string decides which stored target is shown: the ℃ value when it equals "℃",
		// the Fahrenheit value otherwise.
		if( mShareInfo.getUnit().equals("℃") )
			tem1 = mShareInfo.getTem();
		else
			tem1 = mShareInfo.getTemf();
		tvHome2Tem1.setText(tem1 + " "+mShareInfo.getUnit());

		FoodInfo foodInfo2 = sqLiteUtils.query(mShareInfo.getId2());
		// an unknown doneness level keeps the probe 1 target
		int tem2 = tem1;
		// Probe 2's target comes from its food row by doneness level 1 to 4, reading the ℃ columns
		// or the _f columns by the same unit test.
		if( mShareInfo.getUnit().equals("℃") )
			switch (mShareInfo.getWellDone2()) {
				case 1:
					tem2 = foodInfo2.getAll_well();
					break;
				case 2:
					tem2 = foodInfo2.getSeven_well();
					break;
				case 3:
					tem2 = foodInfo2.getFive_well();
					break;
				case 4:
					tem2 = foodInfo2.getThree_well();
					break;
			}
		else switch (mShareInfo.getWellDone2()) {
			case 1:
				tem2 = foodInfo2.getAll_well_f();
				break;
			case 2:
				tem2 =  foodInfo2.getSeven_well_f();
				break;
			case 3:
				tem2 =  foodInfo2.getFive_well_f();
				break;
			case 4:
				tem2 =  foodInfo2.getThree_well_f();
				break;
		}
		tvHome2Tem2.setText( tem2 + " "+mShareInfo.getUnit());
		sqLiteUtils.close();
		// Timer labels are refreshed here too, so onResume shows the current counts.
		tvHome2Time1.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount1, mContext.getString(R.string.time_hour), mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));
		tvHome2Time2.setText(mContext.getString(R.string.setting_timer)
				+ MyMethod.figureFormat(mCount2, mContext.getString(R.string.time_hour), mContext.getString(R.string.time_min), mContext.getString(R.string.time_second)));
	}

	/**
	 * Computes the same probe 2 target as getTem and returns it; along the way it sets the probe 1
	 * label but leaves the probe 2 and timer labels alone.
	 */
	private int getTem2() {
		SQLiteUtils sqLiteUtils = new SQLiteUtils(getActivity());
		int tem1;
		if( mShareInfo.getUnit().equals("℃") )
			tem1 = mShareInfo.getTem();
		else
			tem1 = mShareInfo.getTemf();
		tvHome2Tem1.setText(tem1 + " "+mShareInfo.getUnit());

		FoodInfo foodInfo2 = sqLiteUtils.query(mShareInfo.getId2());
		// an unknown doneness level keeps the probe 1 target
		int tem2 = tem1;
		if( mShareInfo.getUnit().equals("℃") )
			switch (mShareInfo.getWellDone2()) {
				case 1:
					tem2 = foodInfo2.getAll_well();
					break;
				case 2:
					tem2 = foodInfo2.getSeven_well();
					break;
				case 3:
					tem2 = foodInfo2.getFive_well();
					break;
				case 4:
					tem2 = foodInfo2.getThree_well();
					break;
			}
		else switch (mShareInfo.getWellDone2()) {
			case 1:
				tem2 = foodInfo2.getAll_well_f();
				break;
			case 2:
				tem2 =  foodInfo2.getSeven_well_f();
				break;
			case 3:
				tem2 =  foodInfo2.getFive_well_f();
				break;
			case 4:
				tem2 =  foodInfo2.getThree_well_f();
				break;
		}
		sqLiteUtils.close();
		return tem2;
	}

	@Override
	protected void startCountTime1(){
		super.startCountTime1();
		TemUtils sqlDb = new TemUtils(getActivity());
		// Once the superclass has started the count, this clears probe 1's FLAG1 records through
		// deleteFlag1. These are the records saveReceiveData1 writes and intentHistroyActivity
		// checks.
		sqlDb.deleteFlag1(MyApp.FLAG1);
		sqlDb.close();
	}

	@Override
	protected void startCountTime2(){
		super.startCountTime2();
		TemUtils sqlDb = new TemUtils(getActivity());
		// Probe 2 counterpart, through deleteFlag2.
		sqlDb.deleteFlag2(MyApp.FLAG1);
		sqlDb.close();
	}

	@Override
	protected void changeProToggleButton1(){
		// Flips the switch to its opposite state; stopProToggleButton1 forces it off instead.
		tbHome2Switch1.setChecked(!tbHome2Switch1.isChecked());
	}

	@Override
	protected void changeProToggleButton2(){
		tbHome2Switch2.setChecked(!tbHome2Switch2.isChecked());
	}

	@Override
	protected void stopProToggleButton1(){
		tbHome2Switch1.setChecked(false);
	}

	@Override
	protected void stopProToggleButton2(){
		tbHome2Switch2.setChecked(false);
	}

	/**
	 * Argument 1 selects probe 1's food id; any other value selects probe 2's.
	 */
	private String internationalFood(int food){
		int id;
		if( food == 1 )
			id = mShareInfo.getId();
		else
			id = mShareInfo.getId2();

		switch (id){

			case 1:
				return mContext.getString(R.string.beef);
			case 2:
				return mContext.getString(R.string.veal);
			case 3:
				return mContext.getString(R.string.lamp);
			case 4:
				return mContext.getString(R.string.pork);
			case 5:
				return mContext.getString(R.string.chicken);
			case 6:
				return mContext.getString(R.string.turkey);
			case 7:
				return mContext.getString(R.string.fish);
			case 8:
				return mContext.getString(R.string.hamburger);
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DRAWVIEW1:
				reDraw(isCount1,oldPercent1,spvHome21);

				break;
			// The end message draws the final position and cancels the probe's timer, which lets
			// the next reading schedule a new animation.
			case DRAWEND1:
				reDraw(isCount1,oldPercent1,spvHome21);
				cancelTimer(1);
				break;
			case DRAWVIEW2:
				reDraw(isCount2,oldPercent2,spvHome22);
				break;
			case DRAWEND2:
				reDraw(isCount2,oldPercent2,spvHome22);
				cancelTimer(2);
				break;
			}
		}
	};

}
