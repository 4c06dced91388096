/*
 * Shows one impression passed in as JSON through intent extras, loads its comments from the
 * network, and lets the user reply, up-vote the impression or a comment, toggle concern, and
 * delete the impression or a comment. Each request builds a FriendBiz with a callback:
 * OnGetResponse gunzips the body into a JSONObject field, and OnUpdateView then branches on that
 * object's "rc" code. Successful changes are copied into imItem and set isDirty, so closeWindow
 * can hand the updated item back to the caller. Action menus open WidgetMenuComment with request
 * codes 20 and 21, and onActivityResult turns the returned "cmd" into a request.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendCommentAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.SysUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends Activity {
	/**
	 * Set whenever imItem changes; closeWindow returns the item to the caller only while this is
	 * true.
	 */
	private boolean isDirty = false;
	/**
	 * Sent back as "action": -1 after a comment is published, 1 after the impression is deleted,
	 * otherwise 0.
	 */
	private int mAction;
	/**
	 * Mirrors the item's "sa" value, 1 or 2; "3 - concern" gives the other value.
	 */
	private int concern;
	/**
	 * Position of the item in the caller's list, -1 if not supplied, echoed back unchanged in the
	 * result.
	 */
	private int pos;
	private ListView lvComments;
	private int friendId;
	private int imFriendId;
	private int impressionId;
	private TextView tvNumReply, tvNumFav;
	private View vLoading;
	/**
	 * Optional comment to scroll to after the first successful load; cleared then so later reloads
	 * do not jump again.
	 */
	private String commentId;
	private EditText txtComment;
	private View layMask;
	/**
	 * Author to reply to; 0 means a top-level comment.
	 */
	private int replyFriendId = 0;
	private JSONObject imItem;
	private View layDisable;
	/**
	 * When true, a long press on any comment offers delete, not only on the user's own comments.
	 */
	private boolean editable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_comments);
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		((TextView) findViewById(R.id.action_title))
				.setText(R.string.comment);

		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}

		});

		View actionRight = findViewById(R.id.action_right);
		actionRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenuComment(pos);
			}

		});
	}

	private void initialize() {
		// Must run before bindComments, because it sets impressionId and the counter views that
		// displayComments writes to.
		displayImpressionItem();

		lvComments = (ListView) findViewById(R.id.lvComments);
		lvComments.setFocusable(false);
		// Blocking focus on row children keeps item clicks and long clicks going to the list
		// listeners.
		lvComments.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// handle click event
		lvComments.setOnItemClickListener(onCommentItemClick);
		lvComments.setOnItemLongClickListener(onItemLongClick);

		// A blank footer one text_height tall pads the list end. Adding a footer also makes the
		// ListView wrap its adapter in a HeaderViewListAdapter, which showComment and
		// removeCommentItem cast to, and it gives the footer row id -1, which the item listeners
		// filter out.
		final View v = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.text_height));
		v.setLayoutParams(params);
		lvComments.addFooterView(v);

		txtComment = (EditText) findViewById(R.id.txtComment);
		txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus puts back the add-comment hint after a reply hint was shown.
				if (hasFocus == false) {
					txtComment.setHint(R.string.publish_comment_add);
				}
			}
		});

		layMask = findViewById(R.id.layMask);
		layMask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hideReplyComment();
			}
		});

		layDisable = findViewById(R.id.layDisable);
		layDisable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Closes without setting a result, so the caller gets no update.
				finish();
			}
		});

		vLoading = (View) findViewById(R.id.layLoading);
		bindComments();
	}

	private void closeWindow() {
		// With no changes no result is set, so the caller sees the default cancelled result.
		if (isDirty == true) {
			Intent intent = new Intent();
			intent.putExtra("action", mAction);
			intent.putExtra("pos", pos);
			intent.putExtra("item", imItem.toString());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void displayImpressionItem() {
		try {
			Intent intent = getIntent();
			friendId = intent.getIntExtra("friendId", 0);
			pos = intent.getIntExtra("pos", -1);
			// A missing or malformed "item" throws here, and the rest of the setup is skipped; the
			// catch only prints it.
			imItem = new JSONObject(intent.getStringExtra("item"));
			concern = imItem.getInt("sa");
			commentId = intent.getStringExtra("commentId");
			imFriendId= imItem.getJSONObject("is").getInt("id");
			impressionId = imItem.getInt("id");
			editable = intent.getBooleanExtra("editable", false);

			TextView tvImpression = (TextView) findViewById(R.id.tvImpression);
			tvImpression.setText(imItem.getString("co"));

			this.tvNumReply = (TextView) findViewById(R.id.item_num_comment);
			this.tvNumFav = (TextView) findViewById(R.id.item_num_love);

			this.tvNumFav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doUpImpression();
				}
			});

			tvNumReply.setText(String.valueOf(imItem.getInt("rc")));
			tvNumFav.setText(String.valueOf(imItem.getInt("fc")));
			// updateUpView reads the tag back and changes this same JSONObject, so the counters in
			// imItem stay current.
			tvNumFav.setTag(imItem);
			// "sf" is 1 when the user has up-voted and 2 otherwise; 1 draws the heart as selected.
			if (imItem.getInt("sf") == 1) {
				tvNumFav.setSelected(true);
			} else {
				tvNumFav.setSelected(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindComments() {
		FriendBiz db = new FriendBiz(this, new OnVNetCallbackListener() {
			private JSONObject json;

			public void OnGetResponse(HttpEntity response) {
				try {
					byte[] bytes = EntityUtils.toByteArray(response);
					String json_str = GZipUtils.decompress(bytes);

					this.json = new JSONObject(json_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void OnUpdateView(boolean succ, View caller) {
				try {
					if (this.json != null
							&& this.json.getInt("rc") == 0) {
						displayComments(this.json.getJSONArray("rl"));
						if(commentId != null) {
							showComment(commentId);
							commentId = null;
						}
					} else if (this.json != null && 10 == this.json
							.getInt("rc")) {
						String msg = getResources().getString(
								R.string.msg_impression_not_exists);
						Toast.makeText(CommentsActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						CommentsActivity.this.layDisable.setVisibility(View.VISIBLE);
					}

					// Reached on both success and failure codes, so the spinner stops unless an
					// exception is thrown first.
					endLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		db.getImpressionComments(impressionId);
		// The spinner is shown only if FriendBiz reports that a request is actually in flight.
		if(db.getIsSending()) {
			startLoading();
		}
	}

	private void showComment(String commentId) {
		if(commentId == null || commentId.length() == 0) return;
		final String id = commentId;
		// The 500 ms delay gives the newly set adapter time to lay out before it is searched and
		// scrolled.
		lvComments.postDelayed(new Runnable() {
			public void run() {
				HeaderViewListAdapter adapter = (HeaderViewListAdapter)lvComments.getAdapter();
				FriendCommentAdapter adp= (FriendCommentAdapter)adapter.getWrappedAdapter();
				// The id arrives as a string extra; a non-numeric value throws inside this
				// Runnable, where nothing catches it.
				long cid = Long.parseLong(id);
				final int pos = adp.getItemIndex(cid);
				if (-1 == pos) {
					String msg = lvComments.getResources().getString(
							R.string.msg_comment_not_exists);
					Toast.makeText(CommentsActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				} else {
					lvComments.clearFocus();
					// The selection is set at once and again on the next UI pass, so it still
					// holds after any layout still pending.
					lvComments.setSelection(pos);
					lvComments.post(new Runnable() {
						public void run() {
							lvComments.setSelection(pos);
						}
					});
				}
			}
		}, 500);
	}

	private void showLatestComment() {
		lvComments.postDelayed(new Runnable() {
			public void run() {
				lvComments.clearFocus();
				// getCount includes the footer, so the last index is the spacer, which scrolls the
				// list fully to the bottom.
				lvComments.setSelection(lvComments.getCount()-1);
				lvComments.post(new Runnable() {
					public void run() {
						lvComments.setSelection(lvComments.getAdapter().getCount() - 1);
					}
				});
			}
		}, 500);
	}

	private void displayComments(JSONArray comments) {
		try {
			// Each load replaces the adapter, so the list and reply count always show the latest
			// server list.
			FriendCommentAdapter adapter = new FriendCommentAdapter(this,
					comments);
			adapter.setOnFavItemClickListener(onFavItemClick);
			lvComments.setAdapter(adapter);
			tvNumReply.setText(String.valueOf(adapter.getCount()));
			// The wrapped adapter's count excludes the footer; storing it in "rc" marks the item
			// changed.
			imItem.put("rc", adapter.getCount());
			isDirty = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMenuComment(int pos) {
		boolean canEdit= false;
		// Editing is allowed when the current user owns the friend page or wrote the impression
		// ("is" id).
		if(AppContext.getCurrentUser().getUid() == friendId) {
			canEdit = true;
		} 
		if(canEdit == false && imItem.isNull("is") == false) {
			try {
				if(this.imItem.getJSONObject("is").getInt("id") 
						== AppContext.getCurrentUser().getUid()) {
					canEdit = true;
				}
			} catch(Exception e) {
			}
		}

		Intent intent = new Intent(this, WidgetMenuComment.class);
		intent.putExtra("pos", pos);
		// Sends the opposite concern state: currently concerned (1) gives 2, anything else gives
		// 1.
		intent.putExtra("action", concern==1?2:1);
		intent.putExtra("editable", canEdit);
		// The result comes back in onActivityResult as request 20, where "cmd" 1 toggles concern
		// and 3 deletes the impression.
		startActivityForResult(intent, 20);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	private void showMenuCommentDelete(int pos) {
		Intent intent = new Intent(this, WidgetMenuComment.class);
		intent.putExtra("pos", pos);
		intent.putExtra("editable", true);
		// Request 21 comes back with "cmd" 3 to delete the comment at "pos".
		startActivityForResult(intent, 21);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	private void showPostChildComment() {
		SysUtils.showSoftKeyboard(this);
		layMask.setVisibility(View.VISIBLE);
	}

	private void hideReplyComment() {
		// Resetting the target means the next publish is a top-level comment again.
		this.replyFriendId = 0;
		this.layMask.setVisibility(View.GONE);
		this.txtComment.setText("");
		this.txtComment.setHint(R.string.publish_comment);

		SysUtils.hideSoftKeyboard(this);
	}

	private AdapterView.OnItemClickListener onCommentItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The footer has id -1, so tapping the spacer does nothing.
			if (id < 0)
				return;

			try {
				JSONObject item = (JSONObject) parent.getAdapter().getItem(
						position);
				replyFriendId = item.getJSONObject("is").getInt("id");

				String formt = CommentsActivity.this.getResources().getString(
						R.string.add_comment_format);
				String name = item.getJSONObject("is").getString("nn");
				// The hint names the author, taken from "nn", so the user sees who the reply goes
				// to.
				String add = String.format(formt, name);
				txtComment.setHint(add);

				txtComment.requestFocus();
				CommentsActivity.this.showPostChildComment();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private View.OnClickListener onFavItemClick = new View.OnClickListener() {
		public void onClick(View caller) {
			// The tag is the comment's JSONObject, set by FriendCommentAdapter on the heart view;
			// updateUpView later reads it back from the same view.
			JSONObject item = (JSONObject)caller.getTag();
			FriendBiz db = new FriendBiz(caller.getContext(), new OnVNetCallbackListener() {
				private JSONObject json; 

				public void OnGetResponse(HttpEntity response) {
					try {
						byte[] bytes= EntityUtils.toByteArray(response);
						String json_str= GZipUtils.decompress(bytes);

						this.json= new JSONObject(json_str);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				public void OnUpdateView(boolean succ, View caller) {
					try {
						if(this.json != null ) {
							if(this.json.getInt("rc") == 0) {
								updateUpView(caller);
							} else if(25 == this.json.getInt("rc")) {
								String msg= caller.getResources().getString(R.string.msg_already_up);
								Toast.makeText(caller.getContext(), msg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

			});

			try{
				// fav state is 1 or 2; 3 - state requests the opposite one
				int action= 3 - item.getInt("sf");
				db.doUp(caller, friendId, imFriendId, impressionId,item.getInt("id"), action);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning false for the footer leaves the long press unhandled.
			if (id < 0)
				return false;

			try {
				if(editable == true) {
					showMenuCommentDelete(position);
				} else {
					JSONObject item= (JSONObject)parent.getItemAtPosition(position);
					if(item.isNull("is") == false) {
						if(item.getJSONObject("is").getInt("id") == AppContext.getCurrentUser().getUid()) {
							showMenuCommentDelete(position);
						}
					}
				}
			} catch (Exception e) {
			}

			// The long press is consumed even when no menu opens, so no item click follows it.
			return true;
		}

	};

	private void updateUpView(View caller) {
		updateUpView(caller, false);
	}  

	private void updateUpView(View caller, boolean isImpression) {
		try {
			TextView tvFav= (TextView)caller;
			// The current count is read from the view text, not from the JSON, so the two must
			// match before the flip.
			int fc= Integer.parseInt(tvFav.getText().toString());
			JSONObject item= (JSONObject)tvFav.getTag();
			int sf = item.getInt("sf");
			// Flips 1 and 2: for example, sf 2 with text "4" becomes sf 1, count 5, selected; sf 1
			// with "5" becomes sf 2, count 4.
			sf= 3 - sf;
			item.put("sf", sf);
			if(sf==1) {
				fc++;
				tvFav.setSelected(true);
			} else {
				fc--;
				tvFav.setSelected(false);
			}
			item.put("fc", fc);

			// For the impression the tag already is imItem; copying again and setting isDirty
			// makes closeWindow return the change.
			if(isImpression == true) {
				this.isDirty= true;
				imItem.put("sf", sf);
				imItem.put("fc", fc);
			}
			tvFav.setText(String.valueOf(fc));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void doUpImpression() {
		try {
			FriendBiz db = new FriendBiz(this,
					new OnVNetCallbackListener() {
				private JSONObject json; 

				public void OnGetResponse(HttpEntity response) {
					try {
						byte[] bytes= EntityUtils.toByteArray(response);
						String json_str= GZipUtils.decompress(bytes);

						this.json= new JSONObject(json_str);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				public void OnUpdateView(boolean succ, View caller) {
					try {
						// The spinner started after doUp stops whatever the response is.
						endLoading();
						if(this.json != null ) {
							if(this.json.getInt("rc") == 0) {
								updateUpView(caller, true);
							} else if(25 == this.json.getInt("rc")) {
								String msg= getResources().getString(R.string.msg_already_up);
								Toast.makeText(CommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

			});

			// Same toggle as for comments: up-vote state 2 requests 1, and 1 requests 2.
			int action= 3 - imItem.getInt("sf");
			db.doUp(tvNumFav, friendId, imFriendId, impressionId, action);
			startLoading();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void removeCommentItem(int pos) throws JSONException {		
		// The footer comes after all comments, so a list position is also the index in the wrapped
		// adapter.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter)lvComments.getAdapter();
		FriendCommentAdapter adp= (FriendCommentAdapter)adapter.getWrappedAdapter();
		adp.removeAt(pos);
		adp.notifyDataSetChanged();

		imItem.put("rc", adp.getCount());
		this.isDirty= true;

		tvNumReply.setText(String.valueOf(adp.getCount()));
	}

	public void onPublishClick(View caller) {
		String content = txtComment.getText().toString();
		// Empty or whitespace-only input is rejected before any request is sent.
		if (content == null || "".equals(content.trim())) {
			String msg = getResources().getString(R.string.code_comment_empty);
			Toast.makeText(CommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
			return;
		}

		content = content.trim();
		// The limit is checked after trimming, so surrounding spaces do not count toward the 15000
		// characters.
		if(content.length() > 15000) {
			String msg = getResources().getString(R.string.code_comment_toomuch);
			Toast.makeText(CommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
			return;
		}

		FriendBiz db = new FriendBiz(this, new OnVNetCallbackListener() {
			private JSONObject json;

			public void OnGetResponse(HttpEntity response) {
				try {
					byte[] bytes= EntityUtils.toByteArray(response);
					String json_str= GZipUtils.decompress(bytes);

					this.json= new JSONObject(json_str);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			public void OnUpdateView(boolean succ, View caller) {
				try {
					endLoading();
					if(this.json != null) {
						// The reply target is cleared whenever a response is parsed, even if the
						// server rejects the comment.
						replyFriendId = 0;
						if(this.json.getInt("rc") == 0) {
							mAction = -1;
							// Reloading, not inserting locally, keeps the list and "rc" in step
							// with the server; showLatestComment then scrolls to the new entry
							// once the delay has passed.
							bindComments();
							hideReplyComment();
							showLatestComment();
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		});

		db.addComment(friendId, replyFriendId, impressionId, content);
		startLoading();
	}

	private void doConcernImpression() throws JSONException {
		// The requested state is taken before the request; concern itself flips only when the
		// server returns "rc" 0.
		final int action = 3 - concern;

		FriendBiz db = new FriendBiz(this, new OnVNetCallbackListener() {
			private JSONObject json;

			public void OnGetResponse(HttpEntity response) {
				try {
					byte[] bytes= EntityUtils.toByteArray(response);
					String json_str= GZipUtils.decompress(bytes);

					this.json= new JSONObject(json_str);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			public void OnUpdateView(boolean succ, View caller) {
				try {
					if(this.json != null
							&& this.json.getInt("rc") == 0) {
						concern = 3 - concern;
						imItem.put("sa", concern);
						isDirty = true;

						// The new value 1 means concern was added, otherwise removed.
						int resId = ((concern == 1)?R.string.msg_add_love:R.string.msg_remove_love);
						String msg= getResources().getString(resId);
						Toast.makeText(CommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		});

		db.concern(friendId, impressionId, action);
	}

	private void doDelImpression() throws JSONException {
		FriendBiz db = new FriendBiz(this,
				new OnVNetCallbackListener() {
			private JSONObject json; 

			public void OnGetResponse(HttpEntity response) {
				try {
					byte[] bytes= EntityUtils.toByteArray(response);
					String json_str= GZipUtils.decompress(bytes);

					this.json= new JSONObject(json_str);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			public void OnUpdateView(boolean succ, View caller) {
				try {
					if(this.json != null
							&& this.json.getInt("rc") == 0) {
						mAction= 1;
						// closeWindow sets a result carrying action 1 only if isDirty is already
						// true, for example after comments have loaded.
						closeWindow();
					} else {
						String msg= getResources().getString(R.string.msg_fail_delete);
						Toast.makeText(CommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		});

		db.deleteImpression(friendId, impressionId);
	}

	/**
	 * pos is captured as final so the callback removes the same row that was sent for deletion.
	 */
	private void doDelComment(final int pos) throws JSONException {
		FriendBiz db = new FriendBiz(this,
				new OnVNetCallbackListener() {
			private JSONObject json; 

			public void OnGetResponse(HttpEntity response) {
				try {
					byte[] bytes= EntityUtils.toByteArray(response);
					String json_str= GZipUtils.decompress(bytes);

					this.json= new JSONObject(json_str);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			public void OnUpdateView(boolean succ, View caller) {
				try {
					if(this.json != null
							&& this.json.getInt("rc") == 0) {
						removeCommentItem(pos);
					} else {
						String msg= getResources().getString(R.string.msg_fail_delete);
						Toast.makeText(CommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		});

		// The row is read through the wrapping adapter at the list position given by the menu
		// result.
		JSONObject itemComment= (JSONObject)lvComments.getAdapter().getItem(pos);
		db.deleteComment(friendId, impressionId, itemComment.getLong("id"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The menu returns the list position it was opened for and a command code in "cmd"; 0
			// means none.
			int pos = data.getIntExtra("pos", -1);
			int action = data.getIntExtra("cmd", 0);

			switch (requestCode) {
			case 20:
				// For request 20, cmd 1 toggles concern and cmd 3 deletes the impression; other
				// values do nothing.
				if (1 == action) {
					this.doConcernImpression();
				}else if (3 == action) {
					this.doDelImpression();
				}
				break;
			case 21:
				if (3 == action) {
					this.doDelComment(pos);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through closeWindow so changed data is returned just as with the title-bar
		// back button.
		closeWindow();
	}

	private void startLoading() {
		vLoading.setVisibility(View.VISIBLE);
		View img = vLoading.findViewById(R.id.imgLoading);
		Animation ra = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// A rotation of 800 ms that repeats until endLoading cancels it.
		ra.setDuration(800);
		ra.setRepeatCount(Animation.INFINITE);
		img.startAnimation(ra);
	}

	private void endLoading() {
		vLoading.setVisibility(View.GONE);
		View img = vLoading.findViewById(R.id.imgLoading);
		// The animation is cancelled only if one is set, so calling this without startLoading does
		// nothing harmful.
		if(img.getAnimation() != null) {
			img.getAnimation().cancel();
		}
	}
}
