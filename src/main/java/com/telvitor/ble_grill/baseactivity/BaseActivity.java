/*
 * A base Activity that the app's screens extend, giving them a confirmation dialog, shortcuts to
 * system settings, a shared tip-banner system and a repeating BLE send. Tips come in three groups
 * (pro, tem, timer), each with a container and two buttons, and a button's visibility holds its
 * state: GONE is inactive, VISIBLE is shown, and INVISIBLE is active but waiting its turn. Start
 * and cancel requests arrive as local broadcasts, which mTipsReceiver turns into messages for
 * baseHandler; the handler then updates the views and arms 3-second runnables that swap the two
 * buttons while both are active. Tip clicks never change views directly but broadcast cancel
 * strings that come back through the same receiver, so every activity that has called tipsInit
 * updates the same way. sendTemMethod starts a Timer whose task reports back through the handler
 * when it finishes.
 */
package com.telvitor.ble_grill.baseactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telvitor.ble_grill.R;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.constants.Action;
import com.telvitor.grill.util.MathUtils;
import com.telvitor.grill.util.ShareInfo;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
    private final String TAG = "BaseActivity";
    /**
     * msg and yes are string resource ids. Because the dialog is not cancelable, back presses and
     * outside taps leave it open, so only the two buttons close it; a null listener makes its
     * button just dismiss.
     */
    protected void showAlertDialog(int msg, int yes,
                                   DialogInterface.OnClickListener yesListen,
                                   DialogInterface.OnClickListener cancleListen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(yes, yesListen)
                .setNegativeButton(android.R.string.cancel, cancleListen)
                .setCancelable(false).create().show();
    }

    /**
     * Only opens the system location settings screen; no result comes back, so any recheck of
     * location state has to happen later, when this activity resumes.
     */
    public void requestEnableLocationService() {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    public void goAppDetailsActivity() {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI carrying this app's own package name makes the settings screen open
        // this app's details page rather than a list.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and may
     * touch views. The timer task reaches the UI only through this handler. CHANGE_* messages come
     * from sendEmptyMessage and carry no "MSG", so tip is null for them, and their cases do not
     * read it.
     */
    private Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The "MSG" key must match the key mTipsReceiver writes. A broadcast without the extra
            // also leaves tip null, and then neither the start cases nor the cancel cases do
            // anything.
            String tip = msg.getData().getString("MSG");
            switch (msg.what) {
                case START_TIPS_FLAG1:
                    if (tip != null) {
                        switch (tip) {
                            // Acts only if tip 1 was inactive (GONE). Example: tip 2 alone is
                            // showing (VISIBLE) when this arrives; tip 1 becomes VISIBLE, tip 2
                            // turns INVISIBLE, and changeProTips arms a swap in 3 s. If tip 2 is
                            // GONE, tip 1 simply shows and no swap is armed.
                            case Action.START_PRO_TIPS1:
                                if (btnProTips1.getVisibility() == View.GONE) {
                                    llProTips1.setVisibility(View.VISIBLE);
                                    btnProTips1.setVisibility(View.VISIBLE);
                                    if (btnProTips2.getVisibility() == View.VISIBLE) {
                                        btnProTips2
                                                .setVisibility(View.INVISIBLE);
                                        baseHandler
                                                .removeCallbacks(changeProTipsRunnable);
                                        changeProTips();
                                    }
                                }
                                break;
                            // Same as the case above with buttons 1 and 2 exchanged; the container
                            // is shared by both tips, so it is made visible either way.
                            case Action.START_PRO_TIPS2:
                                if (btnProTips2.getVisibility() == View.GONE) {
                                    llProTips1.setVisibility(View.VISIBLE);
                                    btnProTips2.setVisibility(View.VISIBLE);
                                    if (btnProTips1.getVisibility() == View.VISIBLE) {
                                        btnProTips1
                                                .setVisibility(View.INVISIBLE);
                                        baseHandler
                                                .removeCallbacks(changeProTipsRunnable);
                                        changeProTips();
                                    }
                                }
                                break;
                            // The tem group follows the pro logic exactly, using its own buttons
                            // and its own swap runnable.
                            case Action.START_TEM_TIPS1:
                                if (btnTemTips1.getVisibility() == View.GONE) {
                                    llTemTips1.setVisibility(View.VISIBLE);
                                    btnTemTips1.setVisibility(View.VISIBLE);
                                    if (btnTemTips2.getVisibility() == View.VISIBLE) {
                                        btnTemTips2
                                                .setVisibility(View.INVISIBLE);
                                        baseHandler
                                                .removeCallbacks(changeTemTipsRunnable);
                                        changeTemTips();
                                    }
                                }
                                Log.i(TAG, "TEM_TIPS1");
                                break;
                            case Action.START_TEM_TIPS2:
                                if (btnTemTips2.getVisibility() == View.GONE) {
                                    llTemTips1.setVisibility(View.VISIBLE);
                                    btnTemTips2.setVisibility(View.VISIBLE);
                                    if (btnTemTips1.getVisibility() == View.VISIBLE) {
                                        btnTemTips1
                                                .setVisibility(View.INVISIBLE);
                                        baseHandler
                                                .removeCallbacks(changeTemTipsRunnable);
                                        changeTemTips();
                                    }
                                }
                                Log.i(TAG, "TEM_TIPS2");
                                break;
                            // Unlike the pro and tem cases, there is no GONE check here, so a
                            // repeat start also takes effect. Example: while the timer tips
                            // alternate with 2 showing, START_TIMER_TIPS1 shows 1, hides 2 and
                            // restarts the 3 s swap delay.
                            case Action.START_TIMER_TIPS1:
                                llTimerTips1.setVisibility(View.VISIBLE);
                                btnTimerTips1.setVisibility(View.VISIBLE);
                                if (btnTimerTips2.getVisibility() == View.VISIBLE) {
                                    btnTimerTips2
                                            .setVisibility(View.INVISIBLE);
                                    baseHandler
                                            .removeCallbacks(changeTimerTipsRunnable);
                                    changeTimerTips();
                                }
                                break;
                            case Action.START_TIMER_TIPS2:
                                llTimerTips1.setVisibility(View.VISIBLE);
                                btnTimerTips2.setVisibility(View.VISIBLE);
                                if (btnTimerTips1.getVisibility() == View.VISIBLE) {
                                    btnTimerTips1
                                            .setVisibility(View.INVISIBLE);
                                    baseHandler
                                            .removeCallbacks(changeTimerTipsRunnable);
                                    changeTimerTips();
                                }
                                break;
                        }
                    }
                    break;
                // A cancel turns the button GONE. If the other tip is also GONE, the whole
                // container hides; otherwise the other tip is shown steadily.
                case CANCLE_TIPS_FLAG:
                    if (tip != null) {
                        switch (tip) {
                            // Example: both pro tips alternate and tip 1 is cancelled. Tip 1 goes
                            // GONE and tip 2 VISIBLE. No swap is rescheduled here; a swap that is
                            // still pending finds tip 1 GONE, matches neither CHANGE branch, and
                            // the alternation stops.
                            case Action.CANCEL_PRO_TIPS1:
                                if (btnProTips2.getVisibility() == View.GONE) {
                                    llProTips1.setVisibility(View.GONE);
                                    btnProTips1.setVisibility(View.GONE);
                                } else {
                                    btnProTips1.setVisibility(View.GONE);
                                    btnProTips2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case Action.CANCEL_PRO_TIPS2:
                                if (btnProTips1.getVisibility() == View.GONE) {
                                    llProTips1.setVisibility(View.GONE);
                                    btnProTips2.setVisibility(View.GONE);
                                } else {
                                    btnProTips2.setVisibility(View.GONE);
                                    btnProTips1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case Action.CANCEL_TEM_TIPS1:
                                if (btnTemTips2.getVisibility() == View.GONE) {
                                    llTemTips1.setVisibility(View.GONE);
                                    btnTemTips1.setVisibility(View.GONE);
                                } else {
                                    btnTemTips1.setVisibility(View.GONE);
                                    btnTemTips2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case Action.CANCEL_TEM_TIPS2:
                                if (btnTemTips1.getVisibility() == View.GONE) {
                                    llTemTips1.setVisibility(View.GONE);
                                    btnTemTips2.setVisibility(View.GONE);
                                } else {
                                    btnTemTips2.setVisibility(View.GONE);
                                    btnTemTips1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case Action.CANCEL_TIMER_TIPS1:
                                if (btnTimerTips2.getVisibility() == View.GONE) {
                                    llTimerTips1.setVisibility(View.GONE);
                                    btnTimerTips1.setVisibility(View.GONE);
                                } else {
                                    btnTimerTips1.setVisibility(View.GONE);
                                    btnTimerTips2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case Action.CANCEL_TIMER_TIPS2:
                                if (btnTimerTips1.getVisibility() == View.GONE) {
                                    llTimerTips1.setVisibility(View.GONE);
                                    btnTimerTips2.setVisibility(View.GONE);
                                } else {
                                    btnTimerTips2.setVisibility(View.GONE);
                                    btnTimerTips1.setVisibility(View.VISIBLE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Ends the periodic send that sendTemMethod started. Nulling the field lets the
                // next sendTemMethod skip its own cancel.
                case SEND_PARAM_OVER:
                    if (sendTimer != null) {
                        sendTimer.cancel();
                        sendTimer = null;
                    }
                    break;
                // Swaps only when exactly one tip is VISIBLE and the other INVISIBLE, that is,
                // when both are active, and then re-arms itself through changeProTips. This gives
                // a 3 s cycle that lasts until one of the tips turns GONE.
                case CHANGE_PROTIPS_FLAG:
                    if (btnProTips1.getVisibility() == View.VISIBLE && btnProTips2.getVisibility() == View.INVISIBLE){
                        btnProTips1.setVisibility(View.INVISIBLE);
                        btnProTips2.setVisibility(View.VISIBLE);
                        changeProTips();
                    } else if (btnProTips1.getVisibility() == View.INVISIBLE && btnProTips2.getVisibility() == View.VISIBLE){
                        btnProTips1.setVisibility(View.VISIBLE);
                        btnProTips2.setVisibility(View.INVISIBLE);
                        changeProTips();
                    }
                    break;
                case CHANGE_TEMTIPS_FLAG:
                    if (btnTemTips1.getVisibility() == View.VISIBLE && btnTemTips2.getVisibility() == View.INVISIBLE){
                        btnTemTips1.setVisibility(View.INVISIBLE);
                        btnTemTips2.setVisibility(View.VISIBLE);
                        changeTemTips();
                    } else if (btnTemTips1.getVisibility() == View.INVISIBLE && btnTemTips2.getVisibility() == View.VISIBLE){
                        btnTemTips1.setVisibility(View.VISIBLE);
                        btnTemTips2.setVisibility(View.INVISIBLE);
                        changeTemTips();
                    }
                    break;
                case CHANGE_TIMERTIPS_FLAG:
                    if (btnTimerTips1.getVisibility() == View.VISIBLE && btnTimerTips2.getVisibility() == View.INVISIBLE){
                        btnTimerTips1.setVisibility(View.INVISIBLE);
                        btnTimerTips2.setVisibility(View.VISIBLE);
                        changeTimerTips();
                    } else if (btnTimerTips1.getVisibility() == View.INVISIBLE && btnTimerTips2.getVisibility() == View.VISIBLE){
                        btnTimerTips1.setVisibility(View.VISIBLE);
                        btnTimerTips2.setVisibility(View.INVISIBLE);
                        changeTimerTips();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before a content view is set, so subclasses must
        // call super.onCreate before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e("BaseActivity", "<><><>this Activity is :"
                + getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with regBroadcast in tipsInit so a destroyed activity stops receiving tip
        // broadcasts; the alternations of its banners stop with it.
        unregBroadcast();
        // Both the runnables and their messages are removed, because a runnable that ran just
        // before destroy has already queued its CHANGE_* message, which would otherwise still be
        // handled.
        baseHandler.removeCallbacks(changeProTipsRunnable);
        baseHandler.removeCallbacks(changeTemTipsRunnable);
        baseHandler.removeCallbacks(changeTimerTipsRunnable);
        baseHandler.removeMessages(CHANGE_PROTIPS_FLAG);
        baseHandler.removeMessages(CHANGE_TEMTIPS_FLAG);
        baseHandler.removeMessages(CHANGE_TIMERTIPS_FLAG);
    }


    /**
     * Must run after setContentView with a layout holding all these ids: a missing id gives a null
     * from findViewById, and the setOnClickListener calls below then throw. It also has to run
     * before any tip message is handled, because the handler reads these fields.
     */
    protected void tipsInit() {
        llProTips1 = (RelativeLayout) findViewById(R.id.ll_pro_tips1);
        llTemTips1 = (RelativeLayout) findViewById(R.id.ll_tem_tips1);
        llTimerTips1 = (RelativeLayout) findViewById(R.id.ll_timer_tips1);

        btnProTips1 = (Button) findViewById(R.id.include_btn_pro_tips1);
        btnProTips2 = (Button) findViewById(R.id.include_btn_pro_tips2);
        btnTemTips1 = (Button) findViewById(R.id.include_btn_tem_tips1);
        btnTemTips2 = (Button) findViewById(R.id.include_btn_tem_tips2);
        btnTimerTips1 = (Button) findViewById(R.id.include_btn_timer_tips1);
        btnTimerTips2 = (Button) findViewById(R.id.include_btn_timer_tips2);

        btnProStopTips1 = (Button) findViewById(R.id.include_btn_pro_stop_tips1);
        btnProStopTips2 = (Button) findViewById(R.id.include_btn_pro_stop_tips2);
        btnTemStopTips1 = (Button) findViewById(R.id.include_btn_tem_stop_tips1);
        btnTemStopTips2 = (Button) findViewById(R.id.include_btn_tem_stop_tips2);
        btnTimerStopTips1 = (Button) findViewById(R.id.include_btn_timer_stop_tips1);
        btnTimerStopTips2 = (Button) findViewById(R.id.include_btn_timer_stop_tips2);


        // A tap on a container dismisses every active tip of its group; the button taps below
        // cancel one tip each.
        llProTips1.setOnClickListener(mTipClickListener);
        llTemTips1.setOnClickListener(mTipClickListener);
        llTimerTips1.setOnClickListener(mTipClickListener);


        btnProTips1.setOnClickListener(mTipClickListener);
        btnProTips2.setOnClickListener(mTipClickListener);
        btnTemTips1.setOnClickListener(mTipClickListener);
        btnTemTips2.setOnClickListener(mTipClickListener);
        btnTimerTips1.setOnClickListener(mTipClickListener);
        btnTimerTips2.setOnClickListener(mTipClickListener);

        btnProStopTips1.setOnClickListener(mTipClickListener);
        btnProStopTips2.setOnClickListener(mTipClickListener);
        btnTemStopTips1.setOnClickListener(mTipClickListener);
        btnTemStopTips2.setOnClickListener(mTipClickListener);
        btnTimerStopTips1.setOnClickListener(mTipClickListener);
        btnTimerStopTips2.setOnClickListener(mTipClickListener);

        // When only one probe is in use, the "1" buttons get the single-probe texts; otherwise the
        // layout's own texts stay.
        if (MyApp.PROBECOUNT == 1){
            btnProTips1.setText(getString(R.string.tips_pro1));
            btnTemTips1.setText(getString(R.string.tips_tem1));
            btnTimerTips1.setText(getString(R.string.tips_timer1));
        }

        // Registering last means no tip broadcast reaches this activity before the view fields
        // above are bound.
        regBroadcast();
    }

    /**
     * Removing first keeps at most one swap pending, so repeated calls push the next swap back to
     * 3 s from now instead of stacking swaps. It arms only while both tips are active, in either
     * order of VISIBLE and INVISIBLE.
     */
    private void changeProTips() {
        baseHandler.removeCallbacks(changeProTipsRunnable);
        if ((btnProTips1.getVisibility() == View.VISIBLE && btnProTips2.getVisibility() == View.INVISIBLE) || (btnProTips2.getVisibility() == View.VISIBLE && btnProTips1.getVisibility() == View.INVISIBLE)) {
            baseHandler.postDelayed(changeProTipsRunnable, 3 * 1000);
        }
    }

    private void changeTemTips() {
        baseHandler.removeCallbacks(changeTemTipsRunnable);
        if ((btnTemTips1.getVisibility() == View.VISIBLE && btnTemTips2.getVisibility() == View.INVISIBLE) || (btnTemTips2.getVisibility() == View.VISIBLE && btnTemTips1.getVisibility() == View.INVISIBLE)) {
            baseHandler.postDelayed(changeTemTipsRunnable, 3 * 1000);
        }
    }

    private void changeTimerTips() {
        baseHandler.removeCallbacks(changeTimerTipsRunnable);
        if ((btnTimerTips1.getVisibility() == View.VISIBLE && btnTimerTips2.getVisibility() == View.INVISIBLE) || (btnTimerTips2.getVisibility() == View.VISIBLE && btnTimerTips1.getVisibility() == View.INVISIBLE)) {
            baseHandler.postDelayed(changeTimerTipsRunnable, 3 * 1000);
        }
    }

    /**
     * Bound in tipsInit and read by baseHandler and mTipClickListener; their visibility is the
     * only record of which tips are active.
     */
    private RelativeLayout llProTips1, llTemTips1, llTimerTips1;
    private Button btnProTips1, btnTemTips1, btnTimerTips1, btnProTips2,
            btnTimerTips2, btnTemTips2;
    private Button btnProStopTips1, btnProStopTips2, btnTemStopTips1,
            btnTemStopTips2,
            btnTimerStopTips1, btnTimerStopTips2;

    /**
     * Turns taps into broadcasts rather than view changes, so the visible state changes only when
     * the broadcast comes back through mTipsReceiver and baseHandler.
     */
    private View.OnClickListener mTipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_pro_tips1:
                    // If at least one pro tip is GONE, each tip that is not GONE is cancelled at
                    // once; if both are GONE, nothing is sent. Only when both are active does the
                    // two-string form send the cancels 200 ms apart.
                    if (btnProTips1.getVisibility() == View.GONE || btnProTips2.getVisibility() == View.GONE) {
                        if (btnProTips1.getVisibility() != View.GONE) {
                            broadCancelTips(Action.CANCEL_PRO_TIPS1);
                        }
                        if (btnProTips2.getVisibility() != View.GONE) {
                            broadCancelTips(Action.CANCEL_PRO_TIPS2);
                        }
                    } else {
                        broadCancelTips(Action.CANCEL_PRO_TIPS1, Action.CANCEL_PRO_TIPS2);
                    }
                    break;
                case R.id.ll_pro_tips2:
                    broadcastUpdate(Action.CANCEL_PRO_TIPS2);
                    break;
                case R.id.ll_tem_tips1:
                    if (btnTemTips1.getVisibility() == View.GONE || btnTemTips2.getVisibility() == View.GONE) {
                        if (btnTemTips1.getVisibility() != View.GONE) {
                            broadCancelTips(Action.CANCEL_TEM_TIPS1);
                        }
                        if (btnTemTips2.getVisibility() != View.GONE) {
                            broadCancelTips(Action.CANCEL_TEM_TIPS2);
                        }
                    } else {
                        broadCancelTips(Action.CANCEL_TEM_TIPS1, Action.CANCEL_TEM_TIPS2);
                    }
                    break;
                case R.id.ll_tem_tips2:
                    broadcastUpdate(Action.CANCEL_TEM_TIPS2);
                    break;
                case R.id.ll_timer_tips1:
                    if (btnTimerTips1.getVisibility() == View.GONE || btnTimerTips2.getVisibility() == View.GONE) {
                        if (btnTimerTips1.getVisibility() != View.GONE) {
                            broadCancelTips(Action.CANCEL_TIMER_TIPS1);
                        }
                        if (btnTimerTips2.getVisibility() != View.GONE) {
                            broadCancelTips(Action.CANCEL_TIMER_TIPS2);
                        }
                    } else {
                        broadCancelTips(Action.CANCEL_TIMER_TIPS1, Action.CANCEL_TIMER_TIPS2);
                    }
                    break;
                case R.id.ll_timer_tips2:
                    broadcastUpdate(Action.CANCEL_TIMER_TIPS2);
                    break;

                // A tap on a tip button cancels only that tip, and the other tip of the group, if
                // active, stays showing.
                case R.id.include_btn_pro_tips1:
                    broadcastUpdate(Action.CANCEL_PRO_TIPS1);
                    break;
                case R.id.include_btn_pro_tips2:
                    broadcastUpdate(Action.CANCEL_PRO_TIPS2);
                    break;
                // The stop buttons send CHANGE_* strings on the same TIPS_FLAG action. In this
                // class the CANCLE_TIPS_FLAG switch has no case for them, so here they reach its
                // default branch.
                case R.id.include_btn_pro_stop_tips1:
                    broadcastUpdate(Action.CHANGE_PRO_TIPS1);
                    break;
                case R.id.include_btn_pro_stop_tips2:
                    broadcastUpdate(Action.CHANGE_PRO_TIPS2);
                    break;

                // -------temperature-----
                case R.id.include_btn_tem_tips1:
                    broadcastUpdate(Action.CANCEL_TEM_TIPS1);
                    break;
                case R.id.include_btn_tem_tips2:
                    broadcastUpdate(Action.CANCEL_TEM_TIPS2);
                    break;
                case R.id.include_btn_tem_stop_tips1:
                    broadcastUpdate(Action.CHANGE_TEM_TIPS1);
                    break;
                case R.id.include_btn_tem_stop_tips2:
                    broadcastUpdate(Action.CHANGE_TEM_TIPS2);
                    break;

                // -------timer-----
                case R.id.include_btn_timer_tips1:
                    broadcastUpdate(Action.CANCEL_TIMER_TIPS1);
                    break;
                case R.id.include_btn_timer_tips2:
                    broadcastUpdate(Action.CANCEL_TIMER_TIPS2);
                    break;
                case R.id.include_btn_timer_stop_tips1:
                    broadcastUpdate(Action.CHANGE_TIMER_TIPS1);
                    break;
                case R.id.include_btn_timer_stop_tips2:
                    broadcastUpdate(Action.CHANGE_TIMER_TIPS2);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Local broadcast action names: START_TIPS_FLAG carries start requests and TIPS_FLAG carries
     * cancel and change strings, and regBroadcast listens for both.
     */
    private final String START_TIPS_FLAG = "start_tips_flag";
    private final String TIPS_FLAG = "tips_flag";
    /**
     * Message codes for baseHandler's switch; they only need to be distinct from each other within
     * this handler.
     */
    private static final int CHANGE_PROTIPS_FLAG = 47;
    private static final int CHANGE_TEMTIPS_FLAG = 48;
    private static final int CHANGE_TIMERTIPS_FLAG = 49;
    private static final int START_TIPS_FLAG1 = 44;
    private static final int CANCLE_TIPS_FLAG = 45;
    private static final int SEND_PARAM_OVER = 46;

    /**
     * A single cancel is sent at once; the overload exists so the container click can call either
     * form.
     */
    private void broadCancelTips(String tip){
        broadcastUpdate(tip);
    }

    /**
     * Example: both pro tips active. The cancel for 1 goes now and hides 1 while showing 2. After
     * 200 ms the cancel for 2 finds 1 GONE, so it hides 2 and the container. tip2 is final because
     * the anonymous Runnable captures it.
     */
    private void broadCancelTips(String tip1, final String tip2){
        broadcastUpdate(tip1);

        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                broadcastUpdate(tip2);
            }
        }, 200);
    }

    /**
     * Every tip string goes out under the TIPS_FLAG action with its value in the
     * Action.TIPS_STRING extra, which is the pair mTipsReceiver reads back.
     */
    private void broadcastUpdate(String flag) {
        final Intent intent = new Intent(TIPS_FLAG);
        intent.putExtra(Action.TIPS_STRING, flag);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.e(TAG, "********************" + flag);
    }

    /**
     * Uses LocalBroadcastManager, so only senders inside this app's process can reach the
     * receiver.
     */
    private void regBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(START_TIPS_FLAG);
        intentFilter.addAction(TIPS_FLAG);
        LocalBroadcastManager.getInstance(this).registerReceiver(mTipsReceiver,
                intentFilter);
    }

    private void unregBroadcast() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mTipsReceiver);
    }

    /**
     * Maps each action to a message code and copies its string extra into the bundle under "MSG".
     * Re-posting to baseHandler moves the view work into handleMessage, after the current dispatch
     * has finished.
     */
    private final BroadcastReceiver mTipsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (START_TIPS_FLAG.equals(action)){
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("MSG", intent.getStringExtra(Action.START_TIPS_STRING));
                msg.setData(bundle);
                msg.what = START_TIPS_FLAG1;
                baseHandler.sendMessage(msg);
            } else if (TIPS_FLAG.equals(action)) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("MSG", intent.getStringExtra(Action.TIPS_STRING));
                msg.setData(bundle);
                msg.what = CANCLE_TIPS_FLAG;
                baseHandler.sendMessage(msg);
            }
        }

    };

    /**
     * The runnable only queues a CHANGE_* message, so all swap logic lives in handleMessage and
     * onDestroy can drop both forms.
     */
    private Runnable changeProTipsRunnable = new Runnable() {
        @Override
        public void run() {
            baseHandler.sendEmptyMessage(CHANGE_PROTIPS_FLAG);
        }
    };

    private Runnable changeTemTipsRunnable = new Runnable() {
        @Override
        public void run() {
            baseHandler.sendEmptyMessage(CHANGE_TEMTIPS_FLAG);
        }
    };

    private Runnable changeTimerTipsRunnable = new Runnable() {
        @Override
        public void run() {
            baseHandler.sendEmptyMessage(CHANGE_TIMERTIPS_FLAG);
        }
    };

    /**
     * Cancels any running send first, so at most one SendTemTimerTask is scheduled through this
     * field at a time.
     */
    protected void sendTemMethod(ShareInfo mShareInfo, int index) {
        if (sendTimer != null) {
            sendTimer.cancel();
            sendTimer = null;
        }
        sendTimer = new Timer();
        // First run after 20 ms and then every 500 ms, until the SEND_PARAM_OVER message cancels
        // the timer on the main thread.
        sendTimer.schedule(new SendTemTimerTask(mShareInfo, index), 20, 500);
    }

    /**
     * Written by sendTemMethod and cleared by the SEND_PARAM_OVER case, both on the main thread.
     */
    private Timer sendTimer;
    Timer soundTimer;

    /**
     * Holds the ShareInfo and probe index for one send request; each frame is built from them
     * together with MyApp.sendDdta and MyApp.PROBECOUNT.
     */
    private class SendTemTimerTask extends TimerTask {
        ShareInfo mShareInfo;
        int probeIndex;

        public SendTemTimerTask(ShareInfo info, int index) {
            this.mShareInfo = info;
            this.probeIndex = index;
        }

        /**
         * Runs on the Timer thread, so the sleeps do not block the UI. Each pass sends up to four
         * frames, 300 ms apart, and only while MyApp.isCanSendNum is 0 and the BLE service exists.
         * Four sends take about 4 × 300 = 1200 ms, longer than the 500 ms period. Otherwise nothing
         * is sent or slept, and the run still ends by asking the handler to cancel the timer.
         */
        @Override
        public void run() {
            for (int i = 0; i < 4; i++) {
                if (MyApp.isCanSendNum == 0 && MyApp.mBleService != null) {
                    MyApp.mBleService.send(
                            MyApp.DEVICEADDRESS,
                            MathUtils.getSendByte(MyApp.sendDdta, mShareInfo,
                                    probeIndex, MyApp.PROBECOUNT), true);
                    SystemClock.sleep(300);
                }
            }
            // Asks the main thread to cancel the timer. Since the cancel arrives through the
            // handler queue, the timer stops only when that message is handled.
            baseHandler.sendEmptyMessage(SEND_PARAM_OVER);
        }
    }

}
