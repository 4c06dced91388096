/*
 * Shows the signed-in user's own profile: a header, a photo album, moment and comment count bars,
 * tags, a mood message, and basic, detail and partner-preference sections. onActivityCreated finds
 * every view once and stores small holder objects as view tags, which the show* methods read back
 * later. onStart registers on the EventBus, asks AppDpo to load each data set, and draws whatever
 * AppDpo already holds. onEventMainThread then redraws only the sections whose data changed, until
 * onStop unregisters. Photo work is a chain of activity results (menu, then pick or capture, then
 * crop, then avatar update or album upload), and mSource carries the album-or-avatar choice
 * between those steps.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.PhotoPicker;
import com.ralderex.renrencupid.controller.AlbumUploader;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.ScoreInfo;
import com.ralderex.renrencupid.model.dpo.UserAlbum;
import com.ralderex.renrencupid.model.dpo.UserBasic;
import com.ralderex.renrencupid.model.dpo.UserDetail;
import com.ralderex.renrencupid.model.dpo.UserInfoHelper;
import com.ralderex.renrencupid.model.dpo.UserTagList;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.widget.AlbumView;
import com.ralderex.renrencupid.widget.LabelView;
import com.ralderex.renrencupid.widget.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;

public class TabSelfInfoFragment extends Fragment {
	/**
	 * Class-wide logger, used for unexpected events, unknown request codes and the uid assertion
	 * in onStart.
	 */
	private final static ExtLog elog = new ExtLog(2, ExtLog.TurnOn);
	
	/**
	 * Request codes tell onActivityResult which started activity is returning, so each value must
	 * stay distinct. The pick, capture and update codes are never passed to startActivityForResult
	 * in this class; the fragment is handed to PhotoPicker instead.
	 */
	private final static int REQUEST_CODE_LABEL_ADD 		= 0x22;
	private final static int REQUEST_CODE_PHOTO_UPDATE 		= 0x02;
	private final static int REQUEST_CODE_PHOTO_ADD 		= 0x1E;
	private final static int REQUEST_CODE_PHOTO_PICK 		= 0x01;
	private final static int REQUEST_CODE_PHOTO_CAPTURE 	= 0x03;
	private final static int REQUEST_CODE_PHOTO_MENU 		= 0x16;
	private final static int REQUEST_CODE_SELF_INFO_DETAIL 	= 0x1F;
	private final static int REQUEST_CODE_ALBUM_DELETE 		= 0x20;
	
	/**
	 * View references are all null until onActivityCreated fills them, which is why every show*
	 * method checks its view for null first.
	 */
	private View mHeaderView = null;
	private AlbumView mAlbumView = null;
	private View mMomentBarView = null;
	private TextView mMomentCountView = null;
	private View mCommentBarView = null;
	private TextView mCommentCountView = null;
	private LabelView mUserTagView = null;	
	private View mMoodMessageView = null;
	private View mBasicView = null;	
	private View mDetailView = null;
	private View mSelectionSpouseView = null;
	/**
	 * Stays -1 until onStart copies the current user's uid; all AppDpo lookups and loads are keyed
	 * by it.
	 */
	private int mUid = -1;
	/**
	 * Set to 1 when the photo menu returns from the album entry point and 0 for the avatar. It
	 * must survive from the menu result to the later capture result, where it picks between
	 * uploading and cropping.
	 */
	private int mSource = 0;
	/**
	 * Holds the most recent uploader, replaced on each upload; the completion handler reads the
	 * uploaded photo names from this field.
	 */
	private AlbumUploader mPhotoUploader = null;
	/**
	 * Spinner over the avatar, started when a cropped avatar is sent and stopped when
	 * UPDATE_USER_AVATAR_DONE arrives.
	 */
	private LoadingView mUpdatingAvatarView = null;
	
	/**
	 * EventBus calls this on the main thread for each data-change event. Each case re-reads fresh
	 * data from AppDpo and redraws only the sections that depend on it. A basic-info change
	 * redraws everything except the album, because marital status lives in the basic info and
	 * controls which sections are visible.
	 */
	public void onEventMainThread(DpoEvent evt) {
		switch (evt.getEventType()) {
			case USER_BASIC_CHANGED:
				showHeaderView(mHeaderView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid), AppDpo.getInstance().getScoreInfo());
				showUserTag(mUserTagView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserTagList(mUid));
				showMoodMessage(mMoodMessageView, AppDpo.getInstance().getUserBasic(mUid));
				showBasicInfo(mBasicView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid));
				showDetailInfo(mDetailView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid));
				showSelectionSpouse(mSelectionSpouseView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid));
				break;
			case USER_DETAIL_CHANGED:
				// Detail changes feed the header's reliable-index value and the basic, detail and
				// spouse rows, but not tags or mood.
				showHeaderView(mHeaderView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid), AppDpo.getInstance().getScoreInfo());
				showBasicInfo(mBasicView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid));
				showDetailInfo(mDetailView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid));
				showSelectionSpouse(mSelectionSpouseView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid));
				break;
			// Check-in and score only touch the header: the check-in label and the coin value.
			case CHECKIN_CHANGED:
			case SCORE_INFO_CHANGED:
				showHeaderView(mHeaderView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserDetail(mUid), AppDpo.getInstance().getScoreInfo());
				break;
			// Album and tag changes each affect a single section.
			case USER_ALBUM_CHANGED:
				showAlbum(mAlbumView, AppDpo.getInstance().getUserAlbum(mUid));
				break;
			case USER_TAG_LIST_CHANGED:
				showUserTag(mUserTagView, AppDpo.getInstance().getUserBasic(mUid), AppDpo.getInstance().getUserTagList(mUid));
				break;
			default:
				// Events this screen does not use fall through to a log line with the enum
				// ordinal.
				elog.i("received a unexpected event(%d)!", evt.getEventType().ordinal());
				break;
				
		}	
	}
	
	/**
	 * Handles controller events; only the end of an avatar upload matters here.
	 */
	public void onEventMainThread(DcoEvent evt) {
		switch (evt.getEventType()) {
			case UPDATE_USER_AVATAR_DONE: {
				// The spinner is stopped before the reload so it does not stay up while basic info
				// is fetched again.
				if (mUpdatingAvatarView != null) {
					mUpdatingAvatarView.stopLoading();
				}
				// Reloading basic info is how the header gets the new avatar URL and redraws the
				// picture.
				AppDpo.getInstance().loadUserBasic(getActivity(), mUid);				
				break;
			}
			default:
				elog.i("received a unexpected event(%d)!", evt.getEventType().ordinal());
				break;
			
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tab_self_info, container, false);
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs once per view creation, after the layout exists, so getView() is non-null here. It
		// wires every holder and static title before onStart draws any data.
		super.onActivityCreated(savedInstanceState);		

		//
		// header bar view
		//
		mHeaderView = getView().findViewById(R.id.info_header);
		// The holder is stored as the view's tag so showHeaderView can get the child views without
		// searching again.
		HeaderViewHolder headerViewHolder = new HeaderViewHolder();
		mHeaderView.setTag(headerViewHolder);
		headerViewHolder.mAvatarView = (ImageView)mHeaderView.findViewById(R.id.avatar);
		headerViewHolder.mGenderView = (ImageView)mHeaderView.findViewById(R.id.gender);
		headerViewHolder.mAgeView = (TextView)mHeaderView.findViewById(R.id.age);
		headerViewHolder.mResidenceView = (TextView)mHeaderView.findViewById(R.id.address);
		View headerBarView = mHeaderView.findViewById(R.id.bar);
		headerViewHolder.mMaritalStatusValueView = (TextView)headerBarView.findViewById(R.id.bar_marital_Status_value);
		headerViewHolder.mInfo1View = headerBarView.findViewById(R.id.bar_info1);
		headerViewHolder.mInfo1NameView = (TextView)headerBarView.findViewById(R.id.bar_info1_name);
		headerViewHolder.mInfo1ValueView = (TextView)headerBarView.findViewById(R.id.bar_info1_value);
		headerViewHolder.mInfo2View = headerBarView.findViewById(R.id.bar_info2);
		headerViewHolder.mInfo2NameView = (TextView)headerBarView.findViewById(R.id.bar_info2_name);
		headerViewHolder.mInfo2ValueView = (TextView)headerBarView.findViewById(R.id.bar_info2_value);
		headerViewHolder.mCheckInView = (TextView)headerBarView.findViewById(R.id.bar_checkin);
		// The relation item is hidden unconditionally, because this screen only ever shows the
		// user's own profile.
		headerBarView.findViewById(R.id.bar_relation).setVisibility(View.GONE);
		// The loading overlay wraps the avatar image, so the spinner shows in place of the
		// picture.
		mUpdatingAvatarView = new LoadingView(getActivity(), headerViewHolder.mAvatarView);
		
		//
		// self album view
		//
		mAlbumView = (AlbumView)getView().findViewById(R.id.info_album);		
		
		//
		// moment bar view
		//
		mMomentBarView = getView().findViewById(R.id.info_moment_bar);
		// Moment, comment and section title bars share one layout. title_bar_title gets an icon
		// and a label, while title_bar_extra is reused as a count display or as an edit button.
		TextView momentBarTitleView = (TextView)mMomentBarView.findViewById(R.id.title_bar_title);
		momentBarTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_moment, 0, 0, 0);
		momentBarTitleView.setText(R.string.moment);		
		mMomentCountView = (TextView)mMomentBarView.findViewById(R.id.title_bar_extra);
		
		//
		// comment bar view
		//
		mCommentBarView = getView().findViewById(R.id.info_comment_bar);
		TextView commentBarTitleView = (TextView)mCommentBarView.findViewById(R.id.title_bar_title);
		commentBarTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_comment, 0, 0, 0);			
		commentBarTitleView.setText(R.string.recommend_1);
		mCommentCountView = (TextView)mCommentBarView.findViewById(R.id.title_bar_extra);
		
		//
		// user tag view
		//
		mUserTagView = (LabelView)getView().findViewById(R.id.info_user_tag);
		
		//
		// mood message view
		//
		mMoodMessageView = getView().findViewById(R.id.info_mood_message);
		final MoodMessageViewHolder moodMessageViewHolder = new MoodMessageViewHolder();
		mMoodMessageView.setTag(moodMessageViewHolder);
		View moodMessageTitleBarView = mMoodMessageView.findViewById(R.id.mood_message_title_bar);
		TextView moodMessageTitleView = (TextView)moodMessageTitleBarView.findViewById(R.id.title_bar_title);
		moodMessageTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_mood_message, 0, 0, 0);
		moodMessageTitleView.setText(R.string.mood);
		TextView moodMessageEditView = (TextView)moodMessageTitleBarView.findViewById(R.id.title_bar_extra);
		// The four edit buttons open the detail editor on different blocks: 0 for mood, 1 for
		// basic, 2 for detail and 3 for partner preference.
		moodMessageEditView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				goSelfInfoDetailActivity(0);	
			}
		});
		moodMessageViewHolder.mContentView = (TextView)mMoodMessageView.findViewById(R.id.mood_message_content);
		moodMessageViewHolder.mMoreView = (TextView)mMoodMessageView.findViewById(R.id.mood_message_more);
		
		//
		// basic info view
		//
        mBasicView = getView().findViewById(R.id.info_basic);
        BasicViewHolder basicViewHolder = new BasicViewHolder();
        mBasicView.setTag(basicViewHolder);
        View basicBarView = mBasicView.findViewById(R.id.basic_title_bar);
        TextView basicTitleView = (TextView)basicBarView.findViewById(R.id.title_bar_title);
        basicTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_basic, 0, 0, 0);
        basicTitleView.setText(R.string.basic);
        TextView basicEditView = (TextView)basicBarView.findViewById(R.id.title_bar_extra);
        basicEditView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				goSelfInfoDetailActivity(1);				
			}
		});
        // Each call sets a row's label and keeps only its value view. For example, the
        // basic_user_id row gets the uid label, and its value view is filled later by
        // showBasicInfo.
        basicViewHolder.mUidView = getContentBarValueView(mBasicView, R.id.basic_user_id, R.string.uid);
        basicViewHolder.mNickNameView = getContentBarValueView(mBasicView, R.id.basic_user_name, R.string.name);
        basicViewHolder.mAgeView = getContentBarValueView(mBasicView, R.id.basic_user_age, R.string.age);
        basicViewHolder.mHeightView = getContentBarValueView(mBasicView, R.id.basic_user_height, R.string.height);
        basicViewHolder.mEducationView = getContentBarValueView(mBasicView, R.id.basic_user_education, R.string.degree);
        basicViewHolder.mGraduatedFromView = getContentBarValueView(mBasicView, R.id.basic_user_graduated_from, R.string.graduate);
        basicViewHolder.mCompanyView = getContentBarValueView(mBasicView, R.id.basic_user_company, R.string.company);
        basicViewHolder.mSalaryRangeView = getContentBarValueView(mBasicView, R.id.basic_user_salary_range, R.string.income);
        basicViewHolder.mProfessionView = getContentBarValueView(mBasicView, R.id.basic_user_profession, R.string.industry);
        basicViewHolder.mResidenceView = getContentBarValueView(mBasicView, R.id.basic_user_residence, R.string.current_residential_address);
        // Whole row views are kept as well as their values, so showBasicInfo can hide entire rows
        // when marital status is 2.
        basicViewHolder.mHeightBarView = mBasicView.findViewById(R.id.basic_user_height);
        basicViewHolder.mEducationBarView = mBasicView.findViewById(R.id.basic_user_education);
        basicViewHolder.mResidenceBarView = mBasicView.findViewById(R.id.basic_user_residence);
        basicViewHolder.mGraduatedFromBarView = mBasicView.findViewById(R.id.basic_user_graduated_from);
        basicViewHolder.mCompanyBarView = mBasicView.findViewById(R.id.basic_user_company);
        basicViewHolder.mSalaryRangeBarView = mBasicView.findViewById(R.id.basic_user_salary_range);
        basicViewHolder.mProfessiontBarView = mBasicView.findViewById(R.id.basic_user_profession); 
        
		//
		// detail info view
		//
        mDetailView = getView().findViewById(R.id.info_detail);        
        DetailViewHolder detailViewHolder = new DetailViewHolder();
        mDetailView.setTag(detailViewHolder);
        View detailBarView = mDetailView.findViewById(R.id.detail_title_bar);
        TextView detailTitleView = (TextView)detailBarView.findViewById(R.id.title_bar_title);
        detailTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_detail, 0, 0, 0);
        detailTitleView.setText(R.string.detail);
        TextView detailEditView = (TextView)detailBarView.findViewById(R.id.title_bar_extra);
        detailEditView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				goSelfInfoDetailActivity(2);				
			}
		});
        // The detail rows are labelled once here; their values are left untouched until a non-null
        // UserDetail arrives.
        detailViewHolder.mHousingSituationView = getContentBarValueView(mDetailView, R.id.detail_user_housing_situation, R.string.private_estate);
        detailViewHolder.mCarSituationView = getContentBarValueView(mDetailView, R.id.detail_user_car_situation, R.string.private_car);
        detailViewHolder.mHomeRankingView = getContentBarValueView(mDetailView, R.id.detail_user_home_ranking, R.string.seniority);
        detailViewHolder.mReligionView = getContentBarValueView(mDetailView, R.id.detail_user_religion, R.string.religious);
        detailViewHolder.mRegisteredPermanentResidenceView = getContentBarValueView(mDetailView, R.id.detail_user_registered_permanent_residence, R.string.resident);
        detailViewHolder.mNationView = getContentBarValueView(mDetailView, R.id.detail_user_nation, R.string.nationality);
        detailViewHolder.mWeightView = getContentBarValueView(mDetailView, R.id.detail_user_weight, R.string.weight);
        detailViewHolder.mConstellationView = getContentBarValueView(mDetailView, R.id.detail_user_constellation, R.string.constellation);
        
		//
		// selection spouse info view
		//
        mSelectionSpouseView = getView().findViewById(R.id.info_selection_spouse);        
        SelectionSpouseViewHolder selectionSpouseViewHolder = new SelectionSpouseViewHolder();
        mSelectionSpouseView.setTag(selectionSpouseViewHolder);
        View selectionBarView = mSelectionSpouseView.findViewById(R.id.selection_title_bar);
        TextView selectionTitleView = (TextView)selectionBarView.findViewById(R.id.title_bar_title);
        selectionTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_selection_spouse, 0, 0, 0);
        selectionTitleView.setText(R.string.choose_mate);
        TextView selectionEditView = (TextView)selectionBarView.findViewById(R.id.title_bar_extra);
        selectionEditView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				goSelfInfoDetailActivity(3);				
			}
		});
        // The partner-preference rows work the same way; several of them show a min–max range that
        // is formatted when the data is drawn.
        selectionSpouseViewHolder.mSpouseAgeView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_age, R.string.age);
        selectionSpouseViewHolder.mSpouseResidenceView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_residence, R.string.current_residential_address);
        selectionSpouseViewHolder.mSpouseHeightView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_height, R.string.height);
        selectionSpouseViewHolder.mSpouseEducationView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_education, R.string.degree);
        selectionSpouseViewHolder.mSpouseSalaryView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_salary, R.string.income);
	}
	
	/**
	 * Only RESULT_OK results are handled, so a cancelled pick, crop, menu or editor changes
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				// The gallery returns the chosen image as the intent's data URI, which is passed
				// on to the crop step.
				case REQUEST_CODE_PHOTO_PICK: {
					if (intent != null) {
						Uri uri = intent.getData();
						PhotoPicker.startZoom(this, uri);
					}
					break;
				}
				// A captured photo comes back in the cache location rather than in the intent.
				// When the album started the flow, the photo is uploaded as a one-item list
				// without cropping and mSource is reset to 0. Otherwise it goes to the crop step
				// for the avatar.
				case REQUEST_CODE_PHOTO_CAPTURE: {
					Uri uri = PhotoPicker.getCachePhotoUri(getActivity());
					if (1 == mSource) {
						mSource = 0;
						ArrayList<Uri> uriList = new ArrayList<Uri>();
						uriList.add(uri);
						uploadAlbumPhotos(uriList);
					} else {
						PhotoPicker.startZoom(this, uri);
					}					
					break;
				}
				// The cropped avatar is read from the cached rectangle URI, not from the intent.
				// The spinner is started first and runs until the avatar-done event.
				case REQUEST_CODE_PHOTO_UPDATE: {
					if (intent != null) {
						if (mUpdatingAvatarView != null) {
							mUpdatingAvatarView.startLoading();
						}
						AppContext.getCurrentUser().updateUserAvatar(getActivity(), PhotoPicker.getCacheRectPhotoUri(getActivity()));
						
					}
					break;
				}	
				// The menu reports a command and a source. cmd 4 opens multi-photo add for the
				// album (source 1) or the single gallery pick for the avatar. cmd 5 starts the
				// camera for either, and mSource is kept so the capture result knows where the
				// photo goes.
				case REQUEST_CODE_PHOTO_MENU: {
					int cmd = intent.getIntExtra("cmd", 0);
					mSource = intent.getIntExtra("source", 0);
					elog.v("cmd = %d, source = %d", cmd, mSource);
					if (4 == cmd) {
						if (1 == mSource) {
							Intent imageAddIntent = new Intent(getActivity(), PhotoAddActivity.class);
							startActivityForResult(imageAddIntent, REQUEST_CODE_PHOTO_ADD);
						} else {
							PhotoPicker.startPick(this);
						}						
					} else if (5 == cmd) {
						PhotoPicker.startCapture(this);
					}
					break;
				}
				// The add screen returns a list of photo URIs; a null or empty list starts no
				// upload.
				case REQUEST_CODE_PHOTO_ADD: {
					ArrayList<Uri> photos = intent.getParcelableArrayListExtra("photos");
					if (photos != null
						&& photos.size() != 0) {
						uploadAlbumPhotos(photos);
					}
					break;
				}								
				// The detail editor returns the possibly new name. It is stored on the current
				// user and written into the action bar tab title, then basic and detail info are
				// reloaded so the change events redraw the sections.
				case REQUEST_CODE_SELF_INFO_DETAIL: {
					AppContext.getCurrentUser().setName(intent.getStringExtra("name"));
					View tabSelfNameView = getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_tab_self_name);
					((TextView)tabSelfNameView).setText(intent.getStringExtra("name"));
					AppDpo.getInstance().loadUserBasic(getActivity(), mUid);
					AppDpo.getInstance().loadUserDetail(getActivity(), mUid);
					break;
				}
				// The gallery returns the photo name list left after deletions, and the album view
				// is updated from it.
				case REQUEST_CODE_ALBUM_DELETE: {
					ArrayList<String> photos = intent.getStringArrayListExtra("photos");
					mAlbumView.updateMyAlbum(photos, true);
					break;
				}
				// After tags are edited, only the tag list is reloaded; its change event redraws
				// the tag section.
				case REQUEST_CODE_LABEL_ADD: {
					AppDpo.getInstance().loadUserTagList(getActivity(), mUid);
					break;
				}				
				default:
					elog.w("received a unknowned request code(%d)!", requestCode);
					break;
			}
		}
	}
	
	/**
	 * Registering on the bus before the loads means change events from those loads are not missed
	 * while the screen is visible.
	 */
	@Override
	public void onStart() {
		super.onStart();

		EventBus.getDefault().register(this);
	
		mUid = AppContext.getCurrentUser().getUid();
		// A non-positive uid means no user is signed in, which the assertion reports.
		elog.assertTrue(0 < mUid, "0 < mUid(%d)", mUid);	
		
		AppDpo.getInstance().loadUserBasic(getActivity(), mUid);
		AppDpo.getInstance().loadUserDetail(getActivity(), mUid);
		AppDpo.getInstance().loadScoreInfo(getActivity());
		AppDpo.getInstance().loadUserAlbum(getActivity(), mUid);
		AppDpo.getInstance().loadUserTagList(getActivity(), mUid);
		// Cached data is drawn right away, and any of it may still be null. The show* methods
		// treat null as "leave or blank this part", and the change events fill it in later.
		UserBasic userBasic = AppDpo.getInstance().getUserBasic(mUid);
		UserDetail userDetail = AppDpo.getInstance().getUserDetail(mUid);
		ScoreInfo scoreInfo = AppDpo.getInstance().getScoreInfo();
		UserAlbum userAlbum = AppDpo.getInstance().getUserAlbum(mUid);
		UserTagList userTagList = AppDpo.getInstance().getUserTagList(mUid);
		showHeaderView(mHeaderView, userBasic, userDetail, scoreInfo);
		showAlbum(mAlbumView, userAlbum);
		showUserTag(mUserTagView, userBasic, userTagList);
		showMoodMessage(mMoodMessageView, userBasic);		
		showBasicInfo(mBasicView, userBasic, userDetail);
		showDetailInfo(mDetailView, userBasic, userDetail);
		showSelectionSpouse(mSelectionSpouseView, userBasic, userDetail);
	}
	
	@Override
	public void onStop() {
		// Unregistering before super.onStop stops event-driven redraws while the fragment is not
		// visible; each onStart registers again.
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
	 * Finds a content bar by id, sets its name label from a string resource, and returns the bar's
	 * value TextView for the caller to fill later.
	 */
	private TextView getContentBarValueView(View parent, int barid, int labelid) {
		View bar = parent.findViewById(barid);
		TextView nameView = (TextView)bar.findViewById(R.id.content_bar_name);
		nameView.setText(labelid);
		TextView valueView = (TextView)bar.findViewById(R.id.content_bar_value);
		return valueView;
	}
	
	/**
	 * Draws the header from three independent sources, so each value is set only when its own
	 * source is present. For marital status 1, slot 1 shows the reliable index (from detail) and
	 * opens a web page, and slot 2 shows coins (from score). For any other status, slot 1 shows
	 * the fans count and slot 2 is removed.
	 */
	private void showHeaderView(View headerView, UserBasic userBasic,
			UserDetail userDetail, ScoreInfo scoreInfo) {		
		if (headerView != null) {
			final HeaderViewHolder headerViewHolder = (HeaderViewHolder)headerView.getTag();
			// Without basic info, the texts are blanked and both slots are made INVISIBLE, which
			// keeps their space in the layout.
			if (userBasic == null) {
				headerViewHolder.mAgeView.setText("");
				headerViewHolder.mResidenceView.setText("");				
				headerViewHolder.mMaritalStatusValueView.setText("");
				headerViewHolder.mInfo1View.setVisibility(View.INVISIBLE);
				headerViewHolder.mInfo2View.setVisibility(View.INVISIBLE);
			} else {
				if (1 == userBasic.mMaritalStatus) {
					headerViewHolder.mInfo1View.setVisibility(View.VISIBLE);
					headerViewHolder.mInfo1View.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View arg0) {
							String url = PlatformConfig.getReliableIndexUrl(mUid);						
							Intent reliableIntent = new Intent(getActivity(), WebViewWithShareActivity.class);
							reliableIntent.putExtra("url", url);
							startActivity(reliableIntent);	
						}
					});
					headerViewHolder.mInfo1NameView.setText(R.string.reliable_index);
					headerViewHolder.mInfo2View.setVisibility(View.VISIBLE);
					headerViewHolder.mInfo2NameView.setText(R.string.coin);					
				} else {
					headerViewHolder.mInfo1View.setVisibility(View.VISIBLE);
					// The old reliable-index click listener must be cleared, because the same slot
					// is reused for fans.
					headerViewHolder.mInfo1View.setOnClickListener(null);
					headerViewHolder.mInfo1NameView.setText(R.string.fans);
					headerViewHolder.mInfo2View.setVisibility(View.GONE);
				}				
			}			
			
			if (userBasic != null) {
				// The avatar only becomes clickable once basic info exists; the else branch below
				// removes the listener again.
				ImageUtils.loadAvatarMediumAsyncByCache(headerViewHolder.mAvatarView, userBasic.mAvatarUrl);
				headerViewHolder.mAvatarView.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View view) {
						showMenuAvatarPhoto();
					}
				});				
				// Gender 1 shows the male icon; every other value, including unknown ones, shows
				// the female icon.
				if (1 == userBasic.mGender) {												
					headerViewHolder.mGenderView.setImageResource(R.drawable.ic_male);					
				} else {
					headerViewHolder.mGenderView.setImageResource(R.drawable.ic_female);
				}
				
				headerViewHolder.mAgeView.setText(UserInfoHelper.getAge(getActivity(), userBasic.mAge));
				headerViewHolder.mResidenceView.setText(UserInfoHelper.getResidence(getActivity(), userBasic.mResidence));				
				if (1 == userBasic.mMaritalStatus) {
					headerViewHolder.mMaritalStatusValueView.setText(R.string.single);					
				} else {
					headerViewHolder.mMaritalStatusValueView.setText(R.string.unsingle);
					// With a status other than 1, slot 1's value is the fans count. For example,
					// status 2 with 15 fans shows the unsingle label and "15".
					headerViewHolder.mInfo1ValueView.setText(String.valueOf(userBasic.mFansCount));
				}				
			} else {
				headerViewHolder.mAvatarView.setOnClickListener(null);
			}
			// The reliable index needs both basic info (for the status) and detail info, so it
			// fills in whenever detail arrives later.
			if (userBasic != null 
					&& userDetail != null
					&& 1 == userBasic.mMaritalStatus) {			
				headerViewHolder.mInfo1ValueView.setText(String.valueOf(userDetail.mReliableIndex));	
			}			
			if (userBasic != null 
					&& scoreInfo != null
					&& 1 == userBasic.mMaritalStatus) {
				headerViewHolder.mInfo2ValueView.setText(String.valueOf(scoreInfo.mScore));	
			}
			
			// The check-in label is re-evaluated on every header redraw. After today's check-in it
			// becomes plain text with no click action.
			if (AppContext.getCurrentUser().isCheckinToday(getActivity())) {
				headerViewHolder.mCheckInView.setText(R.string.task_detail_type_checkin_today);
				headerViewHolder.mCheckInView.setOnClickListener(null);
			} else {				
		        headerViewHolder.mCheckInView.setText(R.string.task_detail_type_checkin); 	        
		        headerViewHolder.mCheckInView.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View view) {
						AppContext.getCurrentUser().doCheckin(getActivity());
					}
				});
			}	        
		}
	}
	
	/**
	 * Listeners are reattached on each call. The item click reads the photo position from the
	 * clicked view's tag, parsed from its string form, and opens the gallery there. A null album
	 * leaves the current photos on screen.
	 */
	private void showAlbum(final AlbumView albumView, UserAlbum userAlbum) {
		if (albumView != null) {			
			albumView.setEditable(true);
			albumView.setOnPicAddClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					showMenuAlbumPhoto();
				}
			});
			albumView.setOnItemClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					int pos = Integer.parseInt(arg0.getTag().toString());
					goPhotoGalleryActivity(albumView.getPhotos(), pos);					
				}
			});
			
			if (userAlbum != null) {
				albumView.displayAlbum(userAlbum.getJsonPhotoNames());
			}
		}
	}
	
	/**
	 * Does nothing until basic info exists, then hides the tags entirely for marital status 2. The
	 * "more" listener captures the tag list passed in this call, so it stays current only because
	 * each tag-list change calls this method again.
	 */
	private void showUserTag(final LabelView userTagView, final UserBasic userBasic, final UserTagList userTagList) {
		if (userTagView != null && userBasic != null) {			
			if (2 == userBasic.mMaritalStatus) {
				userTagView.setVisibility(View.GONE);
			} else {
				userTagView.setVisibility(View.VISIBLE);
				userTagView.setIsSelf(true);
				userTagView.setOnEditClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View arg0) {
						Intent labelIntent = new Intent(getActivity(), LabelAddActivity.class);
						labelIntent.putExtra("fid", mUid);
						// When the view holds no labels, an empty string is sent as "arr" instead
						// of a JSON array.
						String arr = "";
						JSONArray jar = userTagView.getLabels();
						if (jar != null) {
							arr = jar.toString();
						}
						labelIntent.putExtra("arr", arr);
						startActivityForResult(labelIntent, REQUEST_CODE_LABEL_ADD);
					}
				});
				userTagView.setOnMoreClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View view) {
						if (userTagList != null) {
							Intent labelIntent = new Intent(getActivity(), LabelViewActivity.class);				
							labelIntent.putExtra("arr", userTagList.getJsonUserTagList().toString());
							startActivity(labelIntent);	
						}
					}
				});
				if (userTagList != null) {
					userTagView.displayLabels(userTagList.getJsonUserTagList());
				}
			}			
		}
	}
	
	/**
	 * A null mood message only removes the click listeners; the previous text is left in place.
	 */
	private void showMoodMessage(View moodmessage, UserBasic userBasic) {
		if (moodmessage != null) {
			final MoodMessageViewHolder holder = (MoodMessageViewHolder)moodmessage.getTag();
			if (userBasic != null) {
				if (userBasic.mMoodMessage == null) {
					holder.mContentView.setOnClickListener(null);
					holder.mMoreView.setOnClickListener(null);
				} else {
					holder.mContentView.setText(userBasic.mMoodMessage);
					// The line count is only known after layout, so the collapse check is posted
					// to run after the text is measured. More than 4 lines collapses to 4 and
					// shows "more"; otherwise 10000 lines effectively removes the limit.
					holder.mContentView.post(new Runnable() {		
						@Override
						public void run() {							
							int count = holder.mContentView.getLineCount();
							if (count > 4) {
								holder.mContentView.setMaxLines(4);
								holder.mMoreView.setVisibility(View.VISIBLE);
							} else {
								holder.mContentView.setMaxLines(10000);	
								holder.mMoreView.setVisibility(View.GONE);
							}							
						}
					});
					
					// Clicking the text or "more" toggles the view. When "more" is visible
					// (collapsed), the click expands and hides "more". When it is hidden and the
					// text has over 4 lines, the click collapses again. For example, a 6-line
					// message starts collapsed, expands on the first click and collapses on the
					// second.
					holder.mContentView.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View arg0) {
							int count = holder.mContentView.getLineCount();
							if (count > 4 && holder.mMoreView.getVisibility() != View.VISIBLE) {
								holder.mContentView.setMaxLines(4);
								holder.mMoreView.setVisibility(View.VISIBLE);
							} else {
								holder.mContentView.setMaxLines(10000);	
								holder.mMoreView.setVisibility(View.GONE);
							}										
						}
					});
					
					holder.mMoreView.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View arg0) {
							int count = holder.mContentView.getLineCount();
							if (count > 4 && holder.mMoreView.getVisibility() != View.VISIBLE) {
								holder.mContentView.setMaxLines(4);
								holder.mMoreView.setVisibility(View.VISIBLE);
							} else {
								holder.mContentView.setMaxLines(10000);	
								holder.mMoreView.setVisibility(View.GONE);
							}										
						}
					});	
				}							
			}
		}		
	}
	
	/**
	 * Draws the basic section along with the moment and comment bars. For marital status 2 it
	 * hides the comment bar and every optional row, fills only uid, nickname, age and moment
	 * count, and returns early, so detail fields are never written in that case.
	 */
	private void showBasicInfo(View basic, final UserBasic userBasic, UserDetail userDetail) {
		if (basic != null) {
			BasicViewHolder basicViewHolder = (BasicViewHolder)basic.getTag();
			if (userBasic == null) {
				//Do nothing
			} else {
				if (2 == userBasic.mMaritalStatus) {
					mCommentBarView.setVisibility(View.GONE);
					
					mMomentCountView.setText(String.valueOf(userBasic.mMomentCount));					
					// The moment bar opens the moment list only when there is at least one moment;
					// with zero, its listener is cleared.
					if (userBasic.mMomentCount > 0) {
						mMomentBarView.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getActivity(), MomentListActivity.class);
								intent.putExtra("user_id", mUid);
								intent.putExtra("user_nick_name", userBasic.mNickName);
								startActivity(intent);
							}
						});
					} else {
						mMomentBarView.setOnClickListener(null);
					}
					
					basicViewHolder.mHeightBarView.setVisibility(View.GONE);
					basicViewHolder.mEducationBarView.setVisibility(View.GONE);
					basicViewHolder.mResidenceBarView.setVisibility(View.GONE);
					basicViewHolder.mGraduatedFromBarView.setVisibility(View.GONE);
					basicViewHolder.mCompanyBarView.setVisibility(View.GONE);
					basicViewHolder.mSalaryRangeBarView.setVisibility(View.GONE);
					basicViewHolder.mProfessiontBarView.setVisibility(View.GONE);
					basicViewHolder.mUidView.setText(String.valueOf(userBasic.mUid));
					basicViewHolder.mNickNameView.setText(userBasic.mNickName);
					basicViewHolder.mAgeView.setText(UserInfoHelper.getAge(getActivity(), userBasic.mAge));
					return;
				} else {				
					// Every optional row is made visible again, since an earlier draw with status
					// 2 may have hidden it.
					mCommentBarView.setVisibility(View.VISIBLE);					
					basicViewHolder.mHeightBarView.setVisibility(View.VISIBLE);
					basicViewHolder.mEducationBarView.setVisibility(View.VISIBLE);
					basicViewHolder.mResidenceBarView.setVisibility(View.VISIBLE);
					basicViewHolder.mGraduatedFromBarView.setVisibility(View.VISIBLE);
					basicViewHolder.mCompanyBarView.setVisibility(View.VISIBLE);
					basicViewHolder.mSalaryRangeBarView.setVisibility(View.VISIBLE);
					basicViewHolder.mProfessiontBarView.setVisibility(View.VISIBLE);
				}
				
				mMomentCountView.setText(String.valueOf(userBasic.mMomentCount));					
				if (userBasic.mMomentCount > 0) {
					mMomentBarView.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View arg0) {
							Intent commentIntent = new Intent(getActivity(), MomentListActivity.class);
							commentIntent.putExtra("user_id", mUid);
							commentIntent.putExtra("user_nick_name", userBasic.mNickName);
							startActivity(commentIntent);	
						}
					});
				} else {
					mMomentBarView.setOnClickListener(null);
				}			
				
				// The comment bar follows the same rule as moments: clickable only when the
				// comment count is above zero.
				mCommentCountView.setText(String.valueOf(userBasic.mCommentCount));					
				if (userBasic.mCommentCount > 0) {
					mCommentBarView.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View arg0) {
							Intent commentIntent = new Intent(getActivity(), CommentListActivity.class);
							commentIntent.putExtra("user_id", mUid);
							commentIntent.putExtra("user_nick_name", userBasic.mNickName);
							startActivity(commentIntent);	
						}
					});
				} else {
					mCommentBarView.setOnClickListener(null);
				}			
				
				basicViewHolder.mUidView.setText(String.valueOf(userBasic.mUid));
				basicViewHolder.mNickNameView.setText(userBasic.mNickName);
				basicViewHolder.mAgeView.setText(UserInfoHelper.getAge(getActivity(), userBasic.mAge));
				basicViewHolder.mHeightView.setText(UserInfoHelper.getHeight(getActivity(), userBasic.mHeight));	
				basicViewHolder.mEducationView.setText(UserInfoHelper.getEducation(getActivity(), userBasic.mEducation));	
				basicViewHolder.mResidenceView.setText(UserInfoHelper.getResidence(getActivity(), userBasic.mResidence));				
			}
			
			// Detail-backed rows are filled independently, so basic and detail info can arrive in
			// either order.
			if (userDetail == null) {
				//Do nothing
			} else {
				basicViewHolder.mGraduatedFromView.setText(userDetail.mGraduatedFrom);	
				basicViewHolder.mCompanyView.setText(userDetail.mCompany);				
				basicViewHolder.mSalaryRangeView.setText(UserInfoHelper.getSalaryRange(getActivity(), userDetail.mSalaryRange));
				basicViewHolder.mProfessionView.setText(UserInfoHelper.getProfession(getActivity(), userDetail.mProfession));
			}
		}
	}
	
	/**
	 * Hidden for marital status 2. With basic info but no detail yet, the section is shown with
	 * its old or empty values.
	 */
	private void showDetailInfo(View detail, UserBasic userBasic, UserDetail userDetail) {
		if (detail != null && userBasic != null) {
			if (2 == userBasic.mMaritalStatus) {
				detail.setVisibility(View.GONE);
			} else {
				detail.setVisibility(View.VISIBLE);			
				DetailViewHolder detailViewHolder = (DetailViewHolder)detail.getTag();
				if (userDetail == null) {
					//Do nothing
				} else {
					detailViewHolder.mHousingSituationView.setText(UserInfoHelper.getHousingSituation(getActivity(), userDetail.mHousingSituation));
					detailViewHolder.mCarSituationView.setText(UserInfoHelper.getCarSituation(getActivity(), userDetail.mCarSituation));
					detailViewHolder.mHomeRankingView.setText(UserInfoHelper.getHomeRanking(getActivity(), userDetail.mHomeRanking));
					detailViewHolder.mReligionView.setText(UserInfoHelper.getReligion(getActivity(), userDetail.mReligion));
					detailViewHolder.mRegisteredPermanentResidenceView.setText(UserInfoHelper.getResidence(getActivity(), userDetail.mRegisteredPermanentResidence));
					detailViewHolder.mNationView.setText(UserInfoHelper.getNation(getActivity(), userDetail.mNation));
					detailViewHolder.mWeightView.setText(UserInfoHelper.getWeight(getActivity(), userDetail.mWeight));
					detailViewHolder.mConstellationView.setText(UserInfoHelper.getConstellation(getActivity(), userDetail.mConstellation));
				}
			}
		}
	}
	
	/**
	 * Follows the same visibility rule as the detail section. Age, height and salary are passed as
	 * min and max, and UserInfoHelper formats them into one range string.
	 */
	private void showSelectionSpouse(View selection, UserBasic userBasic, UserDetail userDetail) {
		if (selection != null && userBasic != null) {
			if (2 == userBasic.mMaritalStatus) {
				selection.setVisibility(View.GONE);
			} else {
				selection.setVisibility(View.VISIBLE);
				SelectionSpouseViewHolder selectionSpouseViewHolder = (SelectionSpouseViewHolder)selection.getTag();
				if (userDetail == null) {
					//Do nothing
				} else {
					selectionSpouseViewHolder.mSpouseAgeView.setText(UserInfoHelper.getSelectionSpouseAge(getActivity(), userDetail.mSpouseAgeMin, userDetail.mSpouseAgeMax));
					selectionSpouseViewHolder.mSpouseResidenceView.setText(UserInfoHelper.getSelectionSpouseResidence(getActivity(), userDetail.mSpouseResidence));
					selectionSpouseViewHolder.mSpouseHeightView.setText(UserInfoHelper.getSelectionSpouseHeight(getActivity(), userDetail.mSpouseHeightMin, userDetail.mSpouseHeightMax));
					selectionSpouseViewHolder.mSpouseEducationView.setText(UserInfoHelper.getSelectionSpouseEducation(getActivity(), userDetail.mSpouseEducation));
					selectionSpouseViewHolder.mSpouseSalaryView.setText(UserInfoHelper.getSelectionSpouseSalary(getActivity(), userDetail.mSpouseSalaryMin, userDetail.mSpouseSalaryMax));
				}
			}
		}
	}
	
	/**
	 * When external storage is not mounted, the menu gets action 1. No source extra is set, so
	 * onActivityResult reads the default source 0 and follows the avatar path.
	 */
	private void showMenuAvatarPhoto() {		
		Intent menuIntent = new Intent(getActivity(), WidgetMenuPhoto.class);	
		if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			menuIntent.putExtra("action", 1);
		}
		startActivityForResult(menuIntent, REQUEST_CODE_PHOTO_MENU);	
		// The menu slides in from the bottom, and the outgoing screen has no animation.
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	/**
	 * Same menu as the avatar one, but it passes source 1 so the later results take the album
	 * path.
	 */
	private void showMenuAlbumPhoto() {		
		Intent menuIntent = new Intent(getActivity(), WidgetMenuPhoto.class);	
		if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
			menuIntent.putExtra("action", 1);
		}
		menuIntent.putExtra("source", 1);
		startActivityForResult(menuIntent, REQUEST_CODE_PHOTO_MENU);	
		getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	
	/**
	 * Opens the gallery editable at the tapped position. Its result, the remaining photo names,
	 * comes back under the album-delete code.
	 */
	private void goPhotoGalleryActivity(ArrayList<String> items, int pos) {
		Intent photoGalleryIntent = new Intent(getActivity(), PhotoGalleryActivity.class);
		photoGalleryIntent.putStringArrayListExtra("photos", items);
		photoGalleryIntent.putExtra("pos", pos);
		photoGalleryIntent.putExtra("editable", true);		
		startActivityForResult(photoGalleryIntent, REQUEST_CODE_ALBUM_DELETE);	
	}
	
	/**
	 * The Handler is created on the calling thread, the main thread when called from
	 * onActivityResult, so its callback can touch views. Message 0 means success: the album merges
	 * the uploader's photo names and shows the add button again. Any other message shows the error
	 * state. Loading is shown right after the upload starts.
	 */
	public void uploadAlbumPhotos(ArrayList<Uri> uriList) {
		mPhotoUploader = new AlbumUploader(new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 0) {
					mAlbumView.updateMyAlbum(mPhotoUploader.getPhotoArr(), false);
					mAlbumView.showAdd();
				} else {
					mAlbumView.showError();
				}
			}			
		},uriList);
		mPhotoUploader.startToUpload(getActivity());
		mAlbumView.showLoading();
	}
	
	private void goSelfInfoDetailActivity(int block) {
		// The editor is editable only for the current user. Since onStart takes mUid from the
		// current user, this is normally true here, and only the editable case waits for a result.
		boolean editable = (mUid == AppContext.getCurrentUser().getUid()) ? true : false;
		Intent intent = new Intent(getActivity(), SelfInfoDetailActivity.class);
		intent.putExtra("fid", mUid);
		intent.putExtra("editable", editable);
		intent.putExtra("block", block);
		if (editable) {
			startActivityForResult(intent, REQUEST_CODE_SELF_INFO_DETAIL);
		} else {
			startActivity(intent);
		}		
	}
	
	/**
	 * Value views for the basic rows, plus the row containers that are hidden as a group for
	 * marital status 2.
	 */
	private final class BasicViewHolder {
		public TextView mUidView = null;
		public TextView mNickNameView = null;
		public TextView mAgeView = null;
		public TextView mHeightView = null;
		public TextView mEducationView = null;
		public TextView mGraduatedFromView = null;
		public TextView mCompanyView = null;
		public TextView mSalaryRangeView = null;
		public TextView mProfessionView = null;
		public TextView mResidenceView = null;		
		
		public View mHeightBarView = null;
		public View mEducationBarView = null;
		public View mResidenceBarView = null;
		public View mGraduatedFromBarView = null;
		public View mCompanyBarView = null;
		public View mSalaryRangeBarView = null;
		public View mProfessiontBarView = null;		
	}
	
	/**
	 * Value views for the detail rows, filled only when UserDetail is present.
	 */
	private final class DetailViewHolder {
		public TextView mHousingSituationView = null;
		public TextView mCarSituationView = null;
		public TextView mHomeRankingView = null;		
		public TextView mReligionView = null;
		public TextView mRegisteredPermanentResidenceView = null;
		public TextView mNationView = null;
		public TextView mWeightView = null;
		public TextView mConstellationView = null;	
	}
		
	/**
	 * Header views. The two info slots change meaning with marital status (reliable index and
	 * coins, or fans), so their name labels are rewritten on each draw.
	 */
	private final class HeaderViewHolder {
		public ImageView mAvatarView = null;
		public ImageView mGenderView = null;
		public TextView mAgeView = null;
		public TextView mResidenceView = null;
		public TextView mMaritalStatusValueView = null;
		public View mInfo1View = null;
		public TextView mInfo1NameView = null;		
		public TextView mInfo1ValueView = null;
		public View mInfo2View = null;
		public TextView mInfo2NameView = null;
		public TextView mInfo2ValueView = null;
		public TextView mCheckInView = null;
	}
	
	/**
	 * The mood text and its "more" toggle; both are read by posted and click callbacks.
	 */
	private final class MoodMessageViewHolder {
		public TextView mContentView = null;	
		public TextView mMoreView = null;
	}
	
	/**
	 * Value views for the partner-preference rows.
	 */
	private final class SelectionSpouseViewHolder {
		public TextView mSpouseAgeView = null;
		public TextView mSpouseResidenceView = null;
		public TextView mSpouseHeightView = null;
		public TextView mSpouseEducationView = null;		
		public TextView mSpouseSalaryView = null;		
	}

}
