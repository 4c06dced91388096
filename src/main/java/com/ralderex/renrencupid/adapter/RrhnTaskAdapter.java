/*
 * Lists task entries from a JSON array, one row per task with an icon, title, score and repeat
 * limit. The icon is cached on disk under a name derived from an MD5 of its path. It is read from
 * that file when present and downloaded otherwise. loadTaskList swaps the backing array.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.BitConverter;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrhnTaskAdapter  extends BaseAdapter{
	private Context context;
	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private JSONArray arr;

	public RrhnTaskAdapter(Context context, JSONArray json) {
		this.context = context;
		this.loadTaskList(json);
	}
	
	/**
	 * Only replaces the array reference; it does not call notifyDataSetChanged, so the caller must
	 * refresh the list.
	 */
	public void loadTaskList(JSONArray json) {
		this.arr = json;
	}

	@Override
	public int getCount() {
		return this.arr == null ? 0 : this.arr.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// JSONArray.get throws on an out-of-range index; that is printed and null is returned.
			obj = this.arr.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater
						.from(context)
						.inflate(R.layout.list_item_task, parent, false);
			}
			JSONObject item = this.arr.getJSONObject(position);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			TextView tvName = (TextView) convertView.findViewById(R.id.item_name);
			TextView tvScore = (TextView) convertView.findViewById(R.id.item_score);
			TextView tvRestrict=(TextView)convertView.findViewById(R.id.item_restrict);
			
			// 任务图标
			String imgName = item.getString("icon");
			// The cache filename is the hex MD5 of the icon path string. This gives each distinct
			// path its own file and keeps path separators out of the name.
			MessageDigest md5;
			md5 = MessageDigest.getInstance("MD5");
			md5.update(imgName.getBytes());
			byte[] bytes = md5.digest();
			String fname = BitConverter.toHexString(bytes, 0, bytes.length);
			//保留文件扩展名
			if(imgName.lastIndexOf('.')>0){
				fname += imgName.substring(imgName.lastIndexOf('.'));
			}
			
			String imgUrl = PlatformConfig.getFullUrl(imgName);
			Bitmap bm = LocalFileUtils.getBitmap(context, fname);
			// Uses the local copy when present; otherwise downloads from the full URL into fname.
			if (bm != null) {
				ivIcon.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(ivIcon, imgUrl, fname, 1, 1);
			}
			
			//任务名称
			tvName.setText(item.getString("title"));
			
			//分数
			tvScore.setText(item.getString("score"));
			
			//重复次数限制
			int times=item.getInt("sum");
			// A sum of 0 means no limit and shows the infinite_times string. Otherwise the row
			// shows progress over total: step 2 with sum 5 gives "2/5".
			if(times==0){
				//不限制
				tvRestrict.setText(R.string.infinite_times);
			}
			else{
				//进度/总次数
				tvRestrict.setText(String.format("%1$s/%2$s", item.getString("step"),times));
			}
		} catch (Exception e) {
			// A missing key or an unavailable MD5 algorithm stops binding this row at that point.
			e.printStackTrace();
		}
		
		return convertView;
	}
}
