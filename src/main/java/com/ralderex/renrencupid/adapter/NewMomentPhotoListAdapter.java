package com.ralderex.renrencupid.adapter;

import android.app.Fragment;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布心情的照片网格。列表与调用方共用，Uri.EMPTY 一格显示为“添加”按钮；
 * 点击由网格的 OnItemClickListener 处理。
 */
public class NewMomentPhotoListAdapter extends BaseAdapter {
	private final Fragment FRAGMENT;
	private List<Uri> photos;
	private int photoWidth;

	public NewMomentPhotoListAdapter(Fragment f, List<Uri> photos) {
		FRAGMENT = f;
		this.photos = photos;
		photoWidth = f.getResources().getDimensionPixelSize(R.dimen.photo_add);
	}

	/**
	 * The chosen photos, without the add slot.
	 */
	public List<Uri> getSelectedPhotoList() {
		List<Uri> list = new ArrayList<Uri>();
		for (Uri uri : photos) {
			if (!Uri.EMPTY.equals(uri)) {
				list.add(uri);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(FRAGMENT.getActivity()).inflate(
					R.layout.list_item_photo, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_photo);
		try {
			Uri uri = photos.get(position);
			if (Uri.EMPTY.equals(uri)) {
				iv.setImageResource(R.drawable.add);
				iv.setBackgroundResource(R.color.light_gray);
			} else {
				iv.setBackgroundResource(0);
				iv.setImageBitmap(ImageUtils.getSuitableBitmap(
						FRAGMENT.getActivity(), uri, photoWidth, photoWidth));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
