/*
 * Lets the user scan for BLE grill thermometers, pick one or have a lone result picked
 * automatically, connect to it, and, on the first valid notification packet, store the parsed
 * probe readings in MyApp statics and move on to ControlActivity. Scan results reach the list
 * adapter through the LeScanProxy listener, and connection events arrive as local broadcasts at
 * mGattReceiver. Both feed mHandler, whose message codes run on the main thread: 1 connects, 2
 * handles the first data, 3 ends a scan and 4 marks a connection. Started with the HomeActivity
 * pair extra, the screen shows a disconnect button instead of search.
 */
package com.telvitor.ble_grill;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ble.api.DataUtil;
import com.telvitor.ble_grill.baseactivity.BaseActivity;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.bluetooth.LeScanProxy;
import com.telvitor.grill.constants.Action;
import com.telvitor.grill.util.ToastNoRepeatUtil;
import com.telvitor.grill.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen class; every device slot, dialog and flag below is read from the main thread, because
 * scan and timer callbacks reach it through runOnUiThread or mHandler.
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    // A scan result is kept only if its advertised name contains this constant; the test is a
    // plain case-sensitive substring match.
    private static final String DEVICENAME = "BLE#0x44A6E5";
    private Button btnSearch;
    private ImageView ivSearchTurn;
    private Animation rotateAnimation;
    private Timer mTimer;
    private ProgressDialog pdConnecting;
    // True while the screen serves as the connected-device view opened from HomeActivity;
    // disconnect() and the auto-connect path in message 3 set it back to false.
    private Boolean mIsHomeActivity = false;
    private ImageView ivMainBackGray;
    private ImageView ivMainBack;
    private Button btnDisconnect;
    private ProgressDialog pdDisconnecting;
    // Becomes true on the first ACTION_NOTIFY_DATA after a disconnect or close, so message 2 is
    // posted once per connection; disconnect() and deviceClose() reset it.
    private Boolean mFristGetData = false;
    // Set once a connect has been requested, by a row tap or by auto-connect, so message 3 does
    // not start another; only a search press clears it.
    private Boolean mAutoConnectForOne = false;
    // Counts back presses outside home mode; onPause resets it, so the two presses that exit must
    // come without leaving the screen.
    private int backPressCount = 0;
    private boolean mIsHomeActivityAtStart = false;
    private ConnectedBluetoothAdapter mDeviceAdapter;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_search:
                    // Dropping the cached packet matters: the disconnect handler skips its
                    // "unusable" toast whenever data is still set.
                    data=null;
                    rxData=null;
                    MyApp.sendDdta=null;
                    //Finish the ControlActivity.
                    Intent finishIntent = new Intent(Action.ACTION_FINISH_CONTROLACTIVITY);
                    // Sent before disconnecting, so a running ControlActivity closes instead of
                    // staying on a link that is about to drop.
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(finishIntent);
                    mAutoConnectForOne = false;

                    //Disconnect.
                    disconnect();
                    // Clearing the chosen address leaves connecting to the new scan results only.
                    DEVICEADDRESS=null;
                    regBroadcast();
                    // clearList also refills all 15 placeholder slots, which addBluetoothDevice
                    // needs in order to store results.
                    mDeviceAdapter.clearList();
                    mDeviceAdapter.notifyDataSetChanged();
                    scanDevice();
                    break;
                case R.id.btnDisconnect:
                    // This dialog is dismissed by the ACTION_GATT_DISCONNECTED branch of
                    // mGattReceiver.
                    pdDisconnecting = ProgressDialog.show(MainActivity.this, "", getString(R.string.main_prograss_dis_text));
                    disconnect();
                    break;
                case R.id.ivMainBack:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    // Five seconds, in milliseconds, handed to the BLE service; on expiry the receiver gets
    // ACTION_CONNECT_TIMEOUT.
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int REQUEST_OPEN_BLUETOOTH = 1;
	//Notice: If MainActivity exits, DEVICEADDRESS should be cleared.
    public static String DEVICEADDRESS;
    private static final String DEVICE_NAME="GRILL";
    // Fixed number of list rows; the adapter always holds this many entries, addresses and
    // placeholders together.
    private static final int DEVICE_COUNTS = 15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);

        //Receive the scan results.
        LeScanProxy.getInstance().setOnScanListener(mOnScanListener);

        //Turn off the title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
		
        tipsInit();
        Intent intent = getIntent();
        // Missing extra defaults to false, which gives normal search mode.
        mIsHomeActivity = intent.getBooleanExtra(HomeActivity.HOME_ACTVITY_PAIR, false);
        mIsHomeActivityAtStart=mIsHomeActivity;
        ivSearchTurn = (ImageView) findViewById(R.id.iv_search_turn);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.acan_rotate);
        //Set the linearinterpolator into the animation of ivSearchTurn to make the play moves at a constant speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Keeps the image at its last rotated frame when the animation ends rather than snapping
        // back.
        rotateAnimation.setFillAfter(true);

        //Set connecting timeout.

        MyApp.mBleService.setConnectTimeout(CONNECT_TIMEOUT);
        initView();

		if (mIsHomeActivity) {
            btnSearch.setVisibility(View.GONE);
            btnDisconnect.setVisibility(View.VISIBLE);
            ivMainBackGray.setVisibility(View.GONE);
            ivMainBack.setVisibility(View.VISIBLE);
            int connectNum = MyApp.mBleService.getConnectedNumber();
			// Home mode with no live connection puts back the search button at once.
			if (connectNum == 0) {
                deviceClose();
            }
        }
        // The receiver stays registered until onDestroy, so connection events during a connect
        // reach this screen.
        regBroadcast();
    }

    private void initView() {
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnDisconnect = (Button) findViewById(R.id.btnDisconnect);
        ivMainBackGray = (ImageView) findViewById(R.id.ivMainBackGray);
        ivMainBack = (ImageView) findViewById(R.id.ivMainBack);
        ListView lvShowDevice = (ListView) findViewById(R.id.lvShowDevice);
        mDeviceAdapter = new ConnectedBluetoothAdapter();
        lvShowDevice.setAdapter(mDeviceAdapter);

        // Set item click listener
        lvShowDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Connect device
                if (!TextUtils.equals(mDeviceAdapter.getItem(position),"Empty")) {
                    DEVICEADDRESS=mDeviceAdapter.getItem(position);
                    mAutoConnectForOne = true;

                    // A dialog already showing means a connect is underway, so a second tap does
                    // not post another connect.
                    if (pdConnecting == null || (pdConnecting != null && !pdConnecting.isShowing()) ) {
                        pdConnecting = ProgressDialog.show(MainActivity.this, "", getString(R.string.main_prograss_text));
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
        btnSearch.setOnClickListener(mClickListener);
        btnDisconnect.setOnClickListener(mClickListener);
        ivMainBack.setOnClickListener(mClickListener);
    }

    private void disconnect() {
        mIsHomeActivity = false;
        mFristGetData = false;
        // Works on MyApp.DEVICEADDRESS, the address last handed to ControlActivity, not this
        // screen's DEVICEADDRESS.
        MyApp.mBleService.setAutoConnect(MyApp.DEVICEADDRESS, false);
        MyApp.mBleService.disconnect(MyApp.DEVICEADDRESS);
        btnSearch.setVisibility(View.VISIBLE);
        btnDisconnect.setVisibility(View.GONE);
        ivMainBackGray.setVisibility(View.VISIBLE);
        ivMainBack.setVisibility(View.GONE);
    }

    // Unlike disconnect(), this leaves the back icons and mIsHomeActivity as they are.
    private void deviceClose() {
        mFristGetData = false;
        btnSearch.setVisibility(View.VISIBLE);
        btnDisconnect.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        backPressCount = 0;
        // Stops any scan timer so scanning does not go on while the screen is hidden.
        initializeTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "*** onDestroy");
        mIsHomeActivityAtStart=false;
        if (pdConnecting != null && pdConnecting.isShowing()) {
            Log.e(TAG, "3 dismiss");
            pdConnecting.dismiss();
        }
        // Clearing the animation and timer before unregistering keeps late callbacks from touching
        // this screen's views.
        ivSearchTurn.clearAnimation();
        //Cancle all timer
        initializeTimer();
        //Unregister
        unregBroadcast();
        // Detaches the shared scan proxy from this activity, so later scan results are not
        // delivered here.
        LeScanProxy.getInstance().setOnScanListener(null);

        super.onDestroy();
    }

    private LeScanProxy.OnScanListener mOnScanListener = new LeScanProxy.OnScanListener() {
        @Override
        public void onScanStart() {
        }
        @Override
        public void onScanStop() {
        }

        @Override
        public void onScanFailed(int errorCode) {
        }

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Modify the string below deviceName.
                    if (device.getName() != null && (device.getName().contains(DEVICENAME))) {
                        // The adapter ignores duplicate addresses, so repeated advertisements of
                        // one device fill only one row.
                        mDeviceAdapter.addBluetoothDevice(device.getAddress());
                    }
                }
            });
        }
    };
    protected void scanDevice() {
        // A non-null timer means a scan is underway; a second search press does not start a
        // parallel timer.
        if(mTimer == null) {
            ivSearchTurn.startAnimation(rotateAnimation);
            mTimer = new Timer();
            // First run after 100 ms, then every 8100 ms; message 3 cancels the timer after the
            // first pass.
            mTimer.schedule(new ScanTimerTask(), 100, 8050 + 50);
        }
    }
    private void initializeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    private void regBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mGattReceiver, makeFilter());
    }
    private void unregBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattReceiver);
    }
    // Hex form of the latest packet; message 2 reads its first two characters as the probe count.
    String rxData=null;
    byte[] data=null;
    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Action.ACTION_NOTIFY_DATA.equals(intent.getAction())) { //BLE自动发送的事件
                data = intent.getByteArrayExtra(Action.EXTRA_DATA);
                rxData=DataUtil.byteArrayToHex(data);
                // Later packets only refresh data and rxData; message 2 runs for the first packet
                // only.
                if (!mFristGetData) {
                    mFristGetData = true;
                    Log.e(TAG,"** rxData:"+rxData+",data len:"+data.length);
                    mHandler.sendEmptyMessage(2);
                }
            } else if (Action.ACTION_GATT_DISCONNECTED.equals(intent.getAction())) {
                if (pdDisconnecting != null) {
                    pdDisconnecting.dismiss();
                }
                if (pdConnecting != null && pdConnecting.isShowing()) {
                    Log.e(TAG, "4 dismiss");
                    if (data != null && rxData != null) {
                        Log.e(TAG, "** rxData:" + rxData + ",data len:" + data.length);
                    } else {
                        if (!mIsHomeActivity) {
                            Log.e(TAG, "2 toast dismiss");
                            ToastNoRepeatUtil.show(MainActivity.this, getString(R.string.main_mac_unusable), Toast.LENGTH_SHORT);
                        }
                    }
                    pdConnecting.dismiss();
                }
                // Puts back the search button and rearms the first-packet flag for the next
                // connection.
                deviceClose();
            } else if (Action.ACTION_UPDATE_RSSI.equals(intent.getAction())) {
            } else if (Action.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
                // Handled on the handler as message 4 rather than directly here.
                mHandler.sendEmptyMessage(4);
            } else if (Action.ACTION_CONNECT_TIMEOUT.equals(intent.getAction())) {
                Log.e(TAG, "3 toast dismiss");
                // mIsHomeActivityAtStart keeps the value from launch. mIsHomeActivity is cleared
                // by disconnect() and by the auto-connect path.
                if (!mIsHomeActivityAtStart) {
                    ToastNoRepeatUtil.show(MainActivity.this, getString(R.string.main_mac_unusable), Toast.LENGTH_SHORT);
                }
                // The dialog is dismissed whether or not the toast was shown.
                if (pdConnecting != null && pdConnecting.isShowing()) {
                    Log.e(TAG, "5 dismiss");
                    pdConnecting.dismiss();
                }
            }
        }
    };

    // Lists exactly the five actions that mGattReceiver handles; an action added there must also
    // be added here.
    private static IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Action.ACTION_GATT_DISCONNECTED);
        filter.addAction(Action.ACTION_GATT_CONNECTED);
        filter.addAction(Action.ACTION_UPDATE_RSSI);
        filter.addAction(Action.ACTION_NOTIFY_DATA);
        filter.addAction(Action.ACTION_CONNECT_TIMEOUT);
        return filter;
    }

    private class ScanTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread: scanning starts, the sleep blocks that thread for the scan
            // period, then message 3 ends the scan on the main thread.
            LeScanProxy.getInstance().scanLeDevice(true);
            SystemClock.sleep(LeScanProxy.SCAN_PERIOD);
            mHandler.sendEmptyMessage(3);
        }
    }

    // Created as a field while the activity is built on the main thread, so messages run on the
    // main looper.
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Scan finished.
                    Log.e(TAG, ">>>> handle:3");
                    ivSearchTurn.clearAnimation();
                    LeScanProxy.getInstance().scanLeDevice(false);

                    initializeTimer();
                    // Counts real addresses among the 15 slots, skipping placeholders.
                    int childCount=0;
                    for(int i=0;i<mDeviceAdapter.getCount();i++){
                        if(!TextUtils.equals(mDeviceAdapter.getItem(i),"Empty")){
                            childCount++;
                        }
                    }
                    // Auto-connect happens only when exactly one device was found and nothing has
                    // been chosen yet; since devices fill the first free slot, a lone device sits
                    // at index 0.
                    if (childCount == 1 && !TextUtils.equals(mDeviceAdapter.getItem(0),"Empty") && !mAutoConnectForOne) {
                        Log.e(TAG, ">>>> handle:33");
                        DEVICEADDRESS=mDeviceAdapter.getItem(0);
                        // Clearing home mode here lets message 2 start ControlActivity once data
                        // arrives.
                        mIsHomeActivity=false;
                        mAutoConnectForOne = true;
                        pdConnecting = ProgressDialog.show(MainActivity.this, "", getString(R.string.main_prograss_text));
                        mHandler.sendEmptyMessage(1);
                    }
                    break;
                case 4:
                    // Device connected.
                    if (mIsHomeActivity) {
                        btnSearch.setVisibility(View.GONE);
                        btnDisconnect.setVisibility(View.VISIBLE);
                    }
                    // Stops any remaining scan timer once a link is up.
                    initializeTimer();
                    break;
                case 2:
                    // First data received.
                    if(data.length == 15){
                        Intent intent = new Intent(MainActivity.this, ControlActivity.class);
                        MyApp.DEVICEADDRESS = DEVICEADDRESS;
                        MyApp.sendDdta = data;
                        // Probe count comes from the first byte's hex text: "01" gives 1, "02"
                        // gives 2, and any other value leaves PROBECOUNT unchanged.
                        if (rxData.substring(0,2).equals("01")) {
                            MyApp.PROBECOUNT =1;
                        }
                        else if (rxData.substring(0,2).equals("02")) {
                            MyApp.PROBECOUNT =2;
                        }

                        float tem1;
                        // Byte 3 set to 1 selects a tenths digit: bytes 4 to 7 of 1, 8, 5, 3 give
                        // 1*100 + 8*10 + 5 + 3/10.0 = 185.3, while otherwise bytes 4 to 6 give a
                        // whole 185.
                        if(data[3]==1){
                            tem1=(float)(data[4]*100+data[5]*10+data[6]+data[7]/10.0);
                        }else{
                            tem1=data[4]*100+data[5]*10+data[6];
                        }
                        // Byte 2 set to 1 marks the reading as negative, so 185.3 is stored as
                        // -185.3.
                        if(data[2]==1){
                            MyApp.probe1Tem=-tem1;
                        }else{
                            MyApp.probe1Tem=tem1;
                        }

                        float tem2;
                        // Probe 2 uses the same scheme one field later: byte 9 is the sign, byte
                        // 10 the decimal flag, bytes 11 to 14 the digits.
                        if(data[10]==1){
                            tem2=(float)(data[11]*100+data[12]*10+data[13]+data[14]/10.0);
                        }else{
                            tem2=data[11]*100+data[12]*10+data[13];
                        }
                        if(data[9]==1){
                            MyApp.probe2Tem=-tem2;
                        }else{
                            MyApp.probe2Tem=tem2;
                        }

                        MyApp.mGrillType=data[10];
                        //启动ControlActivity时需要mIsHomeActivity==false
                        if (!mIsHomeActivity && MyApp.DEVICEADDRESS != null && !MainActivity.this.isFinishing()) {
                            // Auto-connect is turned on for the chosen device only once a valid
                            // packet has proven it usable.
                            MyApp.mBleService.setAutoConnect(DEVICEADDRESS, true);
                            ivSearchTurn.clearAnimation();
                            if (pdConnecting != null && pdConnecting.isShowing()) {
                                Log.e(TAG, "1 dismiss");
                                pdConnecting.dismiss();
                            }
                            // Finishing right after the start leaves ControlActivity in place of
                            // this screen.
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Log.e(TAG, "1 toast dismiss");
                        ToastNoRepeatUtil.show(MainActivity.this, getString(R.string.main_mac_unusable), Toast.LENGTH_SHORT);
                        if (pdConnecting != null && pdConnecting.isShowing()) {
                            Log.e(TAG, "2 dismiss");
                            pdConnecting.dismiss();
                        }
                    }
                    break;
                case 1:
                    // Connect.
                    //Close mTimer and set it to be null.
                    initializeTimer();
                    // Stop the animation of ivSearchTurn.
                    ivSearchTurn.clearAnimation();

                    //Disconnect the previously connected device.
                    MyApp.mBleService.setAutoConnect(MyApp.DEVICEADDRESS, false);
                    // The previous device is dropped, and its auto-connect turned off, before
                    // connecting to the new one, so it does not reconnect.
                    MyApp.mBleService.disconnect(MyApp.DEVICEADDRESS);
                    // Stop scanning.
                    LeScanProxy.getInstance().scanLeDevice(false);
                    // Success arrives later as ACTION_GATT_CONNECTED and failure as
                    // ACTION_CONNECT_TIMEOUT or ACTION_GATT_DISCONNECTED.
                    MyApp.mBleService.connect(DEVICEADDRESS, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // In home mode back just closes this screen; in search mode the first press warns and the
        // second exits the whole app.
        if (mIsHomeActivity) {
            super.onBackPressed();
        } else {
            backPressCount ++;
            if (backPressCount == 1) {
                ToastUtil.showMsg(MainActivity.this, R.string.main_quit_app);
            } else {
                MyApp.getInstance().exit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(BluetoothAdapter.getDefaultAdapter().isEnabled())) {
            startActivityForResult(
                    new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    REQUEST_OPEN_BLUETOOTH);
            // The location checks are skipped until Bluetooth is on; onResume runs again when the
            // enable request returns.
            return;
        }

        // From Android M, BLE scan results need the location service on and location permission
        // granted, so each missing one offers a fix or finishes the screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!LeScanProxy.isLocationEnabled(MainActivity.this)) {
                showAlertDialog(R.string.scan_tips_location_service_disabled, R.string.to_enable,
                        (dialog, which) -> {
                            requestEnableLocationService();
                        },
                        (dialog, which) -> {
                            finish();
                        });
            } else if (!LeScanProxy.hasLocationPermission(MainActivity.this)) {
                showAlertDialog(R.string.scan_tips_no_location_permission, R.string.to_grant_permission,
                        (dialog, which) -> {
                            goAppDetailsActivity();
                        },
                        (dialog, which) -> {
                            finish();
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refusing to turn Bluetooth on closes the screen rather than leaving it unable to scan.
        if (requestCode == REQUEST_OPEN_BLUETOOTH) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ConnectedBluetoothAdapter extends BaseAdapter {
        private List<String> mConnectedDevices;
        private LayoutInflater mLayoutInflater;

        public ConnectedBluetoothAdapter() {
            // The list starts empty; clearList fills it with 15 placeholders before any result is
            // stored.
            mConnectedDevices = new ArrayList<>();
            mLayoutInflater = MainActivity.this.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mConnectedDevices.size();
        }

        @Override
        public String getItem(int position) {
            // Returns either a device address or the literal "Empty" placeholder.
            return mConnectedDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void clearList() {
            mConnectedDevices.clear();
            addEmptyItem();
        }

        private void addBluetoothDevice(String device) {
            // A new address replaces the first "Empty" slot; with all 15 slots full it is dropped,
            // though the list is still refreshed.
            if (!mConnectedDevices.contains(device)) {
                for(int i=0;i<DEVICE_COUNTS;i++){
                    if(TextUtils.equals(mConnectedDevices.get(i),"Empty")){
                        mConnectedDevices.set(i,device);
                        break;
                    }
                }
                Log.i(TAG, "addBluetoothDevice() - " + device);
                notifyDataSetChanged();
            }
        }

        public void removeBluetoothDevice(String device) {
            // Removing an entry shrinks the list below 15 slots, unlike the placeholder scheme
            // used elsewhere.
            mConnectedDevices.remove(device);
            notifyDataSetChanged();
        }

        /**
         * Appends 15 placeholders; calling it without clearing first would grow the list past the
         * slot count.
         */
        void addEmptyItem(){
            for(int i=0;i<DEVICE_COUNTS;i++){
                mConnectedDevices.add("Empty");
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.list_show_device_item, null);
                holder.tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows show a numbered label by slot position, so the second slot reads "GRILL-2";
            // placeholders show a blank tab.
            if(!TextUtils.equals(mConnectedDevices.get(position), "Empty")){
                holder.tvDeviceName.setText(DEVICE_NAME+"-"+(position+1));
                holder.tvDeviceName.setGravity(Gravity.START);
                holder.tvDeviceName.setTextColor(Color.WHITE);
            }else{
                holder.tvDeviceName.setText("\t");
            }

            return convertView;
        }
    }

    // Caches the row's text view in the view's tag, so getView skips findViewById on recycled
    // rows.
    class ViewHolder {
        TextView tvDeviceName;
    }
}
