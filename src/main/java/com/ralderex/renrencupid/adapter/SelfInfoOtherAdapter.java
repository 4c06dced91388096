/*
 * Single-row adapter that hosts one SelfInfoOtherView and feeds it profile JSON. Pending data is
 * merged by updateFriendInfo, shown once by getView, then cleared.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralderex.renrencupid.widget.SelfInfoOtherView;

import org.json.JSONObject;

public class SelfInfoOtherAdapter extends BaseAdapter {
	private Context context;
	private SelfInfoOtherView selfInfoView;
	private JSONObject json;

	public SelfInfoOtherAdapter(Context context, JSONObject json) {
		this.context = context;
		this.json = json;
	}

	/**
	 * With nothing pending, the argument is taken whole. Otherwise only present, non-null "bi",
	 * "pl", "di", "fl" and "tabs" values overwrite the pending ones. Failures are swallowed.
	 */
	public void updateFriendInfo(JSONObject json) {
		try {
			if (this.json == null) {
				this.json = json;
			} else {
				if (!json.isNull("bi"))
					this.json.put("bi", json.getJSONObject("bi"));

				if (!json.isNull("pl"))
					this.json.put("pl", json.getJSONArray("pl"));

				if (!json.isNull("di"))
					this.json.put("di", json.getJSONObject("di"));

				if (!json.isNull("fl"))
					this.json.put("fl", json.getJSONArray("fl"));

				if (!json.isNull("tabs"))
					this.json.put("tabs", json.getJSONArray("tabs"));
			}
		} catch (Exception e) {
		}
	}

	public SelfInfoOtherView getSelfInfoView() {
		return selfInfoView;
	}

	public void setSelfInfoView(SelfInfoOtherView selfInfoView) {
		this.selfInfoView = selfInfoView;
	}

	@Override
	public int getCount() {
		// Always one row.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is created on first use and reused; convertView is not consulted.
		try {
			if (selfInfoView == null) {
				selfInfoView = new SelfInfoOtherView(context);
			}
			if (this.json != null) {
				selfInfoView.displayFriendInfo(this.json);
				// Cleared after display, so repeated getView calls do not redraw, and the next
				// update replaces rather than merges.
				this.json = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selfInfoView;
	}

}
