/*
 * Edits the basic registration profile: nickname, photo, marital status, gender, degree, age,
 * height, address and an optional invite code. basicInfo is the "bi" object inside
 * RegisterActivity's profile, so each picker result and tap writes straight into the profile the
 * activity holds. Only the nickname and invite code wait for saveCurrentStep, which copies them
 * from their text fields. Pickers run as separate activities started for result, and
 * onActivityResult dispatches on the request code to store the chosen value and update its label.
 * validate reports the first problem as a string resource id, or 0.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.ImageUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegInfo2Fragment extends Fragment implements IRegisterStep {

	private View thisView;
	
	/**
	 * The nested object held by the profile, not a copy, so puts here change what RegisterActivity
	 * holds.
	 */
	private JSONObject basicInfo;
	/**
	 * Null until the profile already has "se" or saveCurrentStep creates one for a non-empty
	 * invite code.
	 */
	private JSONObject seInfo;
	
	private View panMore;
	
	/**
	 * married, gender and name keep the last values read by displayFriendInfo.
	 */
	private int married;
	private int gender;
	private String name;
	
	private View btnMale;
	private View btnFemale;
	private View tvSingle;
	private View tvMarried;
	
	private ImageView ivPhoto;
	private EditText txtNickName;
	private TextView tvAge;
	private TextView tvHeight;
	private TextView tvCurrentAddress;
	private TextView tvDegree;

	/**
	 * Target width and height passed to ImageUtils.getSuitableBitmap for the cropped photo.
	 */
	private int PHOTO_WIDTH = 320;
	private int PHOTO_HEIGHT = 320;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = 	inflater.inflate(R.layout.fragment_reg_info2, container, false);
		initialize();
		return thisView;
	}
	
	private void initialize() {
		try {
			RegisterActivity activity = (RegisterActivity)getActivity();
			JSONObject profileObj = activity.getprofileObject();
			basicInfo = profileObj.getJSONObject("bi");
			
			if(profileObj.has("se")) {
				seInfo = profileObj.getJSONObject("se");
			}
			
			ivPhoto = (ImageView)thisView.findViewById(R.id.ivPhoto);
			ivPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMenuPhoto();
				}
			});
			
			txtNickName = (EditText)thisView.findViewById(R.id.txtNickName);
			txtNickName.setText("");
			
			tvSingle = thisView.findViewById(R.id.tvSingle);
			tvSingle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setMarried(1);
				}
			});
			
			tvMarried = thisView.findViewById(R.id.tvMarried);
			tvMarried.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setMarried(2);
				}
			});
			
			tvCurrentAddress = (TextView)thisView.findViewById(R.id.tvCurrentAddress);
			tvCurrentAddress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWheelAreaSelect(R.string.current_residential_address);
				}
			});
			
			btnMale = thisView.findViewById(R.id.btnMale);
			btnMale.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectGender(1);
				}
			});
			
			btnFemale = thisView.findViewById(R.id.btnFemale);
			btnFemale.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectGender(2);
				}
			});
			
			tvDegree = (TextView)thisView.findViewById(R.id.tvDegree);
			tvDegree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWheelSelect(R.xml.degree, R.string.degree);
				}
			});
			
			panMore = thisView.findViewById(R.id.panMore);
			
			tvAge = (TextView)thisView.findViewById(R.id.tvAge);				
			tvAge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWheelRangeSelect(R.string.age, tvAge.getId(), 18, 43, 1);
				}
			});
			
			tvHeight = (TextView)thisView.findViewById(R.id.tvHeight);
			tvHeight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWheelRangeSelect(R.string.height, tvHeight.getId(), 150, 51, 1);
				}
			});
			
			View panInviteCode = thisView.findViewById(R.id.panInviteCode);
			RegisterActivity regActivity = (RegisterActivity)getActivity();
			// The invite code panel is only made visible here; for any other value it keeps the
			// visibility from its layout.
			if(regActivity.showInviteCode == 1) {
				panInviteCode.setVisibility(View.VISIBLE);
			}
			
			// These defaults are written into basicInfo first, so displayFriendInfo, given the
			// same object, reads st and gd back as 1. If bi has no "nn", getString throws there
			// and the nickname and the adapter's fields stay as they are.
			setMarried(1);
			selectGender(1);
			
			// display custom user basic profile.
			displayFriendInfo(basicInfo);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 1 selects single and shows the extra panel, and 2 selects married and hides it. Any other
	 * value still stores st but leaves both options unselected and hides the panel.
	 */
	private void setMarried(int m) {
		try {
			basicInfo.put("st", m);
			
			tvSingle.setSelected(m == 1);
			tvMarried.setSelected(m == 2);
			
			if(m == 1) {
				panMore.setVisibility(View.VISIBLE);
			} else {
				panMore.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 1 selects the male button and 2 the female one; other values store gd with neither selected.
	 */
	private void selectGender(int g) {
		try {
			basicInfo.put("gd", g);
			
			btnMale.setSelected(1 == g);
			btnFemale.setSelected(2 == g);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * OnGetResponse gunzips and parses the body into json, and OnUpdateView displays its "bi" only
	 * when rc is 0 and bi is present and not null.
	 */
	private OnVNetCallbackListener onVnetCallback = new OnVNetCallbackListener() {
		
		private JSONObject json;
		
		@Override
		public void OnUpdateView(boolean result, View updateView) {
			try {
				if(json != null && (json.getInt("rc") == 0) && !json.isNull("bi")) {
					displayFriendInfo(json.getJSONObject("bi"));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void OnGetResponse(HttpEntity entity) {
			try {
				byte[] data = EntityUtils.toByteArray(entity);
				String text = GZipUtils.decompress(data);
				json = new JSONObject(text);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void bindRecommendInfo() {
		try {
			AppUser user = AppContext.getCurrentUser();
			
			FriendBiz biz = new FriendBiz(getActivity(), onVnetCallback);
			
			// A non-null return is displayed at once; the callback above displays whatever result
			// it receives on its own.
			JSONObject json = biz.getFriendInfoBasic(user.getUid());
			
			if(json != null) {
				displayFriendInfo(json.getJSONObject("bi"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayFriendInfo(JSONObject item) {
		try {
			// getInt and getString throw if a key is missing, which ends the method before
			// anything is shown.
			married = item.getInt("st");
			gender = item.getInt("gd");
			name = item.getString("nn");
			
			txtNickName.setText(name);
			
			setMarried(married);
			selectGender(gender);
			// st and gd are copied into basicInfo through setMarried and selectGender; nn only
			// reaches the profile when saveCurrentStep reads the nickname field.
			FriendInfoAdapter.displayFriendInfoBasic(thisView, item);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showWheelSelect(int requestCode, int resTitle) {
		Intent intent = new Intent(getActivity(), WidgetWheelHolo.class);
		intent.putExtra("code", requestCode);
		intent.putExtra("title", resTitle);
		// Wheel pickers share request code 10, so onActivityResult tells the results apart by
		// their "code" and "vid" extras.
		startActivityForResult(intent, 10);
	}
	
	private void showWheelAreaSelect(int resTitle) {
		Intent intent = new Intent(getActivity(), WidgetWheelArea.class);
		intent.putExtra("title", resTitle);
		startActivityForResult(intent, 11);
	}
	
	private void showWheelRangeSelect(int resTitle, int vId, int from, int count, int step) {
		Intent intent = new Intent(getActivity(), WidgetWheelHolo.class);
		intent.putExtra("title", resTitle);
		intent.putExtra("vid", vId);
		intent.putExtra("from", from);
		intent.putExtra("count", count);
		intent.putExtra("step", step);
		
		startActivityForResult(intent, 10);
	}
	
	private void showMenuPhoto() {
		Intent intent = new Intent(getActivity(), WidgetMenuPhoto.class);
		startActivityForResult(intent, 22);
		// Called right after starting the menu so it slides in from the bottom; 0 gives the
		// current screen no exit animation.
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// clear focus before fields are updated programmatically
			txtNickName.clearFocus();
			
			switch(requestCode) {
			// Case 1 takes the picked image's URI from the result. Case 3 reads the camera capture
			// back from the cache URI, but only after RESULT_OK. Both cases send the image on to
			// be zoomed.
			case 1:
				if(data != null) {
					Uri imgUri = data.getData();
					PhotoPicker.startZoom(this, imgUri);
				}
				
				break;
			case 3:
				if(Activity.RESULT_OK == resultCode) {
					Uri imgUri = PhotoPicker.getCachePhotoUri(getActivity());
					PhotoPicker.startZoom(this, imgUri);
				}
				
				break;
			case 2:
				if(data != null) {
					Uri imgUri = PhotoPicker.getCacheRectPhotoUri(getActivity());
					// The cropped image is read from the cache URI, and that Uri object itself is
					// stored as ph; validate only rejects ph when it reads back as an empty
					// string.
					Bitmap bmp = ImageUtils.getSuitableBitmap(getActivity(), imgUri, PHOTO_WIDTH, PHOTO_HEIGHT);
					ivPhoto.setImageBitmap(bmp);

					// to memory
					basicInfo.put("ph", imgUri);
				}
				
				break;
			case 10:
				int vid = data.getIntExtra("vid", 0);
				int resCode = data.getIntExtra("code", 0);
				String text = data.getStringExtra("text");
				String value = data.getStringExtra("value");
				// value must parse as an int; a non-numeric one throws, and the outer catch skips
				// the rest, including super. The degree check runs first, by list id, before the
				// view id checks.
				int iValue = Integer.parseInt(value);
				
				if(R.xml.degree == resCode) {
					basicInfo.put("ed", iValue);
					tvDegree.setText(text);
					tvDegree.requestFocus();
					
				} else if(vid == R.id.tvAge) {
					// The label uses the raw string; for example, a value of "25" stores the int
					// 25 under age and passes "25" to age_format.
					String agetext = String.format(getResources().getString(R.string.age_format), value);

					basicInfo.put("age", iValue);
					tvAge.setText(agetext);
					tvAge.requestFocus();
					
				} else if(vid == R.id.tvHeight) {
					String heighttext = String.format(getResources().getString(R.string.height_format), value);

					basicInfo.put("he", iValue);
					tvHeight.setText(heighttext);
					tvHeight.requestFocus();
				}
				
				break;
			case 11:
				String areatText = data.getStringExtra("text");
				String areatValue = data.getStringExtra("value");
				
				int address = Integer.parseInt(areatValue);
				basicInfo.put("rs", address);
				
				tvCurrentAddress.setText(areatText);
				
				break;
			case 22:
				int command = data.getIntExtra("cmd", 0);
				// cmd 4 and 5 choose between picking and capturing a photo; any other cmd,
				// including a missing extra read as 0, does nothing.
				if(4 == command) {
					PhotoPicker.startPick(this);
				} else if(5 == command) {
					PhotoPicker.startCapture(this);
				}
				
				break;
				
			case 13:
				// Same storage as the age and height branches of case 10, but focus is not moved.
				int vId = data.getIntExtra("vid", 0);
				String wvalue = data.getStringExtra("value");
				
				if(vId == R.id.tvAge) {
					String text2 = String.format(getResources().getString(R.string.age_format), wvalue);
					int iAge = Integer.parseInt(wvalue);
					
					basicInfo.put("age", iAge);
					tvAge.setText(text2);
				} else if(vId == R.id.tvHeight) {
					String text2 = String.format(getResources().getString(R.string.height_format), wvalue);
					int iHeight = Integer.parseInt(wvalue);
					
					basicInfo.put("he", iHeight);
					tvHeight.setText(text2);
				}
				
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int validate() {
		try {
			// regStatus is fixed at 3, so each regStatus != 3 clause is false. Because && binds
			// tighter than ||, each check reduces to the key being present, non-null and empty. A
			// missing ph passes, while a ph set to "" returns code_photo_empty.
			int regStatus = 3;
			if(TextUtils.isEmpty(txtNickName.getText().toString())) {
				return R.string.code_name_empty;
			} else if(regStatus != 3 && basicInfo.isNull("ph") || !basicInfo.isNull("ph") && "".equals(basicInfo.getString("ph"))) {
				return R.string.code_photo_empty;
			} else if(regStatus != 3 && basicInfo.isNull("rs") || !basicInfo.isNull("rs") && "".equals(basicInfo.getString("rs"))) {
				return R.string.code_address_empty;
			} else if(regStatus != 3 && basicInfo.isNull("age") || !basicInfo.isNull("age") && "".equals(basicInfo.getString("age"))) {
				return R.string.code_age_empty;
			} 
		} catch(Exception e) {
			// -1 is returned instead of a string resource id when any check throws.
			return -1;
		}
		
		return 0;
	}
	
	@Override
	public void loadCurrentStep(Object obj) {
		
	}

	@Override
	public void saveCurrentStep() {
		try {
			// The nickname is only copied into the profile here, not as it is typed.
			basicInfo.put("nn", txtNickName.getText().toString());
			
			
			TextView tvInviteCode = (TextView)thisView.findViewById(R.id.txtInviteCode);
			
			String ic = tvInviteCode.getText().toString().trim(); 
			// The code is trimmed, and a blank one leaves se untouched. The first non-empty code
			// creates se and attaches it to the profile; later ones reuse it.
			if(!ic.equals("")) {
				if(seInfo == null) {
					RegisterActivity activity = (RegisterActivity)getActivity();
					JSONObject profileObj = activity.getprofileObject();
					
					seInfo = new JSONObject();
					profileObj.put("se", seInfo);
				}
				seInfo.put("ic", ic);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
