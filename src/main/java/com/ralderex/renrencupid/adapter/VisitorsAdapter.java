/*
 * Shows visitor records, given as a JSONArray of objects, in rows of the list_item_visitors
 * layout. The constructor reads the degree code map once and copies the array's objects into its
 * own list through loadFriendList. loadFriendList can be called later to replace the contents.
 * getView first blanks every view of the reused row, then reads the JSON fields: photo name,
 * gender, marital state, nickname, degree, age, height, residence, last visit time and visited
 * flag. Any exception while filling a row is printed and the partly filled row is still returned.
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
import com.ralderex.renrencupid.config.Constant;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> list;
	/**
	 * Maps degree codes to display names. It is loaded once in the constructor and shared by every
	 * getView call.
	 */
	private SparseArray<String> degreeMap;

	public VisitorsAdapter(Context context, JSONArray json) {
		this.context = context;
		this.list = new ArrayList<JSONObject>();
		ResourceBiz biz = new ResourceBiz(context);
		this.degreeMap = biz.getResourceMap(R.xml.degree);
		loadFriendList(json);
	}

	/**
	 * A null array leaves the current list as it is. Otherwise the list is cleared and refilled,
	 * and elements that are not JSON objects are skipped silently. This method does not call
	 * notifyDataSetChanged itself.
	 */
	public void loadFriendList(JSONArray arr) {
		if (arr == null)
			return;
		if (list != null)
			list.clear();
		for (int i = 0; i < arr.length(); i++) {
			try {
				JSONObject item = arr.getJSONObject(i);
				list.add(item);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position prints a stack trace and returns null.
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 如果是null则新建，否则重用
		View view = convertView;
		try {
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.list_item_visitors, parent,
						false);
			}
			((TextView) view.findViewById(R.id.item_name)).setText("");
			((TextView) view.findViewById(R.id.item_intro)).setText("");
			((TextView) view.findViewById(R.id.item_date)).setText("");
			((ImageView) view.findViewById(R.id.item_photo)).setImageResource(R.drawable.default_photo);
			((ImageView) view.findViewById(R.id.item_mask)).setImageDrawable(null);
			// The reset runs before any JSON read. A missing key throws, and the row is then shown
			// blank rather than with the previous visitor's data.
			view.findViewById(R.id.item_new).setVisibility(View.GONE);
			JSONObject item = list.get(position);
			TextView tvName = (TextView) view.findViewById(R.id.item_name);
			// The "ph" photo name gives both the local cache file name (format 2) and the server
			// URL at the middle picture size.
			String imgName = item.getString("ph");
			String fname = ImageNameFormater.format(2, imgName);
			String imgUrl = PlatformConfig.getHeadPicUrl(
					Constant.PIC_MIDDLE, imgName);
			ImageView iv = (ImageView) view.findViewById(R.id.item_photo);
			ImageView photoMask = (ImageView) view.findViewById(R.id.item_mask);
			TextView tvDate = (TextView) view.findViewById(R.id.item_date);
			View vNew = (View) view.findViewById(R.id.item_new);
			// 优先从本地缓存加载
			Bitmap bm = LocalFileUtils.getBitmap(context,
					fname);
			// A cached bitmap is shown at once. Otherwise the image is loaded asynchronously at
			// PIC_SIZE_SMALL into the same file name.
			if (bm != null) {
				iv.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(iv, imgUrl, fname,
						1, Constant.PIC_SIZE_SMALL);
			}
			// The value is discarded, so the call's only effect is that a missing "mid" throws and
			// ends the row at this point.
			item.getString("mid");
			int gender = item.getInt("gd");
			int isSingle = item.getInt("st");
			String name = item.getString("nn");

			/* 设置性别蒙层 */
			if (gender == Constant.GENDER_MALE) {
				if (isSingle == Constant.MARITAL_SINGLE)// 单身
					photoMask.setImageResource(R.drawable.head_boy);
				else
					// 已婚或分居、离异、丧偶
					photoMask.setImageResource(R.drawable.head_male);
			} else {
				if (isSingle == Constant.MARITAL_SINGLE)// 单身
					photoMask.setImageResource(R.drawable.head_girl);
				else
					// 已婚或分居、离异、丧偶
					photoMask.setImageResource(R.drawable.head_female);
			}

			tvName.setText(name);

			String intro = "";
			// Without "vd", visited defaults to 1 (VISITE_YES), so the new marker stays hidden.
			int visited = 1;
			if (!item.isNull("vd")) {
				visited = item.getInt("vd");
			}
			ResourceBiz biz = new ResourceBiz(context);
			if (!item.isNull("ed")) {
				int edValue = item.getInt("ed");
				// An unknown degree code maps to "", which adds only a space that the trim below
				// removes.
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
			// For example, a known degree, age 25 and no height give the degree text, a space and
			// the age text, then "，" is appended. With none of the three fields set, the intro is
			// empty and no comma is added.
			intro = intro.trim();
			if (intro.length() != 0)
				intro += "，";
			String prov = "";
			String city = "";
			// A missing or zero "rs" puts the not_set text in both prov and city, so the line ends
			// with that text twice.
			if (item.isNull("rs") || item.getInt("rs") == 0) {
				prov = context.getResources().getString(R.string.not_set);
				city = prov;
			} else {
				// This local list shadows the adapter's field of the same name within this branch.
				List<AbstractMap.SimpleEntry<String, String>> list = biz
						.getResourceAreaItem(item.getInt("rs"));
				prov = list.get(0).getValue();
				if (2 == list.size()) {
					city = list.get(1).getValue();
				}
			}
			intro += prov + " " + city;
			TextView tvIntro = (TextView) view.findViewById(R.id.item_intro);
			tvIntro.setText(intro);

			tvDate.setText(DateUtils.toShortTime(item.getLong("lvt")));
			
			// Only VISITE_NO (2) shows the new-visitor marker.
			if(Constant.VISITE_NO == visited){
				vNew.setVisibility(View.VISIBLE);
			}else
				vNew.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
