/*
 * Shows another user's profile inside one inflated layout: the album, profile text that collapses
 * to four lines, impressions, labels, and either that user's friend list or the shared friends,
 * depending on the relation code. The host calls displayFriendInfo with the profile JSON. That
 * method reads the basic info first, so friendId, name, gender and relation are set before the
 * other sections use them. bindImpression loads impressions into FriendImpressionAdapter, and
 * displayImpression copies its rows into layImpressions. Several taps start activities with
 * startActivityForResult, so their results reach the hosting activity, and the optional friend
 * sections come from ViewStubs inflated on first use.
 */
package com.ralderex.renrencupid.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.CommentsActivity;
import com.ralderex.renrencupid.ImpressionActivity;
import com.ralderex.renrencupid.LabelAddActivity;
import com.ralderex.renrencupid.MyFriendsActivity;
import com.ralderex.renrencupid.PhotoGalleryActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.TextInputActivity;
import com.ralderex.renrencupid.WidgetMenuComment;
import com.ralderex.renrencupid.adapter.FriendImpressionAdapter;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.adapter.TransitionFriendsAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.IntentUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoOtherView extends LinearLayout {
    private AlbumView albumView;
    private TextView tvProfile;
    private TextView tvProfileMore;
    private TextView tvImpressionNum;
    private LinearLayout layImpressions;
    private TextView tvDirectFriends;
    private TextView tvDirectFriendsNum;
    private TextView tvTransitionTitle;
    private TextView tvTransitionMemo;
    private HorizontalListView hListView;
    private View thisView;
    private JSONArray myFriendsArr;
    private Activity activity;
    private TextView btnImpression;
    private ImageView imgRecommend;
    private View btnViewMore;
    private FriendImpressionAdapter impressionAdapter;
    private LabelView labelView;
    /**
     * Relation code from the "re" field. Only 1 enables adding impressions, the friends screen and
     * the impression button, while 2 selects the common-friends section. A missing "re" becomes 3.
     */
    private int relation;
    /**
     * Set by setFriendId and overwritten with "id" by displayBasicInfo. It is sent with the
     * friends, impression, label and comments intents and the network calls, and zero blocks
     * goLabelSheetActivity.
     */
    private int friendId;
    private int gender;
    /**
     * Nickname from "nn", formatted into the friends and common-friends titles, so basic info has
     * to be displayed before those sections.
     */
    private String name;
    
    public SelfInfoOtherView(Context context) {
        this(context, null);
    }
    
    public SelfInfoOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context, because startActivityForResult and
        // overridePendingTransition below need it; any other context throws ClassCastException
        // here.
        activity = (Activity) context;
        setOrientation(VERTICAL);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);  
        // With this as the root, the layout is attached to this view and inflate returns the root,
        // so thisView is this view itself.
        thisView = inflater.inflate(R.layout.item_self_info_other_view, this);
        // The layout editor preview skips the view lookups and listener wiring.
        if (!isInEditMode()) {
            initialize();
        }
    }
    
    private void initialize() {
        albumView = (AlbumView) thisView.findViewById(R.id.albumView);
        albumView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each album cell is expected to carry its index as a string tag; a missing or
                // non-numeric tag throws here.
                int pos = Integer.parseInt(v.getTag().toString());
                goPhotoGalleryActivity(albumView.getPhotos(), pos);
            }
        });
        tvProfile = (TextView) thisView.findViewById(R.id.tvProfile);
        tvProfileMore = (TextView) thisView.findViewById(R.id.tvProfileMore);
        tvProfile.setOnClickListener(onToggleMyProfile);
        tvProfileMore.setOnClickListener(onToggleMyProfile);
        tvImpressionNum = (TextView) thisView.findViewById(R.id.tvImpressionNum);
        layImpressions = (LinearLayout) thisView.findViewById(R.id.layImpressions);
        btnImpression = (TextView) thisView.findViewById(R.id.item_recommend_de);
        btnImpression.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an impression is offered only when relation is 1; for other relations the
                // tap is ignored, the same as for imgRecommend below.
                if (relation == 1) {
                    showTextInput();
                }
            }
        });
        imgRecommend = (ImageView) thisView.findViewById(R.id.imgRecommend);
        imgRecommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relation == 1) {
                    showTextInput();
                }
            }
        });
        btnViewMore = thisView.findViewById(R.id.tvViewMore);
        btnViewMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goImpressionActivity();
            }
        });
        // The adapter starts with no data. displayImpression later builds rows from it, and the
        // fav buttons in those rows call onFavItemClick.
        impressionAdapter = new FriendImpressionAdapter(activity, null, 2);
        impressionAdapter.setOnFavItemClickListener(onFavItemClick);
        labelView = (LabelView)thisView.findViewById(R.id.labelView);
        labelView.setIsSelf(false);
        labelView.setOnEditClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goLabelSheetActivity();
            }
        });
        thisView.findViewById(R.id.layBirth).setVisibility(View.GONE);
    }
    
    /**
     * bindImpression and updateLabels both send friendId, so before any profile is displayed this
     * value is what they use; displayBasicInfo later replaces it.
     */
    public void setFriendId(int value) {
        friendId = value;
    }
    
    private void goPhotoGalleryActivity(ArrayList<String> photos, int pos) {
        Intent intent = new Intent(getContext(), PhotoGalleryActivity.class);
        intent.putStringArrayListExtra("photos", photos);
        intent.putExtra("pos", pos);
        intent.putExtra("editable", false);
        getContext().startActivity(intent);
    }
    
    private void goFriendsActivity() {
        Intent intent = new Intent(getContext(), MyFriendsActivity.class);
        intent.putExtra("fid", friendId);
        getContext().startActivity(intent);
    }

    private void goImpressionActivity() {
        Intent intent = new Intent(activity, ImpressionActivity.class);
        intent.putExtra("fid", friendId);
        intent.putExtra("rel", relation);
        activity.startActivity(intent);
    }

    private void goLabelSheetActivity() {
        // Both fields are filled only by displayBasicInfo, so the tap does nothing until basic
        // info has loaded. The result returns under request code 34.
        if (!(gender == 0 || friendId == 0)) {
            Intent intent = new Intent(getContext(), LabelAddActivity.class);
            intent.putExtra("fid", friendId);
            intent.putExtra("gender", gender);
            activity.startActivityForResult(intent, 34);
        }
    }

    private void goCommentsActivity(int position, JSONObject item) {
        try {
            // Putting null removes the "rp" key from the adapter's own item rather than a copy, so
            // the key stays gone after this call; the item is then sent as a string.
            item.put("rp", null);
        } catch (Exception e) {
        }
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra("friendId", friendId);
        intent.putExtra("pos", position);
        intent.putExtra("item", item.toString());
        // Request code 33; pos is the adapter index, the same index that updateImpressionItem and
        // getImpressionItem take.
        activity.startActivityForResult(intent, 33);
    }

    private View.OnClickListener onToggleMyProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text collapses only when it exceeds four lines and the more label is hidden;
            // otherwise it expands. Example: a 7-line profile that is expanded collapses to 4
            // lines on a tap and shows the more label; on the next tap the label is visible, so
            // the profile expands to 10000 lines.
            int lines = tvProfile.getLineCount();
            if (lines > 4 && tvProfileMore.getVisibility() != View.VISIBLE) {
                tvProfile.setMaxLines(4);
                tvProfileMore.setVisibility(View.VISIBLE);
            } else {
                tvProfile.setMaxLines(10000);
                tvProfileMore.setVisibility(View.GONE);
            }
        }
    };

    private void displayBasicInfo(JSONObject item) {
        try {
            // A missing required key throws JSONException and skips the rest, including the
            // line-count check. Fields assigned before the failure keep their new values.
            friendId = item.getInt("id");
            name = item.getString("nn");
            gender = item.getInt("gd");
            if (!item.isNull("re")) {
                relation = item.getInt("re");
            } else {
                relation = 3;
            }
            if (relation == 1) {
                imgRecommend.setImageResource(R.drawable.impression_selector);
            } else {
                imgRecommend.setImageResource(R.drawable.no_impression_selector);
            }
            FriendInfoAdapter.displayFriendInfoBasic(thisView, item, null);
            // Posted so the line count is read after the text set by displayFriendInfoBasic has
            // been laid out; before layout, getLineCount returns 0.
            tvProfile.post(new Runnable() {
                
                @Override
                public void run() {
                    int lines = tvProfile.getLineCount();
                    if (lines > 4) {
                        tvProfile.setMaxLines(4);
                        tvProfileMore.setVisibility(View.VISIBLE);
                    } else {
                        tvProfile.setMaxLines(10000);
                        tvProfileMore.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayDetailInfo(JSONObject item) {
        try {
            FriendInfoAdapter.displayFriendInfoDetail(thisView, item, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayDirectFriends(JSONArray friends) {
        try {
            // A ViewStub can be inflated only once, so the null check on tvDirectFriends makes
            // later calls reuse the views already inflated.
            if (tvDirectFriends == null) {
                ViewStub stub = (ViewStub) thisView.findViewById(R.id.stubDirectFriends);
                View v = stub.inflate();
                tvDirectFriends = (TextView) v.findViewById(R.id.tvDirectFriends);
                tvDirectFriends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relations other than 1 get a toast instead of the friends screen.
                        if (relation == 1) {
                            goFriendsActivity();
                        } else {
                            String text = thisView.getContext().getString(R.string.msg_cant_relation_indirect_friends);
                            Toast.makeText(thisView.getContext(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                tvDirectFriendsNum = (TextView) v.findViewById(R.id.tvDirectFriendsNum);
            }
            tvDirectFriends.setText(getResources().getString(R.string.friends_format, name));
            myFriendsArr = friends;
            int num = 0;
            // A null array counts as 0 friends rather than failing.
            if (null != friends) {
                num = friends.length();
            }
            tvDirectFriendsNum.setText(getResources().getString(R.string.friends_num_format, num));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayCommonFriends(JSONArray friends) {
        try {
            // An empty list leaves the stub uninflated and any earlier list unchanged; a null
            // array throws and is caught below.
            if (friends.length() != 0) {
                if (hListView == null) {
                    ViewStub stub = (ViewStub) thisView.findViewById(R.id.stubTransitionFriends);
                    View v = stub.inflate();
                    tvTransitionTitle = (TextView) v.findViewById(R.id.tvTransitionTitle);
                    tvTransitionMemo = (TextView) v.findViewById(R.id.tvTransitionMemo);
                    hListView = (HorizontalListView) v.findViewById(R.id.hListView);
                    hListView.setOnItemClickListener(onFriendItemClick);
                }
                tvTransitionTitle.setText(getResources()
                        .getString(R.string.transition_friends_title_married, name));
                tvTransitionMemo.setText(
                        getResources().getString(R.string.transition_friends_num_format, friends.length()));
                // Each call builds a new adapter, replacing the previous one.
                TransitionFriendsAdapter adapter = new TransitionFriendsAdapter(activity, friends);
                hListView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayImpressionList(FriendImpressionAdapter adapter) {
        // The recommend image is visible only when the adapter has no impressions, the same rule
        // displayImpression(JSONArray) applies.
        if (adapter.getCount() > 0) {
            imgRecommend.setVisibility(View.GONE);
        } else {
            imgRecommend.setVisibility(View.VISIBLE);
        }
    }

    private void showTextInput() {
        String title = activity.getString(R.string.impression_friend);
        Intent intent = new Intent(activity, TextInputActivity.class);
        intent.putExtra("title", title);
        // Request code 14; the entered text returns to the hosting activity's onActivityResult.
        activity.startActivityForResult(intent, 14);
    }

    private void showMenuImpressionDelete(int pos) {
        Intent intent = new Intent(activity, WidgetMenuComment.class);
        intent.putExtra("pos", pos);
        intent.putExtra("editable", true);
        // Request code 20, with editable set. pos identifies the impression row, and the menu
        // slides in from the bottom.
        activity.startActivityForResult(intent, 20);
        activity.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
    }

    private void displayImpression(JSONArray json) {
        // Replaces the adapter data, then brings the child rows in line with it.
        impressionAdapter.loadJSONArray(json);
        if (impressionAdapter.getCount() > 0) {
            imgRecommend.setVisibility(View.GONE);
        } else {
            imgRecommend.setVisibility(View.VISIBLE);
        }
        displayImpression();
    }

    private void displayImpression() {
        // itemCount is the full list size, while count is the number of rows the adapter reports.
        // Only count rows are shown, and both numbers feed the counter and the view-more check
        // below.
        int itemCount = impressionAdapter.getList().size();
        int count = impressionAdapter.getCount();
        final int len = layImpressions.getChildCount();
        int i = 0;
        for (i = 0; i < count; i++) {
            // Existing children are reused. getView refreshes them and its return value is
            // discarded, and each child keeps the listeners bound when it was added, whose pos
            // equals its current index.
            if (i < len) {
                View convertView = layImpressions.getChildAt(i);
                impressionAdapter.getView(i, convertView, layImpressions);
            } else {
                // pos is captured per row, so the listeners read the adapter item at that index
                // when tapped, not when the row was built.
                final int pos = i;
                View v = impressionAdapter.getView(i, null, layImpressions);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject item = (JSONObject) impressionAdapter.getItem(pos);
                            goCommentsActivity(pos, item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                v.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            JSONObject item = (JSONObject) impressionAdapter.getItem(pos);
                            // A long press opens the delete menu only for an impression whose "is"
                            // author id equals the current user's uid. Other items, or any JSON
                            // error, just consume the event.
                            if (!item.isNull("is") && item.getJSONObject("is")
                                    .getInt("id") == AppContext.getCurrentUser().getUid()) {
                                showMenuImpressionDelete(pos);
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
                layImpressions.addView(v);
            }
        }
        // Drop the leftover child views; each removal shifts the rest down to index count
        for (; i < len; i++) {
            layImpressions.removeViewAt(count);
        }
        String text = activity.getString(R.string.impression_num_format, itemCount);
        tvImpressionNum.setText(text);
        if (itemCount > count) { // 当总条目数大于显示条目数时才显示【查看更多】
            btnViewMore.setVisibility(View.VISIBLE);
        } else {
            btnViewMore.setVisibility(View.GONE);
        }
        // The add-impression button needs at least one shown impression and relation 1; when there
        // are none, imgRecommend is the visible entry point instead.
        if (count == 0 || 1 != relation) {
            btnImpression.setVisibility(View.GONE);
        } else {
            btnImpression.setVisibility(View.VISIBLE);
        }
    }
    
    private View.OnClickListener onFavItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The fav view's tag holds its impression JSON; a tag of another type throws and
                // is caught below.
                JSONObject item = (JSONObject) v.getTag();
                doFavImpression(v, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateUpView(View v) {
        try {
            TextView tv = (TextView) v;
            // The view shows the count as text, and "sf" flips between 1 and 2 via 3 - sf.
            // Example: sf 2 with text 5 becomes sf 1 and 6, and sf 1 with 6 becomes sf 2 and 5.
            // The item is changed in place, so the adapter data matches the view.
            int fav = Integer.parseInt(tv.getText().toString());
            JSONObject item = (JSONObject) tv.getTag();
            int favState = item.getInt("sf");
            favState = 3 - favState;
            item.put("sf", favState);
            if (favState == 1) {
                fav++;
            } else {
                fav--;
            }
            item.put("fc", fav);
            tv.setText(String.valueOf(fav));
            if (item.getInt("sf") == 1) {
                tv.setSelected(true);
            } else {
                tv.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doFavImpression(View view, JSONObject item) throws JSONException {
        FriendBiz biz = new FriendBiz(activity, new OnVNetCallbackListener() {
            // Set by OnGetResponse and read by OnUpdateView. If decompression or parsing fails it
            // stays null, and the view is left unchanged.
            private JSONObject json;
            @Override
            public void OnGetResponse(HttpEntity entity) {
                try {
                    byte[] data = EntityUtils.toByteArray(entity);
                    String text = GZipUtils.decompress(data);
                    json = new JSONObject(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void OnUpdateView(boolean success, View view) {
                try {
                    if (json != null) {
                        // rc 0 applies the toggle locally, and rc 25 only shows the already-up
                        // message; other codes do nothing.
                        if (json.getInt("rc") == 0) {
                            updateUpView(view);
                        } else if (25 == json.getInt("rc")) {
                            String text = view.getResources().getString(R.string.msg_already_up);
                            Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The action sent is the target state, the same 3 - sf flip that updateUpView applies once
        // the response has rc 0.
        int action = 3 - item.getInt("sf");
        biz.doUp(view, friendId, 0, item.getInt("id"), action);
    }
    
    public void displayFriendInfo(JSONObject json) {
        try {
            // Basic info is handled first because it sets relation and name, which the label view
            // and the friend sections read. Without "bi", the previous relation stays; on a first
            // call that is 0, which falls into the final branch.
            if (!json.isNull("bi")) {
                displayBasicInfo(json.getJSONObject("bi"));
                labelView.setRelation(relation);
            }
            if (!json.isNull("pl")) {
                albumView.displayAlbum(json.getJSONArray("pl"));
            }
            if (!json.isNull("di")) {
                displayDetailInfo(json.getJSONObject("di"));
            }
            // Relation 2 shows the shared list from "fl"; 1 and every other value show "mfl" as
            // the user's own friends.
            if(relation == 1){
                if (!json.isNull("mfl")) {
                    displayDirectFriends(json.getJSONArray("mfl"));
                }
            } else if (relation == 2) {
                if (!json.isNull("fl")) {
                    displayCommonFriends(json.getJSONArray("fl"));
                }
            } else {
                if (!json.isNull("mfl")) {
                    displayDirectFriends(json.getJSONArray("mfl"));
                }
            }
            if (!json.isNull("tabs")) {
                labelView.displayLabels(json.getJSONArray("tabs"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateLabels() {
        FriendBiz biz = new FriendBiz(activity);
        biz.updateMyLabels(friendId, new RrhnCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                // tabs stays null when the response lacks it, and the null is still passed to
                // displayLabels. onFail ignores failures.
                JSONArray tabs = null;
                try {
                    if (!json.isNull("tabs")) {
                        tabs = json.getJSONArray("tabs");
                    }
                    labelView.displayLabels(tabs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code) {
            }
        }, null);
    }
    
    public void updateImpressionItem(int pos, JSONObject imItem, int action) {
        try {
            // Action -1 reloads all impressions, and 0 copies "rc", "fc" and "sf" from imItem into
            // the item at pos. Action 1 removes that item and updates the recommend image, and any
            // other value only redraws the rows.
            if (-1 == action) {
                bindImpression();
            } else {
                if (action == 0) {
                    JSONObject item = (JSONObject) impressionAdapter.getItem(pos);
                    item.put("rc", imItem.getInt("rc"));
                    item.put("fc", imItem.getInt("fc"));
                    item.put("sf", imItem.getInt("sf"));
                } else if (1 == action) {
                    impressionAdapter.removeAt(pos);
                    displayImpressionList(impressionAdapter);
                }
                displayImpression();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public JSONObject getImpressionItem(int pos) {
        // pos must be a valid adapter index; the item is cast to JSONObject.
        return (JSONObject) impressionAdapter.getItem(pos);
    }
    
    public void bindImpression() {
        FriendBiz biz = new FriendBiz(activity);
        // A non-null return value is displayed right away, and onSuccess displays the response's
        // "fi" again, so the list can be drawn twice.
        JSONObject item = biz.getFriendImpression(friendId, new RrhnCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    if (!json.isNull("fi")) {
                        displayImpression(json.getJSONArray("fi"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFail(int code) {
                // The failure code is used as a string resource id for the toast.
                String text = activity.getString(code);
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        }, null);
        if (null != item) {
            try {
                // Unlike onSuccess, which checks isNull first, this throws when "fi" is missing;
                // the exception is caught and printed.
                displayImpression(item.getJSONArray("fi"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    private AdapterView.OnItemClickListener onFriendItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only items with a non-negative id open the profile screen, which receives the tapped
            // item's "id", "st", "gd" and "nn".
            if (id >= 0) {
                try {
                    JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                    int married = item.getInt("st");
                    IntentUtils.goFriendInfoActivity(activity, item.getInt("id"), married,
                            item.getInt("gd"), item.getString("nn"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
