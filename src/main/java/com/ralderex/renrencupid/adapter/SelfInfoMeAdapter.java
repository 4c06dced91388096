/*
 * Single-row adapter that hosts one SelfInfoView and feeds it profile JSON. updateFriendInfo
 * merges newer sections into the pending json. getView creates the view lazily, passes the pending
 * data once and clears it, so later calls return the same view unchanged until new data arrives.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.widget.SelfInfoView;

import org.json.JSONObject;

public class SelfInfoMeAdapter extends BaseAdapter {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private Context context;
	private SelfInfoView selfInfoView;
	private JSONObject json;
	
	public SelfInfoMeAdapter(Context context, JSONObject json) {
		this.context = context;
		this.json = json;
	}
	
	/**
	 * With nothing pending, the argument replaces json outright. Otherwise only the keys "bi",
	 * "pl", "di", "fl" and "tabs" that are present and non-null overwrite their pending values;
	 * other keys are dropped. Exceptions are swallowed, including those from a null argument while
	 * data is pending, and keys already merged stay in place.
	 */
	public void updateFriendInfo(JSONObject json){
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

	public SelfInfoView getSelfInfoView() {
		return selfInfoView;
	}
	
	public void setSelfInfoView(SelfInfoView selfInfoView){
		this.selfInfoView = selfInfoView;
	}

	@Override
	public int getCount() {
		// Always exactly one row, the profile view.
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
		try {
			if (selfInfoView == null) {
				selfInfoView = new SelfInfoView(context);
			}
			if (this.json != null) {
				selfInfoView.displayFriendInfo(this.json);
				// Clearing means each batch is displayed once. The next updateFriendInfo then
				// starts a fresh pending object instead of merging.
				this.json = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selfInfoView;
	}

}
