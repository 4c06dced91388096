/*
 * Runs a multi-step registration wizard: the "status" intent extra picks the list of step
 * fragments, and those fragments share one profile JSON through getprofileObject. The action-bar
 * back and forward buttons, the hardware back key and goNextStep all move between steps through
 * goStep. Moving forward makes the step being left save itself, and moving back makes the target
 * step reload. After the last step is validated, register() checks the required fields. It then
 * either uploads the photo and modifies the profile, or modifies the profile directly, and on
 * success it stores the user's data and opens the main screen.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends ActionBarActivity {
	private TextView backwardView, forwardView,tvTitle;
	private JSONObject profileObj;
	/**
	 * Index into fragmentList of the step currently shown.
	 */
	private int currentStep = 0;
	/**
	 * With 3, the checks in register() let absent fields pass and the photo upload is skipped.
	 * With 2, the three-fragment new-user list is built.
	 */
	private int regStatus;
	private View vLoading;
	private List<Fragment> fragmentList;
	/**
	 * Read from the "sic" extra in initialize, defaulting to 2.
	 */
	public int showInviteCode = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initializeActionBar();
		initialize();
	}
	private void initializeActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.tmpl_actionbar_login);
		View cav = actionBar.getCustomView();
		tvTitle = (TextView)cav.findViewById(R.id.action_title);
		backwardView = (TextView)cav.findViewById(R.id.action_backward);
		backwardView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// At the first step, back closes the wizard instead of moving.
				if (currentStep > 0) {
					goStep(currentStep - 1);
				} else {
					finish();
				}
			}
			
		});
		backwardView.setVisibility(View.VISIBLE);
		forwardView = (TextView)cav.findViewById(R.id.action_forward);
		forwardView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goNextStep();
			}
			
		});
		// Starts hidden; goStep sets its visibility and text for each step.
		forwardView.setVisibility(View.INVISIBLE);
	}
	private void initialize() {
		try{
			vLoading = findViewById(R.id.layLoading);
			showInviteCode = getIntent().getIntExtra("sic", 2);
			profileObj = new JSONObject();
			profileObj.put("id", AppContext.getCurrentUser().getUid());
			regStatus = getIntent().getIntExtra("status", 2);
			fragmentList = new ArrayList<Fragment>();
			if (regStatus == 2) {
				profileObj.put("bi", new JSONObject());
				fragmentList.add(Fragment.instantiate(this, MarriageFragment.class.getName(), null));
				fragmentList.add(Fragment.instantiate(this, GenderFragment.class.getName(), null));
				fragmentList.add(Fragment.instantiate(this, RegInfoFragment.class.getName(), null));
			} else {
				// For any status other than 2, "bi" is prefilled from the "bi" string extra. A
				// malformed value throws, and the catch below then skips goStep, so no step is
				// shown.
				profileObj.put("bi", new JSONObject(getIntent().getStringExtra("bi")));
				fragmentList.add(Fragment.instantiate(this, RegInfo2Fragment.class.getName(), null));
				fragmentList.add(Fragment.instantiate(this, RegRefereeFragment.class.getName(), null));
			}
			// currentStep is still 0, so direction is 0: no step is saved or loaded and no slide
			// animation plays.
			goStep(currentStep);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void goMainActivity() {
		AppContext.chatLogout();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("first", true);
		startActivity(intent);
	}
	/**
	 * Runs in two phases: first it uploads the image whose URI is stored in "ph", then it submits
	 * the profile through onVNetCallback.
	 */
	private void newRegister(JSONObject j) {
		try{
			ResourceBiz rBiz = new ResourceBiz(this, new OnVNetCallbackListener() {
				private JSONObject json;
				@Override
				public void OnGetResponse(HttpEntity entity) {
					try{
						String retString = EntityUtils.toString(entity);
						// OnUpdateView reads this field. If reading or parsing fails, json stays
						// null and the upload-failure branch runs.
						json = new JSONObject(retString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void OnUpdateView(boolean isNew, View view) {
					try{
						if (json != null && json.getInt("rc") == 0) {
							JSONObject j = profileObj.getJSONObject("bi");
							// Replaces the local image URI in "ph" with the id the server
							// returned, so the profile submitted next, and finishRegister, use
							// that id.
							j.put("ph", json.getString("id"));
							AccountBiz aBiz = new AccountBiz(RegisterActivity.this, onVNetCallback);
							aBiz.doModifyProfile(profileObj);
						} else {
							endLoading();
							String errorMsg = getResources().getString(R.string.msg_fail_upload_photo);
							Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			Uri imgUri = Uri.parse(j.get("ph").toString());
			rBiz.uploadImage(imgUri);
			startLoading();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void register() {
		try{
			JSONObject j = profileObj.getJSONObject("bi");
			// && binds tighter than ||, so this reads (not status 3 and "nn" absent) or ("nn"
			// present and empty). For status 3 with no "nn" both halves are false and the check
			// passes; with "nn" set to "" it fails. The same pattern repeats for "ph", "rs" and
			// "age".
			if (3 != regStatus && j.isNull("nn") || (!j.isNull("nn") && "".equals(j.getString("nn")))) {
				String errorMsg = getResources().getString(R.string.code_name_empty);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			} else if (3 != regStatus && j.isNull("ph") || (!j.isNull("ph") && "".equals(j.getString("ph")))) {
				String errorMsg = getResources().getString(R.string.code_photo_empty);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			} else if (3 != regStatus && j.isNull("rs") || (!j.isNull("rs") && "".equals(j.getString("rs")))) {
				String errorMsg = getResources().getString(R.string.code_address_empty);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			} else if (3 != regStatus && j.isNull("age") || (!j.isNull("age") && "".equals(j.getString("age")))) {
				String errorMsg = getResources().getString(R.string.code_age_empty);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				// Only status 3 submits the profile without uploading a photo first.
				if (3 != regStatus) {
					newRegister(j);
				} else {
					AccountBiz aBiz = new AccountBiz(this, onVNetCallback);
					aBiz.doModifyProfile(profileObj);
					startLoading();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Shared by both submit paths; unlike the upload reply, this response body is decompressed
     * with GZipUtils before it is parsed.
     */
    private OnVNetCallbackListener onVNetCallback = new OnVNetCallbackListener() {
    	private JSONObject json;
		@Override
		public void OnGetResponse(HttpEntity entity) {
			try{
		    	byte[] resultStr = EntityUtils.toByteArray(entity);
		    	String dataContent = GZipUtils.decompress(resultStr);
		    	json = new JSONObject(dataContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void OnUpdateView(boolean isNext, View view) {
			try{
				if (json != null && json.getInt("rc") == 0) {
					finishRegister();
				} else {
					// -1 is reported when no response could be parsed; otherwise the server's "rc"
					// is placed into the format string.
					int returnCode = -1;
					if(json != null) {
						returnCode = json.getInt("rc");
					}
					String errorMsg = getResources().getString(R.string.msg_fail_register);
					Toast.makeText(RegisterActivity.this, String.format(errorMsg, returnCode), Toast.LENGTH_SHORT).show();
				}
				// Runs after finishRegister as well, so the spinner is cleared on both outcomes.
				endLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    };
	private void finishRegister() {
		try{
			endLoading();
			JSONObject j = profileObj.getJSONObject("bi");
			// If "st", "gd", "nn" or "ph" is missing, getInt or getString throws, the catch
			// swallows it, and the user stays on the wizard without being saved.
			int st = j.getInt("st"), gd = j.getInt("gd");
			String nn = j.getString("nn"), ph = j.getString("ph");
			AppUser appUser = AppContext.getCurrentUser();
			appUser.setGender(gd);
			appUser.setMarried(st);
			appUser.setName(nn);
			appUser.setPhoto(ph);
			AppContext.saveUserAccount(this);
			goMainActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the live object, so fragments that change it change what gets submitted.
	 */
	public JSONObject getprofileObject() {
		return profileObj;
	}
	public void goNextStep() {
		// validate returns 0 for success, or a string resource id that is shown as the error.
		int result = ((IRegisterStep)fragmentList.get(currentStep)).validate();
		if(result != 0) {
			Toast.makeText(this, getResources().getString(result), Toast.LENGTH_SHORT).show();
		} else {
			SysUtils.hideSoftKeyboard(this);
			// On the last step it does not advance: it saves that step and submits.
			if(fragmentList.size() - 1 == currentStep) {
				((IRegisterStep)fragmentList.get(currentStep)).saveCurrentStep();
				register();
			} else {
				goStep(currentStep + 1);
			}
		}
	}
	/**
	 * direction is worked out against the old currentStep before that field is updated. For
	 * example, going from 1 to 0 gives -1.
	 */
	private void goStep(int iStep) {
		endLoading();
		int direction = 0;
		if (iStep > currentStep)
			direction = 1;
		else if (iStep < currentStep)
			direction = -1; 
		// The title and the forward button depend on both the index and the status. For status 3,
		// forward is visible from step 0; otherwise it is hidden on steps 0 and 1. For status 2,
		// step 0 shows register_1 with forward hidden.
		if(iStep == 0) {
			if(3 == regStatus) {
				tvTitle.setText(R.string.register_3);
				forwardView.setVisibility(View.VISIBLE);
				forwardView.setText(R.string.forward);
			} else {
				tvTitle.setText(R.string.register_1);
				forwardView.setVisibility(View.INVISIBLE);
				forwardView.setText(R.string.forward);
			}
		} else if(iStep == 1) {
			if(3 == regStatus) {
				tvTitle.setText(R.string.register_4);
				forwardView.setVisibility(View.VISIBLE);
				forwardView.setText(R.string.forward);
			} else {
				tvTitle.setText(R.string.register_2);
				forwardView.setVisibility(View.INVISIBLE);
				forwardView.setText(R.string.forward);
			}
		} else if(iStep == 2) {
			if(3 == regStatus) {
				tvTitle.setText(R.string.register_5);
				forwardView.setVisibility(View.VISIBLE);
				forwardView.setText(R.string.complete);
			} else {
				tvTitle.setText(R.string.register_3);
				forwardView.setVisibility(View.VISIBLE);
				forwardView.setText(R.string.forward);
			}
		} else if(iStep == 3) {
			tvTitle.setText(R.string.register_4);
			forwardView.setVisibility(View.VISIBLE);
			forwardView.setText(R.string.complete);
		}
		// An index outside fragmentList throws IndexOutOfBoundsException; no range check is made.
		Fragment f = fragmentList.get(iStep);
		if (f != null) {
			// Moving forward saves the step being left; moving back asks the target step to reload
			// its values.
			if (direction == 1) {
				((IRegisterStep)fragmentList.get(currentStep)).saveCurrentStep();
			} else if (direction == -1) {
				((IRegisterStep)f).loadCurrentStep(null);
			}
			currentStep = iStep;
			switchFragment(f, direction);
		}
	}
	private void switchFragment(Fragment fragment, int direction) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// With direction 0 no custom animation is set, so the replace is not animated.
		if (direction == 1)
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		else if (direction == -1)
			ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		ft.replace(R.id.fragmentLay, fragment);
		ft.commit();
	}
	@Override
	public void onBackPressed() {
		// The hardware back key steps back the same way as the action-bar back button.
		if (currentStep > 0) {
			goStep(currentStep - 1);
		} else {
			super.onBackPressed();
		}
	}
	private void startLoading() {
		vLoading.setVisibility(View.VISIBLE);
		View rotateView = vLoading.findViewById(R.id.imgLoading);
		Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// Each turn takes 800 ms and repeats until endLoading cancels it.
		rotateAnim.setDuration(800);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateView.startAnimation(rotateAnim);
	}
	private void endLoading() {
		vLoading.setVisibility(View.GONE);
		View rotateView = vLoading.findViewById(R.id.imgLoading);
		// getAnimation returns null if no animation was started, so cancel is called only when
		// there is one.
		if (rotateView.getAnimation() != null){
			rotateView.getAnimation().cancel();
		}
	}
}
