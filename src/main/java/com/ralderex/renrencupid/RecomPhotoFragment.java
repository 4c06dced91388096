/*
 * Final wizard step: it sets the photo for the recommendation. A photo comes either from the
 * camera or album through PhotoPicker and its zoom step, or from PhotoSystemActivity, which
 * returns an image name. Either way the photo is shown in ivPhoto and stored under ph in the
 * shared request. The form of ph decides what RecommendActivity does at submission: a Uri whose
 * text starts with file: is uploaded first, while a plain name is sent as it is.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import org.json.JSONObject;

public class RecomPhotoFragment extends Fragment implements IRegisterStep
{
	private View thisView;
	private ImageView ivPhoto;
	/**
	 * Target size passed to ImageUtils.getSuitableBitmap when the zoomed photo is loaded.
	 */
	private int PHOTO_WIDTH = 320;
	private int PHOTO_HEIGHT = 320;
	private JSONObject recomReq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thisView = inflater.inflate(R.layout.fragment_recom_photo, container, false);
		initialize();
		
		return thisView;
	}

	private void initialize()
	{
		try
		{
			ivPhoto = (ImageView) thisView.findViewById(R.id.ivPhoto);
			ivPhoto.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});

			View menuCamera = thisView.findViewById(R.id.menu_camera);
			menuCamera.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					PhotoPicker.startCapture(RecomPhotoFragment.this);
				}
			});

			View menuAlbum = thisView.findViewById(R.id.menu_album);
			menuAlbum.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					PhotoPicker.startPick(RecomPhotoFragment.this);
				}
			});

			View menuSys = thisView.findViewById(R.id.menu_internal);
			menuSys.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					goPhotoSysActivity();
				}
			});
			
			RecommendActivity activity = (RecommendActivity)getActivity();
			recomReq = activity.getRecommendReq();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void goPhotoSysActivity()
	{
		try
		{
			Intent intent = new Intent(getActivity(), PhotoSystemActivity.class);
			// getInt throws if gd is not set, and the catch then leaves the picker unopened. The
			// gender is normally set on the info step.
			intent.putExtra("gender", recomReq.getInt("gd"));
			startActivityForResult(intent, 4);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Codes 1 to 3 come from the PhotoPicker flow and code 4 from PhotoSystemActivity.
			// Each branch checks data or resultCode first, because a cancelled activity may return
			// nothing.
			switch (requestCode)
			{
				case 1:
					if (data != null)
					{
						Uri imgUri = data.getData();
						// The chosen image's Uri is handed to PhotoPicker.startZoom.
						PhotoPicker.startZoom(this, imgUri);
					}
					break;

				case 2:
					if (data != null)
					{
						Uri imgUri = PhotoPicker.getCacheRectPhotoUri(getActivity());
						Bitmap bmp = ImageUtils.getSuitableBitmap(getActivity(), imgUri, PHOTO_WIDTH, PHOTO_HEIGHT);
						ivPhoto.setImageBitmap(bmp);
						// The Uri object itself is stored. RecommendActivity converts it with
						// toString and uploads it when the text starts with file:.
						recomReq.put("ph", imgUri);
					}

					break;

				case 3:
					// Only resultCode is checked here, because this branch reads the cached photo
					// instead of data.
					if (Activity.RESULT_OK == resultCode)
					{
						Uri imgUri = PhotoPicker.getCachePhotoUri(getActivity());
						PhotoPicker.startZoom(this, imgUri);
					}
					break;

				case 4:
					if (data != null)
					{
						String imgName = data.getStringExtra("ph");

						String fname = ImageNameFormater.format(2, imgName);
						String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);

						// A local copy under the formatted name is shown if one exists. Otherwise
						// the middle-size head picture URL is loaded asynchronously into ivPhoto.
						Bitmap bm = LocalFileUtils.getBitmap(getActivity(), fname);
						if (bm != null)
						{
							ivPhoto.setImageBitmap(bm);
						}
						else
						{
							ImageUtils.loadImageAsync(ivPhoto, imgUrl, fname, 1, 1);
						}

						// The bare name is stored, so recommend skips the upload and submits it
						// directly.
						recomReq.put("ph", imgName);
					}
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int validate()
	{
		// Having ph set is the only requirement for this step.
		return recomReq.isNull("ph") ? R.string.code_photo_empty : 0;
	}

	@Override
	public void saveCurrentStep()
	{
	}

	@Override
	public void loadCurrentStep(Object state)
	{
	}
}
