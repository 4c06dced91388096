/*
 * Shows the impressions other users have left on a profile and lets the viewer add, up-vote, open
 * or delete them. The profile id comes from the "fid" argument, and the relation comes only
 * through the public bindImpression(int, int); isSelf compares the id with the current user and
 * decides which controls appear. bindImpression() loads the list through FriendBiz, and the
 * displayImpressionList overloads switch between the list and a placeholder image. Add, comment
 * and delete run through child activities whose results return to onActivityResult under request
 * codes 14, 33 and 20.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendImpressionAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.GZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionFragment extends Fragment{
	
	private View thisView;
	private ImageView imgRecommend;
	private TextView btnImpression;
	private ListView lvImpression;
	private int friendId;
	/**
	 * Set only by bindImpression(int, int); the value 1 lets a visitor add impressions, and any
	 * other value hides the add button and shows the no-impression image.
	 */
	private int relation;
	/**
	 * True when the profile shown belongs to the logged-in user. Owners get a button that opens
	 * contacts instead of one that adds an impression.
	 */
	private boolean isSelf;
	private boolean loaded = false;
	private View vLoading;
	
	public ImpressionFragment() {}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		thisView = inflater.inflate(R.layout.fragment_impression, container, false);
		initialize();
		return thisView;
	}
	
	private void initialize() {
		Bundle args = getArguments();
		// Throws if the fragment was created without arguments, because args is not checked for
		// null.
		friendId = args.getInt("fid");
		isSelf = (friendId == AppContext.getCurrentUser().getUid());
		vLoading = thisView.findViewById(R.id.layLoading);
		imgRecommend = (ImageView)thisView.findViewById(R.id.imgRecommend);
		btnImpression = (TextView)thisView.findViewById(R.id.item_recommend_de);
		if (isSelf) {
			btnImpression.setVisibility(View.VISIBLE);
			btnImpression.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					goContactsActivity();
				}});
			imgRecommend.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					goContactsActivity();
				}});
		} else {
			btnImpression.setText(R.string.recommend_add);
			btnImpression.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					showTextInput();
				}});
			imgRecommend.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Tapping the placeholder image only adds an impression when relation is 1;
					// otherwise the tap does nothing.
					if (1 == relation)
						showTextInput();
				}});
		}
		lvImpression = (ListView)thisView.findViewById(R.id.lvImpressions);
		lvImpression.setOnItemClickListener(onCommentItemClick);
		lvImpression.setOnItemLongClickListener(onItemLongClick);
		// loaded stops the same view from fetching again once a bind has run. A friendId of 0
		// means no profile has been given yet.
		if (!loaded && friendId != 0) bindImpression();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag lets the next onCreateView fetch again for the new view hierarchy.
		loaded = false;
	}
	
	private void goContactsActivity() {
		Intent intent = new Intent(getActivity(), ContactsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The values can arrive before the view exists. In that case only the fields are stored, and
	 * initialize() binds once onCreateView has run.
	 */
	public void bindImpression(int friendId, int relation) {
		this.friendId = friendId;
		this.relation = relation;
		if (thisView != null) bindImpression();
	}
	
	private void bindImpression() {
		loaded = true;
		if (!isSelf) {
			imgRecommend.setVisibility(View.VISIBLE);
			if (1 == relation) {
				btnImpression.setVisibility(View.VISIBLE);
				imgRecommend.setImageResource(R.drawable.impression_selector);
			} else {
				btnImpression.setVisibility(View.GONE);
				imgRecommend.setImageResource(R.drawable.no_impression_selector);
			}
		}
		// getFriendImpression can both return an object and later call back. A non-null return
		// value is shown at once, and onSuccess shows its own payload again when it arrives.
		FriendBiz biz = new FriendBiz(getActivity());
		JSONObject json = biz.getFriendImpression(friendId, new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (!json.isNull("fi"))
						displayImpressionList(json.getJSONArray("fi")
								, json.getString("fiv")
								, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(int result) {
				// The error code given to onFail is a string resource id, which is resolved here
				// into a message.
				String errMsg = thisView.getResources().getString(result);
				Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
			}
		}, this.vLoading);
		if (json != null) {
			try {
				// Unlike the callback path, "fi" is not checked for null here, so a missing key
				// raises a JSONException, which is caught and printed.
				displayImpressionList(json.getJSONArray("fi")
						, json.getString("fiv"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void displayImpressionList(JSONArray list, String version) {
		displayImpressionList(list, version, false);
	}
	/**
	 * Used after a row is removed and the adapter already exists. When the list becomes empty this
	 * only resets the button and image resource; it does not make imgRecommend visible again.
	 */
	private void displayImpressionList(FriendImpressionAdapter adapter) {
		if (adapter.getCount() > 0) {
			lvImpression.setVisibility(View.VISIBLE);
		} else {
			if (!isSelf) {
				if (1 == relation) {
					btnImpression.setVisibility(View.INVISIBLE);
					imgRecommend.setImageResource(R.drawable.impression_selector);
				} else {
					btnImpression.setVisibility(View.GONE);
					imgRecommend.setImageResource(R.drawable.no_impression_selector);
				}
			}
		}
	}
	
	private void displayImpressionList(JSONArray list, String version, boolean save) {
		FriendImpressionAdapter adapter = new FriendImpressionAdapter(getActivity(), list);
		
		// With rows, the list replaces the placeholder image. With none, the empty adapter is
		// still set, so old rows are cleared and the image is shown instead.
		if (adapter.getCount()>0) {
			lvImpression.setVisibility(View.VISIBLE);
			if (isSelf && 1 == relation) 
				btnImpression.setVisibility(View.VISIBLE);
			adapter.setOnFavItemClickListener(onFavItemClick);
			lvImpression.setAdapter(adapter);
			imgRecommend.setVisibility(View.GONE);
		} else {
			lvImpression.setAdapter(adapter);
			imgRecommend.setVisibility(View.VISIBLE);
			if (!isSelf) {
				if (1 == relation) {
					btnImpression.setVisibility(View.INVISIBLE);
					imgRecommend.setImageResource(R.drawable.impression_selector);
				} else {
					btnImpression.setVisibility(View.GONE);
					imgRecommend.setImageResource(R.drawable.no_impression_selector);
				}
			}
		}
	}
	
	private void goCommentsActivity(int position, JSONObject item) {
		try {
			// org.json removes a key whose value is put as null, so the "rp" entry is dropped
			// before the item is serialized into the intent.
			item.put("rp", null);
		} catch (Exception e) {}
		Intent intent = new Intent(getActivity(), CommentsActivity.class);
		intent.putExtra("friendId", friendId);
		intent.putExtra("pos", position);
		intent.putExtra("item", item.toString());
		// Request code 33 comes back to onActivityResult, which updates the row at "pos" using the
		// returned item and action.
		startActivityForResult(intent, 33);
	}
	
	private View.OnClickListener onFavItemClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			try {
				// Each favourite control carries its impression JSON as its tag, and its "sf" and
				// "id" values drive the request.
				JSONObject item = (JSONObject)v.getTag();
				doFavImpression(v, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The view must be a TextView whose text is an integer count and whose tag is the item JSON.
	 * For example, text "5" with sf 2 becomes sf 1, count 6 and the fav drawable; sf 1 goes back
	 * to 2, count 4 and fav_dark.
	 */
	private void updateUpView(View view) {
		try {
			int resId = R.drawable.fav_dark;
			TextView tv = (TextView) view;
			int count = Integer.parseInt(tv.getText().toString());
			JSONObject newItem = (JSONObject) tv.getTag();
			int nowStatus = newItem.getInt("sf");
			// toggles the status between 1 and 2
			nowStatus = 3 - nowStatus;
			newItem.put("sf", nowStatus);
			if (nowStatus == 1) {
				count ++;
				resId = R.drawable.fav;
			} else {
				count--;
			}
			newItem.put("fc", count);
			tv.setText(String.valueOf(count));
			Bitmap oldBm = BitmapFactory.decodeResource(getResources(), resId);
			BitmapDrawable loveImg = new BitmapDrawable(getResources(), oldBm);
			tv.setCompoundDrawablesWithIntrinsicBounds(loveImg, null, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void doFavImpression(final View view, JSONObject item)
			throws JSONException {
		FriendBiz biz = new FriendBiz(getActivity(), new OnVNetCallbackListener() {
			// OnGetResponse fills this field from the gzip-decoded body, and OnUpdateView reads it
			// afterwards. If parsing failed it stays null and the view is left unchanged.
			private JSONObject json;
			@Override
			public void OnGetResponse(HttpEntity arg0) {
				try {
					byte[] bytes = EntityUtils.toByteArray(arg0);
					String jsonString = GZipUtils.decompress(bytes);
					json = new JSONObject(jsonString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void OnUpdateView(boolean sucess, View thisview) {
				try {
					if (json != null) {
						// rc 0 means the server accepted the toggle, so the local count and icon
						// are flipped; rc 25 only shows an "already up" notice.
						if (json.getInt("rc") == 0) {
							updateUpView(thisview);
						} 
						else if (25 == json.getInt("rc")) {
							String msg = thisview.getResources().getString(R.string.msg_already_up);
							Toast.makeText(thisview.getContext(), msg, Toast.LENGTH_SHORT).show();
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The status is toggled the same way as in updateUpView (1↔2). The server receives the new
		// value before the screen changes.
		int newStatus = 3 - item.getInt("sf");
		biz.doUp(view, this.friendId, 0, item.getInt("id"), newStatus);
	}
	
	private AdapterView.OnItemClickListener onCommentItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows with a negative id are skipped, and only items that carry an "is" object open
			// the comments screen.
			if (id >= 0) {
				try {
					Adapter adapter = parent.getAdapter();
					JSONObject item = (JSONObject)adapter.getItem(position);
					if (!item.isNull("is")) {
						goCommentsActivity(position, item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
		}};
	
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
			if (id < 0) return false;
			boolean canEdit = false;
			try {
				// Owners may delete any impression on their profile. A visitor may delete only one
				// whose "is" author id equals their own uid.
				if (isSelf) canEdit = true;
				else {
					JSONObject item = (JSONObject)parent.getItemAtPosition(position);
					if (!item.isNull("is") &&
						item.getJSONObject("is").getInt("id") 
							== AppContext.getCurrentUser().getUid()) {
						canEdit = true;
					}
				}
				if (canEdit) 
					showMenuImpressionDelete(position);
			} catch (Exception e) {}
			// Always returns true for real rows, so the long press is consumed even when no menu
			// is shown.
			return true;
		}};
	
	private void showMenuImpressionDelete(int position) {
		Intent intent = new Intent(getActivity(), WidgetMenuComment.class);
		intent.putExtra("pos", position);
		intent.putExtra("editable", true);
		// Request code 20 returns the chosen "cmd"; onActivityResult deletes the row only when cmd
		// is 3.
		startActivityForResult(intent, 20);
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	private void showTextInput() {
		String title = getResources().getString(R.string.impression_friend);
        Intent intent_input = new Intent(getActivity(), TextInputActivity.class);
        intent_input.putExtra("title", title);
        // Request code 14 returns the typed text under "text" for postFriendImpression.
        startActivityForResult(intent_input, 14);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (Activity.RESULT_OK == resultCode) {
			try {
		        switch (requestCode) {
		        case 14:
		        	String comment = data.getStringExtra("text");
		        	postFriendImpression(comment);
		        	
		        	break;
		        case 33:
		        	if (data != null) {
		        		int position = data.getIntExtra("pos", -1);
		        		if (position >= 0) {
		        			String jsonStr = data.getStringExtra("item");
		        			JSONObject imItem = new JSONObject(jsonStr);
		        			updateImpressionItem(position, imItem, data.getIntExtra("action", 0));
		        		}
		        	} else {
		        		// A null result for code 33 returns early, so super.onActivityResult is
		        		// skipped in that case.
		        		return;
		        	}
		        	break;
		        case 20:
		        	// data is not null-checked for this code; a null intent throws and is caught
		        	// by the surrounding handler.
		        	int pos = data.getIntExtra("pos", -1);
					int option = data.getIntExtra("cmd", 0);
					if (3 == option) {
						doDelImpression(pos);
					}
		        	break;
		        default:
		        	break;
		        }
		        super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }  
    }

	private void postFriendImpression(String comment) {
		try {
			if (null == comment || "".equals(comment.trim())) {
				String errMsg = getResources().getString(R.string.code_impression_empty);
    			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
			} else if ((comment = comment.trim()).length() > 15000) {
				String errMsg = getResources().getString(R.string.code_impression_toomuch);
    			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
			} else {
				FriendBiz biz = new FriendBiz(getActivity());
				biz.addFriendImpression(friendId, comment, new RrhnCallback(){

					@Override
					public void onSuccess(JSONObject json) {
						// After a successful post the whole list is fetched again rather than the
						// new row being inserted locally.
						bindImpression();
					}

					@Override
					public void onFail(int result) {
		    			String errMsg = thisView.getResources().getString(result);
		    			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
					}}, this.vLoading);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateImpressionItem(int pos, JSONObject item, int action) {
		try {
			// action -1 reloads everything, 0 copies the rc, fc and sf counters onto the existing
			// row, and 1 removes the row. item is read only for action 0.
			if (-1 == action) {
				bindImpression();
				return;
			}
			
			FriendImpressionAdapter adapter = (FriendImpressionAdapter)lvImpression.getAdapter();
			if (0 == action) {
				JSONObject olditem = (JSONObject)adapter.getItem(pos);
				olditem.put("rc", item.getInt("rc"));
				olditem.put("fc", item.getInt("fc"));
				olditem.put("sf", item.getInt("sf"));
			} 
			else if (1 == action) {
				adapter.removeAt(pos);
				displayImpressionList(adapter);
			}
			// Runs for every action except -1, so the list redraws after both an edit and a
			// removal.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doDelImpression(final int pos) throws JSONException {
		FriendBiz biz = new FriendBiz(getActivity());
		Adapter adapter = lvImpression.getAdapter();
		JSONObject item = (JSONObject)adapter.getItem(pos);
		// The request sends the current user's uid and the impression's "id" as a long, not
		// friendId. On success the row is removed locally through action 1 with no item.
		biz.deleteImpression(AppContext.getCurrentUser().getUid(), item.getLong("id"),
				new RrhnCallback(){

					@Override
					public void onSuccess(JSONObject json) {
						try {
							updateImpressionItem(pos, null, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}		
					}

					@Override
					public void onFail(int result) {
		    			String errMsg = thisView.getResources().getString(R.string.msg_fail_delete);
		    			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
						}}, this.vLoading);
	}
}
