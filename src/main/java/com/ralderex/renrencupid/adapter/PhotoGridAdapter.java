/*
 * Backs a grid of picked photo URIs followed by one extra cell that opens the photo picker.
 * getCount counts that cell after the photos, and getView draws it with the add icon. Its click
 * starts PhotoPicker only while fewer than nine photos are held. addPhoto appends to the same list
 * the grid shows.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 照片选择适配器
 */
public class PhotoGridAdapter extends BaseAdapter {

	/**
	 * With 9 photos the add cell is still shown, but tapping it only shows the limit message in a
	 * toast.
	 */
	private static final int MAX_PHOTO_ADD_NUM = 9;

	private Context context;
	private int photoWidth;
	private ArrayList<Uri> photos;

	public PhotoGridAdapter(Context context, ArrayList<Uri> photoUris) {
		this.context = context;
		this.photos = photoUris;

		// Thumbnails are decoded to a square of this many pixels per side.
		photoWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_add);

		if (this.photos == null) {
			this.photos = new ArrayList<Uri>();
		}
	}
	
	public void addPhoto(Uri photoUrl){
		photos.add(photoUrl);
	}
	
	public ArrayList<Uri> getPhotos(){
		return photos;
	}

	@Override
	public int getCount() {
		return photos.size() + 1;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_photo, parent, false);
		}

		final ImageView iv = (ImageView) convertView.findViewById(R.id.item_photo);
		try {
			// The position one past the last photo is the add cell.
			if (position >= photos.size()) {
				iv.setImageResource(R.drawable.add);
				iv.setBackgroundResource(R.color.light_gray);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (photos.size() < MAX_PHOTO_ADD_NUM) {
							PhotoPicker.startPick((Activity) context);
						} else {
							String msg = context.getResources().getString(R.string.msg_max_photo_add);
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				Uri imgUri = photos.get(position);
				
				// Each bind decodes the URI again at photoWidth by photoWidth. The click listener
				// is cleared because a recycled view may have been the add cell.
				Bitmap finalbmp = ImageUtils.getSuitableBitmap(context, imgUri, photoWidth, photoWidth);
				iv.setImageBitmap(finalbmp);
				iv.setOnClickListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
