/*
 * Shows the saved settings for one or two grill probes (food profile, temperature boundary, timer
 * and warning tone) and opens the matching editor screen when a row is tapped. onCreate inflates
 * the layout, and init binds every view to one shared click listener. onResume then re-reads
 * ShareInfo from ShareData on each return, so it must run before changeView or internationalFood,
 * which both read mShareInfo. With PROBECOUNT 2 the first and second rows use the plain and "2"
 * getters, while any other count uses the "3" getters for the first row. changeView both restyles
 * the C/F toggle and saves the unit back to ShareData.
 */
package com.telvitor.ble_grill;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.ble_grill.baseactivity.BaseActivity;
import com.telvitor.ble_grill.db.SQLiteUtils;
import com.telvitor.ble_grill.info.FoodInfo;
import com.telvitor.ble_grill.method.MyMethod;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;

public class SettingActivity extends BaseActivity {

    private TextView tvHeadHome;
    private LinearLayout llSettingprofile, llSettingTem, llSettingTime,
            llSettingSound;
    private TextView tvSettingC, tvSettingF;
    private LinearLayout llSettingprofile2, llSettingTem2, llSettingTime2,
            llSettingSound2;
    private TextView tvSettingFood, tvSettingTem, tvSettingTime, tvSettingSound;
    private TextView tvSettingFood2, tvSettingTem2, tvSettingTime2,
            tvSettingSound2;
    private TextView tvSettingProfilet1, tvSettingProfilet2,
            tvSettingTemperaturet1, tvSettingTemperaturet2, tvSettingTimert1,
            tvSettingTimert2, tvSettingSoundt1, tvSettingSoundt2;
    /**
     * Divider views between the probe rows; onResume hides them along with the second-row layouts
     * when PROBECOUNT is 1.
     */
    private View vSettingProl, vSetting_Teml, vSettingTimerl, vSettingSoundl;

    /**
     * Loaded in onResume and null before it. changeView writes the unit into this same object and
     * saves it, so its other fields go back to ShareData as they were last read.
     */
    private ShareInfo mShareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        // 关闭标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set after the window feature request, because Android refuses requestWindowFeature once
        // content has been added.
        setContentView(R.layout.activity_setting);
        // tips相关
        tipsInit();
        // The shared header is reused here, with its drawables cleared so only the settings title
        // shows.
        TextView tvHeadPage = (TextView) findViewById(R.id.tv_head_page);
        tvHeadPage.setCompoundDrawables(null, null, null, null);
        tvHeadPage.setText(R.string.main_setting);
        // init must follow setContentView, since findViewById only finds views in the inflated
        // layout.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not once in onCreate, so values saved to ShareData by the editor
        // screens opened from here are shown when the user comes back.
        mShareInfo = ShareData.getShare(SettingActivity.this);
        // query takes the stored food id and returns a FoodInfo whose name is used only when
        // internationalFood has no built-in string for that id.
        SQLiteUtils mSqLiteUtils = new SQLiteUtils(SettingActivity.this);
        // 根据sp判断当前实体类属性
        if (MyApp.PROBECOUNT == 2) {
            // Probe1
            FoodInfo mFoodInfo = mSqLiteUtils.query(mShareInfo.getId());
            // For a built-in id the localized string wins. For example, id 5 gives
            // R.string.chicken, while an id such as 12 returns null and the database name is
            // shown.
            String foodStr = internationalFood(1);
            tvSettingFood.setText(foodStr == null ? mFoodInfo.getName()
                    : foodStr);
            // Probe2
            FoodInfo mFoodInfo2 = mSqLiteUtils.query(mShareInfo.getId2());
            String foodStr2 = internationalFood(2);
            tvSettingFood2.setText(foodStr2 == null ? mFoodInfo2.getName()
                    : foodStr2);
            // The unit is stored as the localized label text, so only an exact match with
            // R.string.setting_f selects Fahrenheit and any other value falls to Celsius.
            // changeView also writes the temperature rows, which is why it runs here on every
            // resume.
            if (mShareInfo.getUnit().equals(getString(R.string.setting_f))) {
                changeView(false);
            } else {
                changeView(true);
            }

            // Timers are stored in seconds; figureFormat turns the count into text using the hour,
            // minute and second labels passed in.
            int seconds = mShareInfo.getTimers();
            tvSettingTime.setText(MyMethod.figureFormat(seconds,
                    getString(R.string.time_hour),
                    getString(R.string.time_min),
                    getString(R.string.time_second)));

            int seconds2 = mShareInfo.getTimers2();
            tvSettingTime2.setText(MyMethod.figureFormat(seconds2,
                    getString(R.string.time_hour),
                    getString(R.string.time_min),
                    getString(R.string.time_second)));

            // The warning tone is stored as an index into MyApp.soundName, the same position
            // SoundSetActivity selects in its list.
            tvSettingSound.setText(MyApp.soundName[mShareInfo.getWarningTone()]);
            tvSettingSound2.setText(MyApp.soundName[mShareInfo
                    .getWarningTone2()]);
        } else {
            // This branch runs for any PROBECOUNT other than 2 and uses the "3" fields.
            // internationalFood(1) reads getId3 here, so its probe argument has no effect.
            FoodInfo mFoodInfo3 = mSqLiteUtils.query(mShareInfo.getId3());
            String foodStr3 = internationalFood(1);
            tvSettingFood.setText(foodStr3 == null ? mFoodInfo3.getName() : foodStr3);
            if (mShareInfo.getUnit().equals(getString(R.string.setting_f))) {
                changeView(false);
            } else {
                changeView(true);
            }
            int seconds = mShareInfo.getTimers3();
            tvSettingTime.setText(MyMethod.figureFormat(seconds,
                    getString(R.string.time_hour),
                    getString(R.string.time_min),
                    getString(R.string.time_second)));
            tvSettingSound.setText(MyApp.soundName[mShareInfo.getWarningTone3()]);
        }

        // Probe-numbered titles are set first and are overwritten below when only one probe is
        // used.
        tvSettingProfilet1.setText(getString(R.string.setting_probe_pro1));
        tvSettingProfilet2.setText(getString(R.string.setting_probe_pro2));
        tvSettingTemperaturet1.setText(getString(R.string.setting_probe_tem1));
        tvSettingTemperaturet2.setText(getString(R.string.setting_probe_tem2));
        tvSettingTimert1.setText(getString(R.string.setting_probe_timer1));
        tvSettingTimert2.setText(getString(R.string.setting_probe_timer2));
        tvSettingSoundt1.setText(getString(R.string.setting_probe_sound1));
        tvSettingSoundt2.setText(getString(R.string.setting_probe_sound2));

        // Only a count of exactly 1 swaps in the generic titles and hides the second-probe rows;
        // other counts besides 2 keep both rows visible.
        if (MyApp.PROBECOUNT == 1) {
            tvSettingProfilet1.setText(getString(R.string.setting_profile));
            tvSettingTemperaturet1.setText(getString(R.string.setting_tem));
            tvSettingTimert1.setText(getString(R.string.setting_timer));
            tvSettingSoundt1.setText(getString(R.string.setting_sound));
            llSettingprofile2.setVisibility(View.GONE);
            llSettingTem2.setVisibility(View.GONE);
            llSettingTime2.setVisibility(View.GONE);
            llSettingSound2.setVisibility(View.GONE);

            // The dividers are hidden too, otherwise their lines would stay visible where the
            // hidden rows were.
            vSettingProl.setVisibility(View.GONE);
            vSetting_Teml.setVisibility(View.GONE);
            vSettingTimerl.setVisibility(View.GONE);
            vSettingSoundl.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and attaches the single mListener to the header home button, all
     * eight rows and both unit labels.
     */
    private void init() {
        tvHeadHome = (TextView) findViewById(R.id.tv_head_home);
        llSettingprofile = (LinearLayout) findViewById(R.id.ll_setting_profile);
        llSettingTem = (LinearLayout) findViewById(R.id.ll_setting_tem);
        llSettingTime = (LinearLayout) findViewById(R.id.ll_setting_time);
        llSettingSound = (LinearLayout) findViewById(R.id.ll_setting_sound);
        llSettingprofile2 = (LinearLayout) findViewById(R.id.ll_setting_profile2);
        llSettingTem2 = (LinearLayout) findViewById(R.id.ll_setting_tem2);
        llSettingTime2 = (LinearLayout) findViewById(R.id.ll_setting_time2);
        llSettingSound2 = (LinearLayout) findViewById(R.id.ll_setting_sound2);
        tvSettingC = (TextView) findViewById(R.id.tv_setting_c);
        tvSettingF = (TextView) findViewById(R.id.tv_setting_f);
        tvSettingFood = (TextView) findViewById(R.id.tv_setting_food);
        tvSettingTem = (TextView) findViewById(R.id.tv_setting_tem);
        tvSettingTime = (TextView) findViewById(R.id.tv_setting_time);
        tvSettingSound = (TextView) findViewById(R.id.tv_setting_sound);
        tvSettingFood2 = (TextView) findViewById(R.id.tv_setting_food2);
        tvSettingTem2 = (TextView) findViewById(R.id.tv_setting_tem2);
        tvSettingTime2 = (TextView) findViewById(R.id.tv_setting_time2);
        tvSettingSound2 = (TextView) findViewById(R.id.tv_setting_sound2);

        tvSettingProfilet1 = (TextView) findViewById(R.id.tv_setting_profilet1);
        tvSettingProfilet2 = (TextView) findViewById(R.id.tv_setting_profilet2);
        tvSettingTemperaturet1 = (TextView) findViewById(R.id.tv_setting_temperaturet1);
        tvSettingTemperaturet2 = (TextView) findViewById(R.id.tv_setting_temperaturet2);
        tvSettingTimert1 = (TextView) findViewById(R.id.tv_setting_timert1);
        tvSettingTimert2 = (TextView) findViewById(R.id.tv_setting_timert2);
        tvSettingSoundt1 = (TextView) findViewById(R.id.tv_setting_soundt1);
        tvSettingSoundt2 = (TextView) findViewById(R.id.tv_setting_soundt2);

        vSettingProl = findViewById(R.id.v_setting_prol);
        vSetting_Teml = findViewById(R.id.v_setting_teml);
        vSettingTimerl = findViewById(R.id.v_setting_timerl);
        vSettingSoundl = findViewById(R.id.v_setting_soundl);

        tvHeadHome.setOnClickListener(mListener);
        llSettingprofile.setOnClickListener(mListener);
        llSettingTem.setOnClickListener(mListener);
        llSettingTime.setOnClickListener(mListener);
        llSettingSound.setOnClickListener(mListener);
        llSettingprofile2.setOnClickListener(mListener);
        llSettingTem2.setOnClickListener(mListener);
        llSettingTime2.setOnClickListener(mListener);
        llSettingSound2.setOnClickListener(mListener);
        tvSettingC.setOnClickListener(mListener);
        tvSettingF.setOnClickListener(mListener);
    }

    /**
     * Dispatches on the clicked view's id: the home button finishes, a row tap starts an editor
     * activity, and a C or F tap switches the unit.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_head_home:
                    finish();
                    break;
                case R.id.ll_setting_profile:
                    Intent profileIntent = new Intent(SettingActivity.this,
                            ProfileActivity.class);
                    // The PROBE extra tells the editor which probe's fields to edit; rows in the
                    // first set pass 1.
                    profileIntent.putExtra(MyApp.PROBE, 1);
                    startActivity(profileIntent);
                    break;
                case R.id.ll_setting_tem:
                    Intent temIntent = new Intent(SettingActivity.this,
                            TemSetActivity.class);
                    temIntent.putExtra(MyApp.PROBE, 1);
                    startActivity(temIntent);
                    break;
                case R.id.ll_setting_time:
                    Intent timeIntent = new Intent(SettingActivity.this,
                            TimeSetActivity.class);
                    timeIntent.putExtra(MyApp.PROBE, 1);
                    startActivity(timeIntent);
                    break;
                case R.id.ll_setting_sound:
                    Intent soundIntent = new Intent(SettingActivity.this,
                            SoundSetActivity.class);
                    soundIntent.putExtra(MyApp.PROBE, 1);
                    startActivity(soundIntent);
                    break;
                case R.id.ll_setting_profile2:
                    Intent profileIntent2 = new Intent(SettingActivity.this,
                            ProfileActivity.class);
                    // Second-row taps pass 2. SoundSetActivity, for one, uses this value to pick
                    // getWarningTone2 when two probes are in use.
                    profileIntent2.putExtra(MyApp.PROBE, 2);
                    startActivity(profileIntent2);
                    break;
                case R.id.ll_setting_tem2:
                    Intent temIntent2 = new Intent(SettingActivity.this,
                            TemSetActivity.class);
                    temIntent2.putExtra(MyApp.PROBE, 2);
                    startActivity(temIntent2);
                    break;
                case R.id.ll_setting_time2:
                    Intent timeIntent2 = new Intent(SettingActivity.this,
                            TimeSetActivity.class);
                    timeIntent2.putExtra(MyApp.PROBE, 2);
                    startActivity(timeIntent2);
                    break;
                case R.id.ll_setting_sound2:
                    Intent soundIntent2 = new Intent(SettingActivity.this,
                            SoundSetActivity.class);
                    soundIntent2.putExtra(MyApp.PROBE, 2);
                    startActivity(soundIntent2);
                    break;
                case R.id.tv_setting_c:
                    // Tapping C or F takes effect and is saved at once, with no confirm step on
                    // this screen.
                    changeView(true);
                    break;
                case R.id.tv_setting_f:
                    changeView(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * C F切换的UI实现
     *
     * @param isc true为摄氏度，false为华氏度
     */
    private void changeView(boolean isc) {
        // The chosen label gets the first text color and setting_tem2_shape, and the other label
        // gets the second color and setting_tem1_shape, so the two always appear as a toggle pair.
        if (isc) {
            tvSettingC.setTextColor(Color.rgb(31, 26, 23));
            tvSettingC.setBackgroundResource(R.drawable.setting_tem2_shape);
            tvSettingF.setTextColor(Color.rgb(247, 140, 70));
            tvSettingF.setBackgroundResource(R.drawable.setting_tem1_shape);
            mShareInfo.setUnit(getString(R.string.setting_c));
            // Saved immediately, so the unit persists even if the user leaves without opening
            // another screen.
            ShareData.setShare(SettingActivity.this, mShareInfo);
            if (MyApp.PROBECOUNT == 2) {
                // Celsius and Fahrenheit boundaries are stored as separate fields and nothing is
                // converted here. The stored number is shown with the unit label appended, e.g. a
                // Celsius boundary of 63 is shown as 63 followed by the setting_c text.
                tvSettingTem.setText(mShareInfo.getTem_boundary()
                        + getString(R.string.setting_c));
                tvSettingTem2.setText(mShareInfo.getTem_boundary2()
                        + getString(R.string.setting_c));
            } else {
                tvSettingTem.setText(mShareInfo.getTem_boundary3()
                        + getString(R.string.setting_c));
            }
        } else {
            tvSettingF.setTextColor(Color.rgb(31, 26, 23));
            tvSettingF.setBackgroundResource(R.drawable.setting_tem2_shape);
            tvSettingC.setTextColor(Color.rgb(247, 140, 70));
            tvSettingC.setBackgroundResource(R.drawable.setting_tem1_shape);
            mShareInfo.setUnit(getString(R.string.setting_f));
            ShareData.setShare(SettingActivity.this, mShareInfo);
            if (MyApp.PROBECOUNT == 2) {
                // Fahrenheit reads the "f" getters, the counterparts of the Celsius fields used
                // above.
                tvSettingTem.setText(mShareInfo.getTem_boundaryf()
                        + getString(R.string.setting_f));
                tvSettingTem2.setText(mShareInfo.getTem_boundary2f()
                        + getString(R.string.setting_f));
            } else {
                tvSettingTem.setText(mShareInfo.getTem_boundary3f()
                        + getString(R.string.setting_f));
            }
        }
    }

    /**
     * 处理数据的国际化
     *
     * @param probeIndex 探针序号，1或2
     * @return 国际化后的食物名称，未知id时为null
     */
    private String internationalFood(int probeIndex) {
        // Picks the stored food id. With two probes, probeIndex chooses getId or getId2; otherwise
        // getId3 is used whatever probeIndex is.
        int id = 0;
        if (MyApp.PROBECOUNT == 2) {
            if (probeIndex == 1) {
                id = mShareInfo.getId();
            } else {
                id = mShareInfo.getId2();
            }
        } else {
            id = mShareInfo.getId3();
        }
        String foodStr = null;
        // Ids 1 to 8 map to built-in food strings. Any other id, such as 0 or 9, leaves foodStr
        // null, so onResume falls back to the database name.
        switch (id) {
            case 1:
                foodStr = getString(R.string.beef);
                break;
            case 2:
                foodStr = getString(R.string.veal);
                break;
            case 3:
                foodStr = getString(R.string.lamp);
                break;
            case 4:
                foodStr = getString(R.string.pork);
                break;
            case 5:
                foodStr = getString(R.string.chicken);
                break;
            case 6:
                foodStr = getString(R.string.turkey);
                break;
            case 7:
                foodStr = getString(R.string.fish);
                break;
            case 8:
                foodStr = getString(R.string.hamburger);
                break;
            default:
                break;
        }
        return foodStr;
    }

}
