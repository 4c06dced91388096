/*
 * Shows one comment with its list of replies, and lets the user reply to the comment or to a
 * single reply, like it, and open menus to delete, report or view the commented-on user. onStart
 * registers with the default EventBus, asks AppDpo to load the comment list and the first page of
 * replies, and paints whatever is already cached. DpoEvent handlers repaint when the cached lists
 * change, and DcoEvent handlers react to finished user actions, mostly by reloading. The views
 * must be bound in onActivityCreated before onStart touches them, and the fields mReplyToReplyId,
 * mPrevReplyListSize and mHasMoreReply carry the reply target and paging state between the
 * listeners and handlers.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.CommentReplyListAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.Comment;
import com.ralderex.renrencupid.model.dpo.CommentList2;
import com.ralderex.renrencupid.model.dpo.CommentReply;
import com.ralderex.renrencupid.model.dpo.CommentReplyList;
import com.ralderex.renrencupid.model.dpo.DpoConstant;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.widget.LoadingView;

import de.greenrobot.event.EventBus;

public class ReplyToCommentFragment extends Fragment {
	
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Both ids stay -1 until onActivityCreated reads the arguments. mUid keys the comment list
	 * that is loaded and mCid picks the comment in it and keys its reply list.
	 */
	private int mUid = -1;
	private long mCid = -1;
	
	// 界面元素
	private EditText mReplyToContentView = null;
	private Button mNewReplyButton = null;
	/**
	 * -1 means a new reply goes to the comment itself. Tapping a reply row stores that reply's
	 * mRid here, and the send button only treats values above 0 as a reply target.
	 */
	private long mReplyToReplyId = -1;
	
	private TextView mCommentRemarkView = null;
	private TextView mReplyCountView = null;
	private TextView mLikeCountView = null;
	
	private ListView mReplyListView = null;
	private CommentReplyListAdapter mReplyListAdatper = null;
	
	/**
	 * Paging state. After each apply, mPrevReplyListSize holds the list size, and an unchanged
	 * size means the last load added nothing. For example, with 20 cached rows, a load-more that
	 * still yields 20 sets mHasMoreReply to false, while one that yields 35 keeps it true.
	 */
	private boolean mHasMoreReply = true;
	/**
	 * This is reset to 0 before every load from the start, so the next list that arrives counts as
	 * a change unless it is empty.
	 */
	private int mPrevReplyListSize = 0;
	
	/**
	 * Built at the end of onActivityCreated. It is started when a reply is sent and stopped by the
	 * matching DcoEvent.
	 */
	private LoadingView mLoadingView = null;
	
	/**
	 * The "user_id" and "comment_id" keys must match the ones read back in onActivityCreated.
	 */
	public static ReplyToCommentFragment newInstance(int uid, long comment_id) {
		ReplyToCommentFragment f = new ReplyToCommentFragment();

        Bundle args = new Bundle();
        args.putInt("user_id", uid);
        args.putLong("comment_id", comment_id);
        f.setArguments(args);
        
        return f;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// event processing 
	////////////////////////////////////////////////////////////////////////////
    public void onEventMainThread(DpoEvent event) {
        // Called by EventBus on the main thread while the fragment is registered, between onStart
        // and onStop. It repaints the header or the reply list from AppDpo's cache.
        switch (event.getEventType()) {
        case COMMENT_LIST_CHANGED: {
            CommentList2 list = AppDpo.getInstance().getCommentList2(mUid);
            if (list != null) {
                Comment comment = list.getComment(mCid);
                applyDpoComment(comment);
            }
        } break;
        case COMMENT_REPLY_LIST_CHANGED: {
            // A null list is ignored by applyDpoReplyList, so the list view keeps its current
            // rows.
            CommentReplyList crlist = AppDpo.getInstance().getCommentReplyList(mCid);
            applyDpoReplyList(crlist);
        } break;
        
        default: {
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
        } break;
        }
    }

    public void onEventMainThread(DcoEvent event) {
        switch (event.getEventType()) {
        // A reply was posted. The input is cleared, the comment list is reloaded so the reply
        // count updates, and replies are reloaded from the first page.
        case NEW_COMMENT_REPLY_DONE: 
        case NEW_REPLY_TO_COMMENT_REPLY_DONE: {
        	mLoadingView.stopLoading();
            mReplyToContentView.setText("");
            
            AppDpo.getInstance().loadCommentList2(getActivity(), mUid, 0, 20);
            mPrevReplyListSize = 0;
            AppDpo.getInstance().loadCommentReplyList(getActivity(), mCid, 0, 20);
        } break;
        
        // Same reloads as after posting, but the input text is kept.
        case DEL_COMMENT_REPLY_DONE: {
        	mLoadingView.stopLoading();
            AppDpo.getInstance().loadCommentList2(getActivity(), mUid, 0, 20);
            
            mPrevReplyListSize = 0;
            AppDpo.getInstance().loadCommentReplyList(getActivity(), mCid, 0, 20);
        } break;

        // The menu reads the focus state from the reloaded comment list.
        case UPDATE_LIKE_COMMENT_DONE:
        case UPDATE_FOCUS_COMMENT_DONE: {
            AppDpo.getInstance().loadCommentList2(getActivity(), mUid, 0, 20);
        } break;
        
        // The comment itself was deleted. The cached list for this user is cleared, the moment
        // list is reloaded, and the screen is closed.
        case DEL_COMMENT_DONE: {
            CommentList2 list = AppDpo.getInstance().getCommentList2(mUid);
            if (list != null) {
                list.clear();
            }
            
            AppDpo.getInstance().loadMomentList(getActivity(), mUid, 0, 20);
            
            finishFragment();
        } break;
        
        // The report request finished, so the report dialog is shown on this fragment's manager.
        case UPDATE_INFORM_COMMENT_DONE: {
            InformDialogFragment f = InformDialogFragment.newInstance();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            f.show(ft, InformDialogFragment.TAG);
        } break;
        
        // A like on a reply changes only the reply list, so just that list is reloaded from the
        // start.
        case UPDATE_LIKE_COMMENT_REPLY_DONE: {
            mPrevReplyListSize = 0;
            AppDpo.getInstance().loadCommentReplyList(getActivity(), mCid, 0, 20);
        } break;
        
        default: {
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
        } break;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_reply_to_comment, container, 
				false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // If an argument is missing, the id falls back to -1.
        mUid = getArguments().getInt("user_id", -1);
        mCid = getArguments().getLong("comment_id", -1);
		////////////////////////////////////////////////////////////////////
		// actionbar
		////////////////////////////////////////////////////////////////////
		View bar = getView().findViewById(R.id.fragment_actionbar);
		
		TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
		vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
		// Back pops this fragment off the back stack if there is one, else it finishes the host
		// activity, the same way finishFragment does.
		vLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
		
		TextView vTitle = (TextView) bar.findViewById(R.id.bar_title);
		vTitle.setText(R.string.comment);
		
        TextView vRight = (TextView) bar.findViewById(R.id.bar_right);
        vRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more, 0);
        vRight.setText(null);
        vRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), 
                        ActionMenuCommentActivity.class);
                intent.putExtra("user_id", mUid);
                intent.putExtra("comment_id", mCid);
                // Request code 21 is shared with the reply long-press menu, and onActivityResult
                // tells the results apart by the action or cmd extra.
                startActivityForResult(intent, 21);
                getActivity().overridePendingTransition(
                        R.anim.slide_in_menu_bottom, 0);
            }
        });
        
        mReplyToContentView = (EditText) getView().findViewById(R.id.reply_to_comment_content);
        mReplyToContentView.setFocusable(true);
        mReplyToContentView.setFocusableInTouchMode(true);
        
        mNewReplyButton = (Button) getView().findViewById(R.id.new_comment_reply);
        
        View vComment = getView().findViewById(R.id.comment);
        mCommentRemarkView = (TextView) vComment.findViewById(R.id.comment_remark);
        mReplyCountView = (TextView)vComment.findViewById(R.id.comment_reply_count);
        mLikeCountView = (TextView) vComment.findViewById(R.id.comment_like_count);
        // Tapping the comment header makes the next reply go to the comment again and restores the
        // default hint.
        vComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mReplyToContentView.setHint(
                        getString(R.string.publish_comment));
                mReplyToReplyId = -1;
            }
        });
        
        mReplyListView = (ListView) getView().findViewById(R.id.comment_reply_list);
        // Tapping a reply row shows "reply to <nickname>" from add_comment_format and makes that
        // reply the target of the next send.
        mReplyListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mReplyListAdatper != null) {
                    CommentReply reply = (CommentReply)mReplyListAdatper.getItem(position);
                    if (reply != null) {
                        String fmt = getString(R.string.add_comment_format);
                        String prompt = String.format(fmt, reply.mIssuer.mNickName);
                        mReplyToContentView.setHint(prompt);
                        
                        mReplyToReplyId = reply.mRid;
                    }
                }
            }
        });
        // The menu opens only for replies issued by the current user. Otherwise false is returned,
        // so the long press is not consumed.
        mReplyListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                boolean done = false;
                if (mReplyListAdatper != null) {
                    CommentReply reply = (CommentReply)mReplyListAdatper.getItem(position);
                    if (reply != null) {
                        if (AppContext.getCurrentUser().getUid() == reply.mIssuer.mUid) {
                            Intent intent = new Intent(getActivity(), WidgetMenuComment.class);
                            // pos comes back in the result data, and onActivityResult uses it to
                            // find which reply to delete.
                            intent.putExtra("pos", position);
                            intent.putExtra("editable", true);
                            startActivityForResult(intent, 21);
                            getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
                            done = true;
                        }
                    }
                }
                return done;
            }
        });
        mReplyListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The end counts as reached only when scrolling stops with the last row visible.
                // For example, with 20 rows and last visible position 19, 19 + 1 >= 20 holds.
                boolean scrollEnd = (scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() + 1 >= view.getCount());
                
                if (scrollEnd && mHasMoreReply && mReplyListAdatper != null) {
                    CommentReply reply = (CommentReply) mReplyListAdatper.getItem(view.getCount() - 1);
                    if (reply != null) {
                        // The next page is asked for by passing the last row's reply id where the
                        // first page passes 0, with a page size of 20.
                        AppDpo.getInstance().loadCommentReplyList(getActivity(), mCid, 
                                reply.mRid, 20);
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
        });
        
        // Needs getView(), so it is built only after the layout exists.
        mLoadingView = new LoadingView(getActivity(), getView());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registering before the loads ensures the change events they post are received.
		EventBus.getDefault().register(this);
		
		AppDpo.getInstance().loadCommentList2(getActivity(), mUid, 0, 20);
		
		// Cached data is painted at once, and the load started above refreshes it later through
		// COMMENT_LIST_CHANGED.
		CommentList2 list = AppDpo.getInstance().getCommentList2(mUid);
		if (list != null) {
            applyDpoComment(list.getComment(mCid));
		} else {
		    applyDpoComment(null);
		}
		
		// Reset before painting the cache so its rows count as new.
		mPrevReplyListSize = 0;
		AppDpo.getInstance().loadCommentReplyList(getActivity(), mCid, 0, 20);
		CommentReplyList crlist = 
		        AppDpo.getInstance().getCommentReplyList(mCid);
		applyDpoReplyList(crlist);
		// Reset again after painting so the list from the fresh load is compared against 0, not
		// against the cached size. For example, 20 cached rows followed by a fresh 20 leaves
		// mHasMoreReply true.
		mPrevReplyListSize = 0;
	}
	
	@Override
	public void onStop() {
		// Unregisters in the callback that mirrors the registration in onStart, so no events
		// arrive while stopped.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onPause() {
	    super.onPause();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled menus return no result and are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case 21: {
                if (data != null) {
                    // The comment menu and the reply menu both use request code 21, so each extra
                    // is checked in its own if rather than an else chain.
                    int action = data.getIntExtra(
                            DpoConstant.KEY_ACTION_MENU, -1);
                    if (DpoConstant.ACTION_MENU_FOCUS == action) {
                        AppContext.getCurrentUser().updateFocusComment(
                                getActivity(), mCid);
                    }
                    if (DpoConstant.ACTION_MENU_DELETE == action) {
                        AppContext.getCurrentUser().delComment(
                                getActivity(), mUid, mCid);
                    }
                    // The reply long-press menu sends cmd 3 (delete) and the row's pos instead.
                    if (3 == data.getIntExtra("cmd", 0)) {
                        AppContext.getCurrentUser().delCommentReply(getActivity(), mUid, mCid,
                                (CommentReply) mReplyListAdatper.getItem(data.getIntExtra("pos", -1)));
                    }
                    if (DpoConstant.ACTION_MENU_INFORM == action) {
                        AppContext.getCurrentUser().updateInformComment(
                                getActivity(), mUid, mCid, 6);
                    }
                    if (DpoConstant.ACTION_MENU_USER_INFO == action) {
                        // The user info screen always gets user_id. Gender, marital status and
                        // nickname are added only when the cached comment and its mCommentOnUser
                        // are found.
                        CommentList2 list = AppDpo.getInstance().getCommentList2(mUid);
                        UserOverview overview = null;
                        if (list != null) {
                            Comment comment = list.getComment(mCid);
                            if (comment != null) {
                                overview = comment.mCommentOnUser;
                            }
                        }
                        
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        intent.putExtra("user_id", mUid);
                        if (overview != null) {
                            intent.putExtra("user_gender", overview.mGender);
                            intent.putExtra("user_marital_status", overview.mMaritalStatus);
                            intent.putExtra("user_nick_name", overview.mNickName);
                        }
                        startActivity(intent);
                    }
                }
            } break;
            
            default: {
                elog.w("received a unknown request code: %d", requestCode);
            } break;
            }
        }
    }
	
	////////////////////////////////////////////////////////////////////////////
	// logic 
	////////////////////////////////////////////////////////////////////////////
	private void finishFragment() {
        // Same back behaviour as the action bar's left button. It pops the back stack if there is
        // one, else it finishes the activity.
        FragmentManager fm = 
                getActivity().getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            getActivity().finish();
        }
	}
	
    /**
     * A null comment resets the header to a blank remark and zero counts. A non-null comment sets
     * each field only when its value is usable, so a negative count or an empty note leaves the
     * old text. The send button gets its listener only here, so it does nothing until a non-null
     * comment has been applied.
     */
    private void applyDpoComment(final Comment comment) {
        if (comment == null) {
            mCommentRemarkView.setText("");
            mReplyCountView.setText("0");
            mLikeCountView.setText("0");
        } else {
            if (comment.mCommentOnUserNote != null && 
                    comment.mCommentOnUserNote.length() > 0) {
                mCommentRemarkView.setText(comment.mCommentOnUserNote);
            }
            if (comment.mReplyCount >= 0) {
                mReplyCountView.setText(String.valueOf(comment.mReplyCount));
            }
            // The listener is rebound on each apply, so a like always uses the latest comment
            // object.
            mLikeCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.getCurrentUser().updateLikeComment(getActivity(), 
                            comment);
                }
            });
            if (comment.mLikeCount >= 0) {
                mLikeCountView.setText(String.valueOf(comment.mLikeCount));
            }
            // mWhetherILike equal to 1 shows the filled icon, and any other value shows the dark
            // one.
            if (1 == comment.mWhetherILike) {
                mLikeCountView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.fav, 0, 0, 0);
            } else {
                mLikeCountView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.fav_dark, 0, 0, 0);
            }
            
            mNewReplyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text is trimmed before the check, so whitespace-only input shows the
                    // empty-comment toast and nothing is sent.
                    String content = mReplyToContentView.getText().toString();
                    if (content != null) {
                        content = content.trim();
                        if (content.length() > 0) {
                            mLoadingView.startLoading();
                            
                            // A stored reply id above 0 sends a reply to that reply. Otherwise the
                            // reply goes to the comment.
                            if (0 < mReplyToReplyId) {
                                AppContext.getCurrentUser().newReplyToCommentReply(
                                        getActivity(), comment, mReplyToReplyId,
                                        content);
                            } else {
                                AppContext.getCurrentUser().newCommentReply(
                                        getActivity(), comment, content);
                            }
                        } else {
                            String prompt = 
                                    getResources().getString(R.string.code_comment_empty);
                            Toast.makeText(getActivity(), prompt, 
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
	
	/**
	 * Updates mHasMoreReply by comparing sizes, then creates the adapter once from the list's
	 * getCommentReplyList(). Later calls only call notifyDataSetChanged on that adapter and do not
	 * pass in a new list object.
	 */
	private void applyDpoReplyList(final CommentReplyList crlist) {
		if (crlist != null) {
			if (crlist.size() == mPrevReplyListSize) {
				mHasMoreReply = false;
			} else {
				mHasMoreReply = true;
			}
			mPrevReplyListSize = crlist.size();
			
			if (mReplyListAdatper == null) {
				mReplyListAdatper = new CommentReplyListAdapter(this, 
						mUid, mCid, crlist.getCommentReplyList());
				mReplyListView.setAdapter(mReplyListAdatper);
			} else {
				mReplyListAdatper.notifyDataSetChanged();
			}
		}
	}

}
