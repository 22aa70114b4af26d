/*
 * Lists the warning tones named in MyApp.soundName, marks the selected one, plays a preview on tap
 * and saves the choice for one probe. probeIndex comes from the PROBE extra. With PROBECOUNT 2 it
 * selects getWarningTone or getWarningTone2, and other counts use the "3" field. onResume loads
 * selectSound from ShareData, taps change it, and onPause writes it back, so leaving the screen is
 * what saves the choice.
 */
package com.telvitor.ble_grill;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.ble_grill.baseactivity.SetBaseActivity;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ShareData;
import com.telvitor.grill.util.ShareInfo;

public class SoundSetActivity extends SetBaseActivity {

    /**
     * Holds at most one preview player; it is released before each new tap and in onDestroy.
     */
    private MediaPlayer mediaPlayer = null;
    private ListView lvSound;
    /**
     * A position in both MyApp.soundName and MyApp.soundInt; SoundAdapter reads it to place the
     * check mark.
     */
    private int selectSound;
    SoundAdapter mAdapter;
    private ShareInfo mShareInfo;
    private int probeIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_soundset);
        // tips相关
        tipsInit();
        // Without the extra, the screen edits the first probe.
        probeIndex = getIntent().getIntExtra(MyApp.PROBE, 1);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShareInfo = ShareData.getShare(SoundSetActivity.this);
        if (MyApp.PROBECOUNT == 2) {
            selectSound = probeIndex == 1 ? mShareInfo.getWarningTone() : mShareInfo.getWarningTone2();
        } else {
            selectSound = mShareInfo.getWarningTone3();
        }
        // Redraws the rows so the check mark moves to the loaded selection.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the same probe index and probe count choose which field receives
        // selectSound.
        if (MyApp.PROBECOUNT == 2) {
            if (probeIndex == 1) {
                mShareInfo.setWarningTone(selectSound);
            } else {
                mShareInfo.setWarningTone2(selectSound);
            }
        } else mShareInfo.setWarningTone3(selectSound);
        ShareData.setShare(SoundSetActivity.this, mShareInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void init() {
        super.init();
        settitle(R.string.set_sound);
        lvSound = (ListView) findViewById(R.id.lv_sound);
        mAdapter = new SoundAdapter();
        lvSound.setAdapter(mAdapter);

        lvSound.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list position indexes both the name array that is shown and the sound
                // resource array that is played.
                selectSound = position;
                mAdapter.notifyDataSetChanged();
                // The previous preview is released first so repeated taps do not keep several
                // players alive.
                if (mediaPlayer != null) mediaPlayer.release();
                // MediaPlayer.create returns an already prepared player, so start can be called
                // right away.
                mediaPlayer = MediaPlayer.create(SoundSetActivity.this, MyApp.soundInt[position]);
                mediaPlayer.start();
            }
        });
    }

    /**
     * Item的对象类
     */
    class HolderItem {
        TextView tvSoundName;
        ImageView ivSoundSelect;
    }

    /**
     * 提示音列表的adapter
     */
    private class SoundAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MyApp.soundName.length; // 返回数组的长度
        }

        @Override
        public Object getItem(int position) {
            return MyApp.soundName[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderItem item;
            // Rows are inflated once and then reused; the tag keeps their child views so
            // findViewById is not repeated.
            if (convertView == null) {
                // 加载布局
                convertView = getLayoutInflater().inflate(R.layout.sound_item, null);
                // item的实例化
                item = new HolderItem();
                item.tvSoundName = (TextView) convertView
                        .findViewById(R.id.tv_sound_name);
                item.ivSoundSelect = (ImageView) convertView
                        .findViewById(R.id.iv_sound_select);
                convertView.setTag(item);
            } else {
                item = (HolderItem) convertView.getTag();
            }
            // 设置数据
            item.tvSoundName.setText(MyApp.soundName[position]);
            // Both branches are needed because a recycled row keeps the visibility that was set
            // for its previous position.
            if (selectSound == position) {
                item.ivSoundSelect.setVisibility(View.VISIBLE);
            } else {
                item.ivSoundSelect.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

}
