/*
 * Lets the user pick a food for one grill probe, and that food's doneness row with its target
 * temperature. Food rows are read from SQLite as "id:name" strings and shown eight per page in
 * two-column GridViews inside a ScrollLayout. Choosing a food or a row writes the probe's food id,
 * doneness index and target (in both °C and °F) into ShareInfo, which ShareData stores. Holding a
 * +/- button starts a worker thread that steps temData and posts the row number to MyHandler,
 * which shows and saves the value on the main thread. onPause stores the settings and hands them
 * to sendTemMethod.
 */
package com.telvitor.ble_grill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_grill.adapter.AppAdapter;
import com.telvitor.ble_grill.baseactivity.BaseActivity;
import com.telvitor.ble_grill.db.SQLiteUtils;
import com.telvitor.ble_grill.info.CAndFTem;
import com.telvitor.ble_grill.info.FoodInfo;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.MathUtils;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;
import com.telvitor.grill.view.ScrollLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every per-probe read or write branches the same way: with two probes, probeIndex 1 uses the
 * unnumbered ShareInfo fields and any other index uses the "2" fields; otherwise the "3" fields
 * are used.
 */
public class ProfileActivity extends BaseActivity {

    private static final String TAG = "ProfileActivity";

    private Context mContext;
    private ScrollLayout slActproNames;
    /**
     * Entries have the form "id:name" in database order; international() rebuilds it and renames
     * the first eight.
     */
    List<String> mList;
    /**
     * Holds the view id of each page's GridView (100 + page index), at the same position as that
     * page's adapter in adapterList.
     */
    private List<Integer> IDList = new ArrayList<>();
    /**
     * One adapter per page, in page order, so a page index picks its adapter directly.
     */
    private List<AppAdapter> adapterList = new ArrayList<>();


    private TextView tvActProBack, tvActProNew, tvActProDelete;
    private Button btnActProAllText, btnActProSevenText, btnActProFiveText, btnActProThreeText,
            btnActproAllAdd, btnActproSevenAdd, btnActproFiveAdd, btnActproThreeAdd,
            btnActproAllMinus, btnActproSevenMinus, btnActproFiveMinus, btnActproThreeMinus;

    private RelativeLayout rlActproAll, rlActproSeven, rlActproFive, rlActproThree;

    private RelativeLayout rlActproLayout;

    private ImageView ivActProLeft, ivActProRight;

    private TextView tvActproAllTem, tvActproSevenTem, tvActproFiveTem, tvActproThreeTem,tvActproHead;

    private ShareInfo mShareInfo;

    /**
     * The food row now being edited, loaded from SQLite; the +/- steps and the label edits change
     * it in place before it is written back.
     */
    private FoodInfo chooseInfos;

    private SQLiteUtils mUtils;

    /**
     * Values for the four rows in the unit being shown, filled by updateView and printed by
     * initBack.
     */
    private int allTem, sevenTem, fiveTem, threeTem;

    private String unitStr;
    /**
     * Fixed from the stored unit string when init runs; it decides which of a food's two
     * temperature columns is taken as the entered value.
     */
    private boolean isUnitC;

    /**
     * 1 makes createDialog add a food and 0 makes it delete CurrentID.
     */
    private int optionflag;

    /**
     * Static, so the value outlives this screen and is shared by every instance. Ids 1 to 8 are
     * the built-in foods, and only higher ids can be renamed or deleted here.
     */
    public static int CurrentID = 1;

    /**
     * A float, so that dividing a count by it keeps the fraction for Math.ceil.
     */
    private static final float PAGE_SIZE = 8.0f;

    /**
     * The handler holds the activity only through a WeakReference, so messages still queued from
     * the worker thread don't keep a finished screen alive.
     */
    private Handler mHandler = new MyHandler( new WeakReference<>( this ) );
    /**
     * Which probe this screen edits. It only matters when MyApp.PROBECOUNT is 2.
     */
    private int probeIndex =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.activity_profile);
        tipsInit();
        mContext = this;
        // The database helper has to exist before init(), which queries the probe's current food
        // through it.
        mUtils = new SQLiteUtils( mContext );
        // Without the extra, the screen edits probe 1.
        probeIndex = getIntent().getIntExtra( MyApp.PROBE,1 );

        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are stored and the food row is written on every pause, so edits survive even if
        // the activity is never destroyed.
        ShareData.setShare( mContext, mShareInfo );
        mUtils.update( chooseInfos );
        // The stored settings are then passed on, with the argument 1, through sendTemMethod.
        sendTemMethod( mShareInfo, 1 );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header gets the probe number appended only in the two-probe case, so the user can
        // tell which probe is being set.
        if (MyApp.PROBECOUNT == 2){
            tvActproHead.setText( getString( R.string.head_title_profile)+probeIndex);
        }
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A held +/- button stops stepping with the screen.
        isOpenT = false;
        // Before closing, the food's saved selection is set to the doneness the probe now uses.
        mUtils.updateRow();
        int wellid;
        if (MyApp.PROBECOUNT == 2){
            if (probeIndex == 1){
                wellid = mShareInfo.getWellDone();
            }else {
                wellid = mShareInfo.getWellDone2();
            }
        }else{
            wellid = mShareInfo.getWellDone3();
        }
        mUtils.updateselect( CurrentID, wellid );
        mUtils.close();
        // With mUtils null, MyHandler drops any step or rebuild message that arrives after this
        // point.
        mUtils = null;
    }

    private void init() {

        tvActProBack = (TextView) findViewById( R.id.tv_actpro_back );
        ivActProLeft = (ImageView) findViewById( R.id.iv_actpro_left );
        ivActProRight = (ImageView) findViewById( R.id.iv_actpro_right );
        tvActproHead = (TextView) findViewById( R.id.tv_actpro_head );
        tvActProNew = (TextView) findViewById( R.id.tv_actpro_new );
        tvActProDelete = (TextView) findViewById( R.id.tv_actpro_delete );

        btnActProAllText = (Button) findViewById( R.id.btn_actpro_all );
        btnActProSevenText = (Button) findViewById( R.id.btn_actpro_seven );
        btnActProFiveText = (Button) findViewById( R.id.btn_actpro_five );
        btnActProThreeText = (Button) findViewById( R.id.btn_actpro_three );

        rlActproAll = (RelativeLayout) findViewById( R.id.rl_actpro_all );
        rlActproSeven = (RelativeLayout) findViewById( R.id.rl_actpro_seven );
        rlActproFive = (RelativeLayout) findViewById( R.id.rl_actpro_five );
        rlActproThree = (RelativeLayout) findViewById( R.id.rl_actpro_three );

        tvActproAllTem = (TextView) findViewById( R.id.tv_actpro_alltem );
        tvActproSevenTem = (TextView) findViewById( R.id.tv_actpro_seventem );
        tvActproFiveTem = (TextView) findViewById( R.id.tv_actpro_fivetem );
        tvActproThreeTem = (TextView) findViewById( R.id.tv_actpro_threetem );

        btnActproAllAdd = (Button) findViewById( R.id.btn_actpro_alladd );
        btnActproSevenAdd = (Button) findViewById( R.id.btn_actpro_sevenadd );
        btnActproFiveAdd = (Button) findViewById( R.id.btn_actpro_fiveadd );
        btnActproThreeAdd = (Button) findViewById( R.id.btn_actpro_threeadd );

        btnActproAllMinus = (Button) findViewById( R.id.btn_actpro_allminus );
        btnActproSevenMinus = (Button) findViewById( R.id.btn_actpro_sevenminus );
        btnActproFiveMinus = (Button) findViewById( R.id.btn_actpro_fiveminus );
        btnActproThreeMinus = (Button) findViewById( R.id.btn_actpro_threeminus );

        rlActproLayout = (RelativeLayout) findViewById( R.id.rl_actpro_layout );

        slActproNames = (ScrollLayout) findViewById( R.id.sl_actpro_names );


        tvActProBack.setOnClickListener( mClickListener );
        // Each arrow moves one page, then enables or disables both arrows for the page it lands
        // on.
        ivActProLeft.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                slActproNames.previousView();
                btnIsOnclik( slActproNames.getCurScreen() );
            }
        } );
        ivActProRight.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                slActproNames.nextView();
                btnIsOnclik( slActproNames.getCurScreen() );
            }
        } );

        // The French labels are shrunk so they fit the add and delete buttons.
        if (getString( R.string.locale_language ).equals( "fr" )) {
            tvActProNew.setTextSize( 12f );
            tvActProDelete.setTextSize( 12f );
        }
        tvActProNew.setOnClickListener( mClickListener );
        tvActProDelete.setOnClickListener( mClickListener );

        btnActProAllText.setOnClickListener( mClickListener );
        btnActProSevenText.setOnClickListener( mClickListener );
        btnActProFiveText.setOnClickListener( mClickListener );
        btnActProThreeText.setOnClickListener( mClickListener );

        rlActproAll.setOnClickListener( mListener );
        rlActproSeven.setOnClickListener( mListener );
        rlActproFive.setOnClickListener( mListener );
        rlActproThree.setOnClickListener( mListener );

        btnActproAllAdd.setOnTouchListener( mOnTouchListener );
        btnActproAllMinus.setOnTouchListener( mOnTouchListener );
        btnActproSevenAdd.setOnTouchListener( mOnTouchListener );
        btnActproSevenMinus.setOnTouchListener( mOnTouchListener );
        btnActproFiveAdd.setOnTouchListener( mOnTouchListener );
        btnActproFiveMinus.setOnTouchListener( mOnTouchListener );
        btnActproThreeAdd.setOnTouchListener( mOnTouchListener );
        btnActproThreeMinus.setOnTouchListener( mOnTouchListener );

        mShareInfo = ShareData.getShare( mContext );

        unitStr = mShareInfo.getUnit();
        isUnitC = unitStr.equals( "℃" );
        // The screen opens on the food the probe already uses. CurrentID and chooseInfos both come
        // from that stored id.
        if (MyApp.PROBECOUNT == 2){
            if(probeIndex == 1){
                CurrentID = mShareInfo.getId();
                chooseInfos = mUtils.query( mShareInfo.getId() );
            }else{
                CurrentID = mShareInfo.getId2();
                chooseInfos = mUtils.query( mShareInfo.getId2() );
            }
        }else{
            CurrentID = mShareInfo.getId3();
            chooseInfos = mUtils.query( mShareInfo.getId3() );
        }
        mUtils.close();



        setGridView();

        // Builds the pages first and then jumps to the page holding CurrentID, because choosePage
        // reads the list that setGridView fills.
        slActproNames.setToScreen( choosePage() );

        btnIsOnclik( slActproNames.getCurScreen() );

    }

    private void setGridView() {

        // mList is replaced by international() right after, so clearing it here only empties the
        // list the old pages were given.
        if (mList != null) {
            mList.clear();
        }

        international();

        // The food grid area takes half the screen width and is centred.
        int width = ( (WindowManager) getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( width / 2, LinearLayout.LayoutParams.WRAP_CONTENT );

        layoutParams.gravity = Gravity.CENTER;

        rlActproLayout.setLayoutParams( layoutParams );

        // For example, 11 foods give ceil(11 / 8.0) = 2 pages, and 16 give exactly 2.
        int pageCount = (int) Math.ceil( mList.size() / PAGE_SIZE );

        for (int i = 0; i < pageCount; i++) {

            GridView gridView = new GridView( mContext );

            // Each adapter receives the whole list together with its page number i.
            AppAdapter mAdapter = new AppAdapter( mContext, mList, i );

            gridView.setAdapter( null );
            gridView.setAdapter( mAdapter );
            gridView.setNumColumns( 2 );
            gridView.setOnItemClickListener( listener );
            slActproNames.addView( gridView );

            adapterList.add( mAdapter );

            // Ids start at 100 so that page i can be found again from the grid that reports a
            // click.
            gridView.setId( 100 + i );

            IDList.add( gridView.getId() );
        }

    }

    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

            for (int i = 0; i < IDList.size(); i++) {
                // Finds the page whose grid was clicked; the adapter of that page maps the cell
                // index to its "id:name" entry.
                if (IDList.get( i ) == parent.getId()) {
                    // grid ids are 100 + page index, so the last digit selects the page adapter
                    String str = (String) adapterList.get( IDList.get( i ) % 10 ).getItem( index );
                    // The number before the colon is the food's database id.
                    CurrentID = Integer.parseInt( str.split( ":" )[0] );

                    break;
                }
            }


            // Every page is asked to redraw, not just the clicked one, since the previous food may
            // sit on another page.
            for (int i = 0; i < adapterList.size(); i++) {

                adapterList.get( i ).notifyDataSetChanged();
            }

            FoodInfo aim = mUtils.query( CurrentID );

            chooseInfos = mUtils.query( CurrentID );

            int sid ;

            if (MyApp.PROBECOUNT == 2){
                if (probeIndex == 1){
                    sid = mShareInfo.getId();
                }else{
                    sid = mShareInfo.getId2();
                }
            }else{
                sid = mShareInfo.getId3();
            }

            // Tapping the food the probe already uses only reloads it, so the probe keeps its
            // chosen doneness and target.
            if (sid == aim.getId()) {

                chooseInfos = mUtils.query( aim.getId() );

            } else {

                // For a different food, the probe takes that food's stored selected row as its
                // doneness, and that row's °C and °F values as its target.
                if (MyApp.PROBECOUNT == 2){
                    if (probeIndex == 1){
                        mShareInfo.setId( CurrentID );
                        mShareInfo.setTem( getSelectTem( chooseInfos ).getTemC() );
                        mShareInfo.setTemf( getSelectTem( chooseInfos ).getTemF() );
                        mShareInfo.setWellDone( getSelectTem( chooseInfos ).getIndexsel() );
                    }else{
                        mShareInfo.setId2( CurrentID );
                        mShareInfo.setTem2( getSelectTem( chooseInfos ).getTemC() );
                        mShareInfo.setTem2f( getSelectTem( chooseInfos ).getTemF() );
                        mShareInfo.setWellDone2( getSelectTem( chooseInfos ).getIndexsel() );
                    }
                }else{
                    mShareInfo.setId3( CurrentID );
                    mShareInfo.setTem3( getSelectTem( chooseInfos ).getTemC() );
                    mShareInfo.setTem3f( getSelectTem( chooseInfos ).getTemF() );
                    mShareInfo.setWellDone3( getSelectTem( chooseInfos ).getIndexsel() );
                }

            }

            // Labels and temperatures are refreshed from the new food, the settings are stored,
            // and the row highlight is set again.
            updateView();

            ShareData.setShare( mContext, mShareInfo );
            initBack();
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Back just finishes the screen; onPause and onDestroy then store the state.
            switch (view.getId()) {
                case R.id.tv_actpro_back:
                    finish();
                    break;
                case R.id.tv_actpro_new:

                    optionflag = 1;
                    createDialog();

                    break;
                case R.id.tv_actpro_delete:

                    // Delete is offered only for foods added by the user (id above 8), so the
                    // eight built-in foods can't be removed.
                    if (CurrentID > 8) {
                        optionflag = 0;
                        createDialog();
                    }
                    break;
                case R.id.btn_actpro_all:

                    // The label buttons open the text editor, which does nothing for built-in
                    // foods.
                    showUpdateSettingTextDialog( btnActProAllText );

                    break;
                case R.id.btn_actpro_seven:

                    showUpdateSettingTextDialog( btnActProSevenText );

                    break;
                case R.id.btn_actpro_five:

                    showUpdateSettingTextDialog( btnActProFiveText );

                    break;
                case R.id.btn_actpro_three:

                    showUpdateSettingTextDialog( btnActProThreeText );

                    break;

                default:
                    break;
            }

        }
    };

    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.rl_actpro_all:

                    // The row's temperature is taken in the unit being shown; chooseTem converts
                    // it into the other unit.
                    int temAll = isUnitC ? chooseInfos.all_well : chooseInfos.all_well_f;

                    chooseTem( 1, temAll );
                    // The highlight is set after chooseTem, because chooseTem first clears every
                    // row.
                    rlActproAll.setBackgroundResource( R.color.profile_rl_select );


                    break;
                case R.id.rl_actpro_seven:

                    int tem7 = isUnitC ? chooseInfos.seven_well : chooseInfos.seven_well_f;

                    chooseTem( 2, tem7 );
                    rlActproSeven.setBackgroundResource( R.color.profile_rl_select );


                    break;
                case R.id.rl_actpro_five:

                    int tem5 = isUnitC ? chooseInfos.five_well : chooseInfos.five_well_f;

                    chooseTem( 3, tem5 );
                    rlActproFive.setBackgroundResource( R.color.profile_rl_select );


                    break;
                case R.id.rl_actpro_three:

                    int tem3 = isUnitC ? chooseInfos.three_well : chooseInfos.three_well_f;

                    chooseTem( 4, tem3 );
                    rlActproThree.setBackgroundResource( R.color.profile_rl_select );

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * ACTION_DOWN records the row (welld 1..4) and direction and seeds temData from the food in
     * the unit being shown, then starts the repeater. ACTION_UP or ACTION_CANCEL stops it.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Each press sets up a new run: the row, the direction and a starting value read from
            // the food in the unit being shown.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                // Set before openThread so that a worker which is already running, or a new one,
                // sees the button as held.
                isOpenT = true;

                switch (view.getId()) {
                    case R.id.btn_actpro_alladd:

                        isAdd = true;
                        welld = 1;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getAll_well() : chooseInfos.getAll_well_f();

                        break;
                    case R.id.btn_actpro_allminus:

                        isAdd = false;
                        welld = 1;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getAll_well() : chooseInfos.getAll_well_f();

                        break;
                    case R.id.btn_actpro_sevenadd:

                        isAdd = true;
                        welld = 2;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getSeven_well() : chooseInfos.getSeven_well_f();

                        break;
                    case R.id.btn_actpro_sevenminus:

                        isAdd = false;
                        welld = 2;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getSeven_well() : chooseInfos.getSeven_well_f();

                        break;
                    case R.id.btn_actpro_fiveadd:

                        isAdd = true;
                        welld = 3;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getFive_well() : chooseInfos.getFive_well_f();

                        break;
                    case R.id.btn_actpro_fiveminus:

                        isAdd = false;
                        welld = 3;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getFive_well() : chooseInfos.getFive_well_f();

                        break;
                    case R.id.btn_actpro_threeadd:

                        isAdd = true;
                        welld = 4;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getThree_well() : chooseInfos.getThree_well_f();

                        break;
                    case R.id.btn_actpro_threeminus:

                        isAdd = false;
                        welld = 4;
                        temData = mShareInfo.getUnit().equals( "℃" ) ? chooseInfos.getThree_well() : chooseInfos.getThree_well_f();

                        break;

                    default:
                        break;
                }
                openThread();
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Lifting the finger ends the loop. The interrupt cuts the worker's sleep short,
                // and setting myThread to null lets the next press start a fresh worker.
                isOpenT = false;

                if (myThread != null) {
                    myThread.interrupt();
                    myThread = null;
                }
            }

            // Returning false leaves the button's own press handling in place.
            return false;
        }
    };

    /**
     * Shared between the main thread and the worker: onTouch seeds it, the worker steps it, and
     * handTem shows and saves it.
     */
    private int temData;
    /**
     * The row being stepped, 1 to 4 (all, seven, five, three). It is also sent as the message code
     * to MyHandler.
     */
    private int welld;

    private boolean isAdd;

    /**
     * Volatile, because the worker polls it while the main thread clears it on release or destroy.
     */
    private volatile boolean isOpenT = false;

    /**
     * The delay between steps in milliseconds; the worker shortens it as a hold goes on.
     */
    private int sleeptime = 800;


    /**
     * Runs on the main thread for each step. It shows temData in the given row, stores the row in
     * both units and writes the food to the database.
     */
    private void handTem(int msg) {
        int wellid;
        if (MyApp.PROBECOUNT == 2){
            if (probeIndex == 1){
                wellid = mShareInfo.getWellDone();
            }else{
                wellid = mShareInfo.getWellDone2();
            }
        }else{
            wellid = mShareInfo.getWellDone3();
        }


        // The message code is the row: 1 all, 2 seven, 3 five, 4 three.
        switch (msg) {
            case 1:
                tvActproAllTem.setText( temData + mShareInfo.getUnit() );
                if (isUnitC) {
                    chooseInfos.setAll_well( temData );
                    // Integer conversion. 60 °C gives 60*9/5+32 = 140 °F, and 141 °F gives
                    // (141-32)*5/9 = 545/9 = 60 °C, because the fraction is dropped.
                    chooseInfos.setAll_well_f( temData * 9 / 5 + 32 );
                } else {
                    chooseInfos.setAll_well( (temData - 32) * 5 / 9 );
                    chooseInfos.setAll_well_f( temData );
                }

                mUtils.update( chooseInfos );
                // The probe's target follows the edit only when the edited row is the probe's
                // selected doneness.
                if (wellid == 1) {
                    setShareInfoTem();
                }
                break;
            case 2:
                tvActproSevenTem.setText( temData + mShareInfo.getUnit() );
                if (isUnitC) {
                    chooseInfos.setSeven_well( temData );
                    chooseInfos.setSeven_well_f( temData * 9 / 5 + 32 );
                } else {
                    chooseInfos.setSeven_well( (temData - 32) * 5 / 9 );
                    chooseInfos.setSeven_well_f( temData );
                }
                mUtils.update( chooseInfos );
                if (wellid == 2) {
                    setShareInfoTem();
                }
                break;
            case 3:
                tvActproFiveTem.setText( temData + mShareInfo.getUnit() );
                if (isUnitC) {
                    chooseInfos.setFive_well( temData );
                    chooseInfos.setFive_well_f( temData * 9 / 5 + 32 );
                } else {
                    chooseInfos.setFive_well( (temData - 32) * 5 / 9 );
                    chooseInfos.setFive_well_f( temData );
                }
                mUtils.update( chooseInfos );
                if (wellid == 3) {
                    setShareInfoTem();
                }
                break;
            case 4:
                tvActproThreeTem.setText( temData + mShareInfo.getUnit() );
                if (isUnitC) {

                    Log.e( TAG, "### " + temData + " ### " + (temData * 9 / 5 + 32) );

                    chooseInfos.setThree_well( temData );
                    chooseInfos.setThree_well_f( temData * 9 / 5 + 32 );
                } else {

                    Log.e( TAG, "### " + (temData - 32) * 5 / 9 + " ### " + temData );

                    chooseInfos.setThree_well( (temData - 32) * 5 / 9 );
                    chooseInfos.setThree_well_f( temData );
                }
                mUtils.update( chooseInfos );
                if (wellid == 4) {
                    setShareInfoTem();
                }
                break;

            default:
                break;
        }


    }

    /**
     * Copies temData into the probe's target in both units, using the same integer conversion as
     * handTem, and stores the settings at once.
     */
    private void setShareInfoTem() {
        if (isUnitC) {
            if (MyApp.PROBECOUNT == 2){
                if (probeIndex == 1){
                    mShareInfo.setTem( temData );
                    mShareInfo.setTemf( temData * 9 / 5 + 32 );
                }else{
                    mShareInfo.setTem2( temData );
                    mShareInfo.setTem2f( temData * 9 / 5 + 32 );
                }
            }else{
                mShareInfo.setTem3( temData );
                mShareInfo.setTem3f( temData * 9 / 5 + 32 );
            }

        } else {
            if (MyApp.PROBECOUNT == 2){
                if (probeIndex == 1) {
                    mShareInfo.setTem( (temData - 32) * 5 / 9 );
                    mShareInfo.setTemf( temData );
                }else{
                    mShareInfo.setTem2( (temData - 32) * 5 / 9 );
                    mShareInfo.setTem2f( temData );
                }

            }else{
                mShareInfo.setTem3( (temData - 32) * 5 / 9 );
                mShareInfo.setTem3f( temData );
            }

        }

        ShareData.setShare( mContext, mShareInfo );

    }

    /**
     * Rebuilds the pages after a food is added or deleted. The probe is pointed at CurrentID with
     * doneness 1, and its targets in both units are taken from that food's "all" values.
     */
    private void update() {

        // Every page and adapter is dropped before rebuilding, so that no page of the old list
        // remains in the ScrollLayout.
        slActproNames.removeAllViews();
        adapterList.clear();

        setGridView();

        if (mList != null) {
            mList.clear();
        }

        // choosePage looks CurrentID up in this freshly read list, which already includes any
        // added food and lacks any deleted one.
        international();

        slActproNames.setToScreen( choosePage() );

        btnIsOnclik( slActproNames.getCurScreen() );

        if (MyApp.PROBECOUNT == 2){
            if (probeIndex == 1){
                mShareInfo.setId( CurrentID );
                mShareInfo.setWellDone( 1 );
                mShareInfo.setTem( mUtils.query( CurrentID ).getAll_well() );
                mShareInfo.setTemf( mUtils.query( CurrentID ).getAll_well_f() );
            }else{
                mShareInfo.setId2( CurrentID );
                mShareInfo.setWellDone2( 1 );
                mShareInfo.setTem2( mUtils.query( CurrentID ).getAll_well() );
                mShareInfo.setTem2f( mUtils.query( CurrentID ).getAll_well_f() );
            }
        }else{
            mShareInfo.setId3( CurrentID );
            mShareInfo.setWellDone3( 1 );
            mShareInfo.setTem3( mUtils.query( CurrentID ).getAll_well() );
            mShareInfo.setTem3f( mUtils.query( CurrentID ).getAll_well_f() );
        }

        updateView();

        ShareData.setShare( mContext, mShareInfo );
        initBack();


        // The adapters are told to redraw once the new CurrentID and settings are in place.
        for (int i = 0; i < adapterList.size(); i++) {

            adapterList.get( i ).notifyDataSetChanged();
        }

    }

    /**
     * At most one worker runs at a time. A press while one is still alive only sets the flag
     * again.
     */
    private void openThread() {

        isOpenT = true;

        if (myThread == null) {

            Log.e( TAG, "openThread()" );

            myThread = new MyThread();
            myThread.start();
        }
    }

    /**
     * Volatile, so the worker's own check against it sees a null or a new worker set on the main
     * thread.
     */
    private volatile MyThread myThread;

    /**
     * Repeats the step for the held button. Each pass changes temData by one within the food's
     * limits, sleeps, then asks the handler to show and save the value.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();


            // The limits come from the probe's stored food id, not from CurrentID, together with
            // the row and the unit string.
            int sid ;
            if (MyApp.PROBECOUNT == 2){
                if (probeIndex == 1){
                    sid = mShareInfo.getId();
                }else{
                    sid = mShareInfo.getId2();
                }
            }else{
                sid = mShareInfo.getId3();
            }

            // temValue[0] is the minimum, temValue[1] the maximum
            int[] temValue = MathUtils.getTemValue( sid, welld, mShareInfo.getUnit() );
            Log.e( TAG, "temvalue=[" + temValue[0] + ", " + temValue[1] + "], temData=" + temData );
            // Runs while the button is held, this is still the current repeater and temData is
            // inside [min, max]. Because the step is clamped to the bound, temData stays equal to
            // it and the loop keeps going and posting messages until the finger is lifted.
            while (isOpenT && myThread == this && temData <= temValue[1] && temData >= temValue[0]) {
                // For example, with max 100 and temData 99, one step gives 100 and holds there. If
                // the seeded value already lies outside the range, the loop never runs and the
                // press changes nothing.
                if (isAdd) {
                    temData++;
                    if (temData >= temValue[1])
                        temData = temValue[1];
                } else {
                    temData--;
                    if (temData <= temValue[0])
                        temData = temValue[0];
                }

                // An interrupt from the release ends the sleep early. The message below is still
                // sent once, and then the loop condition sees isOpenT false.
                try {
                    Thread.sleep( sleeptime );
                } catch (InterruptedException e) {
                }
                // With a start of 800 ms, the steps come after 800, 600, 400 and then every 200
                // ms. The delay only shrinks, so once it reaches 200 ms later holds also step
                // every 200 ms.
                if (sleeptime > 200)
                    sleeptime = sleeptime - 200;

                // The UI and the database are touched only through the handler on the main thread.
                // The message code is the row number.
                mHandler.sendEmptyMessage( welld );
            }
        }
    }

    /**
     * The text shown when the editor opens; the new text is saved only if it differs from this.
     */
    String currentText = null;

    private void showUpdateSettingTextDialog(final TextView textView) {

        // Built-in foods (ids 1 to 8) keep their fixed row labels, so no editor opens for them.
        if (chooseInfos.getId() < 9)
            return;

        // A row with no stored text opens on the generic food_setting string.
        currentText = getText( R.string.food_setting ).toString();

        switch (textView.getId()) {
            case R.id.btn_actpro_all:
                if (chooseInfos.getAll_text() != null) {
                    currentText = chooseInfos.getAll_text();
                }
                break;
            case R.id.btn_actpro_seven:
                if (chooseInfos.getSeven_text() != null) {
                    currentText = chooseInfos.getSeven_text();
                }
                break;
            case R.id.btn_actpro_five:
                if (chooseInfos.getFive_text() != null) {
                    currentText = chooseInfos.getFive_text();
                }
                break;
            case R.id.btn_actpro_three:
                if (chooseInfos.getThree_text() != null) {
                    currentText = chooseInfos.getThree_text();
                }
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( "" );
        final EditText etSettingText = new EditText( this );

        etSettingText.setText( currentText );

        builder.setView( etSettingText );

        builder.setPositiveButton( getString( R.string.add_confirm ), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input, or input the same as the opening text, is ignored, so the stored
                // label stays as it was.
                if (etSettingText.getText().toString().length() > 0 && !etSettingText.getText().toString().equals( currentText )) {

                    switch (textView.getId()) {
                        case R.id.btn_actpro_all:
                            chooseInfos.setAll_text( etSettingText.getText().toString() );
                            break;
                        case R.id.btn_actpro_seven:
                            chooseInfos.setSeven_text( etSettingText.getText().toString() );
                            break;
                        case R.id.btn_actpro_five:
                            chooseInfos.setFive_text( etSettingText.getText().toString() );
                            break;
                        case R.id.btn_actpro_three:
                            chooseInfos.setThree_text( etSettingText.getText().toString() );
                            break;
                    }
                    // The food row is written at once and the buttons are relabelled through
                    // updateView.
                    mUtils.update( chooseInfos );

                    runOnUiThread( new Runnable() {

                        @Override
                        public void run() {

                            updateView();
                        }
                    } );
                }
            }
        } );
        // Cancel only closes the dialog.
        builder.setNegativeButton( getString( R.string.add_cancel ), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        } );

        builder.show();

    }

    /**
     * One dialog serves both add and delete, according to optionflag. On confirm the database is
     * changed and message 26 asks MyHandler to rebuild the pages.
     */
    private void createDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder( this ).create();
        final EditText nameEdit = new EditText( this );
        final TextView titleView = new TextView( this );
        titleView.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT ) );
        titleView.setTextSize( 30.0f );
        titleView.setPadding( 0, 10, 0, 10 );
        titleView.setGravity( Gravity.CENTER );

        alertDialog.setCustomTitle( titleView );

        // Adding shows a name field; deleting shows only the title as a question.
        if (optionflag == 1) {
            titleView.setText( getString( R.string.add_food ) );
            alertDialog.setView( nameEdit );
        } else {
            titleView.setText( getString( R.string.delete_food ) );
        }

        alertDialog.setButton( getString( R.string.add_confirm ), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                int current = CurrentID;
                if (optionflag == 1) {
                    if (nameEdit.getText().toString().trim().length() > 0) {
                        // The trimmed name becomes a new food row.
                        boolean added = mUtils.insert( nameEdit.getText().toString().trim() );
                        Log.e( TAG, added + "" );
                    } else {
                        // Nothing was added: the current food and the probe's target stay.
                        Toast.makeText( getApplication(), "input not null", Toast.LENGTH_SHORT ).show();
                        return;
                    }
                } else {
                    // After a delete, selection moves to the entry just before the deleted one in
                    // the list. For example, in [1..8, 9:Ribs, 12:Wings], deleting 12 (position 9)
                    // selects 9.
                    int position = mList.indexOf( current + ":" + mUtils.query( current ).getName() );
                    int lastid = Integer.parseInt( mList.get( position - 1 ).split( ":" )[0] );
                    boolean deleted = mUtils.delete( CurrentID );
                    Log.e( TAG, deleted + "" );
                    CurrentID = lastid;
                }

                // The list is re-read so that it reflects the insert or delete.
                international();

                if (optionflag == 1) {
                    // After an add, the new food is taken to be the last entry read from the
                    // database, and it becomes the selected food.
                    CurrentID = Integer.parseInt( mList.get( mList.size() - 1 ).split( ":" )[0] );
                }

                chooseInfos = mUtils.query( CurrentID );

                mUtils.close();

                // The page rebuild runs later through the handler, not inside the dialog's click.
                mHandler.sendEmptyMessage( 26 );

            }
        } );
        alertDialog.setButton2( getString( R.string.add_cancel ), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        } );

        // Not cancelable, so only the two buttons close the dialog.
        alertDialog.setCancelable( false );

        alertDialog.show();

    }

    /**
     * current is a zero-based page index. With 3 pages, page 2 disables the right arrow and page 0
     * disables the left one.
     */
    private void btnIsOnclik(int current) {
        if (slActproNames.getChildCount() == current + 1) {
            ivActProRight.setImageResource( R.mipmap.set_profile_r_dis );
            ivActProRight.setClickable( false );
        } else {
            ivActProRight.setImageResource( R.mipmap.set_profile_r );
            ivActProRight.setClickable( true );
        }
        if (current == 0) {
            ivActProLeft.setImageResource( R.mipmap.set_profile_l_dis );
            ivActProLeft.setClickable( false );
        } else {
            ivActProLeft.setImageResource( R.mipmap.set_profile_l );
            ivActProLeft.setClickable( true );
        }
    }

    /**
     * Clears the highlight from all four rows; callers then highlight the one they want.
     */
    private void setBack(){
        rlActproAll.setBackgroundResource( R.color.profile_rl_normal );
        rlActproSeven.setBackgroundResource( R.color.profile_rl_normal );
        rlActproFive.setBackgroundResource( R.color.profile_rl_normal );
        rlActproThree.setBackgroundResource( R.color.profile_rl_normal );
    }

    /**
     * Shows the four temperatures and decides which rows exist for CurrentID. It then highlights
     * the selected row.
     */
    private void initBack() {

        setBack();

        int wellid;
        if (MyApp.PROBECOUNT == 2){
            if (probeIndex == 1){
                wellid = mShareInfo.getWellDone();
            }else{
                wellid = mShareInfo.getWellDone2();
            }
        }else{
            wellid = mShareInfo.getWellDone3();
        }


        // These values come from the last updateView, so that has to run before this method to
        // show the current food.
        tvActproAllTem.setText( allTem + unitStr );
        tvActproSevenTem.setText( sevenTem + unitStr );
        tvActproFiveTem.setText( fiveTem + unitStr );
        tvActproThreeTem.setText( threeTem + unitStr );

        // Built-in foods 5 to 8 have only the "all" row, 2 and 3 have three rows, 4 has two, and
        // every other id has four. The fixed foods 2 to 8 always highlight "all".
        switch (CurrentID) {
            case 5:
            case 6:
            case 7:
            case 8:

                rlActproAll.setBackgroundResource( R.color.profile_rl_select );

                rlActproSeven.setVisibility( View.INVISIBLE );
                rlActproFive.setVisibility( View.INVISIBLE );
                rlActproThree.setVisibility( View.INVISIBLE );
                break;
            case 2:
            case 3:

                rlActproAll.setBackgroundResource( R.color.profile_rl_select );

                rlActproSeven.setVisibility( View.VISIBLE );
                rlActproFive.setVisibility( View.VISIBLE );
                rlActproThree.setVisibility( View.INVISIBLE );

                break;
            case 4:

                rlActproAll.setBackgroundResource( R.color.profile_rl_select );

                rlActproSeven.setVisibility( View.VISIBLE );
                rlActproFive.setVisibility( View.INVISIBLE );
                rlActproThree.setVisibility( View.INVISIBLE );

                break;

            // For food 1 and user foods, the highlight follows the probe's stored doneness; a
            // value outside 1 to 4 leaves no row highlighted.
            default:

                rlActproSeven.setVisibility( View.VISIBLE );
                rlActproFive.setVisibility( View.VISIBLE );
                rlActproThree.setVisibility( View.VISIBLE );

                switch (wellid) {
                    case 1:
                        rlActproAll.setBackgroundResource( R.color.profile_rl_select );
                        break;
                    case 2:

                        rlActproSeven.setBackgroundResource( R.color.profile_rl_select );
                        break;
                    case 3:

                        rlActproFive.setBackgroundResource( R.color.profile_rl_select );
                        break;
                    case 4:

                        rlActproThree.setBackgroundResource( R.color.profile_rl_select );
                        break;

                    default:
                        break;
                }

                break;
        }


    }

    /**
     * Records row i as the selection for CurrentID in the database and sets it as the probe's
     * doneness. temData is in the unit being shown; the target is written in both units,
     * converted as in setShareInfoTem.
     */
    private void chooseTem(int i, int temData) {
        // Opens a helper of its own and closes it after the write, separate from the shared
        // mUtils.
        setBack();
        SQLiteUtils sqLiteUtils = new SQLiteUtils( mContext );

        // Stores row i as the food's selected row, so picking this food again later brings back
        // the same doneness.
        sqLiteUtils.updateselect( CurrentID, i );

        // The settings are changed only in memory here and are stored by the later
        // ShareData.setShare calls, such as the one in onPause.
        if (isUnitC) {
            if (MyApp.PROBECOUNT == 2){
                if (probeIndex == 1) {
                    mShareInfo.setWellDone( i );
                    mShareInfo.setTem( temData );
                    mShareInfo.setTemf( temData * 9 / 5 + 32 );
                }else{
                    mShareInfo.setWellDone2( i );
                    mShareInfo.setTem2( temData );
                    mShareInfo.setTem2f( temData * 9 / 5 + 32 );
                }
            }else{
                mShareInfo.setWellDone3( i );
                mShareInfo.setTem3( temData );
                mShareInfo.setTem3f( temData * 9 / 5 + 32 );
            }
        } else {
            if (MyApp.PROBECOUNT == 2){
                if (probeIndex == 1) {
                    mShareInfo.setWellDone( i );
                    mShareInfo.setTem( (temData - 32) * 5 / 9 );
                    mShareInfo.setTemf( temData );
                }else{
                    mShareInfo.setWellDone2( i );
                    mShareInfo.setTem2( (temData - 32) * 5 / 9 );
                    mShareInfo.setTem2f( temData );
                }
            }else{
                mShareInfo.setWellDone3( i );
                mShareInfo.setTem3( (temData - 32) * 5 / 9 );
                mShareInfo.setTem3f( temData );
            }

        }

        sqLiteUtils.close();
    }

    /**
     * Maps the food's stored selected row (1 to 4) to that row's °C and °F values, and also
     * highlights the row as it goes. Any other index returns null.
     */
    private CAndFTem getSelectTem(FoodInfo info) {

        setBack();

        CAndFTem selectTem = new CAndFTem();
        switch (info.getSelectIndex()) {
            case 1:
                selectTem.setTemC( info.getAll_well() );
                selectTem.setTemF( info.getAll_well_f() );
                selectTem.setIndexsel( 1 );

                rlActproAll.setBackgroundResource( R.color.profile_rl_select );
                break;
            case 2:
                selectTem.setTemC( info.getSeven_well() );
                selectTem.setTemF( info.getSeven_well_f() );
                selectTem.setIndexsel( 2 );

                rlActproSeven.setBackgroundResource( R.color.profile_rl_select );

                break;
            case 3:
                selectTem.setTemC( info.getFive_well() );
                selectTem.setTemF( info.getFive_well_f() );
                selectTem.setIndexsel( 3 );

                rlActproFive.setBackgroundResource( R.color.profile_rl_select );

                break;
            case 4:
                selectTem.setTemC( info.getThree_well() );
                selectTem.setTemF( info.getThree_well_f() );
                selectTem.setIndexsel( 4 );

                rlActproThree.setBackgroundResource( R.color.profile_rl_select );

                break;

            default:
                return null;
        }

        return selectTem;
    }

    /**
     * Relabels the four row buttons for chooseInfos, picks its temperatures in the unit being
     * shown, and then redraws the rows through initBack.
     */
    private void updateView() {
        // User foods show their own row texts, or food_setting where a text is null or empty.
        // Built-in foods show the fixed labels.
        if (chooseInfos.getId() > 8) {

            if (chooseInfos.getAll_text() != null && chooseInfos.getAll_text().length() > 0)
                btnActProAllText.setText( chooseInfos.getAll_text() );
            else
                btnActProAllText.setText( getString( R.string.food_setting ) );

            if (chooseInfos.getSeven_text() != null && chooseInfos.getSeven_text().length() > 0)
                btnActProSevenText.setText( chooseInfos.getSeven_text() );
            else
                btnActProSevenText.setText( getString( R.string.food_setting ) );

            if (chooseInfos.getFive_text() != null && chooseInfos.getFive_text().length() > 0)
                btnActProFiveText.setText( chooseInfos.getFive_text() );
            else
                btnActProFiveText.setText( getString( R.string.food_setting ) );

            if (chooseInfos.getThree_text() != null && chooseInfos.getThree_text().length() > 0)
                btnActProThreeText.setText( chooseInfos.getThree_text() );
            else
                btnActProThreeText.setText( getString( R.string.food_setting ) );

        } else {

            btnActProAllText.setText( getString( R.string.actpro_all ) );
            btnActProSevenText.setText( getString( R.string.actpro_seven ) );
            btnActProFiveText.setText( getString( R.string.actpro_five ) );
            btnActProThreeText.setText( getString( R.string.actpro_three ) );
        }

        // Only the exact string "℉" picks the Fahrenheit columns; any other unit string shows
        // Celsius.
        if (unitStr.equals( "℉" )) {
            allTem = chooseInfos.all_well_f;
            sevenTem = chooseInfos.seven_well_f;
            fiveTem = chooseInfos.five_well_f;
            threeTem = chooseInfos.three_well_f;

        } else {
            allTem = chooseInfos.all_well;
            sevenTem = chooseInfos.seven_well;
            fiveTem = chooseInfos.five_well;
            threeTem = chooseInfos.three_well;
        }

        initBack();
    }

    /**
     * Returns the zero-based page that holds CurrentID's "id:name" entry.
     */
    private int choosePage() {

        int index = mList.indexOf( CurrentID + ":" + mUtils.query( CurrentID ).getName() );

        // For example, index 7 gives ceil(8 / 8.0) = 1, which is page 0, and index 8 gives ceil(9
        // / 8.0) = 2, which is page 1. An entry not in the list has index -1, which gives -1.
        int page = (int) Math.ceil( (index + 1) / PAGE_SIZE );

        return page - 1;
    }

    /**
     * Reads every food as "id:name" and renames the first eight entries with localized names,
     * keeping ids 1 to 8. The list needs at least eight entries, or set throws.
     */
    private void international() {

        mList = mUtils.queryAllName();

        mList.set( 0, "1:" + getString( R.string.beef ) );
        mList.set( 1, "2:" + getString( R.string.veal ) );
        mList.set( 2, "3:" + getString( R.string.lamp ) );
        mList.set( 3, "4:" + getString( R.string.pork ) );
        mList.set( 4, "5:" + getString( R.string.chicken ) );
        mList.set( 5, "6:" + getString( R.string.turkey ) );
        mList.set( 6, "7:" + getString( R.string.fish ) );
        mList.set( 7, "8:" + getString( R.string.hamburger ) );

    }

    /**
     * Static, and holding the activity weakly, so that messages posted from MyThread can't keep
     * the activity alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<ProfileActivity> weakReference;

        MyHandler(WeakReference<ProfileActivity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            // Null once the activity has been collected, and mUtils null once it is destroyed; the
            // message is then dropped.
            ProfileActivity activity = weakReference.get();
            if (activity != null && activity.mUtils != null) {
                switch (msg.what) {
                    // 26 is sent by createDialog after an add or delete, and rebuilds the pages.
                    case 26:
                        activity.update();
                        break;
                    // 1 to 4 are step messages from MyThread, one per row.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        activity.handTem( msg.what );
                        break;

                }
            }
        }
    }
}
