package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.model.dpo.UserTag;

import org.json.JSONArray;

/**
 * 用户标签：JSON 数组中的 {tag, co}，显示标签名，被多人贴过的附上次数。
 * Callers place the views themselves, so getView inflates against the parent for its
 * layout params.
 */
public class LabelAdapter extends JsonArrayAdapter {
	public LabelAdapter(Context context, JSONArray json) {
		super(context, json);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_simple_label, parent, false);
		}
		try {
			UserTag tag = new UserTag(arr.getJSONObject(position));
			String text = tag.mTag;
			if (tag.mCount > 1) {
				text = text + " " + tag.mCount;
			}
			((TextView) convertView).setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
