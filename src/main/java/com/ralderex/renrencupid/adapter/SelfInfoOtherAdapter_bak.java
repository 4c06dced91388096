/*
 * Adapter with two modes chosen by viewType. Mode 0 is a single row holding a SelfInfoOtherView
 * fed with profile JSON. Mode 1 is a header row followed by one row per JSON object in arr.
 * getView creates views through createViewByViewType; in mode 1 it caches widget lookups in a
 * ViewHolder tag. In mode 0 it redisplays the profile through handleFriendInfo on every call.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.widget.SelfInfoOtherView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelfInfoOtherAdapter_bak extends BaseAdapter {
	/**
	 * Caches widget lookups for one row. Header rows fill only the first two fields, impression
	 * rows the rest.
	 */
	private static class ViewHolder {
		// 获推荐信息表头
		public TextView tvRecommendDe;
		public ImageView imgRecommend;

		// 获推荐信息列表
		public ImageView ivPhoto;
		public ImageView ivMask;
		public TextView tvName;
		public TextView tvDate;
		public TextView tvImpression;
		public TextView tvNumFav;
		public TextView tvNumComment;
	}

	/**
	 * ITEM_TYPE_HEADER is compared both with the adapter mode and with per-row types, so 0 means
	 * both single-profile mode and the header row.
	 */
	private static final int ITEM_TYPE_HEADER = 0;
	private static final int ITEM_TYPE_IMPRESSION_ITEM = 1;
	
	private Context context;
	private LayoutInflater inflater;
	private SelfInfoOtherView selfInfoView;
	private JSONObject json;
	private ArrayList<JSONObject> arr;
	/**
	 * 0 selects single-profile mode, 1 header-plus-list mode; starts at 0.
	 */
	private int viewType = 0;
	
	public SelfInfoOtherAdapter_bak(Context context, JSONObject json){
		this.context = context;
		this.json = json;
	}

	/**
	 * Merges like the other profile adapters: whole replacement when nothing is pending, otherwise
	 * the five known sections overwrite. Nothing clears json here, so every mode-0 getView
	 * redisplays it.
	 */
	public void updateBasicInfo(JSONObject json){
		try{
			if (this.json == null) {
				this.json = json;
			}
			else {
				if(!json.isNull("bi"))
					this.json.put("bi", json.getJSONObject("bi"));

				if(!json.isNull("pl"))
					this.json.put("pl", json.getJSONArray("pl"));
				
				if(!json.isNull("di"))
					this.json.put("di", json.getJSONObject("di"));
				
				if(!json.isNull("fl"))
					this.json.put("fl", json.getJSONArray("fl"));
				
				if(!json.isNull("tabs"))
					this.json.put("tabs", json.getJSONArray("tabs"));
			}
		}
		catch(Exception e){}
	}

	@Override
	public int getCount() {
		// Mode 0 has one row; mode 1 has one row per impression plus the header, e.g. 3
		// impressions give 4 rows.
		return this.viewType == ITEM_TYPE_HEADER ? 1 : this.arr.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Mode 0 and position 0 have no item. Other positions shift down by one to skip the
		// header: position 1 returns arr.get(0).
		if (this.viewType == ITEM_TYPE_HEADER || position == 0)
			return null;
		else
			return this.arr.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only non-zero positions in mode 1 are impression rows; every other case reports the
		// header type.
		return 1 == this.viewType && position !=0 ? ITEM_TYPE_IMPRESSION_ITEM : ITEM_TYPE_HEADER;
	}

	@Override
	public int getViewTypeCount() {
		// The count must cover every value getItemViewType returns, so the list keeps separate
		// recycle pools for headers and items.
		return 1 == this.viewType ? 2 : 1;
	}

	private View createViewByViewType(int viewType, int itemType, int position,
			ViewGroup parent) {
		View view = null;

		// Mode 0 reuses one lazily created SelfInfoOtherView. Mode 1 inflates the header or item
		// layout through inflater according to the row type.
		if (viewType == ITEM_TYPE_HEADER) {
			if (this.selfInfoView == null) {
				this.selfInfoView = new SelfInfoOtherView(this.context);
			}
			view = this.selfInfoView;
		} else {
			if (itemType == ITEM_TYPE_HEADER) {
				view = this.inflater.inflate(R.layout.item_impression_header,
						parent, false);
			} else {
				view = this.inflater.inflate(R.layout.list_item_impression,
						parent, false);
			}
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			int itemType = this.getItemViewType(position);
			if (convertView == null) {
				convertView = this.createViewByViewType(this.viewType,
						itemType, position, parent);
				// Holders exist only in mode 1. Which fields are looked up depends on the row
				// type.
				if (1 == this.viewType) {
					ViewHolder holder = new ViewHolder();

					if (itemType == ITEM_TYPE_HEADER) {
						holder.tvRecommendDe = (TextView) convertView
								.findViewById(R.id.item_recommend_de);
						holder.imgRecommend = (ImageView) convertView.findViewById(R.id.imgRecommend);
					} else {
						holder.ivPhoto = (ImageView) convertView
								.findViewById(R.id.item_photo);
						holder.ivMask = (ImageView) convertView
								.findViewById(R.id.item_mask);
						holder.tvName = (TextView) convertView
								.findViewById(R.id.item_name);
						holder.tvDate = (TextView) convertView
								.findViewById(R.id.item_date);
						holder.tvImpression = (TextView) convertView
								.findViewById(R.id.item_mpression);
						holder.tvNumComment = (TextView) convertView
								.findViewById(R.id.item_num_comment);
						holder.tvNumFav = (TextView) convertView
								.findViewById(R.id.item_num_love);
					}

					convertView.setTag(holder);
				}
			} else {
				if (1 == this.viewType) {
					ViewHolder tag = (ViewHolder) convertView.getTag();
				}
			}

			// In mode 0 the profile is pushed on every call, whether or not the view was just
			// created.
			if (this.viewType == ITEM_TYPE_HEADER) {
				this.handleFriendInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void handleImpressionHeader(){
		
	}
	
	private void handleImpressionItem(JSONObject item){
		
	}
	
	/**
	 * Depends on selfInfoView having been created by createViewByViewType. Any exception here is
	 * caught by getView.
	 */
	private void handleFriendInfo(){
		if (this.json != null) {
			this.selfInfoView.displayFriendInfo(this.json);
		}
	}
}
