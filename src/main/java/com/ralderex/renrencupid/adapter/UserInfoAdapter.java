/*
 * Renders one user's whole profile as the single row of a list, pulling each section's data from
 * the AppDpo singleton by user id. getView inflates or reuses that row, then fills the album,
 * direct friends, impressions, mutual friends, tags, mood message, basic info and detailed info in
 * that order. It hides a section or shows a placeholder when that section's data is null. The
 * UserBasic record gates most sections, because its relationship code decides which friend lists
 * and which buttons appear. Taps start other activities through the host fragment, mostly with
 * request codes whose results return to that fragment.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.ralderex.renrencupid.CommentsActivity;
import com.ralderex.renrencupid.ImpressionActivity;
import com.ralderex.renrencupid.LabelAddActivity;
import com.ralderex.renrencupid.LabelViewActivity;
import com.ralderex.renrencupid.PhotoGalleryActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.TextInputActivity;
import com.ralderex.renrencupid.UserFriendListActivity;
import com.ralderex.renrencupid.WidgetMenuComment;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.CommentList;
import com.ralderex.renrencupid.model.dpo.MutualFriendList;
import com.ralderex.renrencupid.model.dpo.UserAlbum;
import com.ralderex.renrencupid.model.dpo.UserBasic;
import com.ralderex.renrencupid.model.dpo.UserComment;
import com.ralderex.renrencupid.model.dpo.UserDetail;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.model.dpo.UserTagList;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.widget.AlbumView;
import com.ralderex.renrencupid.widget.LabelView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新朋友信息适配器
 */
public class UserInfoAdapter extends BaseAdapter {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Host fragment, used to start activities so that results from startActivityForResult are
	 * delivered back to it.
	 */
	private final Fragment FRAGMENT;
	/**
	 * The fragment's activity, captured once in the constructor; the listeners below cast it to
	 * Activity.
	 */
	final Context CONTEXT;  
	/**
	 * Created on the first bind that has impressions and then reused, so its like listener is
	 * attached only once.
	 */
	private FriendImpressionAdapter mCommentsAdapter = null;
	/**
	 * User whose profile is shown; it is the key for every AppDpo lookup and is passed as an extra
	 * to most launched activities.
	 */
	private final int UID;
	
    public UserInfoAdapter(Fragment f, int uid) {  
        UID = uid;
        FRAGMENT = f;
        // getActivity is read only here, so the fragment must already be attached when the adapter
        // is built, or CONTEXT stays null.
        CONTEXT = FRAGMENT.getActivity();
    }  
  
    @Override  
    public int getCount() {  
        // The whole profile is a single item.
        return 1;  
    }  
  
    @Override  
    public Object getItem(int position) {  
        // Returns the user id boxed as an Integer, whatever the position.
        return UID;
    }  
  
    @Override  
    public long getItemId(int position) {  
        return 0;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        // A recycled row keeps its earlier text, visibility and listeners, which is why most
        // sections reset them in their else branches.
        if (null == convertView) {  
            convertView = LayoutInflater.from(CONTEXT).inflate(  
                    R.layout.row_user_info, parent, false);  
        }  
        
        //album images
        final AlbumView vAlbum = (AlbumView)convertView.findViewById(R.id.user_info_album);
        UserAlbum album = AppDpo.getInstance().getUserAlbum(UID);
        if (album != null) {
        	vAlbum.setOnItemClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each photo view's tag holds its index as text, which becomes the gallery's
					// starting photo.
					int pos = Integer.parseInt(v.getTag().toString());
		        	goPhotoGalleryActivity(vAlbum.getPhotos(), pos);
				}
			});
        	applyDpoUserAlbum(vAlbum, album);
        } else {
        	vAlbum.setOnClickListener(null);
        }
        
        //direct friends
        View vFriends = convertView.findViewById(R.id.user_info_friends);
        UserBasic basic = AppDpo.getInstance().getUserBasic(UID);
        if (basic != null) {
        	// Direct friends appear only for relationship code 1 with a positive friend count.
        	if (basic.mFriendCount > 0 && 1 == basic.mRelationship) {
        		vFriends.setVisibility(View.VISIBLE);
        		TextView vTitle = (TextView) vFriends.findViewById(R.id.tvDirectFriends);
        		vTitle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CONTEXT, UserFriendListActivity.class);
						// The friend list screen reads the user under the "user_id" extra.
						intent.putExtra("user_id", UID);
		            	FRAGMENT.startActivity(intent);
					}
				});
				vTitle.setText(CONTEXT.getResources().getString(R.string.friends_format, basic.mNickName));
				TextView vCount = (TextView) vFriends.findViewById(R.id.tvDirectFriendsNum);
				vCount.setText(CONTEXT.getResources().getString(R.string.friends_num_format, basic.mFriendCount));
        	} else {
        		vFriends.setVisibility(View.GONE);
        	}
        } else {
        	vFriends.setVisibility(View.GONE);
        }
        
        //recommendation
        View vComments = convertView.findViewById(R.id.user_info_comments);
        CommentList comments = AppDpo.getInstance().getCommentList(UID);
        // The impressions section also needs basic, because the relationship code decides whether
        // the add button shows; otherwise only the placeholder image is set.
        if (comments != null && basic != null) {
        	applyDpoUserComments(vComments, comments, basic);
        } else {
            ImageView vBg = (ImageView) vComments.findViewById(R.id.imgRecommend);
            vBg.setImageResource(R.drawable.no_impression_selector);
        }
        
        //mutual friends
        View vMutualFriends = convertView.findViewById(R.id.user_info_mutual_friends);
        MutualFriendList mutualFriends = AppDpo.getInstance().getMutualFriendList(UID);
        if (mutualFriends != null && basic != null) {
        	// Mutual friends require relationship code 2, while direct friends require code 1, so
        	// the two lists never show together.
        	if (basic.mMutualFriendCount > 0 && 2 == basic.mRelationship) {
        		vMutualFriends.setVisibility(View.VISIBLE);
        		applyDpoMutualFriendList(vMutualFriends, mutualFriends, basic);
        	} else {
        		vMutualFriends.setVisibility(View.GONE);
        	}
        } else {
        	vMutualFriends.setVisibility(View.GONE);
        }
            		
        //label
        LabelView vUserTags = (LabelView) convertView.findViewById(R.id.user_info_tags);
        UserTagList tags = AppDpo.getInstance().getUserTagList(UID);
        // When tags or basic are missing, the LabelView keeps whatever it showed before.
        if (tags != null && basic != null) {
    		applyDpoUserTagList(vUserTags, tags, basic);
        }
        
        //mood message (profile)
        View vMoodMessage = convertView.findViewById(R.id.user_info_mood_message);
        if (basic != null) {
            final TextView vMessage = (TextView) vMoodMessage.findViewById(R.id.tvProfile);
            final TextView vMore = (TextView) vMoodMessage.findViewById(R.id.tvProfileMore);
            if (basic.mMoodMessage != null) {
            	vMessage.setText(basic.mMoodMessage);
            	// This is posted so getLineCount runs after the text has been laid out. The tap
            	// handlers below expand the text to all its lines.
            	vMessage.post(
            		    new Runnable() {
            		        @Override
            		        public void run() {
            		            int lines = vMessage.getLineCount();
            		            // More than four lines are clamped to four and the "more" link
            		            // appears; for example, six laid-out lines show four. Otherwise
            		            // 10000 works as no limit and the link hides.
            		            if (lines > 4) {
            		            	vMessage.setMaxLines(4);
            		            	vMore.setVisibility(View.VISIBLE);
            		            } else {
            		            	vMessage.setMaxLines(10000);
            		            	vMore.setVisibility(View.GONE);
            		            }
            		        }
            		    }
            		);
            	
            	// Tapping either the text or the "more" link expands the text the same way.
            	vMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vMessage.setMaxLines(10000);
						vMore.setVisibility(View.GONE);
					}
				});
            	
            	vMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vMessage.setMaxLines(10000);
						vMore.setVisibility(View.GONE);
					}
				});
            }
        }
        
        //basic information
        View vBasic = convertView.findViewById(R.id.user_info_basic);
        if (basic != null) {
        	try {
				// The "bi" object of the basic JSON is passed on; any exception, including a
				// missing key, is printed and the section is left as it was.
				FriendInfoAdapter.displayFriendInfoBasic(vBasic, basic.getJsonContent().getJSONObject("bi"), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        //detailed information
        UserDetail detail = AppDpo.getInstance().getUserDetail(UID);
        if (detail != null) {
        	try {
        		// The helper is given the whole row rather than one section, so it looks up its
        		// views anywhere in the row.
        		FriendInfoAdapter.displayFriendInfoDetail(convertView, detail.getJsonContent().getJSONObject("di"), null);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
    	return convertView;
    }
    
    /**
     * Display album on the screen
     * 
     * @param v : album view
     * @param album : user album
     */
    private void applyDpoUserAlbum(final AlbumView v, final UserAlbum album) {
    	if (v != null && album != null) {
			v.displayAlbum(album.getJsonPhotoNames());
		}
    }
    
    /**
     * Display comments on the screen
     * 
     * @param v : comments view
     * @param comments : user comments
     */
    private void applyDpoUserComments(final View v, final CommentList comments, final UserBasic basic) {
    	if (v != null && comments != null && basic != null) {
	        // The header count comes from comments.size(), but the number of rows comes from
	        // mCommentsAdapter.getCount(); the two are compared below for the "view more" link.
	        String count = CONTEXT.getString(R.string.impression_num_format, comments.size());
	        TextView vCount = (TextView)v.findViewById(R.id.tvImpressionNum);
	        vCount.setText(count);
	        TextView vAddComment = (TextView)v.findViewById(R.id.item_recommend_de);
	        // Only relationship code 1 may add an impression, which opens text input with request
	        // code 14.
	        if (1 == basic.mRelationship) {
	        	vAddComment.setVisibility(View.VISIBLE);
	            vAddComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goAddCommentActivity();
					}
				});
	        } else {
	        	vAddComment.setVisibility(View.GONE);
	        	vAddComment.setOnClickListener(null);
	        }
	        
	        final ImageView vBg = (ImageView)v.findViewById(R.id.imgRecommend);        
	        if (comments.size() > 0) {
	        	vBg.setVisibility(View.GONE);
	        	
	        	if (null == mCommentsAdapter) {
	        		mCommentsAdapter = new FriendImpressionAdapter(CONTEXT, null, 2);
	        		// The like handler rebuilds a UserComment from the tapped view's JSON tag and
	        		// records the like against UID.
	        		mCommentsAdapter.setOnFavItemClickListener(new View.OnClickListener() {
	                    @Override  
	                    public void onClick(View v) {
	                    	try {
								UserComment comment = new UserComment((JSONObject)v.getTag());
								AppContext.getCurrentUser().setLikeUserComment(CONTEXT, UID, comment);
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                    }  
	                }) ; 
	        	}
	        	// The adapter's contents are replaced on every bind.
	        	mCommentsAdapter.loadJSONArray(comments.getJsonCommentList());	        	
	        	final LinearLayout vContainer = (LinearLayout)v.findViewById(R.id.layImpressions);
	        	int i =0;
	        	// Existing children are rebound in place, and new ones are inflated only past the
	        	// current child count. For example, three children and five items rebind 0 to 2
	        	// and create 3 and 4. Listeners are attached only to new children and capture pos,
	        	// so child i always acts on item i.
	        	for(; i < mCommentsAdapter.getCount(); i++) { //reuse existing child views
	        		if (vContainer.getChildCount() > i) {
						View vComment = vContainer.getChildAt(i);
                		mCommentsAdapter.getView(i, vComment, vContainer);
					} else {
						final int pos = i; 
						View vComment = mCommentsAdapter.getView(i, null, vContainer);
						vComment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A click opens the comment screen with request code 33, passing
								// the position and the item serialised as JSON text.
								JSONObject item = (JSONObject)mCommentsAdapter.getItem(pos);
							    Intent intent = new Intent(CONTEXT, CommentsActivity.class);
							    intent.putExtra("friendId", UID);
							    intent.putExtra("pos", pos);
							    intent.putExtra("item", item.toString());
							    FRAGMENT.startActivityForResult(intent, 33);
							}
						});
						vComment.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								JSONObject item = (JSONObject)mCommentsAdapter.getItem(pos);
								// A long press acts only when the comment's "is" object id equals
								// the current user's uid; it then opens an editable menu with
								// request code 20.
								if (!item.isNull("is")) {
									try {
										JSONObject jsonObject = item.getJSONObject("is");
										if (jsonObject.getInt("id") == AppContext.getCurrentUser().getUid()) {
									        Intent intent = new Intent(CONTEXT, WidgetMenuComment.class);
									        intent.putExtra("pos", pos);
									        intent.putExtra("editable", true);
									        FRAGMENT.startActivityForResult(intent, 20);
									        ((Activity) CONTEXT).overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}	
								}
								// Returning true consumes the long press in every case, so no
								// click follows it.
								return true;
							}
						});
			        	vContainer.addView(vComment);
					}
	        	}
	        	
	        	//delete remain items
	        	while (vContainer.getChildCount() > i) {
					vContainer.removeViewAt(i);
				}
	        	
	        	View vMore = v.findViewById(R.id.tvViewMore);
	        	// "View more" appears only when the list holds more comments than the adapter
	        	// produced rows for.
	        	if (comments.size() > mCommentsAdapter.getCount()) {
	        		vMore.setVisibility(View.VISIBLE);
	        		vMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CONTEXT, ImpressionActivity.class);
		    				intent.putExtra("fid", UID);
		    				// The full impressions screen receives the user id and the
		    				// relationship code from the captured basic.
		    				intent.putExtra("rel", basic.mRelationship);
		    				FRAGMENT.startActivity(intent);
						}
					});
	        	} else {
	        		vMore.setVisibility(View.GONE);
	        		vMore.setOnClickListener(null);
	        	}
	        } else {
	        	vBg.setVisibility(View.VISIBLE);
	        	vBg.setImageResource(R.drawable.no_impression_selector);
	        }
		}
    }
	
    /**
     * Display mutual friends on the screen
     * 
     * @param v : mutual friends view
     * @param friends : mutual friends
     */
    private void applyDpoMutualFriendList(final View v, final MutualFriendList friends, final UserBasic basic) {
    	if (v != null && friends != null && basic != null) {
    		TextView vTitle = (TextView) v.findViewById(R.id.tvTransitionTitle);
            TextView vCount = (TextView) v.findViewById(R.id.tvTransitionMemo);
            HorizontalListView vList = (HorizontalListView)v.findViewById(R.id.hListView);

	        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			// Only non-negative item ids are acted on; the tapped JSON becomes a
	    			// UserOverview whose fields open that friend's info screen.
	    			if (0 <= id) {
	    				try {
	    	    			JSONObject juser = (JSONObject)parent.getAdapter().getItem(position);
	    	    			UserOverview user = new UserOverview(juser);
	    					IntentUtils.goFriendInfoActivity((Activity)CONTEXT, user.mUid, user.mMaritalStatus, user.mGender, user.mNickName);
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		}
	    	});   
	    
	        // The title always uses the married-wording string formatted with the nickname.
	        vTitle.setText(CONTEXT.getResources().getString(R.string.transition_friends_title_married, basic.mNickName));
	        vCount.setText(CONTEXT.getResources().getString(R.string.transition_friends_num_format, friends.size()));
	        // A new TransitionFriendsAdapter is built on every bind from the list's JSON users.
	        TransitionFriendsAdapter adapter = new TransitionFriendsAdapter(CONTEXT, friends.getJsonUserList());
	        vList.setAdapter(adapter);
    	}
    }
    
    /**
     * Display user tags on the screen
     * 
     * @param v : UserTags view
     * @param tags : user tags
     */
    private void applyDpoUserTagList(final LabelView v, final UserTagList tags, final UserBasic basic) {
    	if (v != null && tags != null && basic != null) {
    		// The label view is set to another user's profile, not the viewer's own.
    		v.setIsSelf(false);
    		v.setOnEditClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
	        		// Adding a label needs a nonzero gender and uid; it starts the add screen with
	        		// request code 34 and otherwise does nothing.
	        		if (0 != basic.mGender && 0 != basic.mUid) {
						Intent intent = new Intent(CONTEXT, LabelAddActivity.class);
						intent.putExtra("fid", basic.mUid);
						intent.putExtra("gender", basic.mGender);
						FRAGMENT.startActivityForResult(intent, 34);
	        		}
				}
			});
    		
    		v.setOnMoreClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CONTEXT, LabelViewActivity.class);
			    	// The full tag array is passed as JSON text to the view-all screen.
			    	intent.putExtra("arr", tags.getJsonUserTagList().toString());
			    	FRAGMENT.startActivity(intent);
				}
			});
	    	// The relationship code is set before displayLabels draws the tags.
	    	v.setRelation(basic.mRelationship);
	    	v.displayLabels(tags.getJsonUserTagList());
		}
    }
    
    private void goPhotoGalleryActivity(ArrayList<String> photos, int pos){
		Intent intent = new Intent(CONTEXT, PhotoGalleryActivity.class);
		// Started from CONTEXT with no request code, so no result returns; "editable" false is
		// passed to the gallery.
		intent.putStringArrayListExtra("photos", photos);
		intent.putExtra("pos", pos);
		intent.putExtra("editable", false);
		CONTEXT.startActivity(intent);
    }
    
    private void goAddCommentActivity() {
    	String title = CONTEXT.getString(R.string.impression_friend);
		Intent intent = new Intent(CONTEXT, TextInputActivity.class);
		intent.putExtra("title", title);
		// Request code 14 here is the one the fragment receives when the new impression text comes
		// back.
		FRAGMENT.startActivityForResult(intent, 14);
    }
}
