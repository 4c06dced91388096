package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.renrencupid.R;

/**
 * 标签名数组，每项是一个 TextView（调用方点选时按 TextView 取文字）。
 */
public class SimpleLabelAdapter extends BaseAdapter {
	private Context context;
	private String[] labels;

	public SimpleLabelAdapter(Context context, String[] labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels == null ? 0 : labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_simple_label, parent, false);
		}
		((TextView) convertView).setText(labels[position]);
		return convertView;
	}
}
