/*
 * Hosts the recommendation wizard: three fragments are shown one at a time in fragmentLay, with
 * back and forward views in a custom action bar. Every step writes into one JSONObject, req, which
 * is seeded with the user id and phone and handed out by getRecommendReq. goNextStep asks the
 * current step's validate before moving on. On the last step, recommend uploads a local photo if
 * needed, submits req through FriendBiz and, on success, opens MainTabActivity. A loading overlay
 * covers the network calls and is cleared on every step change.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.ILabelContainer;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RecommendActivity extends ActionBarActivity implements ILabelContainer
{
	/**
	 * Index into fragmentList of the visible step. Only goStep assigns it.
	 */
	private int currentStep = 0;
	private List<Fragment> fragmentList;
	private TextView forwardView;
	private TextView backwardView;
	private TextView tvTitle;
	private View vLoading;
	private JSONObject req;
	/**
	 * Read only in goStep's step 3 branch, where a value of 2 skips that step.
	 */
	private int married;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		// The action bar must be set up first, because initialize calls goStep, which writes
		// tvTitle and forwardView.
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar()
	{
		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.tmpl_actionbar_dialog_holder);

		View customView = bar.getCustomView();
		tvTitle = (TextView) customView.findViewById(R.id.action_title);

		backwardView = (TextView) customView.findViewById(R.id.action_backward);
		backwardView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goPrevStep();
			}
		});
		backwardView.setVisibility(View.VISIBLE);

		forwardView = (TextView) customView.findViewById(R.id.action_forward);
		forwardView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goNextStep();
			}
		});
		// Hidden at first, because the first step's choice buttons advance the wizard themselves.
		forwardView.setVisibility(View.INVISIBLE);
	}

	private void initialize()
	{
		try
		{
			// Looked up before goStep runs, since goStep starts with endLoading.
			vLoading = findViewById(R.id.layLoading);

			req = new JSONObject();
			AppUser user = AppContext.getCurrentUser();
			req.put("id", user.getUid());
			//电话号码
			req.put("pn", getIntent().getStringExtra("phone"));

			fragmentList = new ArrayList<Fragment>();
			// List order is step order: index 0 is marital status, 1 is personal info and 2 is the
			// photo.
			fragmentList.add(Fragment.instantiate(this, RecomMarriageFragment.class.getName(), null));
			fragmentList.add(Fragment.instantiate(this, RecomInfoFragment.class.getName(), null));
			fragmentList.add(Fragment.instantiate(this, RecomPhotoFragment.class.getName(), null));
			goStep(currentStep);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void goSharebarRecommendActivity(int friendId, String msg)
	{
		try
		{
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("request", 35);
			intent.putExtra("fid", friendId);
			// nn is written only when the info step validates. If it is missing, getString throws
			// into the catch and nothing opens.
			intent.putExtra("name", req.getString("nn"));

			if (!req.isNull("ph"))
			{
				intent.putExtra("photo", req.getString("ph"));
			}

			if (msg != null)
			{
				intent.putExtra("msg", msg);
			}

			// CLEAR_TOP closes the activities above an existing MainTabActivity in the task,
			// including this wizard if it sits above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
			overridePendingTransition(0, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void doUploadPhoto(String photoUri)
	{
		ResourceBiz biz = new ResourceBiz(this, new OnVNetCallbackListener()
		{
			// Filled by OnGetResponse and read by OnUpdateView. It stays null if the body cannot
			// be parsed, which leads to the failure toast.
			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity entity)
			{
				try
				{
					String text = EntityUtils.toString(entity);
					json = new JSONObject(text);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean isSuccess, View view)
			{
				try
				{
					endLoading();
					if (json != null && json.getInt("rc") == 0)
					{
						// The server id replaces the local Uri under ph, so doRecommend sends the
						// id of the uploaded image.
						req.put("ph", json.get("id"));
						doRecommend();
					}
					else
					{
						String text = getResources().getString(R.string.msg_recommend_fail);
						Toast.makeText(RecommendActivity.this, text, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		});
		Uri uri = Uri.parse(photoUri);
		biz.uploadImage(uri);
	}

	private void doRecommend()
	{
		FriendBiz biz = new FriendBiz(this);
		biz.doRecommendNew(req, new RrhnCallback()
		{
			@Override
			public void onSuccess(JSONObject json)
			{
				try
				{
					endLoading();
					// An rc of 0 means success. The tip, when present, is passed on as msg.
					if (json.getInt("rc") == 0)
					{
						String msg = null;
						
						try
						{
							
							if(!json.isNull("tip"))
							{
								msg = json.getString("tip");
							}
							
							// The current user's own id is passed as friendId.
							goSharebarRecommendActivity(AppContext.getCurrentUser().getUid(), msg);
						}
						catch(Exception e)
						{
							//ignore
						}
					}
					else
					{
						String text = getResources().getString(R.string.msg_recommend_fail);
						Toast.makeText(RecommendActivity.this, text, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code)
			{
				endLoading();
				// The failure code is used as a string resource id.
				String text = RecommendActivity.this.getString(code);
				Toast.makeText(RecommendActivity.this, text, Toast.LENGTH_SHORT).show();
			}

		}, null);
	}
	
	private void recommend()
	{
		try
		{
			String photoUri = null;
			if(!req.isNull("ph"))
			{
				photoUri = req.get("ph").toString();
			}
			
			// Only a file: Uri is uploaded first. A name from the system photo step, or no photo
			// at all, goes straight to doRecommend.
			if (photoUri != null && photoUri.startsWith("file:"))
			{
				doUploadPhoto(photoUri);
			}
			else
			{
				doRecommend();
			}
			
			// Every callback path calls endLoading, so the overlay stays up until the request
			// answers.
			startLoading();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public JSONObject getRecommendReq()
	{
		return req;
	}

	public void goPrevStep()
	{
		if (currentStep > 0)
		{
			goStep(currentStep - 1);
		}
		else
		{
			finish();
		}
	}

	public void goNextStep()
	{
		// validate returns 0 to pass, or a string resource id to show as a toast while the step
		// stays put. For example, it returns code_name_empty when the nickname is blank.
		int ret = ((IRegisterStep) fragmentList.get(currentStep)).validate();
		if (ret != 0)
		{
			String text = getResources().getString(ret);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
		else
		{
			SysUtils.hideSoftKeyboard(this);
			
			// With three fragments the last index is 2, so pressing forward there submits instead
			// of moving on.
			if (fragmentList.size() - 1 == currentStep)
			{
				((IRegisterStep) fragmentList.get(currentStep)).saveCurrentStep();
				recommend();
			}
			else
			{
				goStep(currentStep + 1);
			}
		}
	}

	private void goStep(int step)
	{
		endLoading();
		
		// direction is 1 for forward and -1 for back. It is 0 when step equals currentStep, as on
		// the first call from initialize, and 0 gives no slide animation.
		int direction = 0; // -1,1
		if (step > currentStep)
		{
			direction = 1;
		}
		else if (step < currentStep)
		{
			direction = -1;
		}

		if (step == 0)
		{
			tvTitle.setText(R.string.recommend_0);
			forwardView.setVisibility(View.INVISIBLE);
			forwardView.setText(R.string.forward);
		}
		else if (1 == step)
		{
			tvTitle.setText(R.string.recommend_2);
			forwardView.setVisibility(View.VISIBLE);
			forwardView.setText(R.string.forward);
		}
		else if (2 == step)
		{
			tvTitle.setText(R.string.recommend_4);
			forwardView.setVisibility(View.VISIBLE);
			forwardView.setText(R.string.complete);
		}
		else if (3 == step)
		{
			// With married equal to 2, this step is skipped by recursing one further in the same
			// direction.
			if (2 == married)
			{
				goStep(step + direction);
				return;
			}
			else
			{
				tvTitle.setText(R.string.recommend_3);
				forwardView.setVisibility(View.VISIBLE);
				forwardView.setText(R.string.forward);
			}

		}
		else if (4 == step)
		{
			tvTitle.setText(R.string.recommend_3);
			forwardView.setVisibility(View.VISIBLE);
			forwardView.setText(R.string.complete);
		}

		Fragment fragment = (Fragment) fragmentList.get(step);
		if (fragment != null)
		{
			// Moving forward saves the step being left, and moving back asks the target step to
			// reload. currentStep is updated only afterwards, so the save still reads the old
			// index.
			if (1 == direction)
			{
				((IRegisterStep) fragmentList.get(currentStep)).saveCurrentStep();
			}
			else if (-1 == direction)
			{
				((IRegisterStep) fragment).loadCurrentStep(null);
			}
			currentStep = step;
			switchFragment(fragment, direction);
		}
	}

	private void switchFragment(Fragment fragment, int direction)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Forward slides the new page in from the right, and back slides it in from the left.
		if (1 == direction)
		{
			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		else if (-1 == direction)
		{
			ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		ft.replace(R.id.fragmentLay, fragment);
		ft.commit();
	}

	@Override
	public void onBackPressed()
	{
		// Same as goPrevStep, except that step 0 uses the default back behaviour instead of
		// finish.
		if (currentStep > 0)
		{
			goStep(currentStep - 1);
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void startLoading()
	{
		vLoading.setVisibility(View.VISIBLE);
		View img = vLoading.findViewById(R.id.imgLoading);
		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// One 800 ms turn, repeated until endLoading cancels it.
		rotation.setDuration(800);
		rotation.setRepeatCount(Animation.INFINITE);
		img.startAnimation(rotation);
	}

	private void endLoading()
	{
		vLoading.setVisibility(View.GONE);
		View img = vLoading.findViewById(R.id.imgLoading);
		if (img.getAnimation() != null)
		{
			img.getAnimation().cancel();
		}
	}

	@Override
	public int getGender()
	{
		// Defaults to 1 when gd is missing or cannot be read as an int.
		int gender = 1;
		try
		{
			gender = req.getInt("gd");
		}
		catch(Exception e)
		{
		}
		
		return gender;
	}

	@Override
	public View getLoadingView()
	{
		return vLoading;
	}
}
