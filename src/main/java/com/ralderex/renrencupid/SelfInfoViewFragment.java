/*
 * Shows one user's profile: album, labels, basic and detail info, and common friends. The host
 * pushes server JSON through displayFriendInfo(JSONObject), which may run before onCreateView; the
 * data waits in json and is drawn once the view exists, either straight away or by initialize.
 * When fid matches the current user, edit links, photo adding and label editing are enabled, and
 * their results come back through onActivityResult as requests 30, 32 and 34. For another user,
 * the detail and gallery screens open without waiting for a result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.adapter.TransitionFriendsAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AlbumUploader;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.widget.AlbumView;
import com.ralderex.renrencupid.widget.LabelView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfInfoViewFragment extends Fragment {

	/**
	 * gender, relation and name are filled from the "bi" block; relation becomes 3 when the server
	 * sends no "re".
	 */
	private int gender;
	private int relation;
	private String name;

	private int friendId;
	private View thisView;
	/**
	 * Pending data not yet drawn: the public displayFriendInfo fills it, possibly before the view
	 * exists, and it is set back to null once rendered.
	 */
	private JSONObject json;
	private AlbumView albumView;
	private LabelView labelView;

	private HorizontalListView hListView;
	private AlbumUploader uploader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_self_info_view, container,
				false);
		// Reset for each new view, so displayCommonFriends inflates the stub in this view instead
		// of reusing list views from an earlier one.
		hListView = null;
		initialize();
		return thisView;
	}

	private void initialize() {
		Bundle args = getArguments();
		// The "fid" argument is required; without an arguments bundle this line throws.
		friendId = args.getInt("fid");

		albumView = (AlbumView) thisView.findViewById(R.id.albumView);
		// The viewer owns this profile when fid equals the current user's uid; only then can
		// photos be added.
		if (friendId == AppContext.getCurrentUser().getUid()) {
			albumView.setEditable(true);
			albumView.setOnPicAddClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhotoAddActivity();
				}
			});
		}
		albumView.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each album item's tag holds its position as text, which becomes the gallery's
				// start index.
				int pos = Integer.parseInt(v.getTag().toString());
				goPhotoGalleryActivity(albumView.getPhotos(), pos);
			}
		});

		labelView = (LabelView) thisView.findViewById(R.id.labelView);
		labelView.setIsSelf(friendId == AppContext.getCurrentUser().getUid());
		labelView.setOnEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLabelSheetActivity();
			}
		});

		setEditable();

		if (json != null) {// 之前获取的好友信息已经返回
			displayFriendInfo();
		}
	}

	/**
	 * Maps the four edit links to blocks 0 to 3 for the detail screen; any other view gets -1.
	 */
	private View.OnClickListener onEditClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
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

	private void goSelfInfoDetailActivity(int block) {
		// 0 - mood, 1 - basic, 2 - detail, 3 - selection
		boolean editable = friendId == AppContext.getCurrentUser().getUid();
		Intent intent = new Intent(getActivity(), SelfInfoDetailActivity.class);
		intent.putExtra("fid", friendId);
		intent.putExtra("editable", editable);
		intent.putExtra("block", block);

		// The owner's edit goes through the host activity with request 31, so the result reaches
		// the activity's onActivityResult, not this fragment's.
		if (editable) {
			getActivity().startActivityForResult(intent, 31);
		} else {
			startActivity(intent);
		}
	}

	private void goPhotoAddActivity() {
		Intent intent = new Intent(getActivity(), PhotoAddActivity.class);
		startActivityForResult(intent, 30);
	}

	private void goPhotoGalleryActivity(ArrayList<String> photos, int pos) {
		Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
		intent.putStringArrayListExtra("photos", photos);
		intent.putExtra("pos", pos);

		boolean editable = friendId == AppContext.getCurrentUser().getUid();
		if (editable) {
			intent.putExtra("editable", true);
			startActivityForResult(intent, 32);
		} else {
			intent.putExtra("editable", false);
			startActivity(intent);
		}
	}

	private void goLabelSheetActivity() {
		Intent intent = new Intent(getActivity(), LabelAddActivity.class);
		intent.putExtra("fid", friendId);
		if (AppContext.getCurrentUser().getUid() == friendId) {// 给自己加标签
			// The current labels are sent as a JSON array string, or as an empty string when there
			// are none.
			String arr = "";
			JSONArray labels = labelView.getLabels();
			if (labels != null) {
				arr = labels.toString();
			}
			intent.putExtra("arr", arr);
		} else {// 给好友加标签
			intent.putExtra("gender", gender);
		}
		startActivityForResult(intent, 34);
	}

	private void setEditable() {
		boolean editable = friendId == AppContext.getCurrentUser().getUid();
		if (editable) {
			View editMood = thisView.findViewById(R.id.tvMoodEdit);
			editMood.setVisibility(View.VISIBLE);
			editMood.setOnClickListener(onEditClick);

			View editBasic = thisView.findViewById(R.id.tvBasicEdit);
			editBasic.setVisibility(View.VISIBLE);
			editBasic.setOnClickListener(onEditClick);

			View editDetail = thisView.findViewById(R.id.tvDetailEdit);
			editDetail.setVisibility(View.VISIBLE);
			editDetail.setOnClickListener(onEditClick);

			View editSelection = thisView.findViewById(R.id.tvSelectionEdit);
			editSelection.setVisibility(View.VISIBLE);
			editSelection.setOnClickListener(onEditClick);
		}
	}

	private AdapterView.OnItemClickListener onFriendItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index,
				long id) {
			// Only rows with a non-negative id open a profile; each item must carry "st", "id",
			// "gd" and "nn", or the lookup throws and is printed.
			if (id >= 0) {
				try {
					Adapter lAdapter = (Adapter) adapter.getAdapter();
					JSONObject item = (JSONObject) lAdapter.getItem(index);
					int status = item.getInt("st");
					IntentUtils.goFriendInfoActivity(getActivity(),
							item.getInt("id"), status, item.getInt("gd"),
							item.getString("nn"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private TextView tvTransitionTitle;
	private TextView tvTransitionMemo;

	private void displayFriendInfo() {
		try {
			JSONObject bi;
			// displayBasicInfo must run first because it sets relation and name, which setRelation
			// and the common-friends title use below.
			if (!json.isNull("bi")) {
				bi = json.getJSONObject("bi");
				displayBasicInfo(bi);

				if (friendId != AppContext.getCurrentUser().getUid()) {
					labelView.setRelation(relation);
				}
			}

			if (!json.isNull("pl")) {
				JSONArray plist = json.getJSONArray("pl");
				albumView.displayAlbum(plist);
			}

			if (!json.isNull("di")) {
				JSONObject di = json.getJSONObject("di");
				displayDetailInfo(di);
			}

			// Common friends are not shown when relation is 1.
			if (relation != 1) {
				if (!json.isNull("fl")) {
					JSONArray flist = json.getJSONArray("fl");
					displayCommonFriends(flist);
				}
			}

			if (!json.isNull("tabs")) {
				JSONArray labels = json.getJSONArray("tabs");
				labelView.displayLabels(labels);
			}

			// Clearing the pending data makes the next displayFriendInfo(JSONObject) start a fresh
			// object instead of merging into one already drawn.
			json = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayBasicInfo(JSONObject basicInfo) {
		try {
			name = basicInfo.getString("nn");
			gender = basicInfo.getInt("gd");
			if (!basicInfo.isNull("re")) {
				relation = basicInfo.getInt("re");
			} else {
				relation = 3;
			}

			FriendInfoAdapter.displayFriendInfoBasic(thisView, basicInfo, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayDetailInfo(JSONObject detailInfo) {
		try {
			FriendInfoAdapter.displayFriendInfoDetail(thisView, detailInfo,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayCommonFriends(JSONArray commfriends) {
		try {
			// An empty list leaves the stub uninflated, so no common-friends section appears; the
			// stub is inflated only the first time for each view.
			if (commfriends.length() != 0) {
				if (hListView == null) {
					ViewStub commFriendView = (ViewStub) thisView
							.findViewById(R.id.stubTransitionFriends);
					View convertView = commFriendView.inflate();
					tvTransitionTitle = (TextView) convertView
							.findViewById(R.id.tvTransitionTitle);
					tvTransitionMemo = (TextView) convertView
							.findViewById(R.id.tvTransitionMemo);
					hListView = (HorizontalListView) convertView
							.findViewById(R.id.hListView);
					hListView.setOnItemClickListener(onFriendItemClick);
				}
				// The title uses the name from the last displayBasicInfo; the memo shows the
				// count, e.g. 5 for five common friends.
				tvTransitionTitle.setText(getResources().getString(
						R.string.transition_friends_title_married, name));
				tvTransitionMemo.setText(getResources().getString(
						R.string.transition_friends_num_format,
						commfriends.length()));
				TransitionFriendsAdapter adapter = new TransitionFriendsAdapter(
						getActivity(), commfriends);
				hListView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges new data into any pending data block by block: only blocks that are present and
	 * non-null in the new JSON replace old ones, so pending {bi, pl} plus new {tabs} gives {bi,
	 * pl, tabs}. It draws at once if the view exists; otherwise initialize draws it later.
	 */
	public void displayFriendInfo(JSONObject json) {
		try {
			if (this.json == null) {
				this.json = json;
			} else {

				if (!json.isNull("bi")) {
					this.json.put("bi", json.getJSONObject("bi"));
				}
				if (!json.isNull("pl")) {
					this.json.put("pl", json.getJSONArray("pl"));
				}
				if (!json.isNull("di")) {
					this.json.put("di", json.getJSONObject("di"));
				}
				if (!json.isNull("fl")) {
					this.json.put("fl", json.getJSONArray("fl"));
				}
				if (!json.isNull("tabs")) {
					this.json.put("tabs", json.getJSONArray("tabs"));
				}
			}
			if (thisView != null) {
				displayFriendInfo();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadAlbumPhotos(ArrayList<Uri> photos) {
		// A message with what 0 means success, and the handler then reads the uploaded list from
		// the uploader field, so that field must still hold this uploader.
		uploader = new AlbumUploader(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {// upload success
					albumView.updateMyAlbum(uploader.getPhotoArr(), false);
					albumView.showAdd();
				} else {// failed
					albumView.showError();
				}
			}
		}, photos);
		uploader.startToUpload(getActivity());
		albumView.showLoading();
	}

	private void updateLabels() {
		FriendBiz biz = new FriendBiz(getActivity());
		// Fetches the labels again after the label screen returns; a reply without "tabs" passes
		// null to displayLabels, and a failure is ignored.
		biz.updateMyLabels(friendId, new RrhnCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				JSONArray tabs = null;
				try {
					if (!json.isNull("tabs")) {
						tabs = json.getJSONArray("tabs");
					}
					labelView.displayLabels(tabs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int msgId) {
			}
		}, null);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled or failed results are only passed to the superclass.
			if (resultCode != Activity.RESULT_OK) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				switch (requestCode) {
				case 30:
					ArrayList<Uri> photos = data
							.getParcelableArrayListExtra("photos");
					// A null or empty selection starts no upload.
					if (photos != null && photos.size() != 0) {
						uploadAlbumPhotos(photos);
					}
					break;
				case 32:
					ArrayList<String> plist = data
							.getStringArrayListExtra("photos");
					// The gallery returns the full photo list after edits, and that list replaces
					// the shown album.
					albumView.updateMyAlbum(plist, true);
					break;
				case 34:
					updateLabels();
					break;
				default:
					break;
				}

				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
