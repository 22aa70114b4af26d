/*
 * Application singleton that runs the app's Bluetooth LE link and its alarm sounds. On creation it
 * exits the process if BLE or an adapter is missing, binds BleService and registers mGattReceiver.
 * The callback in mBleCallBack turns connection, RSSI, read and notification events into local
 * broadcasts. Each notification also stores its ninth byte in isCanSendNum and posts message 47,
 * which starts a repeating send timer once. Alarm start and cancel broadcasts and adapter state
 * changes arrive in mGattReceiver and are handed to myappHandler, which starts or stops two alarm
 * timers or toggles auto-connect. Much state is static and is shared with other classes.
 */
package com.telvitor.grill.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ble.api.DataUtil;
import com.ble.ble.BleCallBack;
import com.ble.ble.BleService;
import com.telvitor.grill.bluetooth.SampleGattAttributes;
import com.telvitor.grill.constants.Action;
import com.telvitor.grill.constants.Uuids;
import com.telvitor.grill.util.MathUtils;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.util.ToastUtil;
import com.telvitor.grill_libs.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class MyApp extends Application{
	protected static final String TAG = "MyApp";

	/**
	 * Target address for every send, setAutoConnect and disconnect call in this class.
	 */
	public static String DEVICEADDRESS;// 保存设备的地址；
	public static String FLAG = "flag";
	public static String FLAG1 = "profile";
	public static String FLAG2 = "temperature";
	public static String FLAG3 = "timer";

	public static String ISCOUNT = "iscount";
	public static String PROBE = "probe";
	public static String STOPTIME = "stopTime";
	public static String STARTTIME = "startTime";

	public static MyApp myApp = null;

	/**
	 * SoundTimerTask picks getWarningTone3 when this is 1 and getWarningTone otherwise; the value
	 * is also passed to getSendByte.
	 */
	public static int PROBECOUNT = 1;
	private static final int BLUETOOTH_STATE_OFF = 8;
	private static final int BLUETOOTH_STATE_ON = 9;
	
	public static BleService mBleService;
	public static BluetoothAdapter mBluetoothAdapter;
	public static SimpleDateFormat formatter;
	private Timer mTimer;
	String msgStr;
	Timer soundTimer,soundTimer2;
	BluetoothManager bluetoothManager = null;
	private boolean isRunning = false;
	private boolean isBound = false;

	/**
	 * Indexed by the tone numbers stored in ShareInfo, so those values must stay within 0..13 or
	 * the sound task throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] soundInt = new int[] { R.raw.sound1, R.raw.sound3,
			R.raw.sound4, R.raw.sound5, R.raw.sound6, R.raw.sound7,
			R.raw.sound8, R.raw.sound9, R.raw.sound10, R.raw.sound11,
			R.raw.sound12, R.raw.sound13, R.raw.sound14, R.raw.sound15 };

	/**
	 * Replaced in onCreate by 14 localized names that line up by index with soundInt.
	 */
	public static String[] soundName = new String[14];
	public static int sendFlag = 1;
	public static byte[] sendDdta = new byte[15];
	/**
	 * Each flag starts true. startSound needs all three probe-1 flags to be true, and the handler
	 * sets the matching flag false after calling it. Example: START_PRO_TIPS1 starts the timer and
	 * clears isbroadpro1; a later START_TEM_TIPS1 then skips starting and only clears isbroadtem1.
	 * Nothing in this class sets them back to true.
	 */
	public static boolean isbroadpro1 = true;
	public static boolean isbroadpro2 = true;
	public static boolean isbroadtem1 = true;
	public static boolean isbroadtem2 = true;
	public static boolean isbroadtime1 = true;
	public static boolean isbroadtime2 = true;
	public static float probe1Tem;
	public static float probe2Tem;
	public static int mGrillType;
	/**
	 * Starts at 2, so the send timer sends nothing until a notification arrives with 0 in its
	 * ninth byte.
	 */
	public static byte isCanSendNum = 2;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns this reference once it is set.
		myApp = this;
		CrashHandler.getInstance().init(this);
		soundName = new String[] { getString(R.string.sound1),
				getString(R.string.sound2), getString(R.string.sound3),
				getString(R.string.sound4), getString(R.string.sound5),
				getString(R.string.sound6), getString(R.string.sound7),
				getString(R.string.sound8), getString(R.string.sound9),
				getString(R.string.sound10), getString(R.string.sound11),
				getString(R.string.sound12), getString(R.string.sound13),
				getString(R.string.sound14) };

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			System.exit(1); // 不支持BLE
		}

		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			System.exit(1);
		}

		Intent i = new Intent(this, BleService.class);
		// The result is kept so that unbindService is only called after a successful bind.
		isBound = bindService(i, conn, BIND_AUTO_CREATE);
		formatter = new SimpleDateFormat("HH:mm:ss");
		regBroadcast();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops static references and unbinds. mBleService stays null until the service is bound
		// again, and the send timer skips its ticks meanwhile.
		mBluetoothAdapter = null;
		mBleService = null;
		if (isBound) unbindService(conn);
		isBound = false;
	}

	/**
	 * Unbinds the service, stops the send timer and unregisters the local and context receivers.
	 */
	public void releaseResouse() {
		Log.e(TAG, "*** releaseResouse");
		mBluetoothAdapter = null;
		bluetoothManager = null;
		mBleService = null;
		if (isBound) unbindService(conn);
		isBound = false;
		initSendTimer();
		unregBroadcast();
	}

	/* Service的绑定、解绑、监听等 */
	private final BleCallBack mBleCallBack = new BleCallBack() {
		@Override
		public void onConnected(String address) {
			Log.i(TAG, "onConnected() ---- " + address);
			ToastUtil.showMsg(MyApp.this, R.string.scan_connected,
					address + " ");
			// RSSI readings come back through onReadRemoteRssi and go out as ACTION_UPDATE_RSSI
			// broadcasts.
			mBleService.startReadRssi(address, 1000);
			broadcastUpdate(Action.ACTION_GATT_CONNECTED, address);
		}

		@Override
		public void onConnectTimeout(String address) {
			Log.w(TAG, "onConnectFailed() - " + address);
			broadcastUpdate(Action.ACTION_CONNECT_TIMEOUT, address);
			ToastUtil.showMsg(MyApp.this, R.string.scan_connect_failed,
					address + " "); 

		}

		@Override
		public void onDisconnected(String address) {
			Log.w(TAG, "onDisconnected() - " + address);
			ToastUtil.showMsg(MyApp.this, R.string.scan_disconnected, address
					+ " ");
			broadcastUpdate(Action.ACTION_GATT_DISCONNECTED, address);
		}

		@Override
		public void onServicesDiscovered(String address) {
			Log.i(TAG, "onServicesDiscovered() - " + address);
			BluetoothGatt gatt = mBleService.getBluetoothGatt(address);

			// Calls SampleGattAttributes.notify five times, 50 ms apart, which blocks the callback
			// thread for about 250 ms.
			for (int i = 0; i < 5; i++) {
				SystemClock.sleep(50);
				SampleGattAttributes.notify(gatt);
			}
		}

		@Override
		public void onServicesUndiscovered(String address, int status) {
			Log.w(TAG, "onServicesUndiscovered() - " + address + ", status = "
					+ status);
		}

		@Override
		public void onCharacteristicChanged(String address, byte[] value) {
			Log.i(TAG, "onCharacteristicChanged() - " + address + " "
					+ DataUtil.byteArrayToHex(value));

			// 第9字节为0时定时任务才发送数据
			isCanSendNum = value[8];
			
			Intent intent = new Intent(Action.ACTION_NOTIFY_DATA);
			intent.putExtra(Action.EXTRA_DEVIE_MAC, address);
			intent.putExtra(Action.EXTRA_DATA, value);
			LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(intent);
			// Posted for every notification. sendMethod only creates the timer the first time.
			myappHandler.sendEmptyMessage(47);   
		}

		@Override
		public void onCharacteristicChanged(String address,
				BluetoothGattCharacteristic character) {
			UUID charUuid = character.getUuid();
			byte[] value = character.getValue();
			Log.i(TAG,
					"onCharacteristicChanged() - mac " + address + ", charUuid "
							+ charUuid.toString()
							+ DataUtil.byteArrayToHex(value));
		}

		@Override
		public void onCharacteristicRead(String address, byte[] value,
				int status) {
		}

		@Override
		public void onCharacteristicRead(String address,
				BluetoothGattCharacteristic character, int status) {
			if (BluetoothGatt.GATT_SUCCESS == status) { // GATT操作结果，0x00
														// means OK
				if (character.getUuid().equals(Uuids.CHARACTER_DEVICE_NAME)) {
					byte[] value = character.getValue();
					String name = "";
					try {
						// Decoded as ASCII only for the log; the broadcast name below uses the
						// default charset and is trimmed.
						name = new String(value, "ascii");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(Action.ACTION_READ_DATA_DEVICE_NAME);
					intent.putExtra(Action.EXTRA_DEVIE_MAC, address);
					intent.putExtra(BluetoothDevice.EXTRA_NAME,
							new String(character.getValue()).trim());
					LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(
							intent);
					Log.i(TAG, "onCharacteristicRead() - " + "mac " + address
							+ ", uuid: " + character.getUuid().toString()
							+ ", name:" + name + ", value.length = "
							+ value.length);
				}
			}
		}

		@Override
		public void onReadRemoteRssi(String address, int rssi, int status) {
			Log.i(TAG, address + " - rssi = " + rssi);

			Intent intent = new Intent(Action.ACTION_UPDATE_RSSI);
			intent.putExtra(Action.EXTRA_DEVIE_MAC, address);
			intent.putExtra(Action.EXTRA_RSSI, rssi);
			LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(intent);
		}

		@Override
		public void onRegRead(String address, String data, int regType,
				int regFlag) {
			// Only reads with regFlag 0 are broadcast; any other flag is dropped silently.
			if (regFlag == 0x00) {
				Intent intent = new Intent(Action.ACTION_READ_DATA);
				intent.putExtra(Action.EXTRA_DEVIE_MAC, address);
				intent.putExtra(Action.EXTRA_DATA, data);
				intent.putExtra(Action.EXTRA_REG_FLAG, regType);
				LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(
						intent);
				Log.i(TAG, address + " - data:" + data);
			}
		}
	};

	private void broadcastUpdate(final String action, final String address) {
		Intent intent = new Intent(action);
		intent.putExtra(Action.EXTRA_DEVIE_MAC, address);
		LocalBroadcastManager.getInstance(MyApp.this).sendBroadcast(intent);
	}

	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBleService = null;
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			// getService registers mBleCallBack, and initialize must run before setDecode and
			// before any other use of the service.
			mBleService = ((BleService.LocalBinder) service)
					.getService(mBleCallBack);

			Log.e(TAG, "实例化服务mBleService == null : " + (null == mBleService));
			mBleService.initialize();
			mBleService.setDecode(true);
		}
	};

	/**
	 * Stops the probe-1 alarm and releases its player. Because soundTimer becomes null, startSound
	 * may schedule again if its flags allow it.
	 */
	private void initTimer() {
		if (soundTimer != null) {
			soundTimer.cancel();
			soundTimer = null;

		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void startSound() {
		if (soundTimer == null && isbroadpro1 && isbroadtem1 && isbroadtime1) {
			soundTimer = new Timer();
			// The first tone plays after 10 ms and then repeats every 2500 ms until initTimer
			// cancels it.
			soundTimer.schedule(new SoundTimerTask(), 10, 2500);
		}
	}

	private void initTimer2() {
		if (soundTimer2 != null) {
			soundTimer2.cancel();
			soundTimer2 = null;

		}
		if (mediaPlayer2 != null) {
			mediaPlayer2.release();
			mediaPlayer2 = null;
		}
	}

	private void startSound2() {
		if (soundTimer2 == null && isbroadpro2 && isbroadtem2 && isbroadtime2) {
			soundTimer2 = new Timer();
			soundTimer2.schedule(new SoundTimerTask2(), 10, 2500);
		}
	}

	private MediaPlayer mediaPlayer = null;

	/**
	 * Each tick releases the previous player and creates a new one. The tone index is read from
	 * ShareInfo on every tick, so a changed setting takes effect on the next tick.
	 */
	class SoundTimerTask extends TimerTask {
		@Override
		public void run() {
			ShareInfo share = ShareData.getShare(MyApp.this);
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			if (PROBECOUNT == 1) {
				mediaPlayer = MediaPlayer.create(MyApp.this,
						soundInt[share.getWarningTone3()]);
			} else {
				mediaPlayer = MediaPlayer.create(MyApp.this,
						soundInt[share.getWarningTone()]);
			}
			mediaPlayer.start();
		}
	}

	private MediaPlayer mediaPlayer2 = null;

	/**
	 * Always uses getWarningTone2, whatever PROBECOUNT is.
	 */
	class SoundTimerTask2 extends TimerTask {
		@Override
		public void run() {
			ShareInfo share = ShareData.getShare(MyApp.this);
			if (mediaPlayer2 != null) {
				mediaPlayer2.release();
			}
			mediaPlayer2 = MediaPlayer.create(MyApp.this,
					soundInt[share.getWarningTone2()]);
			mediaPlayer2.start();
		}
	}

	/**
	 * BLUETOOTH_STATE_OFF/ON come from the adapter's state, 47 comes from notifications, and 44/45 start or
	 * cancel alarms. msgStr is the string that the receiver put in this message and is cleared after
	 * each message. The Bluetooth states do nothing while no service is bound.
	 */
	private Handler myappHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Holds the string extra that mGattReceiver put in the message; it is null for the
			// Bluetooth state and 47 messages.
			msgStr = (String) msg.obj;
			switch (msg.what) {
			case BLUETOOTH_STATE_ON:
				if (mBleService != null)
					mBleService.setAutoConnect(DEVICEADDRESS, true);
				break;
			case BLUETOOTH_STATE_OFF:
				if (mBleService == null)
					break;
				mBleService.setAutoConnect(DEVICEADDRESS, false);
				mBleService.disconnect(DEVICEADDRESS);
				break;
			case 47:
				sendMethod();
				break;
			case 44:
				if(msgStr==null){
					return;
				}
				// Maps the alarm string to 0..5: 0-2 are probe 1 and 3-5 are probe 2, each for
				// profile, temperature and timer. For example, START_TEM_TIPS2 gives 4, which
				// starts the probe-2 timer and clears isbroadtem2. An unknown string gives -1 and
				// does nothing.
				int startIndex=0;
				switch(msgStr){
				case Action.START_PRO_TIPS1:
					startIndex=0;
					break;
				case Action.START_TEM_TIPS1:
					startIndex=1;
					break;
				case Action.START_TIMER_TIPS1:
					startIndex=2;
					break;
				case Action.START_PRO_TIPS2:
					startIndex=3;
					break;
				case Action.START_TEM_TIPS2:
					startIndex=4;
					break;
				case Action.START_TIMER_TIPS2:
					startIndex=5;
					break;
				default:
					startIndex=-1;
					break;
				}
				switch (startIndex) {
				case 0:
					startSound();
					// The flag is cleared after startSound, so this same alarm still passes the
					// flag check.
					isbroadpro1 = false;
					break;
				case 1:
					startSound();
					isbroadtem1 = false;
					break;
				case 2:
					startSound();
					isbroadtime1 = false;
					break;
				case 3:
					startSound2();
					isbroadpro2 = false;
					break;
				case 4:
					startSound2();
					isbroadtem2 = false;
					break;
				case 5:
					startSound2();
					isbroadtime2 = false;
					break;
				default:
					break;
				}
				break;
			case 45:
				if(msgStr==null){
					return;
				}
				int cancelIndex=0;
				switch(msgStr){
				case Action.CANCEL_PRO_TIPS1:
					cancelIndex=0;
					break;
				case Action.CANCEL_TEM_TIPS1:
					cancelIndex=1;
					break;
				case Action.CANCEL_TIMER_TIPS1:
					cancelIndex=2;
					break;
				case Action.CANCEL_PRO_TIPS2:
					cancelIndex=3;
					break;
				case Action.CANCEL_TEM_TIPS2:
					cancelIndex=4;
					break;
				case Action.CANCEL_TIMER_TIPS2:
					cancelIndex=5;
					break;
				default:
					cancelIndex=-1;
					break;
				}
				// Any of a probe's three cancel strings stops that probe's timer and player. The
				// isbroad flags are left as they are.
				switch (cancelIndex) {
				case 0:
				case 1:
				case 2:
					initTimer();

					break;
				case 3:
				case 4:
				case 5:
					initTimer2();

					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Returning early above skips this reset, but msgStr is already null on those paths.
			msgStr = null;
		};
	};

	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The same receiver is registered twice: locally for the alarm actions and on the
			// context for adapter state changes. Alarm actions are handed to the handler along
			// with their string extra.
			if (Action.START_TIPS_FLAG.equals(intent.getAction())) {// 开始报警
				myappHandler.obtainMessage(44, intent.getStringExtra(Action.START_TIPS_STRING)).sendToTarget();
			} else if (Action.TIPS_FLAG.equals(intent.getAction())) {// 取消报警
				myappHandler.obtainMessage(45, intent.getStringExtra(Action.TIPS_STRING)).sendToTarget();
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra defaults to STATE_ON. Every state except
				// STATE_OFF, including the transitional ones, re-enables auto-connect.
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
				// Any state other than STATE_OFF, including the turning-on and turning-off states,
				// is handled like STATE_ON.
				if (state == BluetoothAdapter.STATE_OFF) { // 蓝牙关闭
					myappHandler.sendEmptyMessage(BLUETOOTH_STATE_OFF);
				} else {
					myappHandler.sendEmptyMessage(BLUETOOTH_STATE_ON);
				}
			}
		}
	};

	/**
	 * The first call schedules SendTimerTask with a 200 ms delay and a 30000 ms period. Later
	 * calls do nothing until initSendTimer sets mTimer back to null.
	 */
	private void sendMethod() {
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new SendTimerTask(), 200, 30000);
		}
	}

	private class SendTimerTask extends TimerTask {

		@Override
		public void run() {
			// Sends only if the most recent notification had 0 in its ninth byte and a service is
			// bound. Otherwise this tick is skipped and the timer keeps running.
			if(isCanSendNum==0 && mBleService != null){
				ShareInfo share = ShareData.getShare(MyApp.this);
				mBleService.send(DEVICEADDRESS, MathUtils.getSendByte(sendDdta,
						share, sendFlag, PROBECOUNT), true);
			}
		}
	}

	/**
	 * Cancels the repeating send. The next message 47 starts a new timer.
	 */
	private void initSendTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Must be matched by one unregBroadcast. unregisterReceiver throws IllegalArgumentException
	 * for a receiver that is not registered, so releaseResouse should run only once per
	 * registration.
	 */
	private void regBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Action.START_TIPS_FLAG);
		filter.addAction(Action.TIPS_FLAG);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mGattReceiver, filter);
		registerReceiver(mGattReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	private void unregBroadcast() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mGattReceiver);
		unregisterReceiver(mGattReceiver);
	}

	/**
	 * Returns the instance stored by onCreate. If this runs before onCreate, it builds a new MyApp
	 * that the framework has not attached to a context.
	 */
	public static MyApp getInstance() {
		if (myApp == null) {
			myApp = new MyApp();
		}
		return myApp;
	}

	// 添加Activity
	public List<Activity> allActivity = new ArrayList<Activity>();

	/**
	 * Appends with no duplicate check, and nothing in this class removes entries, so the list
	 * keeps finished activities.
	 */
	public void addActivity(Activity activity) {
		allActivity.add(activity);
	}

	/**
	 * Finishes every non-null tracked activity and then ends the process with status 0.
	 */
	public void exit() {
		for (Activity activity : allActivity) {
			if (activity != null) {
				activity.finish();
			}
		}
		System.exit(0);
	}
}
