/*
 * Records the user's gender as one step of registration. Tapping either button writes a numeric
 * code into the shared profile JSON held by RegisterActivity, then asks that activity to move on.
 * The load, save and validate hooks of the step interface do nothing, so the choice is stored only
 * at click time.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONObject;

/**
 * - 实现“注册”流程的“性别”界面
 */
public class GenderFragment extends Fragment implements IRegisterStep {
	
	private View thisView;
	private JSONObject profileObj;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_reg_gender, container, false);
		initialize();
		return thisView;
	}
	
	private void initialize() {
		Button btnMale = (Button) thisView.findViewById(R.id.btn_male);
		Button btnFemale = (Button) thisView.findViewById(R.id.btn_female);
		btnMale.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				saveGender(1);
			}
		});
		btnFemale.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				saveGender(2);
			}
		});
		
		// The host activity must be a RegisterActivity, or this cast throws; the profile object
		// obtained from it is later changed in place.
		RegisterActivity activity = (RegisterActivity) getActivity();
		profileObj = activity.getprofileObject();
	}
	
	private void saveGender(int gender) {
		try {
			// Male stores 1 and female stores 2 under "gd" in the "bi" sub-object; if "bi" is
			// absent the exception is caught and goNextStep is never reached, so the step stays
			// put.
			JSONObject basicObj = profileObj.getJSONObject("bi");
			basicObj.put("gd", gender);
			RegisterActivity activity = (RegisterActivity) getActivity();
			activity.goNextStep();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void loadCurrentStep(Object obj) {
	}
	
	@Override
	public void saveCurrentStep() {
	}
	
	@Override
	public int validate() {
		return 0;
	}
}
