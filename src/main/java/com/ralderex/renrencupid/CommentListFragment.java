/*
 * Shows the comments left on one user's profile as a paged list, and lets the viewer open a
 * comment's reply screen or write a new comment. Arguments from newInstance are read in
 * onActivityCreated, which builds the action bar and the list; onStart then registers on the
 * default EventBus and asks AppDpo for the first 20 comments. A list-change event redraws through
 * showCommentList, while a finished new comment or like reloads from the start. Scrolling to the
 * bottom asks for the next 20 after the last comment's id until a load adds nothing, which the two
 * size fields track.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.CommentListAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.Comment;
import com.ralderex.renrencupid.model.dpo.CommentList2;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

public class CommentListFragment extends Fragment {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	private int mUid = -1;
	private String mNickName = null;
	private ListView mCommentListView = null;
	private CommentListAdapter mCommentListAdapter = null;
	/**
	 * Cleared by showCommentList when a load leaves the list size equal to mPrevCommentListSize;
	 * while false, scrolling to the end sends no further requests.
	 */
	private boolean mHasMoreComment = true;
	private int mPrevCommentListSize = 0;
	private TextView mNewCommentView = null;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CommentListFragment() {
	}

	/**
	 * The keys must match those read in onActivityCreated, where a missing user id falls back to
	 * -1.
	 */
	public static CommentListFragment newInstance(int uid, String nick) {
		CommentListFragment f = new CommentListFragment();
		Bundle args = new Bundle();
		args.putInt("user_id", uid);
		args.putString("user_nick_name", nick);
		f.setArguments(args);

		return f;
	}

	/**
	 * EventBus calls this on the main thread only between register in onStart and unregister in
	 * onStop; it reads the list cached for mUid again instead of taking data from the event.
	 */
	public void onEventMainThread(DpoEvent event) {
		DpoEvent.EventType eventType = event.getEventType();
		switch (eventType) {
		case COMMENT_LIST_CHANGED: {
			CommentList2 commentList2 = AppDpo.getInstance().getCommentList2(
					mUid);
			showCommentList(mCommentListView, commentList2);
		}
			break;
		default:
			elog.i("received a unexpected event(%d)!", eventType.ordinal());
			break;

		}
	}

	public void onEventMainThread(DcoEvent event) {
		DcoEvent.EventType eventType = event.getEventType();
		switch (eventType) {
		case NEW_COMMENT_DONE:
		case UPDATE_LIKE_COMMENT_DONE:
			// Passing 0L asks for the first page again, so the list is refetched from the start
			// after a comment is added or liked.
			AppDpo.getInstance().loadCommentList2(getActivity(), mUid, 0L, 20);
			break;
		default:
			elog.i("received a unexpected event(%d)!", eventType.ordinal());
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_comment_list, container,
				false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so getView() is already set for the two init calls below.
		mUid = getArguments().getInt("user_id", -1);
		mNickName = getArguments().getString("user_nick_name");
		initActionbar();
		initCommentList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// 14 is the code the new-comment click passes to startActivityForResult; a null text
			// or one that is empty after trimming shows a toast instead of sending a comment.
			case 14:// new comment
				if (data != null) {
					String text = data.getStringExtra("text");
					String empty = getString(R.string.code_impression_empty);

					if (text == null) {
						Toast.makeText(getActivity(), empty, Toast.LENGTH_SHORT)
								.show();
					} else {
						text = text.trim();
						if (text.length() <= 0) {
							Toast.makeText(getActivity(), empty,
									Toast.LENGTH_SHORT).show();
						} else {
							AppContext.getCurrentUser().newComment(getActivity(), mUid, text);
						}
					}
				}
				break;
			default:
				elog.w("received a unknown request code(%d)!", requestCode);
				break;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		AppDpo.getInstance().loadCommentList2(getActivity(), mUid, 0L, 20);
		CommentList2 commentList2 = AppDpo.getInstance().getCommentList2(mUid);
		// Clearing the counter first means a non-empty cached list keeps paging on, while an empty
		// one turns it off until the first page arrives.
		mPrevCommentListSize = 0;
		showCommentList(mCommentListView, commentList2);
		// The first-page reply compares against 0, so it does not end the paging.
		mPrevCommentListSize = 0;
	}

	@Override
	public void onStop() {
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

	private void initActionbar() {
		View bar = getView().findViewById(R.id.fragment_actionbar);
		final TextView vLeft = (TextView) bar.findViewById(R.id.action_left);
		vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
		vLeft.setText(null);
		vLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the top back stack entry if there is one, otherwise finishes the hosting
				// activity.
				FragmentManager fm = getActivity().getFragmentManager();
				int count = fm.getBackStackEntryCount();
				if (count > 0) {
					fm.popBackStack();
				} else {
					getActivity().finish();
				}				
			}
		});
		TextView vTitle = (TextView) bar.findViewById(R.id.action_title);
		vTitle.setText(R.string.friend_recommend);
		TextView vRight = (TextView) bar.findViewById(R.id.action_right);
		vRight.setVisibility(View.GONE);
		vRight.setOnClickListener(null);
	}

	private void initCommentList() {
		mCommentListView = (ListView) getView()
				.findViewById(R.id.comment_list);
		mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter exists only after a non-empty list has been shown, so taps
						// before that do nothing.
						if (mCommentListAdapter != null) {
							Comment comment = (Comment) mCommentListAdapter.getItem(position);

							if (comment != null) {
								Intent intent = new Intent(getActivity(), ReplyToCommentActivity.class);
								intent.putExtra("user_id", comment.mCommentOnUser.mUid);
								intent.putExtra("comment_id", comment.mCid);
								startActivity(intent);
							}
						}
					}
		});
		mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// True once the last row is visible: with 20 rows, last visible position 19
					// gives 20 >= 20.
					boolean needRefresh = (view.getLastVisiblePosition() + 1) >= view
							.getCount();
					if (needRefresh && mHasMoreComment && mCommentListAdapter != null) {
						// The last item's mCid is the cursor for the next request of 20, so each
						// load continues after what is already listed.
						Comment comment = (Comment) mCommentListAdapter
								.getItem(view.getCount() - 1);
						if (comment != null) {
							AppDpo.getInstance().loadCommentList2(getActivity(),
									mUid, comment.mCid, 20);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		mNewCommentView = (TextView) getView().findViewById(R.id.new_comment);
		// The label differs when the viewer is looking at their own comment list.
		if(AppContext.getCurrentUser().getUid() == mUid) {
			mNewCommentView.setText(R.string.new_comment_with_self);
		} else {
			mNewCommentView.setText(R.string.recommend_add);
		}
		mNewCommentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = getString(R.string.impression_friend);
				Intent intent = new Intent(getActivity(), TextInputActivity.class);
				intent.putExtra("title", value);
				// Code 14 ties the result to the new-comment case in onActivityResult.
				startActivityForResult(intent, 14);
			}
		});
	}

	private void showCommentList(ListView vList, CommentList2 commentList2) {
		if (vList != null && commentList2 != null) {
			// an unchanged size means the last load brought no more comments
			int curSize = commentList2.size();
			// Example: the first page brings 20, so the size goes from 0 to 20 and paging stays
			// on; if the next load still leaves 20, paging stops until onStart resets the counter.
			if (curSize == mPrevCommentListSize) {
				mHasMoreComment = false;
			} else {
				mHasMoreComment = true;
			}
			mPrevCommentListSize = curSize;

			// The adapter is made once, from the first non-empty list; later calls only notify it,
			// and an empty list leaves the view with no adapter.
			if (mCommentListAdapter == null && commentList2.size() > 0) {
				mCommentListAdapter = new CommentListAdapter(this, mUid, mNickName,
						commentList2.getCommentList());
				vList.setAdapter(mCommentListAdapter);
			}
			if (mCommentListAdapter != null) {
				mCommentListAdapter.notifyDataSetChanged();
			}
		}
	}

}
