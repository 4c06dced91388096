/*
 * Shows user records from a JSON array as rows with a photo, a mask chosen by "gd" and "st", a
 * name and a one-line intro. The constructor loads the degree lookup table once and copies the
 * array's objects into list. getView binds each row, and the caller-set selectedIndex highlights
 * one row. Any JSON or lookup failure in getView stops binding for that row.
 */
package com.ralderex.renrencupid.adapter;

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
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommenderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> list;
	/**
	 * Maps the "ed" code to a label; loaded once from R.xml.degree so getView doesn't reload it
	 * per row.
	 */
	private SparseArray<String> degreeMap;
	/**
	 * -1 means no row is highlighted; getView compares it with each position.
	 */
	private int selectedIndex = -1;

	public RecommenderAdapter(Context context, JSONArray json) {
		this.context = context;
		list = new ArrayList<JSONObject>();
		ResourceBiz biz = new ResourceBiz(context);
		degreeMap = biz.getResourceMap(R.xml.degree);
		loadFriendList(json);
	}

	/**
	 * An element that getJSONObject cannot return as an object is skipped without notice, so list
	 * indices can differ from the array's indices.
	 */
	private void loadFriendList(JSONArray arr) {
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = null;
				try {
					item = arr.getJSONObject(i);
					list.add(item);
				} catch (Exception e) {
				}
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position prints the stack trace and returns null instead of throwing.
		JSONObject item = null;
		try {
			item = list.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater
						.from(context)
						.inflate(R.layout.list_item_friend2, parent, false);
			}

			// The background is set in both branches because a recycled view keeps the colour from
			// its previous position.
			if (position == selectedIndex) {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.color_female));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.transparent));
			}

			ImageView iv = (ImageView) convertView
					.findViewById(R.id.item_photo);
			ImageView photoMask = (ImageView) convertView
					.findViewById(R.id.item_mask);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.item_name);
			TextView tvIntro = (TextView) convertView
					.findViewById(R.id.item_intro);

			JSONObject item = list.get(position);
			String imgName = item.getString("ph");
			String fname = ImageNameFormater.format(1, imgName);
			String imgUrl = PlatformConfig.getHeadPicUrl("small", imgName);
			// A locally stored file named by ImageNameFormater is used when present. Otherwise the
			// default photo is shown while the "small" head picture downloads into that file.
			Bitmap bm = LocalFileUtils.getBitmap(context, fname);
			if (bm != null) {
				iv.setImageBitmap(bm);
			} else {
				iv.setImageResource(R.drawable.default_photo);
				ImageUtils.loadImageAsync(iv, imgUrl, fname, 1, 1);
			}

			// A gd of 1 picks the head_boy/head_male pair and any other value the girl/female
			// pair. Within each pair, st == 1 picks the first image.
			int gender = item.getInt("gd");
			int married = item.getInt("st");
			if (gender == 1) {
				// 男
				if (married == 1) {
					photoMask.setImageResource(R.drawable.head_boy);
				} else {
					photoMask.setImageResource(R.drawable.head_male);
				}
			} else {
				// 女
				if (married == 1) {
					photoMask.setImageResource(R.drawable.head_girl);
				} else {
					photoMask.setImageResource(R.drawable.head_female);
				}
			}

			tvName.setText(item.getString("nn"));

			// Degree, age and height are each added only when present, followed by a space. The
			// text is trimmed, and a full-width comma is added only if something remains. For
			// example, all three present gives "degree age height，province city".
			String intro = "";
			ResourceBiz biz = new ResourceBiz(this.context);

			if (!item.isNull("ed")) {
				int edValue = item.getInt("ed");

				String degree = degreeMap.get(edValue, "");
				intro += degree + " ";
			}

			if (!item.isNull("age")) {
				String age = String.format(context.getResources().getString(
						R.string.age_format), item.getString("age"));
				intro += age + " ";
			}

			if (!item.isNull("he")) {
				String height = String.format(context.getResources().getString(
						R.string.height_format), item.getString("he"));
				intro += height + " ";
			}

			intro = intro.trim();
			if (intro.length() != 0) {
				intro += "，";
			}

			String province = "";
			String city = "";
			// A missing or zero "rs" shows the not_set string for both province and city.
			// Otherwise the first area entry is the province, and a second entry, when there are
			// exactly two, is the city.
			if (item.isNull("rs") || item.getInt("rs") == 0) {
				province = context.getResources().getString(R.string.not_set);
				city = province;
			} else {
				// This local list hides the field of the same name for the rest of the block.
				List<AbstractMap.SimpleEntry<String, String>> list = biz
						.getResourceAreaItem(item.getInt("rs"));
				province = list.get(0).getValue();
				if (2 == list.size())
					city = list.get(1).getValue();
			}
			intro += province + " " + city;

			tvIntro.setText(intro);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
