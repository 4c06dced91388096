package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.data.ShareMedia;

import java.util.List;

/**
 * 分享目标网格：图标和名称。调用方按位置取 ShareMedia 处理点击。
 */
public class ShareMediaAdapter extends BaseAdapter {
	private Context context;
	private List<ShareMedia> medias;

	public ShareMediaAdapter(Context context, List<ShareMedia> medias) {
		this.context = context;
		this.medias = medias;
	}

	@Override
	public int getCount() {
		return medias == null ? 0 : medias.size();
	}

	@Override
	public Object getItem(int position) {
		return medias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_media, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareMedia item = medias.get(position);
		holder.ivIcon.setImageResource(item.ic);
		holder.tvName.setText(item.name);
		return convertView;
	}

	private final class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
	}
}
