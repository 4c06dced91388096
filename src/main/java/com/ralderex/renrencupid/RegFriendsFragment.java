/*
 * Shows the user's favourite friends while a rotating loading indicator runs, then lets the user
 * move on to the next registration step. FriendBiz is handed a callback whose OnGetResponse
 * gunzips the response body and parses it into JSON, kept in the callback's own field.
 * OnUpdateView then shows the list when the result code "rc" is 0 and hides the loading view. An
 * empty or absent friend array switches to the empty-state layout instead of the list.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendsAdapter;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.GZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegFriendsFragment extends Fragment implements IRegisterStep {

	private View thisView;
	
	private View vLoading;
	private View layEmptyFriends;
 
	private View layFriends;
	private ListView lv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = 	inflater.inflate(R.layout.fragment_reg_friends, container, false);
		initialize();
		return thisView;
	}
	
	private void initialize() {
		vLoading = thisView.findViewById(R.id.layLoading);
		layEmptyFriends = thisView.findViewById(R.id.layEmptyFriends);
		layFriends = thisView.findViewById(R.id.layFriends);
		lv = (ListView)thisView.findViewById(R.id.lvFriends);
		
		View btnNext = thisView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A nonzero result is used as a string resource id and shown as a toast; 0 moves
				// RegisterActivity to its next step. This fragment's validate always returns 0.
				int ret = validate();
				if(ret != 0) {
					Toast.makeText(getActivity(), ret, Toast.LENGTH_SHORT).show();
				} else {
					RegisterActivity activity = (RegisterActivity)getActivity();
					activity.goNextStep();
				}
			}
		});
		
		bindListView();
	}
	
	private void bindListView() {
		FriendBiz biz = new FriendBiz(getActivity(), new OnVNetCallbackListener() {
			
			// Stays null until OnGetResponse parses a body; while it is null, or when rc is not 0,
			// OnUpdateView leaves both friend layouts as they are and only hides the loading view.
			private JSONObject json;
			
			@Override
			public void OnUpdateView(boolean result, View updateView) {
				try {
					if(json != null && (json.getInt("rc") == 0)) {
						// get friend list
						displaMyFriends(json.getJSONArray("fd"));
					}
					
					// hide loading view
					endLoading();
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					json = new JSONObject(text);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		biz.getFavFriends();
		startLoading();
	}
	
	private void displaMyFriends(JSONArray arr) {
		// Null and zero-length arrays are treated alike; exactly one of the two layouts is left
		// visible.
		if(arr == null || arr.length() == 0) {
			layEmptyFriends.setVisibility(View.VISIBLE);
			layFriends.setVisibility(View.GONE);
		} else {
			layEmptyFriends.setVisibility(View.GONE);
			layFriends.setVisibility(View.VISIBLE);
			
			FriendsAdapter adapter = new FriendsAdapter(getActivity(), arr);
			lv.setAdapter(adapter);
		}
	}
	
	@Override
	public int validate() {
		return 0;
	}

	@Override
	public void loadCurrentStep(Object obj) {
		
	}

	@Override
	public void saveCurrentStep() {
		
	}

	private void startLoading() {
		vLoading.setVisibility(View.VISIBLE);
		View img = vLoading.findViewById(R.id.imgLoading);
		
		Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		// One turn every 800 ms, repeated until endLoading cancels it.
		rotation.setDuration(800);
		rotation.setRepeatCount(Animation.INFINITE);
		
		img.startAnimation(rotation);
	}
	
	private void endLoading() {
		vLoading.setVisibility(View.GONE);
		View img = vLoading.findViewById(R.id.imgLoading);
		
		// getAnimation is null if no animation was started on this image, so the cancel is
		// guarded.
		if(img.getAnimation() != null) {
			img.getAnimation().cancel();
		}
	}
}
