/*
 * Shows one moment with its replies and lets the current user reply to the moment or to one reply,
 * like, share, delete or report it. Data is read from the AppDpo cache right after a load is
 * requested. Fresh data arrives later as a DpoEvent (cache changed) or a DcoEvent (a user action
 * finished), which EventBus delivers on the main thread between onStart and onStop. Each handler
 * re-reads the cache and re-renders through applyDpoMoment or applyDpoReplyList. onActivityCreated
 * must run first, since it binds the views and the view holder those methods use. Replies are
 * paged by the id of the last one shown, and the scroll listener and applyDpoReplyList share
 * mPrevReplyListSize and mHasMoreReply to decide when paging stops.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.MomentPhotoListAdapter;
import com.ralderex.renrencupid.adapter.MomentReplyListAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoConstant;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.Moment;
import com.ralderex.renrencupid.model.dpo.MomentList;
import com.ralderex.renrencupid.model.dpo.MomentReply;
import com.ralderex.renrencupid.model.dpo.MomentReplyList;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.TextUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.util.AbstractMap;
import java.util.List;

/**
 * Most finished actions end in a reload of the first page (offset 0, size 20) rather than an edit
 * of the cache in place.
 */
public class ReplyToMomentFragment extends Fragment {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Share service handed to UMUtils.postShare when the share bar returns a result.
	 */
	private final UMSocialService UM_SOCIAL_SERVICES = 
			UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Holds -1 until onActivityCreated reads the arguments, and stays -1 if an argument is absent.
	 */
	private int mUid = -1;
	private long mMid = -1;
	private View mMomentView = null;
	private EditText mReplyToContentView = null;
	private Button mNewReplyButton = null;
	/**
	 * The reply the next send answers; null means the send replies to the moment itself. Tapping a
	 * reply sets it and tapping the moment clears it.
	 */
	private MomentReply mReplyToMomentReply = null;
	private ListView mReplyListView = null;
	/**
	 * Created from the first non-empty reply list and kept afterwards; stays null while there are
	 * no replies.
	 */
	private MomentReplyListAdapter mReplyListAdatper = null;
	/**
	 * Gates the scroll listener's page requests; it stays true until a load is seen that left the
	 * count unchanged.
	 */
	private boolean mHasMoreReply = true;
	/**
	 * Reply count seen by the previous applyDpoReplyList. It is reset to 0 before each fresh
	 * first-page load, so that load counts as a change unless it returns no replies.
	 */
	private int mPrevReplyListSize = 0;
	
	/**
	 * Packs the ids into arguments under the keys onActivityCreated reads back, so they survive
	 * the fragment being recreated.
	 */
	public static ReplyToMomentFragment newInstance(
			int uid, long moment_id) {
		ReplyToMomentFragment f = new ReplyToMomentFragment();

		Bundle args = new Bundle();
		args.putInt("user_id", uid);
		args.putLong("moment_id", moment_id);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * EventBus calls this on the main thread when the cache layer reports new data, only while
	 * registered between onStart and onStop.
	 */
	public void onEventMainThread(DpoEvent event) {
		switch (event.getEventType()) {
		case MOMENT_LIST_CHANGED:
		case MOMENT_LIST_DONE:
			// The if block only scopes the local list. If the list is not cached yet, the moment
			// view keeps its current content.
			if (true) {
				MomentList list = 
						AppDpo.getInstance().getMomentList(mUid);
				if (list != null) {
					applyDpoMoment(mMomentView, list.getMoment(mMid));
				}
			}
			break;
		// Reply list changes go through applyDpoReplyList, which also updates the paging flag from
		// the size change.
		case MOMENT_REPLY_LIST_CHANGED:
			applyDpoReplyList(
					mReplyListView, 
					AppDpo.getInstance().getMomentReplyList(mMid));
			break;
		default:
			elog.i("received a unexpected event(%d)!", 
					event.getEventType().ordinal());
			break;
		}
	}
	
	/**
	 * Called on the main thread when an action sent through the current user finishes.
	 */
	public void onEventMainThread(DcoEvent event) {
		switch(event.getEventType()) {
		// Deleting the moment empties this user's cached list and asks for its first 20 moments
		// again before closing the screen, since the moment shown here is gone.
		case DEL_MOMENT_DONE:
			if (true) {
				MomentList list = AppDpo.getInstance().getMomentList(mUid);
				if (list != null)
					list.clear();
				
				AppDpo.getInstance().loadMomentList(
						getActivity(), mUid, 0, 20);
				finishFragment();
			}
			break;
		case DEL_MOMENT_REPLY_DONE:
			// After a reply is deleted, both the moment (whose bar shows the reply count) and the
			// first 20 replies are reloaded. mPrevReplyListSize is zeroed so the answer is
			// compared with 0, not with the old count.
			AppDpo.getInstance().loadMomentList(
					getActivity(), mUid, 0, 20);
			mPrevReplyListSize = 0;
			AppDpo.getInstance().loadMomentReplyList(
					getActivity(), mMid, 0, 20);
			break;
		case NEW_MOMENT_REPLY_DONE:
			// fallthrough
		case NEW_REPLY_TO_MOMENT_REPLY_DONE:
			// A sent reply clears the input but leaves the hint and mReplyToMomentReply as they
			// were, then reloads the same way as a deletion.
			mReplyToContentView.setText("");
			AppDpo.getInstance().loadMomentList(
					getActivity(), mUid, 0, 20);
			mPrevReplyListSize = 0;
			AppDpo.getInstance().loadMomentReplyList(
					getActivity(), mMid, 0, 20);
			break;
		// A finished report shows the inform dialog.
		case UPDATE_INFORM_MOMENT_DONE:
			if (true) {
				InformDialogFragment f = 
						InformDialogFragment.newInstance();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				f.show(ft, InformDialogFragment.TAG);
			}
			break;
		// A like on the moment reloads only the moment list, and a like on a reply reloads only
		// the replies.
		case UPDATE_LIKE_MOMENT_DONE:
			AppDpo.getInstance().loadMomentList(
					getActivity(), mUid, 0, 20);
			break;
		case UPDATE_LIKE_MOMENT_REPLY_DONE:
			mPrevReplyListSize = 0;
			AppDpo.getInstance().loadMomentReplyList(
					getActivity(), mMid, 0, 20);
			break;
		default:
			elog.i("received a unexpected event(%d)!", 
					event.getEventType().ordinal());
			break;
		}
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only inflates here; the views are bound in onActivityCreated, which needs getView() to
		// be set.
		return inflater.inflate(R.layout.fragment_reply_to_moment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The -1 defaults match the field defaults, so a fragment made without newInstance keeps
		// its ids at -1.
		mUid = getArguments().getInt("user_id", -1);
		mMid = getArguments().getLong("moment_id", -1);

		View bar = getView().findViewById(R.id.fragment_actionbar);

        TextView vLeft = (TextView) bar.findViewById(R.id.action_left);
        vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        vLeft.setText(null);
        vLeft.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {
				finishFragment();
			}
		});
        TextView vTitle = (TextView) bar.findViewById(R.id.action_title);
        vTitle.setText(R.string.moment_detail);
        TextView vRight = (TextView) bar.findViewById(R.id.action_right);
        vRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more, 0);
        vRight.setText(null);
        // The right action opens the moment menu with request code 26, and its choice comes back
        // in onActivityResult.
        vRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActionMenuMomentActivity.class);
				intent.putExtra("user_id", mUid);
				intent.putExtra("moment_id", mMid);
				startActivityForResult(intent, 26);
				getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
			}
		});

		mReplyToContentView = (EditText) 
				getView().findViewById(R.id.reply_to_moment_content);
		mReplyToContentView.setFocusable(true);
		mReplyToContentView.setFocusableInTouchMode(true);

		mNewReplyButton = (Button) getView().findViewById(R.id.new_moment_reply);

		// moment层
		mMomentView = getView().findViewById(R.id.moment);
		// Tapping the moment itself switches the input back to replying to the moment.
		mMomentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mReplyToContentView.setHint(getString(R.string.publish_comment));
				mReplyToMomentReply = null;
			}
		});
		// applyDpoMoment reads this holder back from the view tag, so it must be attached before
		// onStart applies any data.
		MomentViewHolder momentHolder = new MomentViewHolder();
		mMomentView.setTag(momentHolder);
		// 列表通用的用户视图
		View vMomentHeader = mMomentView.findViewById(R.id.moment_header);
		momentHolder.mUserAvatarView = (ImageView) 
				vMomentHeader.findViewById(R.id.header_avatar);
		momentHolder.mUserAvatarMaskView = (ImageView) 
				vMomentHeader.findViewById(R.id.header_avatar_mask);
		momentHolder.mUserTitleView = (TextView) 
				vMomentHeader.findViewById(R.id.header_title);
		momentHolder.mUserPromptView = (TextView) 
				vMomentHeader.findViewById(R.id.header_prompt);
		// moment描述
		View vMomentBody = mMomentView.findViewById(R.id.moment_body);
		momentHolder.mMomentRemarkView = (TextView) 
				vMomentBody.findViewById(R.id.body_moment_remark);
		momentHolder.mPhotoListView = (GridView) 
				vMomentBody.findViewById(R.id.body_moment_photo_list);
		// 功能条
		View vMomentBottomBar = mMomentView.findViewById(R.id.moment_bottom_bar);
		momentHolder.mShareView = vMomentBottomBar.findViewById(R.id.bar_share);
		momentHolder.mReplyView = (TextView) vMomentBottomBar.findViewById(R.id.bar_reply);
		momentHolder.mLikeView = (TextView) vMomentBottomBar.findViewById(R.id.bar_like);

		// 回复列表
		mReplyListView = (ListView) 
				getView().findViewById(R.id.moment_reply_list);
		// Tapping a reply makes the next send answer that reply and shows its issuer's nickname in
		// the hint.
		mReplyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				if (mReplyListAdatper != null) {
					final MomentReply reply = (MomentReply) mReplyListAdatper.getItem(position);
					if (reply != null) {
						String fmt = getString(R.string.add_comment_format); 
						String prompt = String.format(fmt, reply.mIssuer.mNickName);
						mReplyToContentView.setHint(prompt);

						mReplyToMomentReply = reply;
					}
				}
			}
		});
		
		// Only replies written by the current user open the comment menu. The position goes along
		// and comes back as "pos" for request code 21, and returning true consumes the long press.
		mReplyListView.setOnItemLongClickListener(
				new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
				if (mReplyListAdatper != null) {
					final MomentReply reply = (MomentReply) mReplyListAdatper.getItem(position);
					if (reply != null
							&& AppContext.getCurrentUser().getUid() == reply.mIssuer.mUid) {
						Intent intent = new Intent(getActivity(), WidgetMenuComment.class);
						intent.putExtra("pos", position);
						intent.putExtra("editable", true);
						startActivityForResult(intent, 21);
						getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
						return true;
					}
				}
				
			    return false; 
			} 
        });

		// Loads the next page when scrolling stops with the last item in view. Example: with 20
		// replies and last visible position 19, 19 + 1 >= 20 holds, so 20 more are asked for after
		// the last reply's id.
		mReplyListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					boolean isInverted = 
							view.getLastVisiblePosition() + 1 >= view.getCount();
					if (isInverted) {
						// mHasMoreReply is cleared by applyDpoReplyList when a load added nothing,
						// so an idle scroll at the bottom stops requesting pages. The adapter comes
						// with the first reply, so an empty list settling here has nothing to page.
						if (mHasMoreReply && mReplyListAdatper != null) {
							MomentReply reply = 
									(MomentReply) mReplyListAdatper.getItem(view.getCount()-1);
							if (reply != null) {
								AppDpo.getInstance().loadMomentReplyList(
										getActivity(), mMid, reply.mRid, 20);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Registering before the loads lets events posted for them reach this fragment.
		EventBus.getDefault().register(this);
		
		// 主动向服务端请求获取动态列表
		AppDpo.getInstance().loadMomentList(
				getActivity(), mUid, 0, 20);
		// Any cached moment is shown at once. A null moment only clears the user title and prompt
		// until the load's event arrives.
		MomentList list = 
				AppDpo.getInstance().getMomentList(mUid);
		if (list != null)
			applyDpoMoment(mMomentView, list.getMoment(mMid));
		else
			applyDpoMoment(mMomentView, null);
		// 获取动态列表的评论列表
		mPrevReplyListSize = 0;
		// The cached replies are applied straight away, then mPrevReplyListSize is zeroed again so
		// the answer to this load is compared with 0, not with the cached size. Example: 20 cached
		// replies and a reload of 20 would otherwise read as no more pages.
		AppDpo.getInstance().loadMomentReplyList(
				getActivity(), mMid, 0, 20);
		applyDpoReplyList(
				mReplyListView, 
				AppDpo.getInstance().getMomentReplyList(mMid));
		mPrevReplyListSize = 0;
	}
	
	@Override
	public void onStop() {
		// Events that finish while stopped are not received, and onStart reloads both lists to
		// catch up.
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

	/**
	 * Handles the three screens this fragment starts, and only on RESULT_OK: 26 is the moment
	 * menu, 21 the reply menu and 23 the share bar.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 26:
				if (data != null) {
					// The action is checked against each menu constant in turn; a missing extra
					// gives -1, which matches none.
					int action = data.getIntExtra(DpoConstant.KEY_ACTION_MENU, -1);
					if (DpoConstant.ACTION_MENU_DELETE
							== action) {
						AppContext.getCurrentUser().delMoment(
								getActivity(), mUid, mMid);
					}
					if (DpoConstant.ACTION_MENU_INFORM
							== action) {
						// The report goes through the current user, and its done event opens the
						// inform dialog.
						AppContext.getCurrentUser().updateInformMoment(
								getActivity(), mUid, mMid, 
								6);
					}
					if (DpoConstant.ACTION_MENU_USER_INFO
							== action) {
						// The issuer's gender, marital status and nickname are added only when the
						// moment is cached; the user id is always sent.
						UserOverview userInfo = null;
						
						MomentList list = AppDpo.getInstance().getMomentList(mUid);
						if (list != null) {
							Moment moment = list.getMoment(mMid);
							if (moment != null) {
								userInfo = moment.mIssuer;
							}
						}
						
						Intent intent = new Intent(getActivity(), UserInfoActivity.class);
						intent.putExtra("user_id", mUid);
						if (userInfo != null) {
							intent.putExtra("user_gender", userInfo.mGender);
							intent.putExtra("user_marital_status", userInfo.mMaritalStatus);
							intent.putExtra("user_nick_name", userInfo.mNickName);
						}
						startActivity(intent);
					}
				}
				break;
			case 21:
				// Reply long-press menu: cmd 3 deletes the reply at pos.
				if (3 == data.getIntExtra("cmd", 0)) {
					// The reply is looked up by the position the long press passed to the menu.
					AppContext.getCurrentUser().delMomentReply(getActivity(), mUid, mMid,
							(MomentReply) mReplyListAdatper.getItem(data.getIntExtra("pos", -1)));
				}
				break;
			case 23:
				// A missing "media" extra ends the share; otherwise the chosen platform is posted
				// through the share service.
				int media = data.getIntExtra(
						"media", 
						-1);
				if (-1 == media)
					break;

				SHARE_MEDIA share_media = (SHARE_MEDIA) data.getSerializableExtra("share_media");
				
				UMUtils.postShare(share_media, 
						getActivity(), UM_SOCIAL_SERVICES);
				break;
			default:
				elog.w("received a unknown request code: %d", requestCode);
				break;
			}
		}
	}
	
	/**
	 * Fills the moment's header, text, photos and action bar from one Moment and rebinds the
	 * listeners so each captures that Moment. With a null moment only the title and prompt are
	 * cleared.
	 */
	private void applyDpoMoment(View v, Moment moment) {
		if (v == null)
			return;

		MomentViewHolder holder = (MomentViewHolder) v.getTag();
		if (moment == null) {
			// 列表通用的用户视图
			holder.mUserTitleView.setText("");
			holder.mUserPromptView.setText("");
			return;
		}
		
		// The avatar opens the issuer's profile with the same extras the menu's profile action
		// sends.
		if (moment.mIssuer != null) {
			holder.mUserAvatarView.setOnClickListener(
					new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UserInfoActivity.class);
					intent.putExtra("user_id", moment.mIssuer.mUid);
					intent.putExtra("user_gender", moment.mIssuer.mGender);
					intent.putExtra("user_marital_status", moment.mIssuer.mMaritalStatus);
					intent.putExtra("user_nick_name", moment.mIssuer.mNickName);
					startActivity(intent);
				}
			});
			
			ImageUtils.loadAvatarMediumAsyncByCache(
					holder.mUserAvatarView, 
					moment.mIssuer.mAvataName);

			// Gender 1 picks head_boy or head_male, and any other value picks head_girl or
			// head_female; within each pair, marital status 1 picks the first.
			if (1 == moment.mIssuer.mGender) {
				if (1 == moment.mIssuer.mMaritalStatus) {
					holder.mUserAvatarMaskView.setImageResource(R.drawable.head_boy);
				}
				else {
					holder.mUserAvatarMaskView.setImageResource(R.drawable.head_male);
				}
			}
			else {
				if (1 == moment.mIssuer.mMaritalStatus) {
					holder.mUserAvatarMaskView.setImageResource(R.drawable.head_girl);
				}
				else {
					holder.mUserAvatarMaskView.setImageResource(R.drawable.head_female);
				}
			}
			holder.mUserTitleView.setText(moment.mIssuer.mNickName);

			// The prompt line joins residence, education, age and height, each followed by a space
			// except height. Example: two area entries A and B, an unmapped education, age 0 and
			// height 170 give "A | B " plus the formatted height.
			ResourceBiz biz = new ResourceBiz(getActivity());
			StringBuilder sb = new StringBuilder();
			if (moment.mIssuer.mResidence > 0) {
				List<AbstractMap.SimpleEntry<String, String>> listArea = 
						biz.getResourceAreaItem(moment.mIssuer.mResidence);
				// A residence with one area entry shows only that value; with two, they are joined
				// by " | ".
				sb.append(listArea.get(0).getValue());
				if (2 == listArea.size()) {
					sb.append(" | ");
					sb.append(listArea.get(1).getValue());
				}
				sb.append(" ");
			}
			SparseArray<String> mapEdu = 
					biz.getResourceMap(R.xml.degree);
			// Education values with no entry in the degree map add nothing.
			String prompt = mapEdu.get(moment.mIssuer.mEducation);
			if (prompt != null) {
				sb.append(prompt);
				sb.append(" ");
			}

			if (moment.mIssuer.mAge > 0) {
				prompt = String.format(
						getResources().getString(R.string.user_info_age), 
						moment.mIssuer.mAge);
				sb.append(prompt);
				sb.append(" ");
			}
			if (moment.mIssuer.mHeight > 0) {
				prompt = String.format(
						getResources().getString(R.string.user_info_height), 
						moment.mIssuer.mHeight);
				sb.append(prompt);
			}
			// With nothing to show, the prompt is hidden but keeps its space.
			if (sb.length() > 0) {
				holder.mUserPromptView.setText(sb.toString());
			}
			else {
				holder.mUserPromptView.setVisibility(View.INVISIBLE);
			}
		}
		else {
			holder.mUserTitleView.setText("");
			holder.mUserPromptView.setText("");
		}
		
		// 动态描述
		if (moment.mRemark != null) {
			if (moment.mRemark.length() > 0) {
				holder.mMomentRemarkView.setText(moment.mRemark);
				// the lines are counted once the new text is laid out in full
				TextUtils.foldAfterLayout(holder.mMomentRemarkView, 6, 10000);
			}
			else {
				holder.mMomentRemarkView.setVisibility(View.GONE);
			}
		}
		else {
			holder.mMomentRemarkView.setVisibility(View.GONE);
		}
		// Tapping the remark toggles folding. Text that lays out to 10 lines has more than 6, so
		// it folds to 6; at 6 the count is not above 6, so it opens to 10000 lines.
		holder.mMomentRemarkView.setOnClickListener(
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView vRemark = (TextView) v;
				if (vRemark.getLineCount() > 6) {
					vRemark.setMaxLines(6);
				} else {
					vRemark.setMaxLines(10000);
				}
			}
		});
		// 动态图片
		if (moment.mPhotoNames != null) {
			if (moment.mPhotoNames.size() > 0) {
				// The photo grid gets a new adapter over the moment's photo names, and a tap opens
				// the gallery read-only at that photo.
				holder.mPhotoListView.setAdapter(
						new MomentPhotoListAdapter(getActivity(), 
								moment.mPhotoNames));
				holder.mPhotoListView.setOnItemClickListener(
						new OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
						intent.putStringArrayListExtra("photos", moment.mPhotoNames);
						intent.putExtra("pos", position);
						intent.putExtra("editable", false);
						startActivity(intent);
					}
				});
			}
			else {
				holder.mPhotoListView.setVisibility(View.GONE);
			}
		}
		else {
			holder.mPhotoListView.setVisibility(View.GONE);
		}
		// 功能条
		holder.mShareView.setOnClickListener(
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareBarActivity.class);
				startActivityForResult(intent, 23);
				getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
			}
		});
		// Counts above 0 replace the bar labels, and 0 shows the plain label.
		if (moment.mReplyCount > 0) {
			holder.mReplyView.setText(String.valueOf(moment.mReplyCount));
		} 
		else {
			holder.mReplyView.setText(R.string.comment);
		}
		holder.mLikeView.setOnClickListener(
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like goes through the current user; its done event reloads the moment list,
				// which redraws this bar.
				AppContext.getCurrentUser().updateLikeMoment(
						getActivity(), moment);
			}
		});
		// mWhetherILike 1 shows the filled icon.
		if (1 == moment.mWhetherILike) {
			holder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav, 0, 0, 0);
		}
		else {
			holder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_dark, 0, 0, 0);
		}
		if (moment.mLikeCount > 0) {
			holder.mLikeView.setText(String.valueOf(moment.mLikeCount));
		}
		else {
			holder.mLikeView.setText(R.string.feed_comment_like);
		}
		// The send button is bound here, not in onActivityCreated, because it needs the Moment, so
		// it does nothing until a non-null moment has been applied.
		mNewReplyButton.setOnClickListener(
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input of only whitespace shows the empty-comment
				// toast and sends nothing.
				String content = mReplyToContentView.getText().toString();
				if (content != null) {
					content = content.trim();
					if (content.length() <= 0) {
						String prompt = getResources().getString(R.string.code_comment_empty);
						Toast.makeText(getActivity(), prompt, Toast.LENGTH_SHORT).show();
					}
					else {
						// The target is the reply tapped last, or the moment if no reply was
						// tapped or the moment was tapped after it.
						if (mReplyToMomentReply != null) {
							AppContext.getCurrentUser().newReplyToMomentReply(
									getActivity(), moment, 
									mReplyToMomentReply, content);
						}
						else {
							AppContext.getCurrentUser().newMomentReply(
									getActivity(), moment, content); 
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sets the paging flag by comparing the list size with the previous call, then shows the list.
	 * Example: after a reset to 0, a first page of 20 sets the flag; a later load that leaves it
	 * at 20 clears it and stops further requests.
	 */
	private void applyDpoReplyList(
			ListView v, MomentReplyList list) {
		if (v != null && list != null) {
			if (list.size() == mPrevReplyListSize) {
				mHasMoreReply = false;
			}
			else {
				mHasMoreReply = true;
			}
			mPrevReplyListSize = list.size();
			
			// The adapter is built once from the first non-empty list. Later calls only notify it
			// and do not hand it a new list object.
			if (mReplyListAdatper == null) {
				if (list.size() > 0) {
					mReplyListAdatper = 
							new MomentReplyListAdapter(
									ReplyToMomentFragment.this, 
									mUid, mMid, list.getMomentReplyList());
					v.setAdapter(mReplyListAdatper);
				}
			}
			if (mReplyListAdatper != null) {
				mReplyListAdatper.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Pops this fragment if the activity's back stack has an entry, otherwise finishes the whole
	 * activity.
	 */
	private void finishFragment() {
		FragmentManager fm = getActivity().getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			getActivity().finish();
		}
	}
	
	/**
	 * Holds the moment's views, found once in onActivityCreated and reused on every
	 * applyDpoMoment.
	 */
	private final class MomentViewHolder {
		// 列表通用的用户视图
		ImageView mUserAvatarView = null;
		ImageView mUserAvatarMaskView = null;
		TextView mUserTitleView = null;
		TextView mUserPromptView = null;
		// 动态描述
		TextView mMomentRemarkView = null;
		GridView mPhotoListView = null;
		// 功能条
		View mShareView = null;
		TextView mReplyView = null;
		TextView mLikeView = null;
	}
}
