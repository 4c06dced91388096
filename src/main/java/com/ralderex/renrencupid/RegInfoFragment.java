/*
 * Collects the main registration details (nickname, photo, residence, degree, age and, when the
 * profile's "st" value is 1, height) and writes each choice into the profile JSON held by
 * RegisterActivity. initialize takes the activity's "bi" object, plus "se" if it exists, and wires
 * each row to open a picker activity. onActivityResult receives the picked value by request code,
 * stores it under a short key in basicInfo and shows its label on the row. validate reports the
 * first missing required field, and saveCurrentStep copies the nickname and any invite code into
 * the profile.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.ImageUtils;

import org.json.JSONObject;

public class RegInfoFragment extends Fragment implements IRegisterStep
{
	/**
	 * Holds the profile's own "bi" object as returned by getJSONObject, so every put here edits
	 * the data the activity holds.
	 */
	private JSONObject basicInfo;
	/**
	 * Stays null until the profile already has "se" or saveCurrentStep creates it.
	 */
	private JSONObject seInfo;
	
	private EditText txtNickName;

	private ImageView imgPhoto;
	private TextView tvCurrentAddress;
	private TextView tvDegree;
	private TextView tvAge;
	private TextView tvHeight;

	/**
	 * Target width and height handed to ImageUtils.getSuitableBitmap when the cropped photo is
	 * loaded.
	 */
	private int PHOTO_WIDTH = 320;
	private int PHOTO_HEIGHT = 320;


	
	private View thisView;
	private View panMore;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{ 
		thisView = inflater.inflate(R.layout.fragment_reg_info, container, false);
		
		initialize();
		
		return thisView;
	}
	
	/**
	 * One try covers all the wiring, so if a lookup fails (for example "bi" or "st" is absent),
	 * every row after it stays unwired and the exception is only printed.
	 */
	private void initialize()
	{
		try
		{			 
			RegisterActivity activity = (RegisterActivity)getActivity();
			JSONObject profileObj = activity.getprofileObject();
			basicInfo = profileObj.getJSONObject("bi");
			
			if ( profileObj.has("se"))
			{
				seInfo = profileObj.getJSONObject("se");
			}
			
			imgPhoto=(ImageView)thisView.findViewById(R.id.imgPhoto);
			imgPhoto.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{				     
					showMenuPhoto();
				}
			});

			txtNickName=(EditText)thisView.findViewById(R.id.txtNickName);
			txtNickName.setText(""); 
			
			tvCurrentAddress=(TextView)thisView.findViewById(R.id.tvCurrentAddress);
			tvCurrentAddress.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	        	        
					showWheelAreaSelect(R.string.current_residential_address);
				}
			});
			
			tvDegree=(TextView)thisView.findViewById(R.id.tvDegree);
			tvDegree.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showWheelSelect(R.xml.degree,R.string.degree);
				}
			});	
			
			tvAge=(TextView)thisView.findViewById(R.id.tvAge);
			tvAge.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{					
					// Passes start 18, count 43 and step 1 to the wheel, with tvAge's id as "vid"
					// so the request code 10 branch can tell which row the value belongs to.
					showWheelRangeSelect(R.string.age, tvAge.getId(), 18, 43, 1);
				}
			});
			
			panMore = thisView.findViewById(R.id.panMore); 
			
		    // A value of 1 shows the extra panel and binds height; any other value hides it and
		    // leaves tvHeight null, so no height request can be started.
		    int married = basicInfo.getInt("st");
	     	if (married == 1)
	        {
	        	panMore.setVisibility(View.VISIBLE);
	     	
	        	tvHeight=(TextView)thisView.findViewById(R.id.tvHeight);
	        	tvHeight.setOnClickListener(new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{					
						showWheelRangeSelect(R.string.height, tvHeight.getId(), 150, 51, 1);
					}
				});
	        }
	     	else
	     	{
	     		panMore.setVisibility(View.GONE);
	     	}			
	     	
	     	View panInviteCode = thisView.findViewById(R.id.panInviteCode);
			// The invite-code panel is made visible only when the activity flag is 1; otherwise
			// the layout's own visibility stands.
			if (((RegisterActivity)getActivity()).showInviteCode == 1)
				panInviteCode.setVisibility(View.VISIBLE);			
								
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}
		
	/**
	 * requestCode here is an XML resource id sent as the "code" extra, not the Android request
	 * code, which is always 10.
	 */
	private void showWheelSelect(int requestCode, int resTitle)
	{
		Intent intent = new Intent(getActivity(), WidgetWheelHolo.class);				
		intent.putExtra("code", requestCode);
		intent.putExtra("title", resTitle);
		startActivityForResult(intent, 10);			
	}

	private void showWheelAreaSelect(int resTitle)
	{
		Intent intent = new Intent(getActivity(), WidgetWheelArea.class);				
		intent.putExtra("title", resTitle);
		startActivityForResult(intent, 11);			
	}
	
	/**
	 * Shares request code 10 with showWheelSelect, so onActivityResult separates the two by the
	 * "code" and "vid" extras.
	 */
	private void showWheelRangeSelect(int resTitle, int vId, int from, int count, int step)
	{
		Intent intent = new Intent(getActivity(), WidgetWheelHolo.class);				
		intent.putExtra("title", resTitle);
		intent.putExtra("vid", vId);
		intent.putExtra("from", from);
		intent.putExtra("count", count);
		intent.putExtra("step", step);
		startActivityForResult(intent, 10);			
	}
	
	private void showMenuPhoto()
	{
		Intent intent = new Intent(getActivity(), WidgetMenuPhoto.class);				
		startActivityForResult(intent, 22);
		// Called after starting the menu so it slides in from the bottom while this screen plays
		// no exit animation.
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	/**
	 * The lint warning is suppressed because setBackground, added in API 16, is only reached
	 * behind the SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any failure here (a null intent in cases 10, 11, 13 or 22, or a non-numeric "value") is
		// printed, and the super call at the end is then skipped.
		try
		{
			// Takes focus off the nickname field before a branch below moves focus to the row it
			// updates.
			txtNickName.clearFocus();
			
			switch (requestCode)
			{
			// A returned content Uri goes to PhotoPicker.startZoom for cropping; a null intent
			// means nothing was chosen.
			case 1:				
				if ( data != null )
				{
					Uri imgUri = data.getData();
					
					PhotoPicker.startZoom(this, imgUri);						
				}
				break;
			// Reads the cropped image from PhotoPicker's cache Uri rather than from the intent,
			// scales it toward 320 by 320, shows it as the background and stores the Uri under
			// "ph", which validate requires.
			case 2:
				if ( data != null )
				{
					Uri imgUri = PhotoPicker.getCacheRectPhotoUri(getActivity());
					
					Bitmap bmp = ImageUtils.getSuitableBitmap(getActivity(), imgUri, PHOTO_WIDTH, PHOTO_HEIGHT);
					BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bmp);
					
					int sdk = Build.VERSION.SDK_INT;
					if(sdk < Build.VERSION_CODES.JELLY_BEAN)
						imgPhoto.setBackgroundDrawable(bmpDraw);
					else
						imgPhoto.setBackground(bmpDraw);
					
					basicInfo.put("ph", imgUri);	
				}
				break;
			// The camera output is read from the cache Uri, so only RESULT_OK is checked before
			// cropping it as a picked image would be.
			case 3:
				if ( Activity.RESULT_OK == resultCode)
				{					
					Uri imgUri = PhotoPicker.getCachePhotoUri(getActivity());
					PhotoPicker.startZoom(this, imgUri);
				}
				break;

			case 10:
			{
				int vid = data.getIntExtra("vid", 0);		        	
				int resCode = data.getIntExtra("code", 0);
				String text = data.getStringExtra("text");
				
				String value = data.getStringExtra("value");
				// parseInt throws on a null or non-numeric value, which ends the handler through
				// the catch.
				int iValue = Integer.parseInt(value);
				// The degree check runs before the vid checks, so a result carrying the degree
				// code is always treated as a degree.
				if ( R.xml.degree == resCode )
				{
					basicInfo.put("ed", iValue);
					
					tvDegree.setText(text);
					tvDegree.requestFocus();
				}
				else if (vid == R.id.tvAge) { 
					// For example, a value of "25" is formatted into age_format for display and
					// stored as the int 25 under "age".
					String agetext = String.format(getResources().getString(
							R.string.age_format), value);
					basicInfo.put("age", iValue);
					tvAge.setText(agetext);
					tvAge.requestFocus();
				} else if (vid == R.id.tvHeight) {
					String heighttext = String.format(getResources().getString(
							R.string.height_format), value);
					basicInfo.put("he", iValue);
					tvHeight.setText(heighttext);
					tvHeight.requestFocus();
				}
				
				break;
			}
			case 11:
			{
				String text = data.getStringExtra("text");
				
				String value = data.getStringExtra("value");
				int iValue = Integer.parseInt(value);
					
				basicInfo.put("rs", iValue);
					
				tvCurrentAddress.setText(text);    	
			
				break;
			}			
			// Handles age and height like the case 10 branch but without moving focus; nothing
			// here launches request code 13.
			case 13:
				int vId = data.getIntExtra("vid", 0);
				String value = data.getStringExtra("value");
				if (vId == R.id.tvAge) { 
					String text = String.format(getResources().getString(
							R.string.age_format), value);
					int iValue = Integer.parseInt(value);
					basicInfo.put("age", iValue);
					tvAge.setText(text);
				} else if (vId == R.id.tvHeight) { 
					
					String text = String.format(getResources().getString(
							R.string.height_format), value);
					int iValue = Integer.parseInt(value);
					basicInfo.put("he", iValue);
					tvHeight.setText(text);
				}
				break;
			// The photo menu returns "cmd": 4 opens the gallery pick, 5 the camera, and any other
			// value does nothing.
			case 22:
				int command = data.getIntExtra("cmd", 0);
				if ( 4 == command )
					PhotoPicker.startPick(this);
				else if ( 5 == command )
					PhotoPicker.startCapture(this);
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}

	/**
	 * Returns the string resource id of the first problem, 0 when all pass, or -1 on an exception.
	 * regStatus is fixed at 2, so each key fails when it is absent or JSON null, and also when it
	 * is present as an empty string. Example: nickname "Amy", "ph" set, "rs" absent gives
	 * code_address_empty, and age is not checked. Degree and height are never checked.
	 */
	@Override
	public int validate()
	{
		try
		{
			int regStatus = 2;
			
			int errCode = 0;
			
			if ( TextUtils.isEmpty(txtNickName.getText().toString()) )
			{
				errCode = R.string.code_name_empty;
			}
			else if ( ( regStatus != 3 && basicInfo.isNull("ph") )
					|| ( !basicInfo.isNull("ph") && "".equals(basicInfo.getString("ph")) ) )
			{
				errCode = R.string.code_photo_empty;
			}
			else if ( ( regStatus != 3 && basicInfo.isNull("rs") )
					|| ( !basicInfo.isNull("rs") && "".equals(basicInfo.getString("rs")) ) )
			{
				errCode = R.string.code_address_empty;
			}
			else if ( ( regStatus != 3 && basicInfo.isNull("age") )
					|| ( !basicInfo.isNull("age") && "".equals(basicInfo.getString("age")) ) )
			{
				errCode = R.string.code_age_empty;
			}
			
			return errCode;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	@Override
	public void loadCurrentStep(Object state)
	{
	}

	@Override
	public void saveCurrentStep()
	{		
		try
		{
			// The nickname reaches the profile only here, not in validate.
			basicInfo.put("nn", txtNickName.getText().toString());
		     
			TextView tvInviteCode=(TextView)thisView.findViewById(R.id.txtInviteCode);
	     	String ic = tvInviteCode.getText().toString().trim();
	     	// An empty or whitespace-only invite code leaves "se" untouched.
	     	if ( !ic.equals("") )
			{
				// Creates "se" only when needed and links it into the profile; keeping the same
				// reference means this and later puts land in the profile.
				if ( seInfo == null )
				{
					RegisterActivity activity = (RegisterActivity)getActivity();
					JSONObject profileObj = activity.getprofileObject();
					
					seInfo = new JSONObject();
					profileObj.put("se", seInfo);
				}
				
				seInfo.put("ic", ic);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
