/*
 * A registration step that asks whether the user is single or married. Tapping a button writes
 * code 1 or 2 under "st" in the "bi" object of the profile JSON shared by RegisterActivity, then
 * advances to the next step. validate always returns 0, and the save and load hooks do nothing.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONObject;

public class MarriageFragment extends Fragment implements IRegisterStep{
	private View thisView;
	private JSONObject profileObj;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_reg_marriage, container,
				false);
		initialize();
		return thisView;
	}

	private void initialize() {
		View btnSingle = thisView.findViewById(R.id.btnSingle);
		View btnMarried = thisView.findViewById(R.id.btnMarried);
		
		btnSingle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveMarried(1);
			}
		});
		
		btnMarried.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveMarried(2);
			}
		});
		
		RegisterActivity ra = (RegisterActivity) getActivity();
		profileObj = ra.getprofileObject();
	}
	
	private void saveMarried(int i){
		try {
			// If "bi" is missing, getJSONObject throws. The exception is printed and the step does
			// not advance.
			profileObj.getJSONObject("bi").put("st", i);
			RegisterActivity ra = (RegisterActivity) getActivity();
			ra.goNextStep();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int validate() {
		return 0;
	}

	@Override
	public void saveCurrentStep() {
		
	}

	@Override
	public void loadCurrentStep(Object param) {
		
	}

}
