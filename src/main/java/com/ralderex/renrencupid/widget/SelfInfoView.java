/*
 * Builds a vertical profile panel for the signed-in user from an inflated layout, and wires the
 * album, profile text, labels, impressions and a coin/check-in area to activities that are started
 * either for a result or plainly. Data comes in through the public methods: displayFriendInfo
 * fills basic info, album, details and labels from one JSON object, while bindImpression,
 * bindMyScore, updateLabels and updateMyAlbum fetch their parts through the business classes and
 * render them in callbacks. The impression list lives in impressionAdapter, and displayImpression
 * mirrors it into layImpressions by reusing child views. friendId is set to the current user's uid
 * at construction and goes with every request and most intents. Results of the started activities
 * reach the hosting Activity, not this view; updateImpressionItem and the update methods are where
 * those results are applied.
 */
package com.ralderex.renrencupid.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.CommentsActivity;
import com.ralderex.renrencupid.ContactsActivity;
import com.ralderex.renrencupid.ImpressionActivity;
import com.ralderex.renrencupid.LabelAddActivity;
import com.ralderex.renrencupid.PhotoGalleryActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.RrhnTaskActivity;
import com.ralderex.renrencupid.SelfInfoDetailActivity;
import com.ralderex.renrencupid.WidgetMenuComment;
import com.ralderex.renrencupid.WidgetMenuPhoto;
import com.ralderex.renrencupid.adapter.FriendImpressionAdapter;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.AlbumUploader;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoView extends LinearLayout {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	private AlbumView albumView;
	private LabelView labelView;
	private FriendImpressionAdapter impressionAdapter;
	private AlbumUploader uploader;

	private TextView tvProfile;
	private TextView tvProfileMore;
	private TextView tvImpressionNum;
	private View btnViewMore;
	private TextView btnImpression;
	private ImageView imgRecommend;
	private LinearLayout layImpressions;
	private TextView tvCheckin;
	private TextView tvCoin;
	/**
	 * Copied from the current user's uid in the constructor and never reassigned, so every request
	 * and intent here targets the signed-in user.
	 */
	private int friendId;

	/**
	 * Shared by tvProfile and tvProfileMore, so tapping either one toggles the text; the starting
	 * state comes from displayBasicInfo after layout.
	 */
	private View.OnClickListener onToggleMyProfile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Over 4 lines with "more" hidden collapses to 4 and shows it; otherwise the text is
			// expanded (10000 lines) and "more" is hidden.
			int lines = tvProfile.getLineCount();
			if (lines > 4 && tvProfileMore.getVisibility() != View.VISIBLE) {
				tvProfile.setMaxLines(4);
				tvProfileMore.setVisibility(View.VISIBLE);
			} else {
				tvProfile.setMaxLines(10000);
				tvProfileMore.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Maps each of the four edit buttons to a block index from 0 to 3 for the "block" extra. This
	 * listener is attached only in setEditable, to exactly those four ids, so the -1 branch is
	 * reached only if it is attached elsewhere.
	 */
	private View.OnClickListener onEditClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tvMoodEdit) {
				goSelfInfoDetailActivity(0);
			} else if (id == R.id.tvBasicEdit) {
				goSelfInfoDetailActivity(1);
			} else if (id == R.id.tvDetailEdit) {
				goSelfInfoDetailActivity(2);
			} else if (id == R.id.tvSelectionEdit) {
				goSelfInfoDetailActivity(3);
			} else {
				goSelfInfoDetailActivity(-1);
			}
		}
	};

	/**
	 * The clicked view's tag must be the impression JSONObject. A cast failure or a JSONException
	 * from doFavImpression is caught and printed, so the click then does nothing.
	 */
	private View.OnClickListener onFavItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				JSONObject item = (JSONObject) v.getTag();
				doFavImpression(v, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private View mInfoView = null;
	private Activity mActivity = null;
	/**
	 * Last score written to tvCoin by displayMyScore.
	 */
	private int coins = 0;

	public SelfInfoView(Context context) {
		this(context, null);
	}

	public SelfInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is cast straight to Activity, so building this view with any other context
		// throws ClassCastException; the cast Activity starts every intent here.
		mActivity = (Activity) context;

		// getCurrentUser() is dereferenced without a check, so a signed-in user must exist before
		// this view is inflated.
		AppUser user = AppContext.getCurrentUser();
		friendId = user.getUid();
		this.setOrientation(LinearLayout.VERTICAL);
		mInfoView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_self_info_other_view, this);

		// Layout editors run in edit mode without app state, so child lookup and listener wiring
		// are skipped there.
		if (!this.isInEditMode())
			initialize();

	}

	/**
	 * Looks up the child views and attaches listeners; every display method dereferences the
	 * fields set here, so none of them may run before this has.
	 */
	private void initialize() {
		albumView = (AlbumView) mInfoView.findViewById(R.id.albumView);
		albumView.setEditable(true);
		albumView.setOnPicAddClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuPhoto();
			}
		});
		albumView.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Album item views carry their position as a tag, which is parsed back to an int;
				// a non-numeric tag throws NumberFormatException.
				int pos = Integer.parseInt(v.getTag().toString());
				goPhotoGalleryActivity(albumView.getPhotos(), pos);
			}
		});

		tvProfile = (TextView) mInfoView.findViewById(R.id.tvProfile);
		tvProfile.setOnClickListener(onToggleMyProfile);
		tvProfileMore = (TextView) mInfoView.findViewById(R.id.tvProfileMore);
		tvProfileMore.setOnClickListener(onToggleMyProfile);
		tvImpressionNum = (TextView) mInfoView
				.findViewById(R.id.tvImpressionNum);
		layImpressions = (LinearLayout) mInfoView
				.findViewById(R.id.layImpressions);

		btnImpression = (TextView) mInfoView
				.findViewById(R.id.item_recommend_de);
		btnImpression.setText(R.string.recommend_de);
		btnImpression.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goContactsActivity();
			}
		});
		imgRecommend = (ImageView) mInfoView.findViewById(R.id.imgRecommend);
		imgRecommend.setImageResource(R.drawable.beg_recommend_selector);
		imgRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goContactsActivity();
			}
		});
		btnViewMore = mInfoView.findViewById(R.id.tvViewMore);
		btnViewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goImpressionActivity();
			}
		});

		// Starts with no data; loadJSONArray in displayImpression fills it later.
		impressionAdapter = new FriendImpressionAdapter(mActivity, null, 2);
		impressionAdapter.setOnFavItemClickListener(onFavItemClick);
		labelView = (LabelView) mInfoView.findViewById(R.id.labelView);
		labelView.setIsSelf(true);
		labelView.setOnEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goLabelSheetActivity();
			}
		});
		// The birth row is hidden in the self view.
		mInfoView.findViewById(R.id.layBirth).setVisibility(View.GONE);
		setEditable();
	}

	private void setEditable() {
		View tvMoodEdit = (View) mInfoView.findViewById(R.id.tvMoodEdit);
		tvMoodEdit.setVisibility(View.VISIBLE);
		tvMoodEdit.setOnClickListener(onEditClick);

		View tvBasicEdit = (View) mInfoView.findViewById(R.id.tvBasicEdit);
		tvBasicEdit.setVisibility(View.VISIBLE);
		tvBasicEdit.setOnClickListener(onEditClick);

		View tvDetailEdit = (View) mInfoView.findViewById(R.id.tvDetailEdit);
		tvDetailEdit.setVisibility(View.VISIBLE);
		tvDetailEdit.setOnClickListener(onEditClick);

		View tvSelectionEdit = (View) mInfoView
				.findViewById(R.id.tvSelectionEdit);
		tvSelectionEdit.setVisibility(View.VISIBLE);
		tvSelectionEdit.setOnClickListener(onEditClick);

	}

	private void goRrhnTaskActivity() {
		Intent intent = new Intent(mActivity, RrhnTaskActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * 去详细资料页
	 */
	private void goSelfInfoDetailActivity(int block) {
		// friendId was copied from the same uid, so this is true unless the current user has
		// changed since construction; only the editable case asks for a result, using request code
		// 31.
		boolean isEditable;
		isEditable = (friendId == AppContext.getCurrentUser().getUid()) ? true
				: false;
		Intent intent = new Intent(mActivity, SelfInfoDetailActivity.class);
		intent.putExtra("fid", friendId);
		intent.putExtra("editable", isEditable);
		intent.putExtra("block", block);
		if (isEditable) {
			mActivity.startActivityForResult(intent, 31);
		} else
			mActivity.startActivity(intent);
	}

	private void goContactsActivity() {
		Intent intent = new Intent(mActivity, ContactsActivity.class);
		mActivity.startActivity(intent);

	}

	private void goPhotoGalleryActivity(ArrayList<String> photos, int pos) {
		Intent intent = new Intent(mActivity, PhotoGalleryActivity.class);
		intent.putStringArrayListExtra("photos", photos);
		intent.putExtra("pos", pos);
		intent.putExtra("editable", true);
		mActivity.startActivityForResult(intent, 32);
	}

	private void goImpressionActivity() {
		Intent intent = new Intent(mActivity, ImpressionActivity.class);
		intent.putExtra("fid", friendId);
		intent.putExtra("rel", 0);
		mActivity.startActivity(intent);
	}

	private void goLabelSheetActivity() {
		Intent intent = new Intent(this.getContext(), LabelAddActivity.class);
		intent.putExtra("fid", friendId);
		// An empty string is sent when labelView holds no labels, so the extra is never null.
		String arr = "";
		JSONArray labels = labelView.getLabels();
		if (labels != null)
			arr = labels.toString();
		intent.putExtra("arr", arr);
		mActivity.startActivityForResult(intent, 34);
	}

	private void goCommentsActivity(int position, JSONObject item) {
		try {
			// JSONObject.put with a null value removes the key, so "rp" is dropped from the
			// adapter's own item before it is serialized; any failure is ignored and the item is
			// sent as it is.
			item.put("rp", null);
		} catch (Exception e) {
		}
		Intent intent = new Intent(mActivity, CommentsActivity.class);
		intent.putExtra("friendId", friendId);
		intent.putExtra("pos", position);
		intent.putExtra("item", item.toString());
		mActivity.startActivityForResult(intent, 33);
	}

	/**
	 * 显示相册操作弹出窗
	 */
	private void showMenuPhoto() {
		Intent intent = new Intent(this.getContext(), WidgetMenuPhoto.class);
		// When external storage is not mounted, "action" is set to 1; "source" is always 1.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			intent.putExtra("action", 1);
		intent.putExtra("source", 1);
		mActivity.startActivityForResult(intent, 22);
		mActivity.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	private void displayBasicInfo(JSONObject item) {
		try {
			FriendInfoAdapter.displayFriendInfoBasic(mInfoView, item, null);
			// getLineCount is only valid after the text has been laid out, so the check is posted.
			// More than 4 lines collapses the text to 4 and shows "more"; 4 or fewer shows it in
			// full.
			tvProfile.post(new Runnable() {
				@Override
				public void run() {
					int lines = tvProfile.getLineCount();
					if (lines > 4) {
						tvProfile.setMaxLines(4);
						tvProfileMore.setVisibility(View.VISIBLE);
					} else {
						tvProfile.setMaxLines(10000);
						tvProfileMore.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示Detail Info
	 * 
	 * @param item
	 */
	private void displayDetailInfo(JSONObject item) {
		try {
			FriendInfoAdapter.displayFriendInfoDetail(mInfoView, item, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the recommend image only when the adapter has no rows.
	 */
	private void displayImpressionList(FriendImpressionAdapter adapter) {
		if (adapter.getCount() > 0) {
			imgRecommend.setVisibility(View.GONE);
		} else {
			imgRecommend.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Show Impression menu
	 * 
	 * @param pos
	 */
	private void showMenuImpressionDelete(int pos) {
		Intent intent = new Intent(mActivity, WidgetMenuComment.class);
		intent.putExtra("pos", pos);
		intent.putExtra("editable", true);
		mActivity.startActivityForResult(intent, 20);

		mActivity.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	/**
	 * display impression
	 */
	private void displayImpression(JSONArray json) {
		// Loads the array into the adapter, sets the recommend image the same way as
		// displayImpressionList, and then redraws the rows.
		impressionAdapter.loadJSONArray(json);
		if (impressionAdapter.getCount() > 0) {
			imgRecommend.setVisibility(View.GONE);
		} else {
			imgRecommend.setVisibility(View.VISIBLE);
		}
		displayImpression();
	}

	/**
	 * display my score
	 * 
	 * @param json
	 */
	private void displayMyScore(JSONObject json) {
		try {
			// tvCheckin being null marks that the stub has not been inflated yet. ViewStub.inflate
			// works only once, and the stub then leaves the hierarchy, so later calls must skip
			// straight to setting the text.
			if (tvCheckin == null) {
				ViewStub stubCoins = (ViewStub) mInfoView
						.findViewById(R.id.stubCoins);
				View v = stubCoins.inflate();
				tvCheckin = (TextView) v.findViewById(R.id.tvCheckin);
				tvCheckin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doCheckin();
					}
				});
				tvCoin = (TextView) v.findViewById(R.id.tvCoinNum);
				tvCoin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goRrhnTaskActivity();
					}
				});
			}
			// A checkin value of 0 shows the plain label; any other value is formatted into the
			// text. A missing key throws, is caught, and leaves both views as they were.
			if (json.getInt("checkin") == 0) {
				tvCheckin.setText(R.string.checkin);
			} else {

				tvCheckin.setText(mActivity.getString(R.string.checkin_format,
						json.getInt("checkin")));
			}
			coins = json.getInt("score");
			tvCoin.setText(String.valueOf(coins));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * display Impression
	 */
	private void displayImpression() {
		// itemCount is the full list size and count is the number of rows the adapter reports; for
		// example, a list of 7 with a count of 3 gives three rows, the label shows 7, and "view
		// more" appears.
		int pos;
		int itemCount = impressionAdapter.getList().size();
		int count = impressionAdapter.getCount();
		int len = layImpressions.getChildCount();
		for (pos = 0; pos < count; pos++) {
			// Existing children are rebound in place; the return value of getView is discarded, so
			// this relies on the adapter filling the given convertView.
			if (pos < len) {
				View convertView = layImpressions.getChildAt(pos);
				impressionAdapter.getView(pos, convertView, layImpressions);
			} else {
				// Listeners are attached only to new views and capture their position. A reused
				// child keeps its original listeners, and that is still correct because a child's
				// index always equals the pos it was created for.
				final int tempPos = pos;
				View v = impressionAdapter.getView(pos, null, layImpressions);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject item = (JSONObject) impressionAdapter
									.getItem(tempPos);
							goCommentsActivity(tempPos, item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {
							showMenuImpressionDelete(tempPos);
						} catch (Exception e) {

						}
						return true;
					}
				});
				layImpressions.addView(v);
			}
		}
		// drop surplus views from the end
		while (pos < len) {
			layImpressions.removeViewAt(--len);
		}

		String text = mActivity.getString(R.string.impression_num_format,
				itemCount);
		tvImpressionNum.setText(text);
		if (itemCount > count) {
			btnViewMore.setVisibility(View.VISIBLE);
		} else {
			btnViewMore.setVisibility(View.GONE);
		}
		// With no rows, the impression button is hidden and callers show imgRecommend instead.
		if (count == 0) {
			btnImpression.setVisibility(View.GONE);
		} else {
			btnImpression.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A successful check-in with rc 0 reuses displayMyScore to refresh both counters; on failure
	 * the code is used as a string resource id for the toast.
	 */
	private void doCheckin() {
		AccountBiz biz = new AccountBiz(mActivity);
		biz.checkin(new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json != null && json.getInt("rc") == 0) {
						displayMyScore(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
				String text = mActivity.getString(code);
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();

			}
		}, null);
	}

	/**
	 * The tag holds the impression item and the text holds its count. sf is flipped by 3 - sf (1
	 * becomes 2 and 2 becomes 1). For example, text "5" with sf 2 gives sf 1, fc 6, and a selected
	 * view. Text that is not a number throws before anything changes.
	 */
	private void updateUpView(View v) {
		try {
			TextView tv = (TextView) v;
			int fav = Integer.parseInt(tv.getText().toString());
			JSONObject item = (JSONObject) tv.getTag();
			int favState = item.getInt("sf");
			favState = 3 - favState;
			item.put("sf", favState);
			if (favState == 1) {
				fav += 1;
			} else {
				fav -= 1;
			}
			item.put("fc", fav);
			tv.setText(String.valueOf(fav));
			if (item.getInt("sf") == 1) {
				tv.setSelected(true);
			} else {
				tv.setSelected(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The action sent is the target state, 3 - sf, computed from the item before any change; the
	 * item itself is updated only in updateUpView once the server answers.
	 */
	private void doFavImpression(final View view, JSONObject item)
			throws JSONException {
		FriendBiz biz = new FriendBiz(mActivity, new OnVNetCallbackListener() {

			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					// The response body is gzip-decompressed before it is parsed; if that fails,
					// json stays null and OnUpdateView does nothing.
					byte[] data = EntityUtils.toByteArray(entity);
					String text = GZipUtils.decompress(data);
					json = new JSONObject(text);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void OnUpdateView(boolean success, View view) {
				try {
					if (json != null) {
						// rc 0 applies the toggle locally and rc 25 shows the already-up message;
						// any other code is silently ignored.
						if (json.getInt("rc") == 0) {
							updateUpView(view);
						} else if (25 == json.getInt("rc")) {
							String text = view.getResources().getString(
									R.string.msg_already_up);
							Toast.makeText(view.getContext(), text,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		int action = 3 - item.getInt("sf");
		biz.doUp(view, friendId, 0, item.getInt("id"), action);
	}

	/**
	 * 刷新基本信息和我的相册
	 * 
	 * @param json
	 */
	public void displayFriendInfo(JSONObject json) {
		// Each section is applied only when its key is present and not null. A JSONException from
		// a value of the wrong type skips the sections that follow.
		try {
			if (!json.isNull("bi"))
				displayBasicInfo(json.getJSONObject("bi"));
			if (!json.isNull("pl"))
				albumView.displayAlbum(json.getJSONArray("pl"));
			if (!json.isNull("di"))
				displayDetailInfo(json.getJSONObject("di"));
			if (!json.isNull("tabs"))
				labelView.displayLabels(json.getJSONArray("tabs"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the labels again for friendId; a response without "tabs" passes null to
	 * displayLabels, and failures are ignored.
	 */
	public void updateLabels() {
		FriendBiz biz = new FriendBiz(mActivity);
		biz.updateMyLabels(friendId, new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				JSONArray tabs = null;
				try {
					if (!json.isNull("tabs"))
						tabs = json.getJSONArray("tabs");
					labelView.displayLabels(tabs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int code) {
			}
		}, null);
	}

	/**
	 * 上传我的相册
	 */
	public void uploadAlbumPhotos(ArrayList<Uri> photos) {
		// The no-argument Handler binds to the calling thread's looper, so this must be called
		// from a thread that has one. What 0 shows the uploaded photos and restores the add
		// button; any other value shows the error state.
		uploader = new AlbumUploader(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					albumView.updateMyAlbum(uploader.getPhotoArr(), false);
					albumView.showAdd();
				} else
					albumView.showError();
			}

		}, photos);
		uploader.startToUpload(mActivity);
		// The loading state is set right after the upload starts and is replaced when the handler
		// receives its message.
		albumView.showLoading();
	}

	/**
	 * 刷新我的相册
	 */
	public void updateMyAlbum() {
		FriendBiz biz = new FriendBiz(mActivity);
		biz.getFriendInfoAlbum(friendId, new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (!json.isNull("pl")) {
						albumView.displayAlbum(json.getJSONArray("pl"));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(int code) {
			}
		}, null);

	}

	/**
	 * 更新照片至相册
	 * 
	 * @param photos
	 * @param forceUpdate
	 */
	public void updateMyAlbum(ArrayList<String> photos, boolean forceUpdate) {
		albumView.updateMyAlbum(photos, forceUpdate);
	}

	/**
	 * update my impression item by position after comment activity return
	 */
	public void updateImpressionItem(int pos, JSONObject imItem, int action) {
		try {
			if (-1 == action) {
				bindImpression();
			} else {
				if (action == 0) {
					JSONObject item = (JSONObject) impressionAdapter.getItem(pos);
					item.put("rc", imItem.getInt("rc"));
					item.put("fc", imItem.getInt("fc"));
					item.put("sf", imItem.getInt("sf"));
				} else if (1 == action) {
					impressionAdapter.removeAt(pos);
					displayImpressionList(impressionAdapter);
				}
				displayImpression();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get my Impression to start CommentsActivity
	 * 
	 * @param pos
	 */
	public JSONObject getImpressionItem(int pos) {
		// Returns the adapter's own object, not a copy, so changes to it show in the list on the
		// next redraw.
		return (JSONObject) impressionAdapter.getItem(pos);
	}

	/**
	 * 刷新印象
	 */
	public void bindImpression() {
		FriendBiz biz = new FriendBiz(mActivity);
		// getFriendImpression returns an object right away, which is drawn at once when it is not
		// null; the callback may draw again when the response arrives. Each draw replaces the
		// adapter data, so the later one wins.
		JSONObject item = biz.getFriendImpression(friendId,
				new RrhnCallback() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							if (!json.isNull("fi"))
								displayImpression(json.getJSONArray("fi"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(int code) {
						String text = mActivity.getString(code);
						Toast.makeText(mActivity, text, Toast.LENGTH_SHORT)
								.show();
					}
				}, null);
		if (item != null) {
			try {
				// A returned object without "fi" throws here and leaves the list unchanged.
				displayImpression(item.getJSONArray("fi"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 刷新我的分数
	 */
	public void bindMyScore() {
		// Same flow as doCheckin: a non-null response with rc 0 refreshes the coin area, and a
		// failure toasts the string for the given resource id.
		AccountBiz biz = new AccountBiz(mActivity);
		biz.getMyScore(new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				if (json != null) {
					try {
						if (json.getInt("rc") == 0) {
							displayMyScore(json);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFail(int code) {
				String text = mActivity.getString(code);
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
}
