/*
 * Shows one task, passed as a JSON string in the "task" intent extra, and offers one action button
 * whose behaviour depends on the task's "taskclass" field. initializeActionBar parses the JSON
 * into taskItem, and then initialize binds the views and reads the "sum" and "step" counters into
 * times and step. displayTaskDetail draws everything from those fields and ends by calling
 * initializeActionButton. The check-in and honour-apply callbacks change step and call
 * displayTaskDetail again, so the text and the button state are rebuilt from the new count.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.AppUtils;
import com.ralderex.renrencupid.utils.BitConverter;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.security.MessageDigest;

import org.json.JSONObject;

public class TaskDetailActivity extends Activity {

	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvProfitCoins;
	private TextView tvRestrict;
	private TextView tvCompleteStatus;
	private TextView tvTaskDetail;
	private TextView tvTaskNote;
	private Button btnTaskAction;
	/**
	 * Parsed task JSON. It stays null if the "task" extra cannot be parsed.
	 */
	private JSONObject taskItem;
	/**
	 * Total completions allowed, from "sum". Zero is shown as an unlimited task.
	 */
	private int times;
	/**
	 * Completions so far, from "step". The check-in and honour-apply callbacks update it after
	 * each server reply.
	 */
	private int step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		// Must run before initialize, because taskItem is parsed here and initialize reads it.
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		try {
			// A missing or malformed extra throws here and skips the rest of this block, including
			// the close listener. taskItem then stays null, and initialize fails in turn and only
			// prints the error.
			taskItem = new JSONObject(getIntent().getStringExtra("task"));
			TextView tvTitle = (TextView) findViewById(R.id.action_title);
			tvTitle.setText(taskItem.getString("title"));

			// 关闭
			View actionLeft = findViewById(R.id.action_left);
			actionLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeWindow();
				}
			});
			
			findViewById(R.id.action_right).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initialize() {
		try {
			ivIcon = (ImageView) findViewById(R.id.ivIcon);
			tvName = (TextView) findViewById(R.id.tvName);
			tvProfitCoins = (TextView) findViewById(R.id.tvProfitCoins);
			tvRestrict = (TextView) findViewById(R.id.tvRestrict);
			tvCompleteStatus = (TextView) findViewById(R.id.tvCompleteStatus);
			tvTaskDetail = (TextView) findViewById(R.id.tvTaskDetail);
			tvTaskNote = (TextView) findViewById(R.id.tvTaskNote);
			btnTaskAction = (Button) findViewById(R.id.btnTaskAction);
			// If either key is missing, getInt throws and displayTaskDetail is skipped, but the
			// views above are already bound.
			times = taskItem.getInt("sum");
			step = taskItem.getInt("step");
			displayTaskDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		this.finish();
	}
	
	private void goRecommendFriendsActivity() {
		Intent intent = new Intent(TaskDetailActivity.this, RecommendFriendsActivity.class);
		startActivity(intent);
	}
	
	private void goSelfInfoDetailActivity(int block) {
		Intent intent = new Intent(TaskDetailActivity.this, SelfInfoDetailActivity.class);
		// Opens the current user's own profile in editable mode. The block value is passed through
		// unchanged; the self-info task passes -1.
		intent.putExtra("fid", AppContext.getCurrentUser().getUid());
		intent.putExtra("editable", true);
		intent.putExtra("block", block);
		startActivity(intent);
	}
	
	private void goHonorApplyActivity() {
		Intent intent = new Intent(TaskDetailActivity.this, HonorApplyActivity.class);
		startActivity(intent);
	}

	private void goPhonebookActivity() {
		Intent intent = new Intent(TaskDetailActivity.this, PhonebookActivity.class);
		startActivity(intent);
	}

	private void goFriendsActivity() {
		Intent intent = new Intent(TaskDetailActivity.this, MyFriendsActivity.class);
		startActivity(intent);
	}

	private void displayTaskDetail() {
		try {
			String imgName = taskItem.getString("icon");
			// The local cache name is the MD5 hex of the icon name plus its extension. For
			// example, "img/a.png" gives the hex followed by ".png". A name whose only dot is at
			// index 0 gets no extension.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(imgName.getBytes());
			byte[] bytes = md5.digest();
			String fname = BitConverter.toHexString(bytes, 0, bytes.length);
			if (imgName.lastIndexOf('.') > 0) {
				fname += imgName.substring(imgName.lastIndexOf('.'));
			}
			String imgUrl = PlatformConfig.getFullUrl(imgName);
			// A locally stored bitmap is used first. Otherwise the image is loaded asynchronously
			// from the full URL, with the same cache name passed along.
			Bitmap bm = LocalFileUtils.getBitmap(this, fname);
			if (bm != null) {
				ivIcon.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(ivIcon, imgUrl, fname, 1, 1);
			}

			tvName.setText(taskItem.getString("title"));
			tvProfitCoins.setText(String.format("+%1$s", taskItem.getInt("score")));
			// A times value of zero shows only the count and the unlimited text. Otherwise, with
			// step 2 and times 5, this shows "2/5" and the status text with 5 - 2 = 3 remaining.
			// When step equals times, it shows the complete text.
			if (times == 0) {
				tvRestrict.setText(String.valueOf(step));

				tvCompleteStatus.setText(R.string.infinite_times);
			} else {
				tvRestrict.setText(String.format("%1$s/%2$s", step, times));
				if (step == times) {
					tvCompleteStatus.setText(R.string.task_complete);
				} else {
					tvCompleteStatus.setText(getString(R.string.task_complete_status, times - step));
				}
			}

			tvTaskDetail.setText(taskItem.getString("detail"));
			// The note line is filled only when "note" is present, not JSON null, and not empty.
			// Otherwise tvTaskNote keeps its layout text.
			if (!taskItem.isNull("note") && !TextUtils.isEmpty(taskItem.getString("note"))) {
				tvTaskNote.setText(new StringBuilder(getString(R.string.task_note)).append(taskItem.getString("note")));
			}
			initializeActionButton();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs again after every redraw. A disabled button ignores clicks, so a listener set on an
	 * earlier pass can stay attached. A taskclass outside 1 to 7 leaves the button as the layout
	 * defines it.
	 */
	private void initializeActionButton() {
		try {
			int taskclass = taskItem.getInt("taskclass");
			if (taskclass == 1) {
				btnTaskAction.setVisibility(View.VISIBLE);
				if (times != 0 && times == step) {
					btnTaskAction.setEnabled(false);
					btnTaskAction.setText(R.string.task_complete_self_info_1);
				} else {
					btnTaskAction.setEnabled(true);
					btnTaskAction.setText(R.string.task_complete_self_info);
					btnTaskAction.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goSelfInfoDetailActivity(-1);
						}
					});
				}
			} else if (taskclass == 2) {
				btnTaskAction.setVisibility(View.GONE);
			} else if (taskclass == 3) {
				btnTaskAction.setVisibility(View.VISIBLE);
				btnTaskAction.setText(R.string.task_add_impression);
				btnTaskAction.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goRecommendFriendsActivity();
					}
				});
			} else if (taskclass == 5) {
				btnTaskAction.setVisibility(View.VISIBLE);
				// Check-in is also disabled when AppUtils reports a check-in today, even if the
				// limit is not reached. The button text then shows the current step.
				boolean alreadyCheckin = AppUtils.isCheckinToday(this);
				if ((times != 0 && times == step) || alreadyCheckin) {
					btnTaskAction.setEnabled(false);
					btnTaskAction.setText(getString(R.string.checkin_format, step));
				} else {
					btnTaskAction.setEnabled(true);
					btnTaskAction.setText(R.string.task_signin);
					btnTaskAction.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doCheckin();
						}
					});
				}
			} else if (taskclass == 6) {
				btnTaskAction.setVisibility(View.VISIBLE);
				if (times != 0 && times == step) {
					btnTaskAction.setEnabled(false);
					btnTaskAction.setText(R.string.task_honor_guest_1);
				} else {
					btnTaskAction.setEnabled(true);
					btnTaskAction.setText(R.string.task_honor_guest);
					btnTaskAction.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doHonorApply();
						}
					});
				}
			} else if (taskclass == 4) {
				btnTaskAction.setVisibility(View.VISIBLE);
				btnTaskAction.setText(R.string.task_invite_friends);
				btnTaskAction.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goPhonebookActivity();
					}
				});
			} else if (taskclass == 7) {
				btnTaskAction.setVisibility(View.VISIBLE);
				btnTaskAction.setText(R.string.task_invite_friends);
				btnTaskAction.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goFriendsActivity();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used only for the check-in reply. Its "checkin" count replaces step, and the whole screen is
	 * redrawn so the counter, status and button match the new count.
	 */
	private void displayMyScore(JSONObject json) {
		try {
			step = json.getInt("checkin");
			displayTaskDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doCheckin() {
		AccountBiz biz = new AccountBiz(this);
		biz.checkin(new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Only rc 0 updates the screen. A null reply or any other rc leaves it
					// unchanged.
					if (null != json && json.getInt("rc") == 0) {
						displayMyScore(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				// The failure code is a string resource id, shown as the toast text. The
				// already-checked-in case also disables the button with the current count.
				if (code == R.string.msg_already_checkin) {
					btnTaskAction.setText(getString(R.string.checkin_format, step));
					btnTaskAction.setEnabled(false);
				}
				final String text = getString(code);
				Toast.makeText(TaskDetailActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		}, null);
	}

	private void doHonorApply() {
		FriendBiz biz = new FriendBiz(this);
		biz.applyHonorGuest("", new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (null != json) {
						String text = null;
						int ret = json.getInt("rc");
						// With rc 0, stat 1 counts as a new application and raises step. If step
						// then reaches times, the redraw disables the button. Stats 2 and 3 only
						// pick a message. An rc of 37 is treated as already applied, and any other
						// rc shows the failure text.
						if (ret == 0) {
							int stat = json.getInt("stat");
							if (1 == stat) {
								step++;
								text = getString(R.string.msg_apply_commit);
							} else if (2 == stat) {
								text = getString(R.string.msg_already_apply_success);
							} else if (3 == stat) {
								text = getString(R.string.msg_already_apply);
							}
						} else if (37 == ret) {
							text = getString(R.string.msg_already_apply);
						} else {
							text = getString(R.string.msg_apply_fail);
						}
						Toast.makeText(TaskDetailActivity.this, text, Toast.LENGTH_SHORT).show();
						displayTaskDetail();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				// The failure code is not used here; the same unknown-error text is always shown.
				final String text = getString(R.string.code_unknown);
				Toast.makeText(TaskDetailActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
}
