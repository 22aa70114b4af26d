/*
 * Hosts three interchangeable fragments (profile, temperature and timer) in one container and
 * switches between them from a drop-down menu opened by tapping the header title. The fragment
 * classes are picked once in onCreate from MyApp.PROBECOUNT, and changeFragment, currentFragment
 * and mMenuShow together keep the header text, the menu and the visible fragment in step. Picking
 * the profile or temperature page also pushes a settings frame over BLE through MyApp.mBleService.
 * A local finish broadcast is listened for only while the activity is paused; it clears the
 * TemUtils records and closes the screen. Pressing back twice in a row clears the same records and
 * exits the whole app.
 */
package com.telvitor.ble_grill;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvitor.ble_grill.baseactivity.BaseActivity;
import com.telvitor.ble_grill.db.TemUtils;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;
import com.telvitor.grill.util.MathUtils;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.util.ToastUtil;

public class ControlActivity extends BaseActivity {
    /** 头部 */
    private RelativeLayout mHead;
    /** fragmnet容器 */
    private FrameLayout mContainer;
    /** 头部主页 */
    private TextView tvHeadHome;
    /** 控制页拉线 */
    private LinearLayout llControlChange;
    /** 控制页切换 */
    private TextView tvHeadPage;
    /** 控制页职称按键 */
    private TextView tvControlProfile;
    /** 控制页温度 */
    private TextView tvControlTem;
    /** 控制页计时器 */
    private TextView tvControlTimer;
    /** 记录当前fragnment */
    private int currentFragment = 0;
    /** 三个管理的fragment */
    private Fragment[] fragments;
    NumberPicker mNumberPicker;

    /**
     * Number of back presses since the last onPause: 1 shows a warning toast, 2 exits. onPause
     * resets it, so both presses must happen without leaving the screen.
     */
    private int backPressCount = 0;
    /**
     * Tracks whether llControlChange is showing; every handler that hides the menu also sets this
     * to false, so the next title tap opens it again.
     */
    private boolean mMenuShow = false;
    /**
     * One listener serves the header, the title and the three menu entries, and tells them apart
     * by view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_lay:
                    mMenuShow = false;
                    llControlChange.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tv_head_home:
                    mMenuShow = false;
                    llControlChange.setVisibility(View.INVISIBLE);
                    // HomeActivity is started on top of this screen, which is not finished, and
                    // the "home" extra set to "control" tells it which screen launched it.
                    Intent homeIntent = new Intent(ControlActivity.this,
                            HomeActivity.class);
                    homeIntent.putExtra("home", "control");
                    startActivity(homeIntent);
                    break;
                case R.id.tv_head_page:
                    // The title toggles the menu: the first tap shows it and the next tap hides
                    // it.
                    mMenuShow = !mMenuShow;
                    if (mMenuShow) {
                        llControlChange.setVisibility(View.VISIBLE);
                    } else {
                        llControlChange.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.tv_control_profile:
                    // sendFlag is set before the send and matches the mode argument given to
                    // getSendByte: 1 here, 0 for temperature. The frame is only sent while
                    // isCanSendNum is 0 and the BLE service exists, but the page still switches
                    // either way.
                    MyApp.sendFlag = 1;
                    if (MyApp.isCanSendNum == 0 && MyApp.mBleService != null) {
                        MyApp.mBleService.send(MyApp.DEVICEADDRESS, MathUtils.getSendByte(MyApp.sendDdta, mShareInfo, 1, MyApp.PROBECOUNT), true);
                    }
                    tvHeadPage.setText(R.string.head_title_profile);
                    mMenuShow = false;
                    llControlChange.setVisibility(View.INVISIBLE);
                    // changeFragment needs the old index as "from", so currentFragment is only
                    // updated after the call; picking the page already shown changes nothing.
                    changeFragment(currentFragment, 0);
                    currentFragment = 0;

                    break;
                case R.id.tv_control_tem:
                    MyApp.sendFlag = 0;
                    if (MyApp.isCanSendNum == 0 && MyApp.mBleService != null) {
                        MyApp.mBleService.send(MyApp.DEVICEADDRESS, MathUtils.getSendByte(MyApp.sendDdta, mShareInfo, 0, MyApp.PROBECOUNT), true);
                    }
                    tvHeadPage.setText(R.string.head_title_tem);
                    mMenuShow = false;
                    llControlChange.setVisibility(View.INVISIBLE);
                    changeFragment(currentFragment, 1);
                    currentFragment = 1;
                    break;
                // The timer page sends no BLE frame and leaves MyApp.sendFlag at its previous
                // value.
                case R.id.tv_control_timer:
                    mMenuShow = false;
                    tvHeadPage.setText(R.string.head_title_timer);
                    llControlChange.setVisibility(View.INVISIBLE);
                    changeFragment(currentFragment, 2);
                    currentFragment = 2;

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reloaded in every onResume and passed to getSendByte when a page switch sends settings.
     */
    ShareInfo mShareInfo;
    /**
     * Receives the finish action only between onPause and the next onResume or onDestroy. It
     * deletes the stored temperature records and unregisters itself before finishing.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Action.ACTION_FINISH_CONTROLACTIVITY.equals(intent.getAction())) {
                TemUtils temUtils = new TemUtils(ControlActivity.this);
                temUtils.delete();
                temUtils.close();
                unregBroadcase();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_control);
        MyApp.getInstance().addActivity(this);
        tipsInit();
        // A value of 1 selects the single-probe fragments; any other value selects the "2"
        // variants. The array must exist before init(), which adds every entry.
        if (MyApp.PROBECOUNT == 1) {
            fragments = new Fragment[]{new HomeFragment(ControlActivity.this),
                    new TemperatureFragment(ControlActivity.this),
                    new TimerFragment(ControlActivity.this)};
        } else {
            fragments = new Fragment[]{new HomeFragment2(ControlActivity.this),
                    new TemperatureFragment2(ControlActivity.this),
                    new TimerFragment2(ControlActivity.this)};
        }
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The finish receiver listens only while the screen is in the background.
        unregBroadcase();
        // Settings are re-read on each resume, so changes made on other screens are used by the
        // next send.
        mShareInfo = ShareData.getShare(ControlActivity.this);
        if (MyApp.mBleService != null) {
            MyApp.mBleService.setAutoConnect(MyApp.DEVICEADDRESS, true);
        }
    }

    private void init() {
        // 头部
        mHead = (RelativeLayout) findViewById(R.id.head_lay);
        // fragmnet容器
        mContainer = (FrameLayout) findViewById(R.id.fl_control);
        // 头部主页
        tvHeadHome = (TextView) findViewById(R.id.tv_head_home);
        // 控制页拉线
        llControlChange = (LinearLayout) findViewById(R.id.ll_control_change);
        // 控制页切换
        tvHeadPage = (TextView) findViewById(R.id.tv_head_page);
        // 控制页职称按键
        tvControlProfile = (TextView) findViewById(R.id.tv_control_profile);
        // 控制页温度
        tvControlTem = (TextView) findViewById(R.id.tv_control_tem);
        // 控制页计时器
        tvControlTimer = (TextView) findViewById(R.id.tv_control_timer);
        // All three fragments are added and hidden in one transaction, then index 0 is shown,
        // which matches the initial currentFragment of 0. commitAllowingStateLoss does not throw
        // if the state has already been saved.
        FragmentTransaction fragmentTransaction = this.getFragmentManager()
                .beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragmentTransaction.add(R.id.fl_control, fragments[i]);
            fragmentTransaction.hide(fragments[i]);
        }
        fragmentTransaction.show(fragments[0]);
        fragmentTransaction.commitAllowingStateLoss();
        tvHeadHome.setOnClickListener(mClickListener);
        tvHeadPage.setOnClickListener(mClickListener);
        tvControlProfile.setOnClickListener(mClickListener);
        tvControlTem.setOnClickListener(mClickListener);
        tvControlTimer.setOnClickListener(mClickListener);
        mHead.setOnClickListener(mClickListener);
        // Tapping the fragment area or the menu background closes the menu without switching
        // pages.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuShow = false;
                llControlChange.setVisibility(View.INVISIBLE);
            }
        });
        llControlChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuShow = false;
                llControlChange.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 功 能： 切换显示的fragment
     *
     * @param from 当前fragment下标
     * @param to   目标fragment下标
     */
    private void changeFragment(int from, int to) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // Both branches hide every attached fragment and then show the target; the first branch
        // also attaches the target if it is not yet added. Because init adds all three, the second
        // branch is the usual path.
        if (from != to) {
            if (!fragments[to].isAdded()) {
                transaction.add(R.id.fl_control, fragments[to]);
                for (int i = 0; i < fragments.length; i++) {
                    if (fragments[i].isAdded()) {
                        transaction.hide(fragments[i]);
                    }
                }
                transaction.show(fragments[to]);
                transaction.commitAllowingStateLoss();
            } else {
                for (int i = 0; i < fragments.length; i++) {
                    if (fragments[i].isAdded()) {
                        transaction.hide(fragments[i]);
                    }
                }
                transaction.show(fragments[to]);
                transaction.commitAllowingStateLoss();
            }
        }
    }


    private void regBroadcast() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, makeFilter());
    }

    private void unregBroadcase() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action.ACTION_FINISH_CONTROLACTIVITY);
        return intentFilter;
    }

    /**
     * Neither override calls super, so the Bundle carries no view or fragment state, and onCreate
     * always builds the fragments fresh.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * The first press only shows the toast. The second clears the records, finishes this screen,
     * releases the app's resources and closes every activity registered with MyApp.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;
        if (backPressCount == 1) {
            ToastUtil.showMsg(ControlActivity.this, R.string.main_quit_app);
        } else if (backPressCount == 2) {
            TemUtils temUtils = new TemUtils(ControlActivity.this);
            temUtils.delete();
            temUtils.close();
            finish();
            MyApp application = (MyApp) getApplication();
            application.releaseResouse();
            MyApp.getInstance().exit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The finish receiver is registered here because it is only needed while another screen is
        // on top.
        regBroadcast();
        backPressCount = 0;
    }

    @Override
    protected void onDestroy() {
        Log.e("ControlActivity", "*** onDestroy");
        // LocalBroadcastManager ignores unregistering a receiver that is not registered, so this
        // call does nothing when onResume has already removed it.
        unregBroadcase();
        super.onDestroy();
    }
}
