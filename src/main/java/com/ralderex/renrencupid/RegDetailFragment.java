/*
 * Gathers the detail registration step into one string map, which saveCurrentStep copies into the
 * shared profile JSON held by RegisterActivity. The map is shared state: onActivityResult puts the
 * chosen degree under "ed" when the wheel returns a result, and getRegDetailInfo overwrites the
 * six text keys on each read. Age, height, degree and address go into the profile's existing "bi"
 * object, while school, income and industry go into a fresh "di" object.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderex.renrencupid.data.IRegisterStep;

import java.util.HashMap;

import org.json.JSONObject;

public class RegDetailFragment extends Fragment implements IRegisterStep {
	
	private View thisView;
	private TextView tvDegree;
	
	/**
	 * Created in initalize, so it exists only after onCreateView has run; both the wheel result
	 * and saveCurrentStep depend on that.
	 */
	private HashMap<String, String> map;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = 	inflater.inflate(R.layout.fragment_reg_detail, container, false);
		initalize();
		return thisView;
	}
	
	private void initalize() {
		map = new HashMap<String, String>();
		
		tvDegree = (TextView)thisView.findViewById(R.id.tvDegree_mate);
		tvDegree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The degree list resource id is passed to the wheel; its lower 16 bits serve as
				// the request code, and onActivityResult matches on them.
				showWheelSelect(R.xml.degree);
			}
		});
	}
	
	private void showWheelSelect(int requestCode) {
		Intent intent = new Intent(getActivity(), WidgetWheelHolo.class);
		intent.putExtra("code", requestCode);
		// The full resource id still travels as the "code" extra so the wheel knows which list to
		// load; only the request code is masked.
		startActivityForResult(intent, requestCode & 0xFFFF);
	}
	
	private HashMap<String, String> getRegDetailInfo() {
		EditText txtAge = (EditText)thisView.findViewById(R.id.txtAge);
		EditText txtHeight = (EditText)thisView.findViewById(R.id.txtTall);
		EditText txtGraduate = (EditText)thisView.findViewById(R.id.txtGraduate);
		EditText txtIncome = (EditText)thisView.findViewById(R.id.txtIncome);
		EditText txtCurrentAddress = (EditText)thisView.findViewById(R.id.txtCurrentAddress);
		EditText txtIndustry = (EditText)thisView.findViewById(R.id.txtIndustry);
		
		map.put("age", txtAge.getText().toString());
		map.put("he", txtHeight.getText().toString());
		map.put("sc", txtGraduate.getText().toString());
		map.put("in", txtIncome.getText().toString());
		map.put("rs", txtCurrentAddress.getText().toString());
		map.put("pro", txtIndustry.getText().toString());
		
		return map;
	}

	@Override
	public int validate() {
		// Returning 0 means the step passes, so this step never blocks moving on.
		return 0;
	}

	@Override
	public void loadCurrentStep(Object obj) {
		
	}

	@Override
	public void saveCurrentStep() {
		HashMap<String, String> map = getRegDetailInfo();
		
		try {
			// The fields go into the profile RegisterActivity sends, beside the earlier steps' ones.
			JSONObject profileObj = ((RegisterActivity) getActivity()).getprofileObject();
			
			JSONObject basicInfo = profileObj.getJSONObject("bi");
			basicInfo.put("age", map.get("age"));
			basicInfo.put("he", map.get("he"));
			// "ed" comes only from the degree wheel result; if none arrived, map.get returns null
			// and Android's JSONObject.put removes any "ed" already in bi.
			basicInfo.put("ed", map.get("ed"));
			basicInfo.put("rs", map.get("rs"));
			
			profileObj.put("bi", basicInfo);
			
			// A new object on each save, so any earlier "di" in the profile is replaced rather
			// than merged.
			JSONObject detailInfo = new JSONObject();
			detailInfo.put("sc", map.get("sc"));
			detailInfo.put("in", map.get("in"));
			detailInfo.put("pro", map.get("pro"));
			
			profileObj.put("di", detailInfo);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch(requestCode) {
			// R ids are compile-time constants, so the masked expression is a legal case label;
			// for example, an id of 0x7f040001 would match request code 0x0001.
			case R.xml.degree & 0xFFFF:
				String text = data.getStringExtra("text");
				String value = data.getStringExtra("value");
				
				map.put("ed", value);
				tvDegree.setText(text);
				
				break;
			
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
