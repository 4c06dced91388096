package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 欢迎页宣传图：每页一张整屏图片，点最后一页回调 setOnLastItemClick 设置的监听。
 */
public class PosterPagerAdapter extends PagerAdapter {
	private Context context;
	private int[] images;
	private View.OnClickListener onLastItemClick;

	public PosterPagerAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	public void setOnLastItemClick(View.OnClickListener listener) {
		onLastItemClick = listener;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(images[position]);
		if (position == images.length - 1) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onLastItemClick != null) onLastItemClick.onClick(v);
				}
			});
		}
		container.addView(iv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
