/*
 * Builds the settings screen: an action bar with a back button, switches that read and write the
 * application's notice sound and vibrate flags, and click handlers wired by name for feedback,
 * rating, upgrade, sharing, about, marital-status change and sign-out. Changing marital status
 * first asks for confirmation in onChangeClick. changeMarriage then sends the toggled value
 * through AccountBiz and, on rc 0, updates and saves the current user before closing. Sharing
 * opens ShareBarActivity with request code 23, and onActivityResult hands the chosen SHARE_MEDIA
 * to UMUtils.postShare together with mController.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.AppUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.SwitchView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;

public class SettingsActivity extends Activity {
	/**
	 * Social service handle kept for the activity's whole life, so the share posted later from
	 * onActivityResult uses this same instance.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share");
	/**
	 * Loading view passed to AccountBiz along with the marital-status request.
	 */
	private View vLoading;
	private SwitchView swVibrate;
	private SwitchView swSound;
	private ImageView menuMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		TextView tvTitle = (TextView) findViewById(R.id.action_title);
		tvTitle.setText(R.string.settings);

		View btnLeft = findViewById(R.id.action_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		View btnRight = findViewById(R.id.action_right);
		// INVISIBLE rather than GONE hides the right button while keeping its space in the bar
		// layout.
		btnRight.setVisibility(View.INVISIBLE);
	}

	private void initialize() {
		vLoading = findViewById(R.id.layLoading);
		menuMain = (ImageView) findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goMainWindow();
			}
		});

		// Switch states are seeded from the application's stored values before the listeners are
		// attached, so this initial setChecked does not fire them and write the same value back.
		RrhnApplication app = (RrhnApplication) RrhnApplication.getInstance();
		swSound = (SwitchView) findViewById(R.id.swSound);
		swSound.setChecked(app.getNoticeSound());
		swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle writes straight through to the application object; there is no
				// separate save when leaving the screen.
				RrhnApplication.getInstance().setNoticeSound(isChecked);
			}
		});

		swVibrate = (SwitchView) findViewById(R.id.swVibrate);
		swVibrate.setChecked(app.getNoticeVibrate());
		swVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				RrhnApplication.getInstance().setNoticeVibrate(isChecked);
			}
		});

		// A married value of 2 relabels the change row with the become_single text; any other
		// value keeps the label from the layout.
		if (AppContext.getCurrentUser().getMarried() == 2) {
			TextView tv = (TextView) findViewById(R.id.tvChangeMarriage);
			tv.setText(R.string.become_single);
		}
	}

	private void closeWindow() {
		finish();
	}

	private void goMainWindow() {
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP together with SINGLE_TOP returns to an existing MainTabActivity and drops the
		// activities above it, instead of stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// No enter animation is used; this screen leaves by sliding out toward the bottom.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	public void onFeedbackClick(View view) {
		String appPackageName = getPackageName();
		// Opens this app's own store page through a market: URI built from the package name;
		// onScoreClick builds exactly the same intent.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		// NO_HISTORY keeps the store page off the back stack once the user leaves it, and
		// NEW_DOCUMENT with MULTIPLE_TASK open it as a separate task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);
	}

	public void onCheckUpgradeClick(View view) {
		AppUtils.showUpgradeDialog(this);
	}

	public void onScoreClick(View view) {
		String appPackageName = getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		startActivity(intent);
	}

	public void onShareClick(View view) {
		Intent mIntent = new Intent(this, ShareBarActivity.class);			
		mIntent.putExtra("app_share", true);
		// Request code 23 is the value onActivityResult matches before posting the share.
		startActivityForResult(mIntent, 23);
        overridePendingTransition(R.anim.slide_in_menu_bottom, 0);	
	}

	public void onAboutUsClick(View view) {
		Intent it = new Intent(this, AboutUsActivity.class);
		startActivity(it);
	}

	private void changeMarriage() {
		AccountBiz client = new AccountBiz(this);
		// marital status toggles between 1 and 2
		client.changeMarriage((3 - AppContext.getCurrentUser().getMarried()),
				new RrhnCallback() {

					// A failed request gets no handling here; the loading view is the only
					// feedback.
					@Override
					public void onFail(int errType) {

					}

					@Override
					public void onSuccess(JSONObject resp) {
						try {
							// An rc of 0 is treated as success. Only then is the local user
							// flipped with the same 3 - married rule (1 becomes 2, 2 becomes 1),
							// the account persisted and the window closed.
							int rc = resp.getInt("rc");
							if (rc == 0) {
								AppUser user = AppContext.getCurrentUser();
								user.setMarried(3 - user.getMarried());
								AppContext.saveUserAccount(SettingsActivity.this);

								SettingsActivity.this.closeWindow();

							} else {
								// Any nonzero rc shows the server's tip text in a dialog whose
								// button only dismisses it; the local status stays as it was.
								new AlertDialog.Builder(SettingsActivity.this)
										.setIcon(0)
										.setTitle(R.string.become_fail_title)
										.setMessage(resp.getString("tip"))
										.setPositiveButton(R.string.known,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();
							}

						} catch (Exception e) {
							// A missing rc or tip key throws a JSONException, which is only
							// printed, leaving the screen open with no message shown.
							e.printStackTrace();
						}

					}
				}, vLoading);
	}

	public void onChangeClick(View view) {
		String text = "";
		// The warning names the status the user is about to take: married when the current value
		// is 1, single otherwise. The request is sent only if the user answers yes.
		if (AppContext.getCurrentUser().getMarried() == 1) {
			text = getString(R.string.become_restrict_text,
					getString(R.string.married));
		} else {
			text = getString(R.string.become_restrict_text,
					getString(R.string.single));
		}

		new AlertDialog.Builder(this).setIcon(0)
				.setTitle(R.string.become_restrict).setMessage(text)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						changeMarriage();
					}})
				.setNegativeButton(R.string.no, null).show();
	}

	public void onExitClick(View view) {
		// Signs out, then starts LoginActivity; this activity itself is not finished here.
		AppContext.signout(this);

		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any result other than RESULT_OK is ignored entirely, including the super call, so a
		// share sheet closed by cancel does nothing.
		if (RESULT_OK == resultCode) {
	    	try {
				switch (requestCode) {
				case 23:
			    	int media = intent.getIntExtra("media", -1);
			    	// -1 means the media extra was absent, and 0 is skipped as well; any other
			    	// value posts a share with the share_media extra.
			    	if (-1 != media && media != 0) {
						SHARE_MEDIA shareMedia = (SHARE_MEDIA) intent.getSerializableExtra("share_media");
						UMUtils.postShare(shareMedia, this, mController);
			    	}	
					break;
				}
				
				super.onActivityResult(requestCode, resultCode, intent);
			} catch (Exception e) {
				// Exceptions from a missing extra or from the posting call are printed and
				// swallowed.
				e.printStackTrace();
			}
		}
	}
}
