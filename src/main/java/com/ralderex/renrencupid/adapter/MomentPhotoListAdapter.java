package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.List;

/**
 * 心情图片网格：按图片名显示小图，点击由网格的 OnItemClickListener 处理。
 */
public class MomentPhotoListAdapter extends BaseAdapter {
	private Context context;
	private List<String> photos;

	public MomentPhotoListAdapter(Context context, List<String> photoNames) {
		this.context = context;
		this.photos = photoNames;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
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
		ImageView iv;
		if (convertView != null) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int w = context.getResources().getDimensionPixelSize(R.dimen.pic_width_x);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, w));
		}

		String photoName = photos.get(position);
		String imgName = ImageNameFormater.format(1, photoName);
		// 本地已有小图则直接显示，否则先显示默认图再下载
		Bitmap bm = LocalFileUtils.getBitmap(context, imgName);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			iv.setImageResource(R.drawable.default_pic);
			ImageUtils.loadImageAsync(iv, PlatformConfig.getAlbumPicUrl("small", photoName), imgName, 1, 1);
		}
		return iv;
	}
}
