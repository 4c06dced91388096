/*
 * Shows album photos by name as square thumbnails in a list or grid. Each cell uses a locally
 * cached bitmap when one exists. Otherwise it shows the default picture while the small-size image
 * is downloaded into the same cache name, so later binds find it locally. The list handed to the
 * second constructor is used directly, so addPhoto, which inserts at the front, changes the
 * caller's list too.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 照片列表适配器
 */
public class PhotoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> photos;
	private int picSize;

	public PhotoListAdapter(Context context, JSONArray photos) {
		this.context = context;

		ArrayList<String> photoList = new ArrayList<String>();
		// An entry that cannot be read as a string is left out. picSize stays 0 with this
		// constructor, which gives the same portrait width as 1.
		for (int i = 0; i < photos.length(); i++) {
			try {
				photoList.add(photos.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.photos = photoList;

		if (this.photos == null) {
			this.photos = new ArrayList<String>();
		}
	}

	public PhotoListAdapter(Context context, ArrayList<String> photoNames) {
		this.context = context;

		this.photos = photoNames;
		picSize = 1;
	}
	
	/**
	 * Returns the first index whose name equals photoName, or -1 when none does.
	 */
	public int getItemPosition(String photoName){
		for (int i = 0; i < photos.size(); i++){
			if (photos.get(i).equals(photoName)){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Affects only cells created afterwards, because the size is applied when a new ImageView is
	 * made.
	 */
	public void setPicSize(int size) {
		this.picSize = size;
	}

	public void addPhoto(String photoName){
		photos.add(0, photoName);
	}
	
	public ArrayList<String> getPhotos(){
		return photos;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = null;
		try {
			// A recycled cell keeps the size it was created with.
			if (convertView != null) {
				iv = (ImageView) convertView;
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				int w = 0;
				// Only the value 2 selects pic_width_x. Any other value uses portrait_width, for
				// both width and height.
				if (picSize == 2) {
					w = context.getResources().getDimensionPixelSize(R.dimen.pic_width_x);
				} else {
					w = context.getResources().getDimensionPixelSize(R.dimen.portrait_width);
				}

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, w);
				iv.setLayoutParams(params);
			}

			String photoName = photos.get(position);

			String imgUrl = PlatformConfig.getAlbumPicUrl("small", photoName);
			String imgName = ImageNameFormater.format(1, photoName);
			Bitmap defaultBitmap = LocalFileUtils.getBitmap(context, imgName);
			// A cache hit returns early, so no download starts for that photo.
			if(defaultBitmap != null){
				iv.setImageBitmap(defaultBitmap);
				return iv;
			}

			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_pic);
			iv.setImageBitmap(defaultBitmap);
			ImageUtils.loadImageAsync(iv, imgUrl, imgName, 1, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iv;
	}

}
