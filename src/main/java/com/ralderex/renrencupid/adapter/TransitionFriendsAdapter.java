package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 共同好友横向列表：JSON 数组中的用户 {id, ph, gd, st, nn}，显示头像、性别婚否遮罩和昵称。
 * 点击由调用方的 OnItemClickListener 按 getItem 的 JSONObject 处理。
 */
public class TransitionFriendsAdapter extends JsonArrayAdapter {
	public TransitionFriendsAdapter(Context context, JSONArray json) {
		super(context, json);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_transition_friends, parent, false);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_photo);
			holder.ivMask = (ImageView) convertView.findViewById(R.id.item_mask);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject item = arr.getJSONObject(position);
			holder.ivPhoto.setImageResource(R.drawable.default_photo);
			ImageUtils.loadAvatarMediumAsyncByCache(holder.ivPhoto, item.optString("ph"));
			// "gd" 1 picks the male masks, "st" 1 the married ones.
			if (1 == item.optInt("gd")) {
				holder.ivMask.setImageResource(1 == item.optInt("st") ? R.drawable.head_boy : R.drawable.head_male);
			} else {
				holder.ivMask.setImageResource(1 == item.optInt("st") ? R.drawable.head_girl : R.drawable.head_female);
			}
			holder.tvName.setText(item.optString("nn"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView ivPhoto;
		ImageView ivMask;
		TextView tvName;
	}
}
