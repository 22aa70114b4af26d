/*
 * Supplies WheelView rows from a fixed array, one centred TextView per item showing its toString,
 * with null items shown blank. Rows are reused when the passed view is already a TextView, and a
 * new one is built otherwise. Observers are only kept in a list.
 */
package com.telvitor.grill.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: one centred TextView row per item, showing the item's toString.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the array yields null, which WheelView's measureRow passes on and
		// onDraw skips.
		if (index < 0 || index >= items.length)
			return null;
		TextView view = getTextView(convertView);
		T item = items[index];
		view.setText(item == null ? "" : item.toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView)
			return (TextView) convertView;
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(24);
		// The padding is 8 dp turned into pixels; at density 2.0 it is 16 px above and below.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
