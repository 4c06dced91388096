/*
 * Pages through album photos by name in a ViewPager, each page a zoomable PhotoView. Pages are
 * built lazily and kept in views, which parallels photos index for index, so removeAt must remove
 * from both lists and getItemPosition answers by looking the page up there. A page first shows a
 * locally cached bitmap. When there is no format-3 copy, it downloads the origin-size image.
 * Tapping any page finishes the hosting activity.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.ILoadImageCallback;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> photos;
	/**
	 * One slot per photo, null until that page is built. A built page is reused when the pager
	 * asks for that position again.
	 */
	private ArrayList<View> views;

	public PhotoGalleryAdapter(Context context, ArrayList<String> photoNames) {
		this.context = context;
		this.photos = photoNames;
		if (this.photos != null) {
			views = new ArrayList<View>(photoNames.size());
			for (int i = 0; i < photoNames.size(); i++) {
				views.add(null);
			}
		}
	}
	
	/**
	 * After removal every later page moves down one index. The removed view is no longer found in
	 * views, so getItemPosition reports it as POSITION_NONE once notifyDataSetChanged runs, and
	 * the pager drops it.
	 */
	public void removeAt(int position){
		photos.remove(position);
		views.remove(position);
	}
	
	public ArrayList<String> getPhotos(){
		return photos;
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView view = null;
		try {
			// A cached page is added back to the container instead of being rebuilt. This relies
			// on destroyItem having already detached it from its parent.
			if (views.get(position) != null){
				View v = views.get(position);
				container.addView(v);
				return views.get(position);
			}
			
			view = new PhotoView(context);
			views.set(position, view);
			// The context must be an Activity for this cast. A tap anywhere on the photo closes
			// that activity.
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					((Activity) context).finish();
				}
			});
			
			String photoName = photos.get(position);
			ImageView iv = (ImageView) view;
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);

			String imgUrl = PlatformConfig.getAlbumPicUrl("origin", photoName);
			String imgName = ImageNameFormater.format(3, photoName);
			Bitmap defaultBitmap = LocalFileUtils.getBitmap(context, imgName, 1, 2);
			// When a cached bitmap exists under the format-3 name, it is shown and no download
			// starts.
			if(defaultBitmap != null){
				iv.setImageBitmap(defaultBitmap);
			} else if(null == iv.getTag()) {
				imgName = ImageNameFormater.format(1, photoName);
				defaultBitmap = LocalFileUtils.getBitmap(context, imgName, 1);
				if (null != defaultBitmap) {
					iv.setImageBitmap(defaultBitmap);
				} else {
					defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_pic);
					iv.setImageBitmap(defaultBitmap);
				}
				iv.setTag("1");
				imgName = ImageNameFormater.format(3, photoName);
				ImageUtils.loadImageAsync(iv, imgUrl, imgName, 2, 1, new ILoadImageCallback() {
					
					@Override
					public void onSuccess(View v, Bitmap bmp) {
						v.setTag(null);
					}
					
					@Override
					public void onFail(View v) {
						// A failed download leaves the fallback image in place and shows a short
						// toast.
						String msg = v.getResources().getString(R.string.msg_fail_load_image);
						Toast.makeText(v.getContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
			}

			container.addView(view);
			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

}
