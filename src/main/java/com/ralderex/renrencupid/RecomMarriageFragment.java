/*
 * First wizard step: tapping one of two buttons records a status code under st in the shared
 * recommendation request and advances the wizard at once. validate returns 0 unconditionally,
 * since the activity hides its forward view on this step and these buttons are the way forward.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONObject;

public class RecomMarriageFragment extends Fragment implements IRegisterStep
{
	private JSONObject recomReq;
	private View thisView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thisView = inflater.inflate(R.layout.fragment_recom_marriage, container, false);
		initialize();

		return thisView;
	}

	private void initialize()
	{
		View btnSingle = thisView.findViewById(R.id.btnSingle);
		View btnMarried = thisView.findViewById(R.id.btnMarried);

		btnSingle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveMarried(1);
			}
		});

		btnMarried.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveMarried(2);
			}
		});
		
		// The request is fetched here, before any click can arrive, so saveMarried writes into the
		// activity's request.
		RecommendActivity activity = (RecommendActivity)getActivity();
		recomReq = activity.getRecommendReq();
	}

	private void saveMarried(int married)
	{
		try
		{
			// Single stores 1 and married stores 2. goNextStep then runs this fragment's validate,
			// which passes.
			recomReq.put("st", married);

			RecommendActivity activity = (RecommendActivity) getActivity();
			activity.goNextStep();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int validate()
	{
		return 0;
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
