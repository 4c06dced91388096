/*
 * Asks for the nickname on its own screen. The Next button runs validate, which both checks the
 * name and writes it into the profile's "bi" object, then advances through
 * RegisterActivity.goNextStep. saveCurrentStep and loadCurrentStep do nothing.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONObject;

public class RegNameFragment extends Fragment implements IRegisterStep
{
	private View thisView;
	private EditText txtName;
	
	private JSONObject basicInfo;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thisView = inflater.inflate(R.layout.fragment_reg_name, container, false);
		initialize();
		return thisView;
	}
	
	private void initialize()
	{
		// The name field uses the txtNickName id from this layout.
		txtName = (EditText)thisView.findViewById(R.id.txtNickName);
		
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
					RegisterActivity activity = (RegisterActivity)getActivity();
					activity.goNextStep();
				}
			}
		});
		
		RegisterActivity activity = (RegisterActivity)getActivity();
		
		JSONObject object = activity.getprofileObject();		
		
		// A failure fetching "bi" is silently swallowed, leaving basicInfo null; validate's put
		// then throws, that is swallowed too, and validate returns 0.
		try
		{
			basicInfo = object.getJSONObject("bi");		
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Saves as a side effect. Example: empty text returns code_name_empty and writes nothing;
	 * "Amy" is stored under "nn" and 0 is returned.
	 */
	@Override
	public int validate()
	{
		try
		{
			String name = txtName.getText().toString();
			if ( name == null || name.length() == 0 )
				return R.string.code_name_empty;
			
			basicInfo.put("nn", name);		
		}
		catch (Exception e)
		{
		}
		return 0;
	}

	@Override
	public void loadCurrentStep(Object state)
	{
		
	}

	/**
	 * Empty because the name is already stored by validate.
	 */
	@Override
	public void saveCurrentStep()
	{

	}
}
