/*
 * Binds a JSONArray of user entries to list_item_friend2 rows, one entry per row. getView reads
 * each entry (or its nested useroverinfo object) and fills the photo, the mask, the name and an
 * intro line built from ed, age, he and rs. The degree labels are loaded once in the constructor
 * and reused for every row. loadJSON swaps the backing array but does not redraw the list. Any
 * JSON error during a bind is caught and printed, so the row keeps whatever the recycled view
 * already showed for the fields not yet set.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.AbstractMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansAdapter extends BaseAdapter {
	
	private static ExtLog elog = new ExtLog(4,ExtLog.TurnOn);
	private Context context;
	private JSONArray json;
	/**
	 * Maps an ed code to its degree label. It is read from R.xml.degree once per adapter, not once
	 * per row.
	 */
	private SparseArray<String> degreeMap;
	
	public FansAdapter(Context context, JSONArray json) {
		this.context = context;
		ResourceBiz rc = new ResourceBiz(context);
		degreeMap = rc.getResourceMap(R.xml.degree);
		loadJSON(json);
	}

	/**
	 * Only replaces the reference, so the caller must call notifyDataSetChanged for the list to
	 * refresh. A null array makes getCount return 0.
	 */
	public void loadJSON(JSONArray json) {
		this.json = json;
	}
	
	public int getCount() {
		return json == null ? 0 : json.length();
	}

	/**
	 * Returns null instead of throwing when the position is out of range or the array is null,
	 * because the exception is caught here.
	 */
	public Object getItem(int position) {
		JSONObject item = null;
		try {
			item = json.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_friend2, parent, false);
			}
			
			JSONObject preitem = json.getJSONObject(position);
		
			JSONObject item;
			// An entry either holds the user fields directly or wraps them under useroverinfo.
			// Both shapes are bound the same way below.
			if(!preitem.isNull("useroverinfo")){
				item = preitem.getJSONObject("useroverinfo");
			}else{
				item = preitem;
			}
						
			ImageView iv = (ImageView) convertView.findViewById(R.id.item_photo);
			ImageView photoMask = (ImageView) convertView.findViewById(R.id.item_mask);
			
			String imgName = item.getString("ph");
			String fname = ImageNameFormater.format(2, imgName);
			String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
			// The local file named by fname is tried first. On a miss, the view is handed to
			// ImageUtils.loadImageAsync together with both the remote URL and that file name.
			Bitmap bm = LocalFileUtils.getBitmap(context, fname);
			if (bm != null) {
				iv.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(iv, imgUrl, fname, 1, 1);
			}
			
			int gender  = item.getInt("gd");
			int married = item.getInt("st");
			// Any gd other than 1 falls into the girl/female branch. An st of 1 picks head_boy or
			// head_girl, and every other value picks head_male or head_female.
			if(gender == 1){
				if(married == 1){
					photoMask.setImageResource(R.drawable.head_boy);
				}else{
					photoMask.setImageResource(R.drawable.head_male);
				}
			}else{
				if(married == 1){
					photoMask.setImageResource(R.drawable.head_girl);
				}else{
					photoMask.setImageResource(R.drawable.head_female);
				}
			}
			
			// A new listener is set on every bind, so a recycled view always opens the entry it
			// currently shows. Keys missing at click time are caught inside onClick.
			final JSONObject object = item;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						IntentUtils.goFriendInfoActivity((Activity)context, object.getInt("id"),object.getInt("st") ,object.getInt("gd"), object.getString("nn"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			TextView tvName = (TextView) convertView.findViewById(R.id.item_name);
			tvName.setText(item.getString("nn"));
			
			final String SPACE = " ";
			// Each present field is appended followed by a space, and missing keys are skipped. An
			// ed code with no label in degreeMap still adds an empty string plus a space.
			String intro = "";
			ResourceBiz biz = new ResourceBiz(this.context);
			if (!item.isNull("ed")) {
				int edValue = item.getInt("ed");
				String degree = degreeMap.get(edValue, "");
				intro = new StringBuilder(intro).append(degree).append(SPACE).toString();
			}
			if (!item.isNull("age")) {
				String age = String.format(context.getResources().getString(
						R.string.age_format), item.getString("age"));
				intro = new StringBuilder(intro).append(age).append(SPACE).toString();
			}
			if (!item.isNull("he")) {
				String height = String.format(context.getResources().getString(
						R.string.height_format), item.getString("he"));
				intro = new StringBuilder(intro).append(height).append(SPACE).toString();
			}		
			
			// Trimming removes the trailing space, and the separator is added only when something
			// is left. For example, if only age is set, the text is the formatted age followed by
			// the separator.
			intro = intro.trim();
			if (intro.length() != 0) 
				intro = new StringBuilder(intro).append("，").toString();
			
			String province;
			String city = "";
					
			// A missing or zero rs fills both province and city with not_set, so that text appears
			// twice. Otherwise the first area entry is the province, and the second becomes the
			// city only when exactly two entries come back.
			if (item.isNull("rs") || item.getInt("rs") == 0) {
				city = province = context.getResources().getString(R.string.not_set);
			} else {
				List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("rs"));
				province 	= list.get(0).getValue();
				if (2 == list.size()) 
					city	= list.get(1).getValue();
			}
			
			intro = new StringBuilder(intro).append(province).append(SPACE).append(city).toString();
			
			TextView tvIntro = (TextView)convertView.findViewById(R.id.item_intro);
			tvIntro.setText(intro);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
