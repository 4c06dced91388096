/*
 * Grid of photo names with at most one selected photo. getView loads each photo from a local file
 * or asynchronously and shows a checked or unchecked mark. The selectPhoto overloads toggle
 * selectedIndex, which getSelectedPhoto turns back into a name.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

public class SysPhotoGridAdapter extends BaseAdapter {
	private Context context;
	private String[] photos;
	/**
	 * -1 means no photo is selected.
	 */
	private int selectedIndex = -1;

	public SysPhotoGridAdapter(Context context, String[] photos) {
		this.context = context;
		this.photos = photos;
	}

	public String getSelectedPhoto() {
		return -1 != this.selectedIndex ? this.photos[this.selectedIndex] : null;
	}

	public void selectPhoto(int index) {
		// Selecting the current index clears the selection: with 2 selected, selectPhoto(2) gives
		// -1, while selectPhoto(3) gives 3. Nothing here refreshes the grid.
		this.selectedIndex = (this.selectedIndex == index) ? -1 : index;
	}

	/**
	 * Finds the first equal name and toggles that index. An unknown name yields -1, which always
	 * ends with nothing selected. A null array entry would throw.
	 */
	public void selectPhoto(String photo) {

		
		int index = -1;
		if (this.photos != null) {
			for (int i = 0; i < this.photos.length; i++) {
				if (this.photos[i].equals(photo)) {
					index = i;
					break;
				}
			}
		}

		this.selectPhoto(index);
	}

	@Override
	public int getCount() {
		return this.photos == null ? 0 : this.photos.length;
	}

	@Override
	public Object getItem(int position) {
		// Throws if photos is null or the position is out of range.
		return this.photos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater
					.from(context)
					.inflate(R.layout.list_item_photo_selectable, parent, false);
		}

		ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.item_photo);
		ImageView ivCheck = (ImageView) convertView.findViewById(R.id.item_check);

		try {
			String imgName = this.photos[position];
			// Uses the format-2 file name and the "middle" size picture, reading the local file
			// first and downloading into it otherwise.
			String fname = ImageNameFormater.format(2, imgName);
			String imgUrl =PlatformConfig.getHeadPicUrl("middle",imgName);
			Bitmap bm = LocalFileUtils.getBitmap(context, fname);

			if (bm != null) {
				ivPhoto.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(ivPhoto, imgUrl, fname, 1, 1);
			}

			// The mark is set in both branches because recycled views keep the previous state.
			if (position == this.selectedIndex) {
				ivCheck.setImageResource(R.drawable.checked_blue);
			} else {
				ivCheck.setImageResource(R.drawable.unchecked_blue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
