/*
 * Declares the contract a wheel widget uses to get item views by index, an empty filler view and
 * the item count, and to register observers that are told when the data set changes.
 */
package com.telvitor.grill.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public View getEmptyItem(View convertView, ViewGroup parent);
	
	public View getItem(int index, View convertView, ViewGroup parent);

	public int getItemsCount();

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
