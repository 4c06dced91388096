/*
 * Builds and fills one user's profile screen: a header, photo album, tags, mood text, basic,
 * detail and partner-preference sections, a row of count bars and a bottom action bar. newInstance
 * packs the user id, gender, marital status and nickname into the arguments, and onActivityCreated
 * reads them back, sets up the action bar and stores a holder object on each section view with
 * setTag. onStart registers with EventBus, asks AppDpo to load four data sets for mUid, and draws
 * whatever AppDpo holds at that moment. Later data arrives as DpoEvent and re-runs the matching
 * show methods. Every show method reads its holder through getTag, so none may run before
 * onActivityCreated has stored the holders.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatui.activity.ShowBigImage;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.DpoMap;
import com.ralderex.renrencupid.model.dpo.UserAlbum;
import com.ralderex.renrencupid.model.dpo.UserBasic;
import com.ralderex.renrencupid.model.dpo.UserDetail;
import com.ralderex.renrencupid.model.dpo.UserInfoHelper;
import com.ralderex.renrencupid.model.dpo.UserTagList;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.AlbumView;
import com.ralderex.renrencupid.widget.LabelView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

/**
 * The section views found in onActivityCreated are kept as fields so that the event handler and
 * onStart can redraw them. showBasicInfo also writes to the friend, mutual-friend, moment and
 * comment bars, which belong to no holder, so these fields are shared state between the section
 * methods.
 */
public class UserInfoFragment extends Fragment {
    /**
     * Logger used only by the default branches of both event handlers and of onActivityResult.
     */
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    /**
     * Umeng social share service obtained under the key "com.umeng.share". onActivityResult passes
     * it to UMUtils.postShare when the share bar returns a chosen medium.
     */
    private final UMSocialService UM_SOCIAL_SERVICES = UMServiceFactory.getUMSocialService("com.umeng.share");// 获取友盟社会化分享服务组件
    /**
     * Section roots. The header, mood, basic, detail, selection and bottom-bar views each carry
     * their holder object as their tag, and each show method takes one of these roots and casts
     * its tag back.
     */
    private View                     mHeaderView               = null;
    private AlbumView                mAlbumView                = null;
    /**
     * Each count bar has a title view and a title_bar_extra view. The extra view holds the count,
     * and showBasicInfo attaches a click listener to the bar only while its count is above zero.
     */
    private View                     mFriendBarView            = null;
    private TextView                 mFriendCountView          = null;
    private View                     mMutualFriendBarView      = null;
    private TextView                 mMutualFriendCountView    = null;
    private View                     mMomentBarView            = null;
    private TextView                 mMomentCountView         = null;
    private View                     mCommentBarView           = null;
    private TextView                 mCommentCountView         = null;
    private LabelView                mUserTagView              = null;
    private View                     mMoodMessageView          = null;
    private View                     mBasicView                = null;
    private View                     mDetailView               = null;
    private View                     mSelectionSpouseView      = null;
    private View                     mBottomBarView            = null;
    /**
     * Defaults to -1 until onActivityCreated reads the arguments. Every AppDpo load and get call
     * in this class is keyed by this id.
     */
    private int mUid     = -1;
    private int mGender  = -1;
    /**
     * Shown as the action bar title and formatted into the friend and mutual-friend bar titles. It
     * comes from the arguments, not from the loaded UserBasic, so it is the name the caller passed
     * in.
     */
    private String mNickName  = null;
    
    /**
     * Stores the values in the fragment's arguments Bundle, which the framework keeps when it
     * re-creates the fragment. The keys must match the ones onActivityCreated reads. A fragment
     * built without this factory has no arguments, and onActivityCreated would fail on
     * getArguments().
     */
    public static UserInfoFragment newInstance(int uid, int gender, int maritalStatus, String name) {
      UserInfoFragment f = new UserInfoFragment();
      Bundle args = new Bundle();
      args.putInt("user_id", uid);
      args.putInt("user_gender", gender);
      args.putInt("user_marital_status", maritalStatus);
      args.putString("user_nick_name", name);
      f.setArguments(args);
      return f;
    }
    
    
    /**
     * greenrobot EventBus delivers to onEventMainThread methods on the UI thread, so the views can
     * be touched directly. Each case ignores the event's data and re-reads the current objects for
     * mUid from AppDpo.
     */
    public void onEventMainThread(DpoEvent event) {
        switch(event.getEventType()) {
            case USER_ALBUM_CHANGED:
            {
                // An album change redraws only the album.
                showAlbum(mAlbumView, AppDpo.getInstance().getUserAlbum(this.mUid));
            } break;
            case USER_BASIC_CHANGED:
            {
                // A basic-data change redraws every section except the album. The tag, detail,
                // selection and bottom-bar sections all branch on fields of UserBasic such as
                // mMaritalStatus, mUid or mRelationship.
                showHeaderView(this.mHeaderView, AppDpo.getInstance().getUserBasic(this.mUid),AppDpo.getInstance().getUserDetail(this.mUid));
                showUserTag(this.mUserTagView, AppDpo.getInstance().getUserBasic(this.mUid),AppDpo.getInstance().getUserTagList(this.mUid));
                showMoodMessage(this.mMoodMessageView, AppDpo.getInstance().getUserBasic(this.mUid));
                showBasicInfo(this.mBasicView, AppDpo.getInstance().getUserBasic(this.mUid),
                        AppDpo.getInstance().getUserDetail(this.mUid));
                showDetailInfo(this.mDetailView, AppDpo.getInstance().getUserBasic(this.mUid),
                        AppDpo.getInstance().getUserDetail(this.mUid));
                showSelectionSpouse(mSelectionSpouseView, AppDpo.getInstance().getUserBasic(this.mUid),
                        AppDpo.getInstance().getUserDetail(this.mUid));
                showBottomBar(mBottomBarView, AppDpo.getInstance().getUserBasic(this.mUid));
            } break;
            case USER_DETAIL_CHANGED:
            {
                // A detail change redraws only the sections that read UserDetail fields. Tags,
                // mood text and the bottom bar depend on basic data alone, so they are left as
                // they are.
                showHeaderView(this.mHeaderView, AppDpo.getInstance().getUserBasic(this.mUid), 
                        AppDpo.getInstance().getUserDetail(this.mUid));
                showBasicInfo(this.mBasicView, AppDpo.getInstance().getUserBasic(this.mUid),
                        AppDpo.getInstance().getUserDetail(this.mUid));
                showDetailInfo(this.mDetailView, AppDpo.getInstance().getUserBasic(this.mUid),
                        AppDpo.getInstance().getUserDetail(this.mUid));
                showSelectionSpouse(mSelectionSpouseView, AppDpo.getInstance().getUserBasic(this.mUid),
                        AppDpo.getInstance().getUserDetail(this.mUid));
            } break;
            case USER_TAG_LIST_CHANGED:
            {
                // A tag-list change redraws the tag view. This is also how the reload started by
                // onActivityResult for request 34 reaches the screen.
                showUserTag(this.mUserTagView, AppDpo.getInstance().getUserBasic(this.mUid),
                        AppDpo.getInstance().getUserTagList(this.mUid));
            } break;
            default:
            {
                // Any other DpoEvent type is only logged by its ordinal.
                elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
            } break;
        }
    }
    
    /**
     * Every DcoEvent type falls to the default branch, so these events are only logged and change
     * nothing on screen.
     */
    public void onEventMainThread(DcoEvent event) {
        switch(event.getEventType()) {
            default:
            {
                elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
            } break;
        }
    }
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(R.layout.fragment_user_info, container, false);  
    }  
    
    @Override  
    public void onDestroyView() {  
        super.onDestroyView();  
    }  

    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {
        // View lookups happen here rather than in onCreateView because getView() returns the
        // inflated layout only after onCreateView has returned.
        super.onActivityCreated(savedInstanceState);
        
        // getArguments() returns null for a fragment created without newInstance, and these calls
        // would then throw. Missing keys fall back to -1 for the ids and an empty string for the
        // name.
        mUid = getArguments().getInt("user_id", -1);
        mGender = getArguments().getInt("user_gender", -1);
        mNickName = getArguments().getString("user_nick_name", "");
        
        // Sets up the shared action bar: the left item becomes a back button, the title shows the
        // nickname and the right item is hidden.
        View bar = getView().findViewById(R.id.fragment_actionbar);
        TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
        vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        vLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's back button first pops back-stack entries. It finishes the activity
                // only when none are left.
                FragmentManager fm = getActivity().getFragmentManager();
                if(fm.getBackStackEntryCount() > 0)
                {
                    fm.popBackStack();
                }
                else
                {
                    getActivity().finish();
                }
            }
        });
        
        TextView vTitle = (TextView) bar.findViewById(R.id.bar_title);
        if(this.mNickName != null) vTitle.setText(this.mNickName);
        
        TextView vRight = (TextView) bar.findViewById(R.id.bar_right);
        vRight.setVisibility(View.GONE);

        // Builds the header holder once and keeps it as the header view's tag, so showHeaderView
        // can reach the child views without a findViewById call on every redraw.
        this.mHeaderView = getView().findViewById(R.id.info_header);
        HeaderViewHolder headerHolder = new HeaderViewHolder();
        this.mHeaderView.setTag(headerHolder);
        headerHolder.mAvatarView = (ImageView) this.mHeaderView.findViewById(R.id.avatar);
        headerHolder.mGenderView = (ImageView) this.mHeaderView.findViewById(R.id.gender);
        headerHolder.mAgeView = (TextView) this.mHeaderView.findViewById(R.id.age);
        headerHolder.mResidenceView = (TextView) this.mHeaderView.findViewById(R.id.address);
        // The marital-status, info and relationship views sit inside the header's own bar child,
        // so they are looked up from headerBarView rather than from mHeaderView.
        View headerBarView  = this.mHeaderView.findViewById(R.id.bar);
        headerHolder.mMaritalStatusValueView = (TextView) headerBarView.findViewById(R.id.bar_marital_Status_value);
        headerHolder.mInfo1View = headerBarView.findViewById(R.id.bar_info1);
        headerHolder.mInfo1NameView = (TextView) headerBarView.findViewById(R.id.bar_info1_name);
        headerHolder.mInfo1ValueView = (TextView) headerBarView.findViewById(R.id.bar_info1_value);
        headerHolder.mInfo2View = headerBarView.findViewById(R.id.bar_info2);
        headerHolder.mInfo2NameView = (TextView) headerBarView.findViewById(R.id.bar_info2_name);
        headerHolder.mInfo2ValueView = (TextView) headerBarView.findViewById(R.id.bar_info2_value);
        headerHolder.mRelationshipView = (TextView) headerBarView.findViewById(R.id.bar_relation);
        // The check-in item in the header bar is always hidden on this screen.
        headerBarView.findViewById(R.id.bar_checkin).setVisibility(View.GONE);
        
        this.mAlbumView = (AlbumView) getView().findViewById(R.id.info_album);
        
        this.mFriendBarView  = getView().findViewById(R.id.info_friend_bar);
        TextView friendTitleView = (TextView) mFriendBarView.findViewById(R.id.title_bar_title);
        friendTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_friends, 0, 0, 0);
        // The friend-bar title is a format string filled with the nickname, for example "%s's
        // friends" becomes "Ann's friends" when mNickName is "Ann".
        String fmt = getString(R.string.info_friend_bar_title);
        friendTitleView.setText(String.format(fmt, this.mNickName));
        this.mFriendCountView = (TextView) mFriendBarView.findViewById(R.id.title_bar_extra);
        
        this.mMutualFriendBarView = getView().findViewById(R.id.info_mutual_friend_bar);
        TextView mutualFriendTitleView = (TextView) mMutualFriendBarView.findViewById(R.id.title_bar_title);
        mutualFriendTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_mutual_friends, 0, 0, 0);
        fmt = getString(R.string.info_mutual_friend_bar_title);
        mutualFriendTitleView.setText(String.format(fmt, this.mNickName));
        // Only the count view is kept. The bar itself stays a field so showBasicInfo can set its
        // listener and visibility.
        this.mMutualFriendCountView = (TextView) mMutualFriendBarView.findViewById(R.id.title_bar_extra);
        
        this.mMomentBarView = getView().findViewById(R.id.info_moment_bar);
        TextView momentTitleView = (TextView) mMomentBarView.findViewById(R.id.title_bar_title);
        momentTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_moment, 0, 0, 0);
        momentTitleView.setText(R.string.moment);
        this.mMomentCountView = (TextView) mMomentBarView.findViewById(R.id.title_bar_extra);
        
        this.mCommentBarView = getView().findViewById(R.id.info_comment_bar);
        TextView commentTitleView = (TextView) mCommentBarView.findViewById(R.id.title_bar_title);
        commentTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_comment, 0, 0, 0);
        commentTitleView.setText(R.string.recommend_1);
        // The moment and comment bars use fixed titles, not the nickname. Their counts are written
        // by showBasicInfo.
        this.mCommentCountView = (TextView) mCommentBarView.findViewById(R.id.title_bar_extra);
        
        this.mUserTagView = (LabelView) getView().findViewById(R.id.info_user_tag);
        
        // Mood section: the title bar's extra view is hidden, and the holder keeps the text view
        // and the "more" view that showMoodMessage toggles.
        this.mMoodMessageView = getView().findViewById(R.id.info_mood_message);
        MoodMessageViewHolder moodHolder = new MoodMessageViewHolder();
        this.mMoodMessageView.setTag(moodHolder);
        View moodTitleBarView = this.mMoodMessageView.findViewById(R.id.mood_message_title_bar);
        TextView moodTitleView = (TextView) moodTitleBarView.findViewById(R.id.title_bar_title);
        moodTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_mood_message, 0, 0, 0);
        moodTitleView.setText(R.string.mood);
        View moodExtraView = moodTitleBarView.findViewById(R.id.title_bar_extra);
        moodExtraView.setVisibility(View.GONE);
        moodHolder.mContentView = (TextView) mMoodMessageView.findViewById(R.id.mood_message_content);
        moodHolder.mMoreView = (TextView) mMoodMessageView.findViewById(R.id.mood_message_more);
        
        // The basic holder keeps two views per row: the value TextView returned by
        // getContentBarValueView, and, for the rows that can disappear, the row root itself.
        this.mBasicView = getView().findViewById(R.id.info_basic);
        BasicViewHolder basicHolder = new BasicViewHolder();
        this.mBasicView.setTag(basicHolder);
        View basicTitleBarView = this.mBasicView.findViewById(R.id.basic_title_bar);
        TextView basicTitleView = (TextView) basicTitleBarView.findViewById(R.id.title_bar_title);
        basicTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_basic, 0, 0, 0);
        basicTitleView.setText(R.string.basic);
        View basicExtraView = basicTitleBarView.findViewById(R.id.title_bar_extra);
        basicExtraView.setVisibility(View.GONE);
        basicHolder.mUidView = getContentBarValueView(mBasicView, R.id.basic_user_id, R.string.uid);
        basicHolder.mNickNameView = getContentBarValueView(mBasicView, R.id.basic_user_name, R.string.name);
        basicHolder.mAgeView = getContentBarValueView(mBasicView, R.id.basic_user_age, R.string.age);
        basicHolder.mHeightView = getContentBarValueView(mBasicView, R.id.basic_user_height, R.string.height);
        basicHolder.mEducationView = getContentBarValueView(mBasicView, R.id.basic_user_education, R.string.degree);
        basicHolder.mGraduatedFromView = getContentBarValueView(mBasicView, R.id.basic_user_graduated_from, R.string.graduate);
        basicHolder.mCompanyView = getContentBarValueView(mBasicView, R.id.basic_user_company, R.string.company);
        basicHolder.mSalaryRangeView = getContentBarValueView(mBasicView, R.id.basic_user_salary_range, R.string.income);
        basicHolder.mProfessionView = getContentBarValueView(mBasicView, R.id.basic_user_profession, R.string.industry);
        basicHolder.mResidenceView = getContentBarValueView(mBasicView, R.id.basic_user_residence, R.string.current_residential_address);
        // The row roots use the same ids as the content bars passed to getContentBarValueView, so
        // hiding a row root hides both its label and its value. The uid, name and age rows have no
        // root here because they are never hidden.
        basicHolder.mHeightBarView = this.mBasicView.findViewById(R.id.basic_user_height);
        basicHolder.mEducationBarView = this.mBasicView.findViewById(R.id.basic_user_education);
        basicHolder.mResidenceBarView = this.mBasicView.findViewById(R.id.basic_user_residence);
        basicHolder.mGraduatedFromBarView = this.mBasicView.findViewById(R.id.basic_user_graduated_from);
        basicHolder.mCompanyBarView= this.mBasicView.findViewById(R.id.basic_user_company);
        basicHolder.mSalaryRangeBarView = this.mBasicView.findViewById(R.id.basic_user_salary_range);
        basicHolder.mProfessiontBarView = this.mBasicView.findViewById(R.id.basic_user_profession);
        
        // Detail section: eight label/value rows. Their labels are set once here, and
        // showDetailInfo fills the values.
        this.mDetailView = getView().findViewById(R.id.info_detail);
        DetailViewHolder detailHolder = new DetailViewHolder();
        this.mDetailView.setTag(detailHolder);
        View detailTitleBarView = this.mDetailView.findViewById(R.id.detail_title_bar);
        TextView detailTitleView = (TextView) detailTitleBarView.findViewById(R.id.title_bar_title);
        detailTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_detail, 0, 0, 0);
        detailTitleView.setText(R.string.detail);
        View detailExtraView = detailTitleBarView.findViewById(R.id.title_bar_extra);
        detailExtraView.setVisibility(View.GONE);
        detailHolder.mHousingSituationView = getContentBarValueView(mDetailView, R.id.detail_user_housing_situation, R.string.private_estate);
        detailHolder.mCarSituationView = getContentBarValueView(mDetailView, R.id.detail_user_car_situation, R.string.private_car);
        detailHolder.mHomeRankingView = getContentBarValueView(mDetailView, R.id.detail_user_home_ranking, R.string.seniority);
        detailHolder.mReligionView = getContentBarValueView(mDetailView, R.id.detail_user_religion, R.string.religious);
        detailHolder.mRegisteredPermanentResidenceView = getContentBarValueView(mDetailView, R.id.detail_user_registered_permanent_residence, R.string.resident);
        detailHolder.mNationView = getContentBarValueView(mDetailView, R.id.detail_user_nation, R.string.nationality);
        detailHolder.mWeightView = getContentBarValueView(mDetailView, R.id.detail_user_weight, R.string.weight);
        detailHolder.mConstellationView = getContentBarValueView(mDetailView, R.id.detail_user_constellation, R.string.constellation);
        
        // Partner-preference section: five label/value rows whose values are ranges or choices
        // formatted by UserInfoHelper in showSelectionSpouse.
        this.mSelectionSpouseView = getView().findViewById(R.id.info_selection_spouse);
        SelectionSpouseViewHolder spouseHolder = new SelectionSpouseViewHolder();
        this.mSelectionSpouseView.setTag(spouseHolder);
        View spouseTitleBarView = this.mSelectionSpouseView.findViewById(R.id.selection_title_bar);
        TextView spouseTitleView = (TextView) spouseTitleBarView.findViewById(R.id.title_bar_title);
        spouseTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_info_selection_spouse, 0, 0, 0);
        spouseTitleView.setText(R.string.choose_mate);
        View spouseExtraView = spouseTitleBarView.findViewById(R.id.title_bar_extra);
        spouseExtraView.setVisibility(View.GONE);
        spouseHolder.mSpouseAgeView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_age, R.string.age);
        spouseHolder.mSpouseResidenceView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_residence, R.string.current_residential_address);
        spouseHolder.mSpouseHeightView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_height, R.string.height);
        spouseHolder.mSpouseEducationView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_education, R.string.degree);
        spouseHolder.mSpouseSalaryView = getContentBarValueView(mSelectionSpouseView, R.id.selection_spouse_salary, R.string.income);
        
        // The bottom bar holds the chat button (btnMail), the share button (btnConnect) and the
        // favorite toggle (btnFav). Only the favorite view is a TextView, because its label
        // changes with the favorite status.
        this.mBottomBarView = getView().findViewById(R.id.user_info_bottom_bar);
        BottomBarViewHolder bottomHolder = new BottomBarViewHolder();
        this.mBottomBarView.setTag(bottomHolder);
        bottomHolder.mChatView = this.mBottomBarView.findViewById(R.id.btnMail);
        bottomHolder.mShareView = this.mBottomBarView.findViewById(R.id.btnConnect);
        bottomHolder.mFocusView = (TextView)this.mBottomBarView.findViewById(R.id.btnFav); 
        
    }
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Results other than RESULT_OK are ignored entirely, including those of known request
        // codes.
        super.onActivityResult(requestCode, resultCode, data);  

        if(Activity.RESULT_OK == resultCode)
        {
            switch(requestCode)
            {
                // Request 34 is started from the tag edit listener in showUserTag to open
                // LabelAddActivity. After a successful edit the tag list is reloaded, and the new
                // list reaches the screen through a USER_TAG_LIST_CHANGED event.
                case 34:
                {
                    AppDpo.getInstance().loadUserTagList(getActivity(), this.mUid);
                } break;
                // Request 23 is started from the bottom bar to open ShareBarActivity. The result's
                // "media" extra defaults to -1 when absent, and both -1 and 0 end without sharing.
                // For example, media 5 reads the "share_media" extra and posts the share through
                // the Umeng service.
                case 23:
                {
                    int media = data.getIntExtra("media", -1);
                    if(-1 != media && 0 != media)
                    {
                        SHARE_MEDIA shareMedia = (SHARE_MEDIA) data.getSerializableExtra("share_media");
                        UMUtils.postShare(shareMedia, getActivity(), UM_SOCIAL_SERVICES);
                    }
                } break;
                default:
                {
                    // Unknown request codes are logged and dropped.
                    elog.w("received a unknown request code(%d)!", requestCode);
                } break;
            }
        }
    }
    
    @Override  
    public void onStart()
    {  
        super.onStart();
        // Registering before the load calls means any DpoEvent posted by those loads is delivered
        // to this fragment. The registration is paired with the unregister call in onStop.
        EventBus.getDefault().register(this);
        
        // Starts loading the four data sets for mUid. The draw below does not wait for them; it
        // uses what AppDpo holds now.
        AppDpo.getInstance().loadUserBasic(this.getActivity(), this.mUid);
        AppDpo.getInstance().loadUserDetail(this.getActivity(), this.mUid);
        AppDpo.getInstance().loadUserAlbum(this.getActivity(), this.mUid);
        AppDpo.getInstance().loadUserTagList(this.getActivity(), this.mUid);
        
        // Any of these may be null, for example on a first visit before a load has finished. Each
        // show method checks for null and leaves its section partly or fully blank until an event
        // triggers a redraw.
        UserBasic basic = AppDpo.getInstance().getUserBasic(this.mUid);
        UserDetail detail = AppDpo.getInstance().getUserDetail(this.mUid);
        UserAlbum album = AppDpo.getInstance().getUserAlbum(this.mUid);
        UserTagList tags = AppDpo.getInstance().getUserTagList(this.mUid);
        this.showHeaderView(this.mHeaderView, basic, detail);
        this.showAlbum(this.mAlbumView, album);
        this.showUserTag(this.mUserTagView, basic, tags);
        this.showMoodMessage(this.mMoodMessageView, basic);
        this.showBasicInfo(this.mBasicView, basic, detail);
        this.showDetailInfo(this.mDetailView, basic, detail);
        this.showSelectionSpouse(this.mSelectionSpouseView, basic, detail);
        this.showBottomBar(this.mBottomBarView, basic);
    }
    
    @Override  
    public void onStop()
    {  
        // Unregistering here stops events from reaching a stopped fragment whose views may be
        // going away. It also releases the reference the default EventBus holds to this fragment.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    @Override  
    public void onResume()
    {  
        super.onResume();
    }
    
    @Override  
    public void onPause()
    {  
        super.onPause();
    }
    
    /**
     * Sets the label of one content bar and returns its value view. For example, with rid_bar
     * R.id.basic_user_age and rid_name R.string.age, the bar's content_bar_name shows the age
     * label and its content_bar_value TextView is returned for later setText calls.
     */
    private TextView getContentBarValueView(View container, int rid_bar, int rid_name) {
        View barView  = container.findViewById(rid_bar);
        TextView nameView = (TextView) barView.findViewById(R.id.content_bar_name);
        nameView.setText(rid_name);
        return (TextView)barView.findViewById(R.id.content_bar_value);
    }
    
    /**
     * Draws the header from basic and detail, either of which may be null. The two info slots
     * change meaning with marital status: for status 1, slot one holds the reliable index from
     * detail and slot two the fans count; for any other status, slot one holds the fans count and
     * slot two is removed.
     */
    private void showHeaderView(View vHeader, final UserBasic basic, UserDetail detail) {
        if (vHeader != null) {
            final HeaderViewHolder holder = (HeaderViewHolder) vHeader.getTag();
            
            // With no basic data the text is cleared and both info slots become INVISIBLE, which
            // keeps their space so the layout does not shift when data arrives.
            if(null == basic) {
                holder.mAgeView.setText("");
                holder.mResidenceView.setText("");
                holder.mMaritalStatusValueView.setText("");
                holder.mInfo1View.setVisibility(View.INVISIBLE);
                holder.mInfo2View.setVisibility(View.INVISIBLE);
            } else if(1 == basic.mMaritalStatus) {
                holder.mInfo1View.setVisibility(View.VISIBLE);
                holder.mInfo1NameView.setText(R.string.reliable_index);
                holder.mInfo2View.setVisibility(View.VISIBLE);
                holder.mInfo2NameView.setText(R.string.fans);
            }  else {
                holder.mInfo1View.setVisibility(View.VISIBLE);
                holder.mInfo1NameView.setText(R.string.fans);
                holder.mInfo2View.setVisibility(View.GONE);
            }
            
            if (null != basic) {
                // The avatar listener captures this call's basic. A later redraw replaces the
                // listener, so a tap always opens the avatar from the latest drawn data.
                ImageUtils.loadAvatarMediumAsyncByCache(holder.mAvatarView, basic.mAvatarUrl);
                holder.mAvatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigAvatar(basic.mAvatarUrl);
                    }
                });  
                
                // Gender 1 shows the male icon; every other value, including an unset one, shows
                // the female icon.
                if(1 == basic.mGender) {
                    holder.mGenderView.setImageResource(R.drawable.ic_male);
                } else {
                    holder.mGenderView.setImageResource(R.drawable.ic_female);
                }
                holder.mAgeView.setText(UserInfoHelper.getAge(getActivity(), basic.mAge));
                holder.mResidenceView.setText(UserInfoHelper.getResidence(getActivity(), basic.mResidence));
                // The fans count is written to whichever info slot the branch above labelled as
                // fans. For status 1 that is slot two; otherwise it is slot one.
                if(1 == basic.mMaritalStatus) {
                    holder.mMaritalStatusValueView.setText(R.string.single);
                    holder.mInfo2ValueView.setText(String.valueOf(basic.mFansCount));
                } else {
                    holder.mMaritalStatusValueView.setText(R.string.unsingle);
                    holder.mInfo1ValueView.setText(String.valueOf(basic.mFansCount));
                }
                // The relationship text is looked up only for positive codes. It is shown only
                // when DpoMap returns a name, otherwise it becomes INVISIBLE, so a code of 0 or an
                // unmapped code shows nothing.
                String relation = null;
                if( basic.mRelationship > 0) relation = DpoMap.getRelationshipName(basic.mRelationship);
                if(relation != null) {
                    holder.mRelationshipView.setVisibility(View.VISIBLE);
                    holder.mRelationshipView.setText(relation);
                } else {
                    holder.mRelationshipView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Clearing the listener stops a tap on the avatar from opening an image when no
                // URL is known.
                holder.mAvatarView.setOnClickListener(null);
            }
            
            // The reliable index comes from detail, so it is filled only when both objects are
            // present and the status is 1. If detail arrives later, the USER_DETAIL_CHANGED
            // handler redraws the header and fills it.
            if(null != basic && null != detail) {
                if(1 == basic.mMaritalStatus) {
                    holder.mInfo1ValueView.setText(String.valueOf(detail.mReliableIndex));
                }
            }
        }
    }
    
    /**
     * The item listener is installed even when album is null, so taps on photos already on screen
     * still open the gallery. A null album leaves the currently displayed photos untouched.
     */
    private void showAlbum(final AlbumView vAlbum, UserAlbum album) {
        if (vAlbum != null) {
            vAlbum.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Relies on each clicked item's tag holding its index as a decimal string.
                    // Integer.parseInt throws if the tag is not numeric, and the call throws if
                    // the tag is null.
                    int pos = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(getActivity(),
                            PhotoGalleryActivity.class);
                    // The gallery gets the whole photo list plus the tapped index, and editing is
                    // off because this screen shows another user's profile.
                    intent.putStringArrayListExtra("photos", vAlbum.getPhotos());
                    intent.putExtra("pos", pos);
                    intent.putExtra("editable", false);
                    startActivity(intent);
                }
            });
            
            if(null != album) {
                vAlbum.displayAlbum(album.getJsonPhotoNames());
            }
        }
    }
    
    /**
     * Needs basic data, because visibility and listeners depend on marital status, relationship
     * and uid. With no basic data the view is left exactly as it was.
     */
    private void showUserTag(final LabelView vTag, UserBasic basic, final UserTagList tags) {
        if (null != vTag && null != basic) {
            // Marital status 2 hides the tag section; any other value shows it.
            if(2 == basic.mMaritalStatus) {
                vTag.setVisibility(View.GONE);
            } else {
                vTag.setVisibility(View.VISIBLE);
                vTag.setIsSelf(false);
                vTag.setRelation(basic.mRelationship);
                
                // Compares the viewed uid with the signed-in user. Only another user's tags get an
                // edit action that opens LabelAddActivity for request 34.
                if(basic.mUid != AppContext.getCurrentUser().getUid()) {
                    vTag.setOnEditClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(getActivity(), LabelAddActivity.class);
                            intent.putExtra("fid", mUid);
                            intent.putExtra("gender", mGender);
                            startActivityForResult(intent, 34);
                        }
                    });
                } else {
                    // On one's own profile the edit action is a listener that does nothing, rather
                    // than null, so a tap on edit does nothing.
                    vTag.setOnEditClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {}
                    });
                }
                // The "more" listener captures this call's tags. When tags is null a tap does
                // nothing; otherwise the tag list is passed to LabelViewActivity as a JSON string
                // under "arr".
                vTag.setOnMoreClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != tags)
                        {
                            Intent intent = new Intent(getActivity(), LabelViewActivity.class);
                            intent.putExtra("arr", tags.getJsonUserTagList().toString());
                            startActivity(intent);
                        }
                    }
                });
                
                // A null tag list leaves any labels already shown on the view unchanged.
                if(null != tags) {
                    vTag.displayLabels(tags.getJsonUserTagList());
                }
            }
        }
    }
    
    /**
     * Draws the mood text collapsed to four lines with a "more" view when it is longer, or in full
     * otherwise. With no basic data nothing changes.
     */
    private void showMoodMessage(View vMood, UserBasic basic) {
        if (vMood != null) {
            final MoodMessageViewHolder holder = (MoodMessageViewHolder) vMood.getTag();
            
            if (null != basic) {
                // A null mood clears the text and removes both listeners, so neither the blank
                // text nor a hidden "more" view reacts to taps.
                if(null == basic.mMoodMessage) {
                    holder.mContentView.setText("");
                    holder.mMoreView.setVisibility(View.GONE);
                    holder.mContentView.setOnClickListener(null);
                    holder.mMoreView.setOnClickListener(null);
                } else {
                    holder.mContentView.setText(basic.mMoodMessage);
                    // The line count is known only after the TextView has been laid out with the
                    // new text. Posting the check to the view's queue runs it after that layout
                    // pass, so getLineCount reflects the new text.
                    holder.mContentView.post(new Runnable() {
                        @Override
                        public
                        void run() {
                           int lines = holder.mContentView.getLineCount();
                           // For example, a mood that wraps to 6 lines is cut to 4 and "more"
                           // appears. A 3-line mood keeps all its lines and "more" stays hidden.
                           if (lines > 4) {
                               holder.mContentView.setMaxLines(4);
                               holder.mMoreView.setVisibility(View.VISIBLE);
                            } else {
                                // 10000 lines is used as a practical "no limit" when expanding.
                                holder.mContentView.setMaxLines(10000);
                                holder.mMoreView.setVisibility(View.GONE);
                            }
                         }
                   });
                   // Tapping the text toggles between 4 lines with "more" shown and the whole
                   // text.
                   holder.mContentView.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           int lines = holder.mContentView.getLineCount();
                           // For example, tapping a collapsed 6-line mood (more visible) takes the
                           // else branch and expands it. Tapping the expanded text (more gone)
                           // collapses it to 4 lines again.
                           if (lines > 4 && holder.mMoreView.getVisibility() != View.VISIBLE) {
                               holder.mContentView.setMaxLines(4);
                               holder.mMoreView.setVisibility(View.VISIBLE);
                            } else {
                                holder.mContentView.setMaxLines(10000);
                                holder.mMoreView.setVisibility(View.GONE);
                            }
                       }
                   });
                   // Tapping "more" toggles the same way as tapping the text.
                   holder.mMoreView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         int lines = holder.mContentView.getLineCount();
                         if (lines > 4 && holder.mMoreView.getVisibility() != View.VISIBLE) {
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
     * Fills the count bars and the basic rows. Marital status 2 gets a reduced layout: the comment
     * bar and the seven optional rows are hidden, and only the uid, name and age rows are filled.
     */
    private void showBasicInfo(View vBasic, final UserBasic basic, UserDetail detail) {
        if (vBasic != null) {
            BasicViewHolder holder = (BasicViewHolder) vBasic.getTag();
            
            if (basic != null) {
                // In this branch the return below skips the detail block at the end, so school,
                // company, salary and profession are not written while the status is 2.
                if(2 == basic.mMaritalStatus) {
                    mCommentBarView.setVisibility(View.GONE);
                    mFriendCountView.setText(String.valueOf(basic.mFriendCount));
                    // A bar is clickable only when its count is above zero. Otherwise its listener
                    // is set to null, so a tap on a bar showing 0 opens no list.
                    if(basic.mFriendCount > 0)
                    {
                        mFriendBarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(getActivity(), UserFriendListActivity.class);
                                        intent.putExtra("user_id", mUid);
                                        startActivity(intent);
                                    }
                                });
                    }
                    else
                    {
                        mFriendBarView.setOnClickListener(null);
                    }
                    mMutualFriendCountView.setText(String.valueOf(basic.mMutualFriendCount));
                    if(basic.mMutualFriendCount > 0)
                    {
                        mMutualFriendBarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(getActivity(), UserMutualFriendListActivity.class);
                                        intent.putExtra("user_id", mUid);
                                        startActivity(intent);
                                    }
                                });
                    }
                    else
                    {
                        mMutualFriendBarView.setOnClickListener(null);
                    }
                    mMomentCountView.setText(String.valueOf(basic.mMomentCount));
                    if(basic.mMomentCount > 0)
                    {
                        mMomentBarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(getActivity(), MomentListActivity.class);
                                        intent.putExtra("user_id", mUid);
                                        // The moment list receives the nickname from the loaded
                                        // basic data, not the nickname passed in the arguments.
                                        intent.putExtra("user_nick_name", basic.mNickName);
                                        startActivity(intent);
                                    }
                                });
                    }
                    else
                    {
                        mMomentBarView.setOnClickListener(null);
                    }
                    // The mutual-friend bar is shown only when mRelationship equals 2; every other
                    // relationship code hides it.
                    if(2 != basic.mRelationship) {
                        mMutualFriendBarView.setVisibility(View.GONE);
                    } else {
                        mMutualFriendBarView.setVisibility(View.VISIBLE);
                    }
                    // Hiding the row roots removes label and value together, so empty rows do not
                    // appear.
                    holder.mHeightBarView.setVisibility(View.GONE);
                    holder.mEducationBarView.setVisibility(View.GONE);
                    holder.mResidenceBarView.setVisibility(View.GONE);
                    holder.mGraduatedFromBarView.setVisibility(View.GONE);
                    holder.mCompanyBarView.setVisibility(View.GONE);
                    holder.mSalaryRangeBarView.setVisibility(View.GONE);
                    holder.mProfessiontBarView.setVisibility(View.GONE);
                    holder.mUidView.setText(String.valueOf(basic.mUid));
                    holder.mNickNameView.setText(basic.mNickName);
                    holder.mAgeView.setText(UserInfoHelper.getAge(getActivity(), basic.mAge));
                    // detail fields stay hidden for this status
                    return;
                } else {
                    // For any status other than 2, every row that the reduced layout hid is shown
                    // again. This is needed because the same views are reused when the status
                    // changes between redraws.
                    mCommentBarView.setVisibility(View.VISIBLE);
                    holder.mHeightBarView.setVisibility(View.VISIBLE);
                    holder.mEducationBarView.setVisibility(View.VISIBLE);
                    holder.mResidenceBarView.setVisibility(View.VISIBLE);
                    holder.mGraduatedFromBarView.setVisibility(View.VISIBLE);
                    holder.mCompanyBarView.setVisibility(View.VISIBLE);
                    holder.mSalaryRangeBarView.setVisibility(View.VISIBLE);
                    holder.mProfessiontBarView.setVisibility(View.VISIBLE);
                    mFriendCountView.setText(String.valueOf(basic.mFriendCount));
                    if(basic.mFriendCount > 0)
                    {
                        mFriendBarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(getActivity(), UserFriendListActivity.class);
                                        intent.putExtra("user_id", mUid);
                                        startActivity(intent);
                                    }
                                });
                    }
                    else
                    {
                        mFriendBarView.setOnClickListener(null);
                    }
                    mMutualFriendCountView.setText(String.valueOf(basic.mMutualFriendCount));
                    if(basic.mMutualFriendCount > 0)
                    {
                        mMutualFriendBarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(getActivity(), UserMutualFriendListActivity.class);
                                        intent.putExtra("user_id", mUid);
                                        startActivity(intent);
                                    }
                                });
                    }
                    else
                    {
                        mMutualFriendBarView.setOnClickListener(null);
                    }
                    mMomentCountView.setText(String.valueOf(basic.mMomentCount));
                    if(basic.mMomentCount > 0)
                    {
                        mMomentBarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(getActivity(), MomentListActivity.class);
                                        intent.putExtra("user_id", mUid);
                                        intent.putExtra("user_nick_name", basic.mNickName);
                                        startActivity(intent);
                                    }
                                });
                    }
                    else
                    {
                        mMomentBarView.setOnClickListener(null);
                    }
                    // The comment bar exists only in this branch. Its listener opens
                    // ImpressionActivity with the viewed user's id and the relationship code from
                    // this basic data.
                    mCommentCountView.setText(String.valueOf(basic.mCommentCount));
                    if(basic.mCommentCount > 0)
                    {
                        mCommentBarView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(getActivity(), ImpressionActivity.class);
                                        intent.putExtra("fid", mUid);
                                        intent.putExtra("rel", basic.mRelationship);
                                        startActivity(intent);
                                    }
                                });
                    }
                    else
                    {
                        mCommentBarView.setOnClickListener(null);
                    }
                    holder.mUidView.setText(String.valueOf(basic.mUid));
                    holder.mNickNameView.setText(basic.mNickName);
                    holder.mAgeView.setText(UserInfoHelper.getAge(getActivity(), basic.mAge));
                    // Height, education and residence are codes turned into display text by
                    // UserInfoHelper using the activity as context.
                    holder.mHeightView.setText(UserInfoHelper.getHeight(getActivity(), basic.mHeight));
                    holder.mEducationView.setText(UserInfoHelper.getEducation(getActivity(), basic.mEducation));
                    holder.mResidenceView.setText(UserInfoHelper.getResidence(getActivity(), basic.mResidence));
                    if(2 != basic.mRelationship) {
                        mMutualFriendBarView.setVisibility(View.GONE);
                    } else {
                        mMutualFriendBarView.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            // This block runs even when basic is null, so detail fields can appear before basic
            // data is loaded. It is skipped only when the status-2 branch above returned early.
            if (detail != null) {
                holder.mGraduatedFromView.setText(detail.mGraduatedFrom);
                holder.mCompanyView.setText(detail.mCompany);
                holder.mSalaryRangeView.setText(UserInfoHelper.getSalaryRange(getActivity(), detail.mSalaryRange));
                holder.mProfessionView.setText(UserInfoHelper.getProfession(getActivity(), detail.mProfession));
            }
        }
    }
    
    /**
     * Needs basic data because marital status 2 hides the whole section. With detail null the
     * section is shown but its values keep whatever they held before.
     */
    private void showDetailInfo(View vDetail, UserBasic basic, UserDetail detail) {
        if (null != vDetail && null != basic) {
            if(2 == basic.mMaritalStatus) {
                vDetail.setVisibility(View.GONE);
            } else {
                vDetail.setVisibility(View.VISIBLE);
                
                // The holder is read only in the visible branch, since a hidden section needs no
                // values.
                DetailViewHolder holder = (DetailViewHolder) vDetail.getTag();
                if (detail != null) {
                    holder.mHousingSituationView.setText(UserInfoHelper.getHousingSituation(getActivity(), detail.mHousingSituation));
                    holder.mCarSituationView.setText(UserInfoHelper.getCarSituation(getActivity(), detail.mCarSituation));
                    holder.mHomeRankingView.setText(UserInfoHelper.getHomeRanking(getActivity(), detail.mHomeRanking));
                    holder.mReligionView.setText(UserInfoHelper.getReligion(getActivity(), detail.mReligion));
                    holder.mRegisteredPermanentResidenceView.setText(UserInfoHelper.getResidence(getActivity(), detail.mRegisteredPermanentResidence));
                    holder.mNationView.setText(UserInfoHelper.getNation(getActivity(), detail.mNation));
                    holder.mWeightView.setText(UserInfoHelper.getWeight(getActivity(), detail.mWeight));
                    holder.mConstellationView.setText(UserInfoHelper.getConstellation(getActivity(), detail.mConstellation));
                }
            }
        }
    }
    
    /**
     * Same pattern as showDetailInfo: needs basic data, hides the section for marital status 2,
     * and writes values only when detail is present.
     */
    private void showSelectionSpouse(View vSelection, UserBasic basic, UserDetail detail) {
        if (vSelection != null && basic != null) {
            if(2 == basic.mMaritalStatus) {
                vSelection.setVisibility(View.GONE);
            } else {
                vSelection.setVisibility(View.VISIBLE);
                
                SelectionSpouseViewHolder holder = (SelectionSpouseViewHolder) vSelection.getTag();
                if (detail != null) {
                    // Age, height and salary preferences are passed as min and max pairs, and
                    // UserInfoHelper formats each pair into one display string.
                    holder.mSpouseAgeView.setText(UserInfoHelper.getSelectionSpouseAge(getActivity(), 
                            detail.mSpouseAgeMin, detail.mSpouseAgeMax));
                    holder.mSpouseResidenceView.setText(UserInfoHelper.getSelectionSpouseResidence(getActivity(), detail.mSpouseResidence));
                    holder.mSpouseHeightView.setText(UserInfoHelper.getSelectionSpouseHeight(getActivity(),
                            detail.mSpouseHeightMin, detail.mSpouseHeightMax));
                    holder.mSpouseEducationView.setText(UserInfoHelper.getSelectionSpouseEducation(getActivity(), detail.mSpouseEducation));
                    holder.mSpouseSalaryView.setText(UserInfoHelper.getSelectionSpouseSalary(getActivity(),
                            detail.mSpouseSalaryMin, detail.mSpouseSalaryMax));
                }
            }
        }
    }
    
    /**
     * The bar is hidden when there is no basic data and when the viewed user is the signed-in
     * user, so the chat, share and favorite actions only appear on other users' profiles.
     */
    private void showBottomBar(View vBar, final UserBasic basic) {
        if (vBar != null) {
            BottomBarViewHolder holder = (BottomBarViewHolder) vBar.getTag();
            
            if (basic==null) {
                vBar.setVisibility(View.GONE);
            } else {
                if(basic.mUid == AppContext.getCurrentUser().getUid()) {
                    vBar.setVisibility(View.GONE);
                } else {
                    vBar.setVisibility(View.VISIBLE);
                    holder.mChatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An account status of 3 opens the share bar for request 23, sliding
                            // in from the bottom, instead of opening chat. Any other status starts
                            // a chat through IntentUtils using the user's message id, marital
                            // status, gender and nickname.
                            if(3 == basic.mAccountStatus) {
                                Intent intent = new Intent(getActivity(), ShareBarActivity.class);
                                boolean invite = 1 == basic.mAccountStatus ? false : true;
                                intent.putExtra("active_friend", invite);
                                startActivityForResult(intent, 23);
                                getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
                            } else {
                                IntentUtils.goChatActivity(getActivity(), basic.mMessageId, basic.mMaritalStatus, 
                                        basic.mGender, basic.mNickName);
                            }
                        }
                    });
                    
                    // The share button exists for every marital status except 2.
                    if(2 != basic.mMaritalStatus) {
                        holder.mShareView.setVisibility(View.VISIBLE);
                        holder.mShareView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ShareBarActivity.class);
                                // The "active_friend" flag is false only when mAccountStatus is 1
                                // and true for any other value.
                                intent.putExtra("active_friend", 
                                        1 == basic.mAccountStatus ? false : true);
                                startActivityForResult(intent, 23);
                                getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
                            }
                        });
                    } else {
                        holder.mShareView.setVisibility(View.GONE);
                    }
                    
                    // The label reflects the favorite status at draw time: 1 shows the remove text
                    // and any other value shows the add text.
                    if(1 != basic.mFavoriteStatus) {
                        holder.mFocusView.setText(R.string.menu_fav_add);
                    } else {
                        holder.mFocusView.setText(R.string.menu_fav_remove);
                    }
                    // The click sends the status captured at draw time. The label changes only
                    // when showBottomBar runs again, which happens on a USER_BASIC_CHANGED event.
                    holder.mFocusView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppContext.getCurrentUser().updateFavoriteStatus(
                                    getActivity(), basic.mUid, basic.mFavoriteStatus);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Opens ShowBigImage for the avatar and returns 0. It returns -1 for a null name and -2 for an
     * empty one without starting anything.
     */
    private int showBigAvatar(String avatar) {
        if(null == avatar) return -1;
        if(avatar.length() <= 0) return -2;
        
        // The local file name and the remote "origin" URL are both derived from the same avatar
        // name.
        String fname = ImageNameFormater.format(3, avatar);
        String imgUrl = PlatformConfig.getHeadPicUrl("origin", avatar);
        
        Intent intent = new Intent(getActivity(), ShowBigImage.class);
        Bitmap bm = LocalFileUtils.getBitmap(getActivity(), fname);
        // If the formatted file already decodes to a bitmap, only its name is passed. Otherwise
        // the viewer gets that name under "fname", a second formatted name under "name" and the
        // remote URL under "remotepath".
        if(bm != null)
        {
            intent.putExtra("name", fname);
        }
        else
        {
            intent.putExtra("fname", fname);
            fname = ImageNameFormater.format(2, avatar);
            intent.putExtra("name", fname);
            intent.putExtra("remotepath", imgUrl);
        }
        startActivity(intent);
        return 0;
    }
    
    /**
     * Holder for the basic section. The TextViews are the value halves of content bars; the View
     * fields are the row roots that showBasicInfo hides for marital status 2.
     */
    private final class BasicViewHolder {
        TextView mUidView            = null;
        TextView mNickNameView       = null;
        TextView mAgeView            = null;
        TextView mHeightView         = null;
        TextView mEducationView      = null;
        TextView mResidenceView      = null;
        TextView mGraduatedFromView  = null;
        TextView mCompanyView        = null;
        TextView mSalaryRangeView    = null;
        TextView mProfessionView     = null;
        View     mHeightBarView      = null;
        View     mEducationBarView   = null;
        View     mResidenceBarView  = null;
        View     mGraduatedFromBarView  = null;
        View     mCompanyBarView        = null;
        View     mSalaryRangeBarView    = null;
        View     mProfessiontBarView = null;
    }
    
    /**
     * Holder for the eight value views of the detail section, filled by showDetailInfo.
     */
    private final class DetailViewHolder {
        TextView mHousingSituationView = null;
        TextView mCarSituationView     = null;
        TextView mHomeRankingView      = null;
        TextView mReligionView         = null;
        TextView mRegisteredPermanentResidenceView = null;
        TextView mNationView             = null;
        TextView mWeightView             = null;
        TextView mConstellationView      = null;
    }
    
    /**
     * Holder for the mood text and its "more" view. showMoodMessage and its listeners use the
     * visibility of mMoreView to tell whether the text is currently collapsed.
     */
    private final class MoodMessageViewHolder {
        TextView mContentView = null;
        TextView mMoreView    = null;
    }
    
    /**
     * Holder for the five partner-preference value views, filled by showSelectionSpouse.
     */
    private final class SelectionSpouseViewHolder {
        TextView mSpouseAgeView      = null;
        TextView mSpouseResidenceView= null;
        TextView mSpouseHeightView   = null;
        TextView mSpouseEducationView= null;
        TextView mSpouseSalaryView   = null;
    }
    
    /**
     * Holder for the three bottom-bar actions; the listeners are replaced on every showBottomBar
     * call.
     */
    private final class BottomBarViewHolder {
        View     mChatView  = null;
        View     mShareView = null;
        TextView mFocusView = null;
    }
    
    /**
     * Holder for the header. mInfo1View and mInfo2View are whole slots whose visibility
     * showHeaderView toggles, while the name and value views inside them are relabelled according
     * to marital status.
     */
    private final class HeaderViewHolder {
        ImageView mAvatarView      = null;
        ImageView mGenderView      = null;
        TextView  mAgeView         = null;
        TextView  mResidenceView   = null;
        TextView  mMaritalStatusValueView = null;
        View      mInfo1View = null;
        TextView  mInfo1NameView   = null;
        TextView  mInfo1ValueView   = null;
        View      mInfo2View = null;
        TextView  mInfo2NameView   = null;
        TextView  mInfo2ValueView   = null;
        TextView  mRelationshipView = null;
    }
}
