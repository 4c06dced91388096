/*
 * Shows a friend's basic profile fields fetched from the server, lets the user change the name,
 * gender and current address through picker activities, and saves those changes. onCreate sets up
 * the action bar. When a friend id was passed, it starts a FriendBiz fetch whose callback gunzips
 * and parses the reply, then fills the views through FriendInfoAdapter with onViewClick as the
 * click handler for the fields. Each click opens a picker for a result, and onActivityResult
 * writes the chosen text into the clicked view and records selected fields in basicInfo. The
 * finish button sends basicInfo with the current uid through AccountBiz and returns it to the
 * caller as a "bi" extra.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.GZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SelfInfoDetailMarriedActivity extends Activity {

	private int gender;
	private int friendId;
	private TextView tvName;
	private ImageView menuMain;
	private View vLoading;
	/**
	 * Holds only the fields the user changed, keyed by the server's short names ("gd", "rs",
	 * "nn"); it starts empty, so an empty object means there is nothing to save.
	 */
	private JSONObject basicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info_detail_married);
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		TextView actionTitle = (TextView) findViewById(R.id.action_title);
		actionTitle.setText(R.string.detail);

		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		ImageView actionRight = (ImageView) findViewById(R.id.action_right);
		actionRight.setImageResource(R.drawable.finish);
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpdateDetailInfo();
			}
		});
	}

	private void initialize() {
		Intent intent = getIntent();
		// A missing "fid" yields 0, which closes the screen at once without building any views or
		// listeners.
		friendId = intent.getIntExtra("fid", 0);
		gender = intent.getIntExtra("gender", 2);

		if (friendId == 0) {
			closeWindow();
		} else {
			basicInfo = new JSONObject();
			findViewById(R.id.tvEdit).setVisibility(View.INVISIBLE);
			tvName = (TextView) findViewById(R.id.tvName);
			vLoading = findViewById(R.id.layLoading);

			menuMain = (ImageView) findViewById(R.id.menuMain);
			menuMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goMainWindow();
				}
			});

			// Starts the fetch; the loading overlay stays up until onVNetCallback's OnUpdateView
			// hides it.
			bindFriendInfo();
		}
	}

	private void closeWindow() {
		finish();
	}

	private void goMainWindow() {
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back an existing MainTabActivity below this one and
		// removes the activities above it, rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private void bindFriendInfo() {
		FriendBiz biz = new FriendBiz(this, onVNetCallback);
		biz.getFriendInfoDetail(friendId);
		startLoading();
	}

	/**
	 * Shared click handler handed to FriendInfoAdapter; it maps the clicked view id to a picker
	 * and passes that id as "vid", which onActivityResult reads back to find the TextView to
	 * update.
	 */
	private View.OnClickListener onViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int vid = view.getId();
			switch (vid) {
			case R.id.tvIndustry:
				showWheelSelect(R.string.industry, vid, R.xml.industry);
				break;
			case R.id.tvIncome:
				showWheelSelect(R.string.income, vid, R.xml.income);
				break;
			case R.id.tvPrivateCar:
				showWheelSelect(R.string.private_car, vid, R.xml.car);
				break;
			case R.id.tvEstate:
				showWheelSelect(R.string.private_estate, vid, R.xml.estate);
				break;
			case R.id.tvSeniority:
				showWheelSelect(R.string.seniority, vid, R.xml.seniority);
				break;
			case R.id.tvGender:
				showWheelSelect(R.string.gender, vid, R.xml.gender);
				break;
			case R.id.tvConstellation:
				showWheelSelect(R.string.constellation, vid, R.xml.constellation);
				break;
			case R.id.tvNationality:
				showWheelSelect(R.string.nationality, vid, R.xml.nationality);
				break;
			case R.id.tvReligious:
				showWheelSelect(R.string.religious, vid, R.xml.religion);
				break;
			case R.id.tvCurrentAddress:
				showWheelAreaSelect(R.string.current_residential_address, vid);
				break;
			case R.id.tvResident:
				showWheelAreaSelect(R.string.resident, vid);
				break;
			case R.id.tvAge_mate:
				// Range pickers get a start value, a count of entries and a step instead of an XML
				// list; both range overloads use request 12.
				showWheelRangeSelect(R.string.age, vid, 18, 43, 1);
				break;
			case R.id.tvHeight_mate:
				showWheelRangeSelect(R.string.height, vid, 150, 7, 10);
				break;
			case R.id.tvDegree_mate:
				showWheelSelect(R.string.degree, vid, R.xml.degree_range);
				break;
			case R.id.tvIncome_mate:
				showWheelRangeSelect(R.string.income, vid, R.xml.income1);
				break;
			case R.id.tvCurrentAddress_mate:
				showWheelAreaSelect(R.string.current_residential_address, vid);
				break;
			case R.id.tvName:
				showInputDialog(R.string.name, vid, 1, 1,
						tvName.getText().toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the ID and the "bi" block of a successful fetch; the local basicInfo here is the
	 * server's data and is separate from the field that collects edits.
	 */
	private void displayFriendInfo(JSONObject json) {
		try {
			TextView tvID = (TextView) findViewById(R.id.tvID);
			tvID.setText(String.valueOf(friendId));

			JSONObject basicInfo = json.getJSONObject("bi");
			FriendInfoAdapter.displayFriendInfoBasic(getWindow().getDecorView(),
					basicInfo, onViewClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request codes tell the pickers apart in onActivityResult: 10 wheel list, 11 area, 12 range,
	 * 13 text input.
	 */
	private void showWheelSelect(int title, int vid, int resCode) {
		Intent intent = new Intent(this, WidgetWheelHolo.class);
		intent.putExtra("title", title);
		intent.putExtra("vid", vid);
		intent.putExtra("code", resCode);
		startActivityForResult(intent, 10);
	}

	private void showWheelAreaSelect(int title, int vid) {
		Intent intent = new Intent(this, WidgetWheelArea.class);
		intent.putExtra("title", title);
		intent.putExtra("vid", vid);
		startActivityForResult(intent, 11);
	}

	private void showInputDialog(int title, int vid, int type, int vtype,
			String text) {
		Intent intent = new Intent(this, WidgetInputDialog.class);
		intent.putExtra("title", title);
		intent.putExtra("vid", vid);
		intent.putExtra("type", type);
		intent.putExtra("vtype", vtype);
		intent.putExtra("text", text);
		startActivityForResult(intent, 13);
	}

	private void showWheelRangeSelect(int title, int vid, int resCode) {
		Intent intent = new Intent(this, WidgetWheelRange.class);
		intent.putExtra("title", title);
		intent.putExtra("vid", vid);
		intent.putExtra("resCode", resCode);
		startActivityForResult(intent, 12);
	}

	private void showWheelRangeSelect(int title, int vid, int from, int count,
			int add) {
		Intent intent = new Intent(this, WidgetWheelRange.class);
		intent.putExtra("title", title);
		intent.putExtra("vid", vid);
		intent.putExtra("from", from);
		intent.putExtra("count", count);
		intent.putExtra("step", add);
		startActivityForResult(intent, 12);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			// Request 10 is the wheel picker. Only the gender is stored, under "gd"; other wheel
			// fields just show the picked text.
			case 10:
				int wid = data.getIntExtra("vid", 0);
				String wtext = data.getStringExtra("text");
				// The picker's "value" must be a decimal integer; otherwise parseInt throws, the
				// catch below prints it and the TextView keeps its old text.
				int wvalue = Integer.parseInt(data.getStringExtra("value"));

				if (wid == R.id.tvGender) {
					basicInfo.put("gd", wvalue);
				}

				TextView tvWheel = (TextView) findViewById(wid);
				tvWheel.setText(wtext);
				break;
			case 11:
				int lid = data.getIntExtra("vid", 0);
				String ltext = data.getStringExtra("text");
				String lid0 = data.getStringExtra("value");
				int ldid = Integer.parseInt(lid0);

				// Only the current address is recorded, as "rs"; an area picked for tvResident or
				// the mate address only changes the shown text.
				if (lid == R.id.tvCurrentAddress) {
					basicInfo.put("rs", ldid);
				}

				TextView tvLoc = (TextView) findViewById(lid);
				tvLoc.setText(ltext);
				break;
			case 13:
				int iid = data.getIntExtra("vid", 0);
				String ivalue = data.getStringExtra("value");
				// For any view other than tvName the text stays empty, so that TextView is
				// cleared.
				String itext = "";

				if (iid == R.id.tvName) {
					itext = ivalue;
					basicInfo.put("nn", ivalue);
				}

				TextView tvInput = (TextView) findViewById(iid);
				tvInput.setText(itext);
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doUpdateDetailInfo() {
		try {
			// An empty basicInfo means no field was changed, so the screen closes without a server
			// call.
			if (!basicInfo.keys().hasNext()) {
				finishUpdate();
			} else {
				JSONObject json = new JSONObject();
				// The request body is {"id": current user's uid, "bi": changed fields}.
				json.put("id", AppContext.getCurrentUser().getUid());
				json.put("bi", basicInfo);

				AccountBiz biz = new AccountBiz(this);
				biz.doModifyProfile(json, new RrhnCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							int rc = json.getInt("rc");
							// A non-zero rc leaves the screen open and shows no message.
							if (rc == 0) {
								finishUpdate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(int msgId) {
						String msg = getString(msgId);
						Toast.makeText(SelfInfoDetailMarriedActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					
				}, vLoading);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns RESULT_OK; the "bi" extra (the changed fields as a JSON string) is attached
	 * only when something was edited, so a caller can treat its absence as no change.
	 */
	private void finishUpdate() {
		Intent data = new Intent();
		if (basicInfo.keys().hasNext()) {
			data.putExtra("bi", basicInfo.toString());
		}
		setResult(RESULT_OK, data);
		closeWindow();
	}

	private OnVNetCallbackListener onVNetCallback = new OnVNetCallbackListener() {

		// Carries the parsed reply from OnGetResponse to OnUpdateView; it is never reset, so a
		// failed parse leaves any earlier value in place.
		private JSONObject json;

		@Override
		public void OnGetResponse(HttpEntity entity) {
			try {
				// The body is read as bytes and gunzipped before parsing; any failure is only
				// printed.
				byte[] buffer = EntityUtils.toByteArray(entity);
				String content = GZipUtils.decompress(buffer);
				json = new JSONObject(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void OnUpdateView(boolean result, View view) {
			try {
				// The info is drawn only if a response was stored and its rc is 0; the overlay is
				// hidden in either case, unless an exception is thrown before endLoading.
				if (json != null) {
					int rc = json.getInt("rc");
					if (rc == 0) {
						displayFriendInfo(json);
					}
				}
				endLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private void startLoading() {
		vLoading.setVisibility(View.VISIBLE);
		View imgLoading = vLoading.findViewById(R.id.imgLoading);

		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.rotate);
		// One turn every 800 ms, repeated until endLoading cancels it.
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		imgLoading.startAnimation(rotate);
	}

	private void endLoading() {
		vLoading.setVisibility(View.GONE);
		View imgLoading = vLoading.findViewById(R.id.imgLoading);

		if(imgLoading.getAnimation() != null) {
			imgLoading.getAnimation().cancel();
		}
	}
}
