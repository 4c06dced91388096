/*
 * Feeds key/value pairs to a wheel picker and shows each entry's value as the row text in
 * item_wheel_holo. getItemData returns the whole pair, so a caller can read the key behind the
 * selected index. getItem reuses or inflates its row and sets the text itself through getItemText.
 * The list is held by reference.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.renrencupid.R;

import java.util.AbstractMap.SimpleEntry;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/** 滚轮选择器文本适配器 */
public class WheelTextAdapter extends AbstractWheelTextAdapter {
	private List<SimpleEntry<String, String>> list;

	public WheelTextAdapter(Context context, List<SimpleEntry<String, String>> items) {
		super(context, R.layout.item_wheel_holo, NO_RESOURCE);
		setItemTextResource(R.id.item_text);
		list = items;
	}

	/**
	 * The index must lie in the range from 0 to getItemsCount() minus 1, or List.get throws.
	 */
	public SimpleEntry<String, String> getItemData(int index) {
		return list.get(index);
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Only the value half of each pair is displayed; the key stays with the data.
		return list.get(index).getValue();
	}
	
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// 如果是null则新建，否则重用
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_wheel_holo, parent, false);
		}
		
		TextView tvText = (TextView) view.findViewById(R.id.item_text);
		tvText.setText(getItemText(index));
		
		return view;
	}
}
