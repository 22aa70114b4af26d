/*
 * Grid adapter that shows one page of at most APP_PAGE_SIZE "id:name" strings. The constructor
 * copies that page's slice of the list, and getView shows the name after the colon. The entry
 * whose id equals ProfileActivity.CurrentID gets the highlighted background and black text.
 */
package com.telvitor.ble_grill.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvitor.ble_grill.ProfileActivity;
import com.telvitor.ble_grill.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList;
    public static final int APP_PAGE_SIZE = 8;

    public AppAdapter(Context context, List<String> list, int page) {
        mContext = context;
        mList = new ArrayList<String>();
        // Page 1 of an 11-item list gives start 8 and end 16, so indices 8 to 10 are copied; a
        // page past the list's end leaves mList empty.
        int start = page * APP_PAGE_SIZE;
        int end = start + APP_PAGE_SIZE;
        for (int i = start; i < list.size(); i++) {
            if (i < end) {
                mList.add(list.get(i));
            }
        }

    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem item = null;
        String info = mList.get(position);
        // A new row is inflated only when no recycled view is passed in; its TextView is cached in
        // an AppItem tag to avoid repeated lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_item, null);
            item = new AppItem();
            item.name = (TextView) convertView.findViewById(R.id.btn_griditem_name);
            convertView.setTag(item);
        } else {
            item = (AppItem) convertView.getTag();
        }
        // Default styling is reapplied on every bind because a recycled row may still carry the
        // highlight from an earlier position.
        item.name.setBackgroundResource(R.mipmap.choose_n);
        item.name.setTextColor(Color.rgb(236, 104, 0));
        // items are "id:name"; highlight the current profile
        String[] split = info.split(":");
        // The text before the first colon must parse as an integer, or parseInt throws; for
        // "3:Beef" the id is 3 and the label is "Beef".
        if (ProfileActivity.CurrentID == Integer.parseInt(split[0])) {
            item.name.setTextColor(Color.BLACK);
            item.name.setBackgroundResource(R.mipmap.choose_b);
        }
        // Only the first colon splits id from name, so a name containing colons is shown intact.
        item.name.setText(info.substring(info.indexOf(":") + 1));

        return convertView;
    }

    class AppItem {
        TextView name;
    }

}
