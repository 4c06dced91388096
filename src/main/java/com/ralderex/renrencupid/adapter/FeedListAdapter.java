/*
 * Shows a mixed feed in an Android list, where each item is a moment, a comment, an honor guest or
 * an activity, chosen by the integer type on the feed object. getView inflates a layout for that
 * type only when no recycled view is passed in, and stores a per-type holder of child views in the
 * view's tag. applyDpoFeed then routes to a per-type bind method that reads the holder back from
 * the tag, fills the views from the feed fields and sets click listeners. The listeners open other
 * screens through the owning fragment. notifyDataSetChanged reloads the list from the shared
 * AppDpo feed list before it refreshes the view.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.PhotoGalleryActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.ReplyToCommentActivity;
import com.ralderex.renrencupid.ReplyToMomentActivity;
import com.ralderex.renrencupid.ShareBarActivity;
import com.ralderex.renrencupid.UserInfoActivity;
import com.ralderex.renrencupid.WebViewActivity;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoMap;
import com.ralderex.renrencupid.model.dpo.FeedActivity;
import com.ralderex.renrencupid.model.dpo.FeedBase;
import com.ralderex.renrencupid.model.dpo.FeedComment;
import com.ralderex.renrencupid.model.dpo.FeedHonorGuest;
import com.ralderex.renrencupid.model.dpo.FeedList;
import com.ralderex.renrencupid.model.dpo.FeedMoment;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.TextUtils;

import java.util.AbstractMap;
import java.util.List;

/**
 * The view types stay in step with the holders: getItemViewType maps feed type 1..4 to 0..3, so a
 * recycled view is only handed back for a feed of the same type, and the cast of its tag to a
 * holder class matches the layout that was inflated.
 */
public class FeedListAdapter extends BaseAdapter {

    /**
     * Owning fragment, used for every context need here: inflating layouts, reading string
     * resources, building intents and starting activities, including the one that expects a
     * result.
     */
    private final Fragment            FRAGMENT;
    /**
     * Shared by all adapter instances; used only to assert on a feed type outside 1..4.
     */
    private static ExtLog             elog            = new ExtLog(4,
                                                              ExtLog.TurnOn);

    /**
     * Must equal the number of distinct values getItemViewType can return; feed types 1 to 4 give
     * view types 0 to 3.
     */
    private final int                 ITEM_TYPE_COUNT = 4;
    /**
     * Can be null, in which case getCount reports 0 and getItem returns null. notifyDataSetChanged
     * replaces it with the list held by AppDpo.
     */
    private List<FeedBase>            mFeeds          = null;

    /**
     * The list reference is stored as it is, and a null list is accepted.
     */
    public FeedListAdapter(Fragment objFragment, List<FeedBase> feeds) {
        this.FRAGMENT = objFragment;
        this.mFeeds = feeds;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows rather than failing before
        // any data arrives.
        return (mFeeds == null ? 0 : mFeeds.size());
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative position, a null list or an empty list; getItemViewType and
        // getView both rely on this null to skip the item.
        return position < 0 || mFeeds == null || mFeeds.size() == 0
                ? null : mFeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, with negative positions mapped to 0, so ids do not
        // follow a feed when the list is reordered.
        return position < 0 ? 0 : position;
    }

    @Override
    public void notifyDataSetChanged() {

        // The list is always reloaded from the AppDpo singleton. When that holder has no feed list
        // yet, the method returns early and super.notifyDataSetChanged is not called, so observers
        // get no refresh.
        FeedList obj = AppDpo.getInstance().getFeedList();
        if (obj == null)
            return;

        if (mFeeds != null) {
            // List.equals compares elements in order, so the reference is replaced only when the
            // content differs; an equal list keeps the old reference.
            if (!mFeeds.equals(obj.getFeedList())) {
                mFeeds = obj.getFeedList();
            }
        } else {
            mFeeds = obj.getFeedList();
        }

        // Observers are notified after mFeeds is updated, so the re-layout that follows reads the
        // new list through getCount and getItem.
        super.notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int pos) {
        FeedBase feed = (FeedBase) getItem(pos);
        // Feed types start at 1 while view types must start at 0; for example mType 3, an honor
        // guest, gives view type 2. A null feed gets IGNORE_ITEM_VIEW_TYPE, which keeps that row
        // out of recycling.
        return (feed == null) ? IGNORE_ITEM_VIEW_TYPE : feed.mType - 1;
    }

    @Override
    public int getViewTypeCount() {
        // A fixed value of 4, one for each case handled in getView.
        return ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // getView returns null for a position with no feed.
        final FeedBase feed = (FeedBase) getItem(position);
        if (feed == null)
            return null;

        // A recycled view already has a holder of the right class in its tag because the list view
        // only reuses views of the same view type. In that case the switch is skipped and only the
        // bind step below runs.
        if (convertView == null) {
            switch (feed.mType) {
                case 1: {
                    // The parent is passed only so the root's layout params are resolved; with
                    // attachToRoot false the list view adds the row itself.
                    convertView = LayoutInflater.from(FRAGMENT.getActivity())
                            .inflate(R.layout.item_feed_moment, parent, false);
                    MomentViewHolder holder = new MomentViewHolder();
                    // cache the holder view
                    convertView.setTag(holder);
                    // init moment header view
                    {
                        // Moment and comment layouts include the same header ids inside different
                        // containers, so the lookups are scoped to the include to find the right
                        // children.
                        View vIncludeHeader = convertView
                                .findViewById(R.id.moment_header);
                        holder.mIssuerContainerView = vIncludeHeader;
                        holder.mUserAvatarView = (ImageView) vIncludeHeader
                                .findViewById(R.id.header_avatar);
                        holder.mUserAvatarMaskView = (ImageView) vIncludeHeader
                                .findViewById(R.id.header_avatar_mask);
                        holder.mUserTitleView = (TextView) vIncludeHeader
                                .findViewById(R.id.header_title);
                        holder.mUserPromptView = (TextView) vIncludeHeader
                                .findViewById(R.id.header_prompt);
                    }
                    // init moment body view
                    {
                        View vIncludeBody = convertView
                                .findViewById(R.id.moment_body);
                        holder.mBodyContainerView = vIncludeBody;
                        holder.mMomentRemarkView = (TextView) vIncludeBody
                                .findViewById(R.id.body_moment_remark);
                        holder.mPhotoListView = (GridView) vIncludeBody
                                .findViewById(R.id.body_moment_photo_list);
                    }
                    // init moment bottom bar view
                    {
                        View vIncludeBar = convertView
                                .findViewById(R.id.moment_bottom_bar);
                        holder.mShareView = vIncludeBar
                                .findViewById(R.id.bar_share);
                        holder.mReplyView = (TextView) vIncludeBar
                                .findViewById(R.id.bar_reply);
                        holder.mLikeView = (TextView) vIncludeBar
                                .findViewById(R.id.bar_like);
                    }

                } // end moment
                    break;
                case 2: {
                    // Same layout pattern as the moment case, but the body holds the commented-on
                    // user's card instead of a remark and photo grid.
                    convertView = LayoutInflater.from(FRAGMENT.getActivity())
                            .inflate(R.layout.item_feed_comment, parent, false);
                    CommentViewHolder holder = new CommentViewHolder();
                    // cache the holder view
                    convertView.setTag(holder);
                    // init comment header view
                    {
                        View vIncludeHeader = convertView
                                .findViewById(R.id.comment_header);
                        holder.mIssuerContainerView = vIncludeHeader;
                        holder.mUserAvatarView = (ImageView) vIncludeHeader
                                .findViewById(R.id.header_avatar);
                        holder.mUserAvatarMaskView = (ImageView) vIncludeHeader
                                .findViewById(R.id.header_avatar_mask);
                        holder.mUserTitleView = (TextView) vIncludeHeader
                                .findViewById(R.id.header_title);
                        holder.mUserPromptView = (TextView) vIncludeHeader
                                .findViewById(R.id.header_prompt);
                    }
                    // init comment body view
                    {
                        View vIncludeBody = convertView
                                .findViewById(R.id.comment_body);
                        holder.mCommentRemarkView = (TextView) vIncludeBody
                                .findViewById(R.id.body_comment_remark);
                        holder.mCommentOnUserContainerView = vIncludeBody
                                .findViewById(R.id.body_comment_on_user_container);
                        holder.mCommentOnUserAvatarView = (ImageView) vIncludeBody
                                .findViewById(R.id.body_comment_on_user_avatar);
                        holder.mComentOnUserTitleView = (TextView) vIncludeBody
                                .findViewById(R.id.body_comment_on_user_title);
                        holder.mCommentOnUserIntroView = (TextView) vIncludeBody
                                .findViewById(R.id.body_comment_on_user_intro);
                        holder.mCommentOnUserAddressView = (TextView) vIncludeBody
                                .findViewById(R.id.body_comment_on_user_address);
                    }
                    // init comment bottom bar view
                    {
                        View vIncludeBar = convertView
                                .findViewById(R.id.comment_bottom_bar);
                        holder.mShareView = vIncludeBar
                                .findViewById(R.id.bar_share);
                        holder.mReplyView = (TextView) vIncludeBar
                                .findViewById(R.id.bar_reply);
                        holder.mLikeView = (TextView) vIncludeBar
                                .findViewById(R.id.bar_like);
                    }

                } // end comment
                    break;
                case 3: {
                    convertView = LayoutInflater.from(FRAGMENT.getActivity())
                            .inflate(R.layout.item_feed_honor_guest, parent,
                                    false);
                    // Honor guest and activity rows are flat layouts, so their children are found
                    // straight from the inflated root.
                    HonorGuestViewHolder holder = new HonorGuestViewHolder();
                    holder.mPhotoView = (ImageView) convertView
                            .findViewById(R.id.honor_guest_photo);
                    holder.mRemarkView = (TextView) convertView
                            .findViewById(R.id.honor_guest_remark);
                    // cache the holder view
                    convertView.setTag(holder);

                } // end honor guest
                    break;
                case 4: {
                    convertView = LayoutInflater.from(FRAGMENT.getActivity())
                            .inflate(R.layout.item_feed_activity, parent,
                                    false);
                    ActivityViewHolder holder = new ActivityViewHolder();
                    holder.mImageView = (ImageView) convertView
                            .findViewById(R.id.activity_image);
                    // cache the holder view
                    convertView.setTag(holder);

                } // end activity
                    break;
                default:
                    // For an unknown type nothing is inflated; if convertView was also null it
                    // stays null, applyDpoFeed returns at its null check, and getView returns
                    // null.
                    elog.assertTrue(false, "feed type(%d) is invalid!!!",
                            feed.mType);
                    break;
            }
        }

        // Runs for fresh and recycled views alike, so every view property and listener has to be
        // set again here for the feed now shown.
        applyDpoFeed(convertView, feed);

        return convertView;
    }

    /**
     * Uses the same type numbers as getView. The cast to each subclass assumes mType matches the
     * feed object's concrete class.
     */
    private void applyDpoFeed(View v, FeedBase feed) {
        if (v == null || feed == null)
            return;

        switch (feed.mType) {
            case 1:
                applyDpoFeedMoment(v, (FeedMoment) feed);
                break;
            case 2:
                applyDpoFeedComment(v, (FeedComment) feed);
                break;
            case 3:
                applyDpoFeedHonorGuest(v, (FeedHonorGuest) feed);
                break;
            case 4:
                applyDpoFeedActivity(v, (FeedActivity) feed);
                break;
            default:
                elog.assertTrue(false, "feed type(%d) is invalid!!!", feed.mType);
                break;
        }

    }

    /**
     * Fills a moment row from its holder in four parts: the issuer header with its summary line,
     * the remark and photo grid, and the share, reply and like bar.
     */
    private void applyDpoFeedMoment(View v, final FeedMoment feed) {
        if (v == null || feed == null)
            return;

        // Listeners are created on every bind and capture this feed, replacing the ones left by
        // the item the view showed before.
        MomentViewHolder holder = (MomentViewHolder) v.getTag();
        // issuer
        if (null != feed.mIssuer) {
            // update the holder view
            holder.mIssuerContainerView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FRAGMENT.getActivity(),
                                    UserInfoActivity.class);
                            intent.putExtra("user_id",
                                    feed.mIssuer.mUid);
                            intent.putExtra(
                                    "user_gender",
                                    feed.mIssuer.mGender);
                            intent.putExtra(
                                    "user_marital_status",
                                    feed.mIssuer.mMaritalStatus);
                            intent.putExtra(
                                    "user_nick_name",
                                    feed.mIssuer.mNickName);
                            FRAGMENT.startActivity(intent);
                        }
                    });
        }
        // avatar
        // async load avatar by cache
        ImageUtils.loadAvatarMediumAsyncByCache(holder.mUserAvatarView,
                feed.mIssuer.mAvataName);
        // gender, marital-status
        if (1 == feed.mIssuer.mGender) {
            // Gender 1 with marital status 1 gives head_boy and any other status gives head_male;
            // in the other branch status 1 gives head_girl, otherwise head_female.
            if (1 == feed.mIssuer.mMaritalStatus) {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_boy);
            } else {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_male);
            }
        } else { // female
            if (1 == feed.mIssuer.mMaritalStatus) {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_girl);
            } else {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_female);
            }
        }
        // title
        holder.mUserTitleView.setText(feed.mIssuer.mNickName);
        // prompt

        ResourceBiz biz = new ResourceBiz(FRAGMENT.getActivity());
        // Collects the issuer summary in the order location, education, age, height. Each part but
        // height ends with a space, so a user with all four gets, for example, "A | B <degree>
        // <age> <height>".
        StringBuilder sb = new StringBuilder();
        String prompt = null;
        // location
        {
            // getResourceAreaItem returns one or two entries; with two, the result is "first |
            // second". A residence of 0 or less adds no location at all.
            if (feed.mIssuer.mResidence > 0) {
                List<AbstractMap.SimpleEntry<String, String>> listArea = biz
                        .getResourceAreaItem(feed.mIssuer.mResidence);
                sb.append(listArea.get(0).getValue());
                if (2 == listArea.size()) {
                    sb.append(" | ");
                    sb.append(listArea.get(1).getValue());
                }
                sb.append(" ");
            }
        }
        // education
        {
            // SparseArray.get returns null for a missing key, so an education code not found in
            // the degree map adds nothing.
            final SparseArray<String> mapEdu = biz
                    .getResourceMap(R.xml.degree);
            prompt = mapEdu.get(feed.mIssuer.mEducation);
            if (prompt != null) {
                sb.append(prompt);
                sb.append(" ");
            }
        }
        // age
        if (feed.mIssuer.mAge > 0) {
            // The age and height values are placed into format strings from resources, and only
            // positive values are shown.
            prompt = String.format(FRAGMENT.getResources().getString(
                    R.string.user_info_age), feed.mIssuer.mAge);
            sb.append(prompt);
            sb.append(" ");
        }
        // height
        if (feed.mIssuer.mHeight > 0) {
            prompt = String.format(FRAGMENT.getResources().getString(
                    R.string.user_info_height), feed.mIssuer.mHeight);
            sb.append(prompt);
        }
        // update the holder view
        if (sb.length() > 0) {
            // INVISIBLE instead of GONE keeps the header's height the same whether or not a
            // summary is shown.
            holder.mUserPromptView.setVisibility(View.VISIBLE);
            holder.mUserPromptView.setText(sb.toString());
        } else {
            holder.mUserPromptView.setVisibility(View.INVISIBLE);
        }

        // Tapping the body opens the same reply screen as the reply button, with the issuer's uid
        // and the moment id.
        holder.mBodyContainerView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FRAGMENT.getActivity(),
                                ReplyToMomentActivity.class);
                        intent.putExtra("user_id",
                                feed.mIssuer.mUid);
                        intent.putExtra(
                                "moment_id",
                                feed.mMid);
                        FRAGMENT.startActivity(intent);
                    }
                });

        // body
        // remark
        if (feed.mRemark != null) {
            // An empty remark is handled the same as a null one: GONE removes it from the layout
            // so no blank line remains.
            if (feed.mRemark.length() > 0) {
                holder.mMomentRemarkView.setVisibility(View.VISIBLE);
                // set max lines limit
                holder.mMomentRemarkView.setText(feed.mRemark);
                // Remarks longer than 6 lines are capped at 6; 1000 works as no limit. The lines
                // are counted once the new text is laid out in full.
                TextUtils.foldAfterLayout(holder.mMomentRemarkView, 6, 1000);
            } else {
                holder.mMomentRemarkView.setVisibility(View.GONE);
            }
        } else {
            holder.mMomentRemarkView.setVisibility(View.GONE);
        }
        // set expend or collapse
        holder.mMomentRemarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView vRemark = (TextView) v;
                // Each tap toggles the fold: a remark reporting more than 6 lines is cut back to
                // 6, anything else is opened up to 1000 lines.
                if (vRemark.getLineCount() > 6) {
                    vRemark.setMaxLines(6);
                } else {
                    vRemark.setMaxLines(1000);
                }
            }
        });
        // photo list
        if (feed.mPhotoNames != null) {
            // An empty name list hides the grid the same way a null list does.
            if (feed.mPhotoNames.size() > 0) {
                holder.mPhotoListView.setVisibility(View.VISIBLE);
                // A new grid adapter is built on every bind because a recycled row may still hold
                // the previous moment's photos.
                holder.mPhotoListView.setAdapter(new MomentPhotoListAdapter(
                        FRAGMENT.getActivity(), feed.mPhotoNames));
                holder.mPhotoListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // The gallery gets the full name list and the tapped index, so it
                                // can open on that photo and still page through the others;
                                // editable false is passed along with them.
                                Intent intent = new Intent(FRAGMENT
                                        .getActivity(),
                                        PhotoGalleryActivity.class);
                                intent.putStringArrayListExtra(
                                        "photos",
                                        feed.mPhotoNames);
                                intent.putExtra(
                                        "pos",
                                        position);
                                intent.putExtra(
                                        "editable",
                                        false);
                                FRAGMENT.startActivity(intent);
                            }
                        });
            } else {
                holder.mPhotoListView.setVisibility(View.GONE);
            }
        } else {
            holder.mPhotoListView.setVisibility(View.GONE);
        }
        // bottom bar
        holder.mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FRAGMENT.getActivity(),
                        ShareBarActivity.class);
                // Started for a result with request code 23, so the answer is delivered to this
                // fragment's onActivityResult, not the activity's.
                FRAGMENT.startActivityForResult(intent,
                        23);
                // Called right after starting so the share screen slides in from the bottom; 0
                // means no exit animation for the current screen.
                FRAGMENT.getActivity().overridePendingTransition(
                        R.anim.slide_in_menu_bottom, 0);
            }
        });
        holder.mReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FRAGMENT.getActivity(),
                        ReplyToMomentActivity.class);
                intent.putExtra("user_id",
                        feed.mIssuer.mUid);
                intent.putExtra("moment_id",
                        feed.mMid);
                FRAGMENT.startActivity(intent);
            }
        });
        // Shows the reply count once there is at least one reply, otherwise the plain comment
        // label.
        if (feed.mReplyCount > 0) {
            holder.mReplyView.setText(String.valueOf(feed.mReplyCount));
        } else {
            holder.mReplyView.setText(R.string.comment);
        }

        holder.mLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap hands the feed to the current user object and does not change the view
                // here; the icon and count below are read from the feed fields when the row is
                // bound.
                AppContext.getCurrentUser().updateLikeFeedMoment(
                        FRAGMENT.getActivity(), feed);
            }
        });
        // set resource image and text
        if (1 == feed.mWhetherILike) {
            // mWhetherILike equal to 1 shows the filled fav icon on the left, any other value the
            // dark one; the other three drawable slots are cleared with 0.
            holder.mLikeView
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav,
                            0, 0, 0);
        } else {
            holder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.fav_dark, 0, 0, 0);
        }
        // Like count works the same as the reply count: the number when positive, otherwise a
        // label.
        if (feed.mLikedCount > 0) {
            holder.mLikeView.setText(String.valueOf(feed.mLikedCount));
        } else {
            holder.mLikeView.setText(R.string.feed_comment_like);
        }

    }

    /**
     * Fills a comment row, where the issuer commented on another user. The header describes the
     * issuer, and the body is a card for the commented-on user with the note, title, summary and
     * address; the bottom bar matches the moment row.
     */
    private void applyDpoFeedComment(View v, final FeedComment feed) {
        if (v == null || feed == null)
            return;

        // As in the moment bind, every listener is replaced on each bind so it points at this
        // feed.
        CommentViewHolder holder = (CommentViewHolder) v.getTag();
        // header
        if (null != feed.mIssuer) {
            // update the holder view
            holder.mIssuerContainerView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FRAGMENT.getActivity(),
                                    UserInfoActivity.class);
                            intent.putExtra("user_id",
                                    feed.mIssuer.mUid);
                            intent.putExtra(
                                    "user_gender",
                                    feed.mIssuer.mGender);
                            intent.putExtra(
                                    "user_marital_status",
                                    feed.mIssuer.mMaritalStatus);
                            intent.putExtra(
                                    "user_nick_name",
                                    feed.mIssuer.mNickName);
                            FRAGMENT.startActivity(intent);
                        }
                    });
        }
        // avatar
        ImageUtils.loadAvatarMediumAsyncByCache(holder.mUserAvatarView,
                feed.mIssuer.mAvataName);
        // gender, marital-status
        if (1 == feed.mIssuer.mGender) {
            // Uses the same gender and marital status mapping to the avatar mask as the moment
            // row.
            if (1 == feed.mIssuer.mMaritalStatus) {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_boy);
            } else {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_male);
            }
        } else { // female
            if (1 == feed.mIssuer.mMaritalStatus) {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_girl);
            } else {
                holder.mUserAvatarMaskView
                        .setImageResource(R.drawable.head_female);
            }
        }
        // title
        {
            // Three cases: the current user is the issuer, giving the bare nickname; a
            // relationship other than 3, giving the nickname and relationship name formatted into
            // feed_comment_title; anything else, giving the bare nickname again.
            String title = null;
            // 自己
            if (AppContext.getCurrentUser().getUid() == feed.mIssuer.mUid) {
                title = feed.mIssuer.mNickName;
            }
            else if (3 != feed.mIssuer.mRelationship) {
                String fmt = FRAGMENT.getResources().getString(
                        R.string.feed_comment_title);
                title = String.format(fmt, feed.mIssuer.mNickName,
                        DpoMap.getRelationshipName(feed.mIssuer.mRelationship));
            }
            else {
                title = feed.mIssuer.mNickName;
            }
            holder.mUserTitleView.setText(title);
        }
        // prompt
        {
            String fmt = null;
            String prompt = null;
            String appellative = null;
            // The prefix is the literal shown only when the current user is the issuer; for anyone
            // else it is empty, and the format string still gets both arguments.
            String prefix = AppContext.getCurrentUser().getUid() == feed.mIssuer.mUid
                    ? "你" : "";
            // Relationship 1 and 4 each pick a fixed phrase; every other value falls through to a
            // phrase chosen by the commented-on user's gender, where 1 selects the first.
            switch (feed.mCommentOnUser.mRelationship) {
                case 1:
                    appellative = "你的朋友";
                    break;
                case 4:
                    appellative = "你关注的";
                    break;
                default: {
                    if (1 == feed.mCommentOnUser.mGender) {
                        appellative = "一个帅哥";
                    } else {
                        appellative = "一个美女";
                    }
                }
                    break;
            }
            // The prefix and the phrase fill the two placeholders of feed_comment_prompt.
            fmt = FRAGMENT.getResources().getString(
                    R.string.feed_comment_prompt);
            prompt = String.format(fmt, prefix, appellative);
            holder.mUserPromptView.setText(prompt);
        }
        // body
        if (feed.mCommentOnUser != null) {
            // The listener opens the commented-on user's profile and sends the same four extras
            // the header sends for the issuer.
            holder.mCommentOnUserContainerView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FRAGMENT.getActivity(),
                                    UserInfoActivity.class);
                            intent.putExtra("user_id",
                                    feed.mCommentOnUser.mUid);
                            intent.putExtra(
                                    "user_gender",
                                    feed.mCommentOnUser.mGender);
                            intent.putExtra(
                                    "user_marital_status",
                                    feed.mCommentOnUser.mMaritalStatus);
                            intent.putExtra(
                                    "user_nick_name",
                                    feed.mCommentOnUser.mNickName);
                            FRAGMENT.startActivity(intent);
                        }
                    });
        }
        // The note is appended after a fixed label, and the result is set as the remark text on
        // every bind.
        String remark = "推荐语: " + feed.mCommentOnUserNote;
        holder.mCommentRemarkView.setText(remark);
        // Tapping the note opens the reply-to-comment screen with the commented-on user's uid and
        // the comment id, the same target as the reply button.
        holder.mCommentRemarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FRAGMENT.getActivity(),
                        ReplyToCommentActivity.class);
                intent.putExtra("user_id",
                        feed.mCommentOnUser.mUid);
                intent.putExtra("comment_id",
                        feed.mCid);
                FRAGMENT.startActivity(intent);
            }
        });
        // comment-on-user avatar
        ImageUtils.loadAvatarMediumAsyncByCache(
                holder.mCommentOnUserAvatarView, feed.mCommentOnUser.mAvataName);
        // comment-on-user title
        {
            String title = null;
            // With a system recommendation note, the title is the nickname and that note formatted
            // into the same feed_comment_title string used in the header; without one it is the
            // bare nickname.
            if (null != feed.mSysRecommendNote) {
                String fmt = FRAGMENT.getResources().getString(
                        R.string.feed_comment_title);
                title = String.format(fmt, feed.mCommentOnUser.mNickName,
                        feed.mSysRecommendNote);
            } else {
                title = feed.mCommentOnUser.mNickName;
            }
            holder.mComentOnUserTitleView.setText(title);
        }
        // comment-on-user introduction
        StringBuilder sb = new StringBuilder();
        String intro = null;
        ResourceBiz biz = new ResourceBiz(FRAGMENT.getActivity());
        {
            // education
            final SparseArray<String> mapEdu = biz
                    .getResourceMap(R.xml.degree);
            // The same degree map lookup as the moment header; a code that is not found leaves the
            // builder empty at this point.
            intro = mapEdu.get(feed.mCommentOnUser.mEducation);
            if (intro != null) {
                sb.append(intro);
            }
        }
        // A space is added after the education text only when there was some, so a summary without
        // education doesn't start with a space.
        if (sb.length() > 0) {
            sb.append(" ");
        }
        if (feed.mCommentOnUser.mAge > 0) {
            intro = String.format(FRAGMENT.getResources().getString(
                    R.string.user_info_age), feed.mCommentOnUser.mAge);
            sb.append(intro);
        }
        if (feed.mCommentOnUser.mHeight > 0) {
            // Whether a space goes before the height depends on intro still holding a value from
            // the education or age step, not on the builder's length.
            if (intro != null)
                sb.append(" ");
            intro = String.format(FRAGMENT.getResources().getString(
                    R.string.user_info_height), feed.mCommentOnUser.mHeight);
            sb.append(intro);
        }
        // An empty summary is hidden with INVISIBLE, which keeps the card's layout the same
        // height.
        if (sb.length() > 0) {
            holder.mCommentOnUserIntroView.setVisibility(View.VISIBLE);
            holder.mCommentOnUserIntroView.setText(sb.toString());
        } else {
            holder.mCommentOnUserIntroView.setVisibility(View.INVISIBLE);
        }
        // Empties the builder so the address below can reuse it from the start.
        sb.delete(0, sb.length());
        // comment-on-user address
        if (feed.mCommentOnUser.mResidence > 0) {
            // Splits the residence the same way as the moment header, "first | second" with two
            // entries, but without a trailing space since the address has its own view.
            List<AbstractMap.SimpleEntry<String, String>> listArea = biz
                    .getResourceAreaItem(feed.mCommentOnUser.mResidence);
            sb.append(listArea.get(0).getValue());
            if (2 == listArea.size()) {
                sb.append(" | ");
                sb.append(listArea.get(1).getValue());
            }
            holder.mCommentOnUserAddressView.setVisibility(View.VISIBLE);
            holder.mCommentOnUserAddressView.setText(sb.toString());
        } else {
            holder.mCommentOnUserAddressView.setVisibility(View.INVISIBLE);
        }
        // bottom bar
        holder.mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same share action as the moment row: request code 23 goes back to the fragment,
                // and the screen slides up from the bottom.
                Intent intent = new Intent(FRAGMENT.getActivity(),
                        ShareBarActivity.class);
                FRAGMENT.startActivityForResult(intent,
                        23);
                FRAGMENT.getActivity().overridePendingTransition(
                        R.anim.slide_in_menu_bottom, 0);
            }
        });
        holder.mReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FRAGMENT.getActivity(),
                        ReplyToCommentActivity.class);
                intent.putExtra("user_id",
                        feed.mCommentOnUser.mUid);
                intent.putExtra("comment_id",
                        feed.mCid);
                FRAGMENT.startActivity(intent);
            }
        });
        // Same reply count and label rule as the moment row.
        if (feed.mReplyCount > 0) {
            holder.mReplyView.setText(String.valueOf(feed.mReplyCount));
        } else {
            holder.mReplyView.setText(R.string.comment);
        }

        holder.mLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only delegates to the current user object; the like icon and count are drawn
                // from the feed fields on the next bind.
                AppContext.getCurrentUser().updateLikeFeedComment(
                        FRAGMENT.getActivity(), feed);
            }
        });
        // set resource image and text
        if (1 == feed.mWhetherILike) {
            holder.mLikeView
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav,
                            0, 0, 0);
        } else {
            holder.mLikeView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.fav_dark, 0, 0, 0);
        }
        if (feed.mLikedCount > 0) {
            holder.mLikeView.setText(String.valueOf(feed.mLikedCount));
        } else {
            holder.mLikeView.setText(R.string.feed_comment_like);
        }

    }

    /**
     * An honor guest row is a single photo and its remark; tapping the photo opens the guest's
     * page in the in-app web view.
     */
    private void applyDpoFeedHonorGuest(View v, final FeedHonorGuest feed) {
        if (v == null || feed == null)
            return;

        HonorGuestViewHolder holder = (HonorGuestViewHolder) v.getTag();

        holder.mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FRAGMENT.getActivity(),
                        WebViewActivity.class);
                // The stored mUserUrl is turned into a full address by PlatformConfig.getFullUrl
                // before it is passed on.
                intent.putExtra("uri",
                        PlatformConfig.getFullUrl(feed.mUserUrl));
                FRAGMENT.startActivity(intent);
            }
        });
        ImageUtils.loadImageAsyncByCache(holder.mPhotoView, feed.mImageUrl);
        // A null or empty remark sets an empty string rather than leaving the text alone, so a
        // recycled view doesn't keep the previous guest's remark.
        if (feed.mRemark != null && feed.mRemark.length() > 0) {
            holder.mRemarkView.setText(feed.mRemark);
        } else {
            holder.mRemarkView.setText("");
        }
    }

    /**
     * An activity row is a single image that opens the activity page in the web view when tapped.
     */
    private void applyDpoFeedActivity(View v, final FeedActivity feed) {
        if (v == null || feed == null)
            return;

        ActivityViewHolder holder = (ActivityViewHolder) v.getTag();

        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FRAGMENT.getActivity(),
                        WebViewActivity.class);
                intent.putExtra("uri",
                        PlatformConfig.getFullUrl(feed.mActivityUrl));
                // Besides the full URL, the web view gets a markSelf flag set to true and the
                // title as a resource id, so the receiver has to read it as an int and resolve it.
                intent.putExtra("markSelf", true);
                intent.putExtra("title",
                        R.string.activities);
                FRAGMENT.startActivity(intent);
            }
        });
        // The image is loaded on every bind, so a recycled view gets this feed's picture.
        ImageUtils.loadImageAsyncByCache(holder.mImageView, feed.mImageUrl);
    }

    // here defines the view holder ...

    private final class MomentViewHolder {
        // header view
        View      mIssuerContainerView  = null;
        /**
         * Each field is looked up once in getView when the moment layout is inflated and then
         * reused on every bind of that view, so no findViewById calls are made while scrolling.
         */
        ImageView mUserAvatarView       = null;
        ImageView mUserAvatarMaskView   = null;
        TextView  mUserTitleView        = null;
        TextView  mUserPromptView       = null;
        // body view
        View      mBodyContainerView    = null;
        TextView  mMomentRemarkView     = null;
        GridView  mPhotoListView        = null;
        // bottom bar view
        View      mShareView            = null;
        TextView  mReplyView            = null;
        TextView  mLikeView             = null;
    }

    /**
     * Has the same header and bottom bar fields as MomentViewHolder but is a separate class, so a
     * view's tag must be cast to the holder matching the layout it was inflated from.
     */
    private final class CommentViewHolder {
        // header view
        View      mIssuerContainerView      = null;
        ImageView mUserAvatarView           = null;
        ImageView mUserAvatarMaskView       = null;
        TextView  mUserTitleView            = null;
        TextView  mUserPromptView           = null;
        // body view
        View      mCommentOnUserContainerView = null;
        ImageView mCommentOnUserAvatarView    = null;
        TextView  mCommentRemarkView          = null;
        TextView  mComentOnUserTitleView      = null;
        TextView  mCommentOnUserIntroView     = null;
        TextView  mCommentOnUserAddressView   = null;
        // bottom bar view
        View      mShareView                = null;
        TextView  mReplyView                = null;
        TextView  mLikeView                 = null;
    }

    /**
     * Set in getView for type 3 and read back in applyDpoFeedHonorGuest.
     */
    private final class HonorGuestViewHolder {
        public ImageView mPhotoView = null;
        public TextView  mRemarkView = null;
    }

    /**
     * Holds the only child an activity row needs: the image that both shows the picture and takes
     * the tap.
     */
    private final class ActivityViewHolder {
        public ImageView mImageView = null;
    }

}
