package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 欢迎页宣传图：每页一张整屏图片，点最后一页回调 setOnLastItemClick 设置的监听。
 */
public class PosterPagerAdapter extends PosterListPagerAdapter {
	private View.OnClickListener onLastItemClick;

	public PosterPagerAdapter(Context context, int[] images) {
		super(context, images);
	}

	public void setOnLastItemClick(View.OnClickListener listener) {
		onLastItemClick = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = (View) super.instantiateItem(container, position);
		if (position == getCount() - 1) {
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onLastItemClick != null) onLastItemClick.onClick(v);
				}
			});
		}
		return page;
	}
}
