/*
 * Lets the user pick a referee during registration: it loads a referee list from the server into a
 * ListView and records the chosen row's "id" as "iid". It writes into the "bi" object held by the
 * host RegisterActivity, so the choice travels with the profile that the activity submits.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.RecommenderAdapter;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegRefereeFragment extends Fragment implements IRegisterStep{
	private View thisView;
	private JSONObject basicInfo;
	private RecommenderAdapter adapter;
	private ListView lv;
	private View vLoading;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_reg_referee, container, false);
		initialize();
		return thisView;
	}
	private void initialize() {
		try{
			RegisterActivity rA = (RegisterActivity)getActivity();
			// Under org.json this is the same object stored under "bi" in the activity's profile,
			// not a copy. A host that is not a RegisterActivity throws ClassCastException, which
			// is caught here, and the list is then never bound.
			basicInfo = rA.getprofileObject().getJSONObject("bi");
			vLoading = thisView.findViewById(R.id.layLoading);
			lv = (ListView)thisView.findViewById(R.id.lvReferee);
			lv.setOnItemClickListener(onItemClick);
			bindReferee();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index,
				long itemId) {
			try{
				JSONObject selectObj = (JSONObject)adapterView.getItemAtPosition(index);
				// Each click overwrites "iid", so only the last selected row counts.
				basicInfo.put("iid", selectObj.getInt("id"));
				// The adapter is told the index so it can mark the row, and notifyDataSetChanged
				// redraws the list.
				adapter.setSelectedIndex(index);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public int validate() {
		// Zero means no error, so the step passes even when no referee has been chosen and "iid"
		// is absent.
		return 0;
	}

	@Override
	public void saveCurrentStep() {
		
	}

	@Override
	public void loadCurrentStep(Object arg0) {
		
	}
	private void bindReferee() {
		FriendBiz fBiz = new FriendBiz(getActivity());
		fBiz.getRefereeList(new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				try{
					// Any response whose "rc" is not 0 is dropped without a message, which leaves
					// the list empty.
					if (result != null && result.getInt("rc") == 0) {
						JSONArray refereeArray = result.getJSONArray("referee");
						displayRefereeList(refereeArray);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int iWhat) {
				// The failure code iWhat is not shown to the user; every failure gets the same
				// generic message.
				String errorMsg = thisView.getResources().getString(R.string.code_unknown);
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				
			}
			
		}, vLoading);
	}
	private void displayRefereeList(JSONArray arr) {
		// Each successful response builds a new adapter, which replaces any earlier list and its
		// selection.
		adapter = new RecommenderAdapter(getActivity(), arr);
		lv.setAdapter(adapter);
	}
}
