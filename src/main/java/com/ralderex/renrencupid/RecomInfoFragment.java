/*
 * Second wizard step: it collects a nickname, gender, residence, education, age and height into
 * the recommendation request JSON that RecommendActivity owns. Tapping a field opens a wheel
 * picker activity for a result. onActivityResult parses the returned numeric value into the shared
 * request under a short key and shows the returned text on the field. validate checks the nickname
 * box and that request so the activity can decide whether to advance, and it stores the nickname
 * only once the step passes.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONObject;

public class RecomInfoFragment extends Fragment implements IRegisterStep
{
	/**
	 * The inflated layout is kept across onCreateView calls, so typed text and chosen values
	 * survive when the fragment's view is requested again.
	 */
	private View thisView;
	private EditText txtNickName;
	private TextView tvGender;
	private TextView tvCurrentAddress;
	private TextView tvDegree;
	private TextView tvAge;
	private TextView tvHeight;
	/**
	 * This is the same object RecommendActivity.getRecommendReq returns, so every put here is seen
	 * by the other steps and by the final submission.
	 */
	private JSONObject recomReq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A cached view may still be attached to the previous container. It is detached first
		// because a View can have only one parent, and adding it again would throw.
		if (thisView == null)
		{
			thisView = inflater.inflate(R.layout.fragment_recom_info, container, false);
			initialize();
		}
		else if (thisView.getParent() != null)
		{
			((ViewGroup) thisView.getParent()).removeView(thisView);
		}

		return thisView;
	}

	private void initialize()
	{
		try
		{
			RecommendActivity activity = (RecommendActivity)getActivity();
			recomReq = activity.getRecommendReq();
			
			txtNickName = (EditText) thisView.findViewById(R.id.txtNickName);
			txtNickName.setText("");

			tvGender = (TextView) thisView.findViewById(R.id.tvGender);
			tvGender.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showWheelSelect(R.xml.gender, R.string.gender);
				}
			});

			tvCurrentAddress = (TextView) thisView.findViewById(R.id.tvCurrentAddress);
			tvCurrentAddress.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showWheelAreaSelect(R.string.current_residential_address);
				}
			});

			tvDegree = (TextView) thisView.findViewById(R.id.tvDegree);
			tvDegree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showWheelSelect(R.xml.degree, R.string.degree);
				}
			});

			tvAge = (TextView) thisView.findViewById(R.id.tvAge);
			tvAge.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The wheel gets a start of 18, a count of 43 and a step of 1. This view's id
					// goes along as vid so the result can be routed back to the age field.
					showWheelRangeSelect(R.string.age, tvAge.getId(), 18, 43, 1);
				}
			});

			tvHeight = (TextView) thisView.findViewById(R.id.tvHeight);
			tvHeight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showWheelRangeSelect(R.string.height, tvHeight.getId(), 150, 51, 1);
				}
			});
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
		// Request code 10 is shared by list pickers and range pickers, and onActivityResult tells
		// them apart by the returned code and vid extras.
		startActivityForResult(intent, 10);
	}

	private void showWheelAreaSelect(int resTitle)
	{
		Intent intent = new Intent(getActivity(), WidgetWheelArea.class);
		intent.putExtra("title", resTitle);
		startActivityForResult(intent, 11);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			txtNickName.clearFocus();

			switch (requestCode)
			{
				case 10:
					int vid = data.getIntExtra("vid", 0);
					int resCode = data.getIntExtra("code", 0);
					String text = data.getStringExtra("text");
					String value = data.getStringExtra("value");
					// The value is parsed before any branch. A missing or non-numeric value throws
					// into the catch, so no key or field changes and the super call is skipped.
					int iValue = Integer.parseInt(value);

					// List results are matched by the XML resource id echoed back as code, and
					// range results by the view id echoed back as vid. A result that matches
					// neither is ignored.
					if (R.xml.degree == resCode)
					{
						recomReq.put("ed", iValue);
						tvDegree.setText(text);
						tvDegree.requestFocus();
					}
					else if (R.xml.gender == resCode)
					{
						recomReq.put("gd", iValue);
						tvGender.setText(text);
						tvGender.requestFocus();
					}
					else if (vid == R.id.tvAge)
					{
						// The raw value string becomes the argument of the format resource. For
						// example, a returned value of 25 is inserted into age_format.
						String agetext = String.format(getResources().getString(R.string.age_format), value);

						recomReq.put("age", iValue);
						tvAge.setText(agetext);
						tvAge.requestFocus();
					}
					else if (vid == R.id.tvHeight)
					{
						String heighttext = String.format(getResources().getString(R.string.height_format), value);

						recomReq.put("he", iValue);
						tvHeight.setText(heighttext);
						tvHeight.requestFocus();
					}
					break;

				case 11:
					text = data.getStringExtra("text");
					value = data.getStringExtra("value");
					
					iValue = Integer.parseInt(value);
					// The area's numeric value goes under rs, which validate requires before the
					// step can pass.
					recomReq.put("rs", iValue);
					tvCurrentAddress.setText(text);
					break;

				// Code 13 updates age or height like code 10, but without moving focus.
				case 13:
					vid = data.getIntExtra("vid", 0);
					value = data.getStringExtra("value");

					if (vid == R.id.tvAge)
					{
						String agetext = String.format(getResources().getString(R.string.age_format), value);

						iValue = Integer.parseInt(value);
						recomReq.put("age", iValue);
						tvAge.setText(agetext);
					}
					else if (vid == R.id.tvHeight)
					{
						String heighttext = String.format(getResources().getString(R.string.height_format), value);

						iValue = Integer.parseInt(value);
						recomReq.put("he", iValue);
						tvHeight.setText(heighttext);
					}
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public int validate()
	{
		// Returns 0 when the step is complete, otherwise a string resource id that
		// RecommendActivity shows as a toast. The value stays -1 only if reading the request
		// throws.
		int ret = -1;
		try
		{
			String name = txtNickName.getText().toString().trim();
			if (TextUtils.isEmpty(name))
			{
				ret = R.string.code_name_empty;
			}
			else if(recomReq.isNull("gd") || "".equals(recomReq.getString("gd")))
			{
				ret = R.string.code_gender_empty;
			}
			else if(recomReq.isNull("rs") || "".equals(recomReq.getString("rs")))
			{
				ret = R.string.code_address_empty;
			}
			else
			{
				// The trimmed nickname is stored only on success, so "  abc " becomes "abc". The
				// result screen later reads nn.
				recomReq.put("nn", name);
				ret = 0;
			}
		}
		catch (Exception e)
		{
		}

		return ret;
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
