package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * 以 JSON 数组为数据的列表：每一行是数组里的一个对象，子类给出 getView。
 */
public abstract class JsonArrayAdapter extends BaseAdapter {
	protected final Context context;
	protected JSONArray arr;

	protected JsonArrayAdapter(Context context, JSONArray json) {
		this.context = context;
		this.arr = json;
	}

	@Override
	public int getCount() {
		return arr == null ? 0 : arr.length();
	}

	/** 行里的 JSONObject；位置不在数组内时为 null */
	@Override
	public Object getItem(int position) {
		return arr == null ? null : arr.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
