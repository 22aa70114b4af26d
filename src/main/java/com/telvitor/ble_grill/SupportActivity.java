/*
 * Deprecated screen that shows manual pages as a scrolling list of images, choosing the single or
 * double set by probe count. onCreate copies MyApp.PROBECOUNT into probeCount, then init builds
 * ImageAdapter, whose constructor fills mIds once from the matching array. Each bound row decodes
 * its bitmap through ImageUtil.readBitMap.
 */
package com.telvitor.ble_grill;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.ble_grill.baseactivity.BaseActivity;
import com.telvitor.grill.app.MyApp;
import com.telvitor.grill.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SupportActivity extends BaseActivity {
	private TextView tvHeadhome, tvHeaPage;
	/**
	 * Seven drawable ids shown when one probe is used; double_support below is the two-probe set.
	 */
	private int[] single_support = {R.mipmap.single_1,
			R.mipmap.single_2, R.mipmap.single_3, R.mipmap.single_4,
			R.mipmap.single_5, R.mipmap.single_6, R.mipmap.single_7};

	private int[] double_support = {R.mipmap.double_1, R.mipmap.double_2,
			R.mipmap.double_3, R.mipmap.double_4, R.mipmap.double_5,
			R.mipmap.double_6, R.mipmap.double_7};

	private int probeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// 关闭标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_support);
		// The adapter reads probeCount when it is built, so it must be set before init.
		probeCount = MyApp.PROBECOUNT;
		// tips相关
		tipsInit();
		init();
	}

	private void init() {
		tvHeadhome = (TextView) findViewById(R.id.tv_head_home);
		tvHeaPage = (TextView) findViewById(R.id.tv_head_page);
		tvHeaPage.setText(R.string.support_profile);
		tvHeaPage.setCompoundDrawables(null, null, null, null);
		tvHeadhome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView mListView = (ListView) findViewById(R.id.listView1);
		ImageAdapter mImageAdapter = new ImageAdapter();
		mListView.setAdapter(mImageAdapter);
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Integer> mIds = new ArrayList<Integer>();

		public ImageAdapter() {
			mInflater = getLayoutInflater();
			// Only counts 1 and 2 fill the list. Any other value leaves mIds empty, so getCount
			// returns 0 and nothing is shown.
			if (probeCount == 1) {
				for (int i = 0; i < single_support.length; i++) {
					mIds.add(single_support[i]);
				}
			} else if (probeCount == 2) {
				for (int i = 0; i < double_support.length; i++) {
					mIds.add(double_support[i]);
				}
			}
		}

		@Override
		public int getCount() {
			return mIds.size();
		}

		@Override
		public Object getItem(int position) {
			return mIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_operation_manual, null);
				holder = new ImageHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			// The bitmap is decoded again on every bind, including for recycled rows, because the
			// adapter keeps no cache.
			Bitmap bitmap = ImageUtil.readBitMap(SupportActivity.this,
					mIds.get(position));
			holder.imageView.setImageBitmap(bitmap);
			return convertView;
		}

	}

	/**
	 * Static, so a holder keeps no reference to the activity; one holder exists per inflated row.
	 */
	static class ImageHolder {
		ImageView imageView;
	}
}
