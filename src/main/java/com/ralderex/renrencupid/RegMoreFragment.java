/*
 * Handles the optional registration details (degree, height and an invite code) and writes them
 * into the same profile objects RegisterActivity holds. initialize takes "bi" and, if present,
 * "se" from the activity and wires the degree and height rows to a wheel picker on request code
 * 10. onActivityResult stores the picked value and updates the row. The Next button calls
 * validate, which always returns 0, and then advances with goNextStep. The invite code is stored
 * only by saveCurrentStep.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONObject;

public class RegMoreFragment extends Fragment implements IRegisterStep
{
	/**
	 * The profile's own "bi" object; puts here change the activity's data directly.
	 */
	private JSONObject basicInfo;
	private JSONObject seInfo;
	
	private TextView tvDegree;
	private TextView tvHeight;
	private View thisView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{ 
		thisView = inflater.inflate(R.layout.fragment_reg_more, container, false);
		
		initialize();
		
		return thisView;
	}
	
	private void initialize()
	{
		try
		{			 
			// All lookups share one try, so a missing "bi" leaves every row after it unwired, and
			// the error is only printed.
			RegisterActivity activity = (RegisterActivity)getActivity();
			JSONObject profileObj = activity.getprofileObject();
			basicInfo = profileObj.getJSONObject("bi");
			
			if ( profileObj.has("se"))
			{
				seInfo = profileObj.getJSONObject("se");
			}			
			
			tvHeight=(TextView)thisView.findViewById(R.id.tvHeight);
			tvHeight.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{					
					// Sends start 150, count 51 and step 1, with tvHeight's id as "vid" for
					// routing the result.
					showWheelRangeSelect(R.string.height, tvHeight.getId(), 150, 51, 1);
				}
			});
			
			tvDegree=(TextView)thisView.findViewById(R.id.tvDegree);
			tvDegree.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Sends the degree XML id as "code"; the result is recognised by that code,
					// not by a view id.
					showWheelSelect(R.xml.degree,R.string.degree);
				}
			});		
									
			View btnNext = thisView.findViewById(R.id.btnNext);
			btnNext.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View arg0)
				{
					int ret = validate();
					if ( ret != 0 )
						Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
					else
					{
						// Reached only when validate returns 0, which it always does, so Next
						// always advances.
						RegisterActivity activity = (RegisterActivity)getActivity();
						activity.goNextStep();
					}
				}
			});
			
			View panInviteCode = thisView.findViewById(R.id.panInviteCode);
			// The invite-code panel is shown only when the activity flag is 1.
			if (((RegisterActivity)getActivity()).showInviteCode == 1)
				panInviteCode.setVisibility(View.VISIBLE);		
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}
		
	private void showWheelSelect(int requestCode, int resTitle)
	{
		Intent intent = new Intent(getActivity(), WidgetWheelHolo.class);				
		intent.putExtra("code", requestCode);
		intent.putExtra("title", resTitle);
		startActivityForResult(intent, 10);			
	}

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
	
	/**
	 * Only request code 10 is handled; every other code just reaches the super call. A null intent
	 * or a non-numeric "value" is printed and skips that call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			switch (requestCode)
			{			
			case 10:
			{
				int vid = data.getIntExtra("vid", 0);		        	
				int resCode = data.getIntExtra("code", 0);
				String text = data.getStringExtra("text");
				
				String value = data.getStringExtra("value");
				int iValue = Integer.parseInt(value);
				// Degree is tested before height, so a result carrying the degree code always sets
				// "ed".
				if ( R.xml.degree == resCode )
				{
					basicInfo.put("ed", iValue);
					
					tvDegree.setText(text);
					tvDegree.requestFocus();
				}
				else if (vid == R.id.tvHeight) { 
					// For example, a value of "170" is shown through height_format and stored as
					// the int 170 under "he".
					String heighttext = String.format(getResources().getString(
							R.string.height_format), value);
					basicInfo.put("he", iValue);
					tvHeight.setText(heighttext);
					tvHeight.requestFocus();
				}
				
				break;
			}		
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}

	/**
	 * No field here is required, so the step always passes.
	 */
	@Override
	public int validate()
	{
		return 0;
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
			TextView tvInviteCode=(TextView)thisView.findViewById(R.id.txtInviteCode);
	     	String ic = tvInviteCode.getText().toString().trim();
	     	// A blank invite code after trimming writes nothing; otherwise "se" is created and
	     	// linked into the profile if needed, then "ic" is set.
	     	if ( !ic.equals("") )
			{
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
