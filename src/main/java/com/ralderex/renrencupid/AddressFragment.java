/*
 * A registration step where the user picks a province and then a city on two linked wheels, and
 * the chosen city's id is stored in the host's profile JSON. Province entries come from the area
 * resource with parent id 0. Each change on the province wheel reloads the city wheel with the
 * children of the selected province. On Next, validate writes the city id under "rs" in the
 * profile's "bi" object, and the host RegisterActivity moves to the next step.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.WheelTextAdapter;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.data.IRegisterStep;

import java.util.AbstractMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONObject;

public class AddressFragment extends Fragment implements IRegisterStep, OnWheelChangedListener {
	private View thisView;
	private WheelView wheelProvince;
	private WheelView wheelCity;

	/**
	 * This is the "bi" object of the host's profile, edited in place so the host sees the chosen
	 * city. It stays null if the profile lacks that key, and then the put in validate fails inside
	 * its try and nothing is stored.
	 */
	private JSONObject basicInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		thisView = inflater.inflate(R.layout.fragment_reg_address, container, false);
		this.initialize();
		return thisView;
	}

	private void initialize() {
		wheelProvince = (WheelView) thisView.findViewById(R.id.wheel_province);
		// Only the province wheel is observed, so onChanged always refers to it.
		wheelProvince.addChangingListener(this);
		wheelProvince.setVisibleItems(5);
		wheelProvince.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelProvince.setWheelForeground(R.drawable.wheel_val_holo);
		wheelProvince.setShadowColor(0xFFFFFFFF, 0x33FFFFFF, 0x00FFFFFF);

		wheelCity = (WheelView) thisView.findViewById(R.id.wheel_city);
		wheelCity.setVisibleItems(5);
		wheelCity.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelCity.setWheelForeground(R.drawable.wheel_val_holo);
		wheelCity.setShadowColor(0xFFFFFFFF, 0x33FFFFFF, 0x00FFFFFF);

		View btnNext = thisView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int ret = validate();
				// A nonzero result would be used as a string resource id for the toast. Since
				// validate here always returns 0, Next always advances.
				if (ret != 0) {
					Toast.makeText(getActivity(), ret,
							Toast.LENGTH_SHORT).show();
				} else {
					RegisterActivity registerHost = (RegisterActivity) getActivity();
					registerHost.goNextStep();
				}
			}
		});

		// basic.rs
		RegisterActivity registerHost = (RegisterActivity) getActivity();
		JSONObject profileObject = registerHost.getprofileObject();
		try {
			basicInfo = profileObject.getJSONObject("bi");
		} catch (Exception e) {
		}

		bindWheelProvince();
	}

	private void bindWheelProvince() {
		ResourceBiz resourceBiz = new ResourceBiz(getActivity());
		List<AbstractMap.SimpleEntry<String, String>> resourceList = resourceBiz.getResourceArea(0);
		wheelProvince.setViewAdapter(new WheelTextAdapter(getActivity(), resourceList));
        wheelProvince.setCurrentItem(0);
        // Keys are numeric area ids held as strings. The first province preloads the city wheel,
        // and an empty province list would make get(0) throw.
        int nFirstId = Integer.parseInt(resourceList.get(0).getKey());
		bindWheelCity(nFirstId);
	}

    private void bindWheelCity(int nProvinceId) {
    	ResourceBiz resourceBiz = new ResourceBiz(getActivity());
		List<AbstractMap.SimpleEntry<String, String>> resourceList = resourceBiz.getResourceArea(nProvinceId);
		wheelCity.setViewAdapter(new WheelTextAdapter(getActivity(), resourceList));
		wheelCity.setCurrentItem(0);
    }

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		WheelTextAdapter wheelProviceAdapter = (WheelTextAdapter) wheelProvince.getViewAdapter();
		// newValue indexes the province adapter, so moving to the third entry loads the cities
		// whose parent is that entry's id.
		int nProvinceId = Integer.parseInt((String) wheelProviceAdapter.getItemData(newValue).getKey());
		bindWheelCity(nProvinceId);
	}

	@Override
	public void loadCurrentStep(Object targetObject) {
	}

	@Override
	public void saveCurrentStep() {

	}

	@Override
	public int validate() {
		WheelTextAdapter wheelCityAdapter = (WheelTextAdapter) wheelCity
				.getViewAdapter();
		String strCityId = (String) wheelCityAdapter.getItemData(
				wheelCity.getCurrentItem()).getKey();

		try {
			basicInfo.put("rs", strCityId);
		} catch (Exception e) {
		}

		return 0;
	}
}
