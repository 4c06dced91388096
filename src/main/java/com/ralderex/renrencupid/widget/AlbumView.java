/*
 * Shows a photo album as a sequence of item views built by PhotoListAdapter inside panPhotos, with
 * a photo count text and an optional add button. displayAlbum fills it from JSON and updateMyAlbum
 * from a list of strings, either replacing or appending. Clicks on items go to the listener given
 * to setOnItemClickListener. The add button appears only when editable, and showLoading, showAdd
 * and showError switch it between a spinning progress icon, a plus icon and a fail icon.
 */
package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.adapter.PhotoListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class AlbumView extends LinearLayout {
	/**
	 * Starts false, so the add button is hidden until setEditable(true) is called.
	 */
	private boolean editable;
	private TextView tvAlbumNum;
	private View thisView;
	private ViewGroup panPhotos;
	private ImageView btnPicAdd;
	private PhotoListAdapter photoAdapter;
	private OnClickListener onPicAddClick;
	private OnClickListener onItemClick;

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Manually inflate the item_album layout into this view
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thisView = inflater.inflate(R.layout.item_album, this);

		// 若是layout编辑阶段则退出执行
		if (isInEditMode()) return;

		// Runs while editable is still false, so the add button always starts hidden here.
		initialize();
	}

	private void initialize() {
		tvAlbumNum = (TextView)thisView.findViewById(R.id.tvAlbumNum);
		panPhotos = (ViewGroup)thisView.findViewById(R.id.panPhotos);
		btnPicAdd = (ImageView)thisView.findViewById(R.id.btnPicAdd);
		if (editable) {
			btnPicAdd.setVisibility(View.VISIBLE);
			btnPicAdd.setOnClickListener(onPicAddClick);
		} else {
			btnPicAdd.setVisibility(View.GONE);
		}
	}

	// ------------------
	// photo add step 1 (uploading)
	//
	private void startPhotoAdd() {
		// Dropping the background leaves only the progress drawable visible; it spins once per 800
		// ms until endPhotoAdd cancels it.
		btnPicAdd.setBackgroundDrawable(null);
		btnPicAdd.setImageResource(R.drawable.progress_medium_white);
		Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		ani.setDuration(800);
		ani.setRepeatCount(Animation.INFINITE);
		btnPicAdd.startAnimation(ani);
	}

	// ------------------
	// photo add step 2 (end)
	// 
	private void endPhotoAdd(int iconId) {
		btnPicAdd.setBackgroundResource(R.drawable.button_bg_gray_draw);
		btnPicAdd.setImageResource(iconId);
		// The guard covers calls made when no loading animation was started, such as showAdd on a
		// fresh view.
		if (btnPicAdd.getAnimation() != null) {
			btnPicAdd.getAnimation().cancel();
		}
	}

	public void setOnPicAddClickListener(OnClickListener listener) {
		// The listener is discarded unless the view is already editable, so setEditable(true) must
		// come first; btnPicAdd stays null in layout edit mode.
		if (editable) {
			onPicAddClick = listener;
			if (btnPicAdd != null) {
				btnPicAdd.setOnClickListener(listener);
			}
		}
	}

	public void setOnItemClickListener(OnClickListener listener) {
		onItemClick = listener;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (thisView!=null) {
			if (editable) {
				btnPicAdd.setVisibility(View.VISIBLE);
				btnPicAdd.setOnClickListener(onPicAddClick);
			} else {
				btnPicAdd.setVisibility(View.GONE);
			}
		}
	}

	public ArrayList<String> getPhotos() {
		// Only usable after displayAlbum or updateMyAlbum has created the adapter.
		return photoAdapter.getPhotos();
	}

	public void displayAlbum(JSONArray arr) {
		try {
			// Old views are cleared first; any exception from here on is printed and swallowed,
			// which can leave the panel empty and the count text unchanged.
			panPhotos.removeAllViews();
			photoAdapter = new PhotoListAdapter(getContext(), arr);
			final int len = photoAdapter.getCount();
			// One shared listener reads onItemClick at click time, so setOnItemClickListener may
			// be called after the album is shown.
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					if (onItemClick != null) {
						onItemClick.onClick(v);
					}
				}
			};
			for (int i=0; i<len; i++) {
				View v = photoAdapter.getView(i, null, panPhotos);
				// The tag is the photo's index in the adapter, for the item click listener to read
				// back.
				v.setTag(i);
				v.setOnClickListener(listener);
				panPhotos.addView(v);	
				// A spacer view follows each photo: padding4 pixels wide and 1 pixel high.
				panPhotos.addView(new View(getContext()), 
						getResources().getDimensionPixelSize(R.dimen.padding4), 1);
			}
			String text = getResources().getString(R.string.album_num_format, len);
			tvAlbumNum.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMyAlbum(ArrayList<String> arr, boolean forceUpdate) {
		int len;
		LinearLayout.LayoutParams params;
		// Rebuild from arr alone when forced or when nothing has been shown yet; otherwise arr is
		// appended, e.g. 3 shown plus 2 new gives 5 views and a count of 5.
		if (forceUpdate || photoAdapter==null) {
			panPhotos.removeAllViews();
			photoAdapter = new PhotoListAdapter(getContext(), arr);
			len = photoAdapter.getCount();
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					if (onItemClick != null) {
						onItemClick.onClick(v);
					}
				}
			};
			for (int i=0; i<len; i++) {
				View v = photoAdapter.getView(i, null, panPhotos);
				v.setTag(i);
				v.setOnClickListener(listener);
				panPhotos.addView(v);	
				panPhotos.addView(new View(getContext()), 
						getResources().getDimensionPixelSize(R.dimen.padding4), 1);
			}
		} else {
			for (String s : arr) {
				photoAdapter.addPhoto(s);
			}
			panPhotos.removeAllViews();
			len = photoAdapter.getCount();
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					if (onItemClick != null) {
						onItemClick.onClick(v);
					}
				}
			};
			for (int i=0; i<len; i++) {
				View v = photoAdapter.getView(i, null, panPhotos);
				v.setTag(i);
				v.setOnClickListener(listener);
				params = new LinearLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.padding4), 1);
				View view = new View(getContext());
				view.setLayoutParams(params);
				// In this branch the spacer is added before each photo instead of after it.
				panPhotos.addView(view);
				panPhotos.addView(v);
			}
		}
		String text = getResources().getString(R.string.album_num_format, len);
		tvAlbumNum.setText(text);
	}

	public void showAdd() {
		endPhotoAdd(R.drawable.plus);
	}

	public void showLoading() {
		startPhotoAdd();
	}

	public void showError() {
		endPhotoAdd(R.drawable.fail);
	}
}
