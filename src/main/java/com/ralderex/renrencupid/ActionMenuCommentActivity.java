/*
 * Presents a bottom menu of actions for one comment and hands the chosen action back to the
 * calling activity as a result. onCreate reads the author's user_id and the comment_id from the
 * extras and caches the buttons in a holder. onStart then decides which buttons show, sets the
 * focus label and attaches the click listeners. Every button leads to onActionResult, which sets
 * RESULT_OK with the action code (except for cancel) and closes the menu with a slide-down
 * animation.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.Comment;
import com.ralderex.renrencupid.model.dpo.CommentList2;
import com.ralderex.renrencupid.model.dpo.DpoConstant;
import com.ralderex.renrencupid.utils.ExtLog;

public class ActionMenuCommentActivity extends Activity {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private ActionViewHolder mActionHolder = null;
	/**
	 * This is the author of the comment; it is compared with the signed-in user to decide whether
	 * delete is offered.
	 */
	private int mUid = -1;
	private long mCid = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_menu_comment);
		
		Intent intent = getIntent();
		elog.assertNotNull(intent, "intent");
		Bundle bundle = intent.getExtras();
		elog.assertNotNull(bundle, "bundle");
		mUid = bundle.getInt("user_id", -1);
		// Both ids must be positive. Since -1 is the fallback for an absent extra, these
		// assertions flag a caller that left either one out.
		elog.assertTrue(0 < mUid, "0 < mUid(%d)", mUid);
		mCid = bundle.getLong("comment_id", -1);
		elog.assertTrue(0 < mCid, "0 < mCid(%d)", mCid);
		
		View vContent = getWindow().getDecorView().findViewById(android.R.id.content);
		mActionHolder = new ActionViewHolder();
		mActionHolder.mDeleteView = (Button) vContent.findViewById(R.id.action_delete);
		mActionHolder.mFocusView = (Button) vContent.findViewById(R.id.action_focus);
		mActionHolder.mInformView = (Button) vContent.findViewById(R.id.action_inform);
		mActionHolder.mUserInfoView = (Button) vContent.findViewById(R.id.action_user_info);
		mActionHolder.mCancelView = (Button) vContent.findViewById(R.id.action_cancel);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// delete
		if (AppContext.getCurrentUser().getUid() == mUid) {
			mActionHolder.mDeleteView.setVisibility(View.VISIBLE);
			mActionHolder.mDeleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionResult(DpoConstant.ACTION_MENU_DELETE);
				}
			});
		} else {
			mActionHolder.mDeleteView.setVisibility(View.GONE);
			mActionHolder.mDeleteView.setOnClickListener(null);
		}
		
		// focus
		CommentList2 commentList = AppDpo.getInstance().getCommentList2(mUid);
		if (null != commentList) {
			Comment comment = commentList.getComment(mCid);
			if (null != comment && 1 == comment.mWhetherIFocus) {
				mActionHolder.mFocusView.setText(R.string.menu_fav_remove);
			}
		}
		
		mActionHolder.mFocusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionResult(DpoConstant.ACTION_MENU_FOCUS);
			}
		});
		
		// inform
		mActionHolder.mInformView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionResult(DpoConstant.ACTION_MENU_INFORM);
			}
		});
		
		// user_info
		mActionHolder.mUserInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionResult(DpoConstant.ACTION_MENU_USER_INFO);
			}
		});
		
		// cancel
		mActionHolder.mCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionResult(DpoConstant.ACTION_MENU_CANCEL);
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}
	
	private void onActionResult(int action) {
		// Cancel sets no result, so the caller receives the default RESULT_CANCELED with no data.
		if (DpoConstant.ACTION_MENU_CANCEL != action) {
			Intent intent = new Intent();
			intent.putExtra(DpoConstant.KEY_ACTION_MENU, action);
			setResult(RESULT_OK, intent);
		}
		finish();
		// This runs after finish so the menu slides out toward the bottom, with no enter animation
		// for the screen beneath.
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}
	
	private class ActionViewHolder {
		Button mDeleteView = null;
		Button mFocusView = null;
		Button mInformView = null;
		Button mUserInfoView = null;
		Button mCancelView = null;
	}

}
