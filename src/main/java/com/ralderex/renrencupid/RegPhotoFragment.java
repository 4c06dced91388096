/*
 * Lets the user set a profile photo from the camera or the gallery and records it in the profile's
 * "bi" object. The menu views start PhotoPicker capture or pick. onActivityResult decodes the
 * returned image, shows it on the preview and stores its Uri string under "ph". The Next button
 * advances only when validate finds "ph" set.
 */
package com.ralderex.renrencupid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.ImageUtils;

import org.json.JSONObject;

public class RegPhotoFragment extends Fragment implements IRegisterStep
{
	private View thisView;	
	private ImageView imgPhoto;

	private JSONObject basicInfo;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thisView = inflater.inflate(R.layout.fragment_reg_photo, container, false);
		
		initialize();
		
		return thisView;
	}
	
	private void initialize()
	{
		try
		{
			imgPhoto = (ImageView) thisView.findViewById(R.id.imgPhoto);
			// Tapping the preview does nothing; a photo is chosen only through the camera and
			// album views.
			imgPhoto.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			View menuCamera = thisView.findViewById(R.id.menu_camera);
			menuCamera.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PhotoPicker.startCapture(RegPhotoFragment.this);
				}
			});

			View menuAlbum = thisView.findViewById(R.id.menu_album);
			menuAlbum.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					PhotoPicker.startPick(RegPhotoFragment.this);
				}
			});

			View btnNext = thisView.findViewById(R.id.btnNext);
			btnNext.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int ret = validate();
					if (ret != 0)
						Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT)
								.show();
					else {
						RegisterActivity activity = (RegisterActivity) getActivity();
						activity.goNextStep();
					}
				}
			});
		
			// "bi" is fetched after the listeners are wired, so if it fails the buttons still work
			// but basicInfo stays null.
			RegisterActivity activity = (RegisterActivity)getActivity();
			JSONObject profileObj = activity.getprofileObject();
			basicInfo = profileObj.getJSONObject("bi");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Code 1 takes the gallery Uri from the intent; code 3 reads the camera image from
	 * PhotoPicker's cache Uri and needs RESULT_OK. Unlike the info step, neither path crops the
	 * image.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			switch (requestCode)
			{
			case 1:				
				if ( data != null )
				{
					Uri imgUri = data.getData();

					Bitmap bitmap = ImageUtils.getBitmapFromUri(getActivity(), imgUri, 2);
					BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bitmap);
					
					int sdk = Build.VERSION.SDK_INT;
					if(sdk < Build.VERSION_CODES.JELLY_BEAN)
						imgPhoto.setBackgroundDrawable(bmpDraw);
					else
						imgPhoto.setBackground(bmpDraw);
					
					// Stored as a string, so validate and later readers see text rather than a Uri
					// object.
					basicInfo.put("ph", imgUri.toString());						
				}
				break;
				
			case 3:
				if ( Activity.RESULT_OK == resultCode)
				{					
					Uri imgUri = PhotoPicker.getCachePhotoUri(getActivity());
					
					Bitmap bitmap = ImageUtils.getBitmapFromUri(getActivity(), imgUri, 2);
					BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bitmap);
					
					int sdk = Build.VERSION.SDK_INT;
					if(sdk < Build.VERSION_CODES.JELLY_BEAN)
						imgPhoto.setBackgroundDrawable(bmpDraw);
					else
						imgPhoto.setBackground(bmpDraw);
					
					basicInfo.put("ph", imgUri.toString());
				}
				break;
			}
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
		
		// Called outside the try, so it runs even when handling the result fails.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public int validate()
	{
		// isNull is true when "ph" is absent or JSON null; only its presence is checked, not
		// whether the Uri can be read.
		return basicInfo.isNull("ph") ? R.string.code_photo_empty : 0;
	}

	@Override
	public void loadCurrentStep(Object state)
	{
		
	}

	@Override
	public void saveCurrentStep()
	{

	}
}
