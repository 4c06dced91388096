/*
 * Builds the circle tab, a set of rows that each open their own activity when tapped, and keeps
 * the rows' "new" badges and counts in step with the shared CircleNew data. onStart fills in each
 * row's icon and title, wires its click listener and registers for EventBus events. onResume and
 * each CIRCLE_NEW_CHANGED event then pass the current AppDpo CircleNew to applyDpoCircleNew, which
 * updates every row through showItemView and then the tab-level badge through showBadgeNew. The
 * per-row accessed flags are the state that the click listeners and these updates share.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.CircleNew;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

public class TabCircleFragment extends Fragment {
    /**
     * One logger for all instances, used for the unexpected-event message and the null assertions
     * on the data and item views.
     */
    private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

    /**
     * Each flag is set when its row is tapped and is never reset, so from then on that row's new
     * badge stays off for the life of this fragment instance, whatever new count later arrives.
     */
    private boolean mHotGuestAccessed = false;
    private boolean mOfflinePartAccessed = false;
    private boolean mTaskAccessed = false;
    private boolean mMallAccessed = false;
    private boolean mFriendsAccessed = false;
    private boolean mIndirectFriendsAccessed = false;
    private boolean mVisitedMeAccessed = false;
    private boolean mFocusesAccessed = false;
    private boolean mFansAccessed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The view is not attached here (attachToRoot false), since the fragment manager attaches it.
     * The layout must contain every circle_* id that onStart and applyDpoCircleNew look up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_circle, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every return to the started state, so the listeners and static row texts are set
     * again each time; setting a listener replaces the one set before rather than adding another.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop means events arrive only while the fragment
        // is started. Changes made while it is stopped are picked up by the onResume that follows.
        EventBus.getDefault().register(this);

        // Non-null here because onCreateView has already returned the inflated layout by the time
        // onStart runs.
        final View v = getView();

        // find user
        View vFindUser = v.findViewById(R.id.circle_find_user);
        // The find-user row has no accessed flag and no badge or count, so it is left out of
        // applyDpoCircleNew.
        vFindUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindUserActivity.class);
                startActivity(intent);
            }
        });

        // Each row reuses one item layout, so the icon and title are looked up by the same inner
        // ids under a different row id.
        View vHornorGuest = v.findViewById(R.id.circle_honor_guest);
        ((ImageView)vHornorGuest.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_honor_guest);
        ((TextView)vHornorGuest.findViewById(R.id.item_tab_circle_title)).setText(R.string.recom_honor_guest);
        vHornorGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HonorGuestListActivity.class);
                startActivity(intent);
                // With the flag set, the onResume that runs when the user returns reapplies the
                // data and clears this row's badge.
                mHotGuestAccessed = true;
            }
        });

        // offline party
        final View vOfflineParty = v.findViewById(R.id.circle_offline_party);
        ((ImageView)vOfflineParty.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.offline_party);
        ((TextView)vOfflineParty.findViewById(R.id.item_tab_circle_title)).setText(R.string.offline_party);
        vOfflineParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the right-hand drawable, which is where showItemBadgeNew puts
                // badge_new, so this removes the badge at once instead of waiting for the next
                // applyDpoCircleNew.
                if (((TextView)vOfflineParty.findViewById(R.id.item_tab_circle_title)).getCompoundDrawables()[2] != null) {
                    ((TextView)vOfflineParty.findViewById(R.id.item_tab_circle_title))
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mOfflinePartAccessed = true;
                }

                Intent intent = new Intent(getActivity(), OfflinePartyListActivity.class);
                startActivity(intent);
                mOfflinePartAccessed = true;
            }
        });

        // task
        final View vTask = v.findViewById(R.id.circle_task);
        ((ImageView)vTask.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_task);
        ((TextView)vTask.findViewById(R.id.item_tab_circle_title)).setText(R.string.task);
        vTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((TextView)vTask.findViewById(R.id.item_tab_circle_title)).getCompoundDrawables()[2] != null) {
                    ((TextView)vTask.findViewById(R.id.item_tab_circle_title))
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mTaskAccessed = true;
                }

                Intent intent = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent);
                mTaskAccessed = true;
            }
        });

        // mall
        View vMall = v.findViewById(R.id.circle_mall);
        ((ImageView)vMall.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_mart);
        ((TextView)vMall.findViewById(R.id.item_tab_circle_title)).setText(R.string.mall);
        vMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MallActivity.class);
                startActivity(intent);
                mMallAccessed = true;
            }
        });

        // friends
        View vFriends = v.findViewById(R.id.circle_friends);
        ((ImageView)vFriends.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_friends);
        ((TextView)vFriends.findViewById(R.id.item_tab_circle_title)).setText(R.string.friend_direct);
        vFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserFriendListActivity.class);
                // The list activity is given the current user's uid under "user_id"; the indirect
                // friends row passes it the same way.
                intent.putExtra("user_id", AppContext.getCurrentUser().getUid());
                startActivity(intent);
                mFriendsAccessed = true;
            }
        });

        // indirect friends
        View vFriendsIndirect = v.findViewById(R.id.circle_friends_indirect);
        ((ImageView)vFriendsIndirect.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_friends_indirect);
        ((TextView)vFriendsIndirect.findViewById(R.id.item_tab_circle_title)).setText(R.string.friend_indirect);
        vFriendsIndirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserIndirectFriendListActivity.class);
                intent.putExtra("user_id", AppContext.getCurrentUser().getUid());
                startActivity(intent);
                mIndirectFriendsAccessed = true;
            }
        });

        // visitors
        View vVisitedMe = v.findViewById(R.id.circle_visited_me);
        ((ImageView)vVisitedMe.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_visited_me);
        ((TextView)vVisitedMe.findViewById(R.id.item_tab_circle_title)).setText(R.string.visited_me);
        vVisitedMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserVisitorListActivity.class);
                startActivity(intent);
                mVisitedMeAccessed = true;
            }
        });

        // focuses
        View vFocuses = v.findViewById(R.id.circle_loves);
        ((ImageView)vFocuses.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_loves);
        ((TextView)vFocuses.findViewById(R.id.item_tab_circle_title)).setText(R.string.my_love);
        vFocuses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserFocusListActivity.class);
                startActivity(intent);
                mFocusesAccessed = true;
            }
        });

        // fans
        View vFans = v.findViewById(R.id.circle_fans);
        ((ImageView)vFans.findViewById(R.id.item_tab_circle_icon_title)).setImageResource(R.drawable.circle_fans);
        ((TextView)vFans.findViewById(R.id.item_tab_circle_title)).setText(R.string.fans);
        vFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserFansListActivity.class);
                startActivity(intent);
                mFansAccessed = true;
            }
        });
    }

    /**
     * Unregisters before super.onStop, mirroring registration after super.onStart, so no event is
     * handled once the fragment begins stopping.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snapshot can be null before any data has been stored; the rows then keep whatever
        // the layout or the last apply left on them.
        if (AppDpo.getInstance().getCircleNew() != null) {
            applyDpoCircleNew(AppDpo.getInstance().getCircleNew());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * EventBus calls this on the UI thread because of its onEventMainThread name, which makes
     * touching views here valid. Only CIRCLE_NEW_CHANGED is handled, and it rereads the stored
     * snapshot rather than data carried by the event.
     */
    public void onEventMainThread(DpoEvent event) {
        switch (event.getEventType()) {
        case CIRCLE_NEW_CHANGED: {
            CircleNew dpo = AppDpo.getInstance().getCircleNew();
            if (dpo != null) {
                applyDpoCircleNew(dpo);
            }
            break;
        }
        default: {
            // Any other event type is only logged, by its ordinal.
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
            break;
        }
        }
    }

    /**
     * Returns -1 for null data and 0 otherwise. Offline party and task pass a count of -1, so
     * their count field is never written here and only their badge is updated. The tab badge is
     * refreshed last, after all nine rows.
     */
    private int applyDpoCircleNew(CircleNew circleNew) {
        elog.assertNotNull(circleNew, "para circleNew");
        if (circleNew == null) {
            return -1;
        }

        // hot guest
        showItemView(R.id.circle_honor_guest, mHotGuestAccessed,
                circleNew.mHotGuestNewCount, circleNew.mHotGuestCount);

        // offline party
        showItemView(R.id.circle_offline_party, mOfflinePartAccessed,
                circleNew.mOfflinePartyNew, -1);

        // task
        showItemView(R.id.circle_task, mTaskAccessed,
                circleNew.mTaskNewCount, -1);

        // mall
        showItemView(R.id.circle_mall, mMallAccessed,
                circleNew.mMallPrizeNewCount, circleNew.mMallPrizeCount);

        // friend
        showItemView(R.id.circle_friends, mFriendsAccessed,
                circleNew.mFriendNewCount, circleNew.mFriendCount);

        // indirect friend
        showItemView(R.id.circle_friends_indirect, mIndirectFriendsAccessed,
                circleNew.mIndirectFriendNewCount, circleNew.mIndirectFriendCount);

        // visitors
        showItemView(R.id.circle_visited_me, mVisitedMeAccessed,
                circleNew.mVisitorNewCount, circleNew.mVisitorCount);

        // focuses
        showItemView(R.id.circle_loves, mFocusesAccessed,
                circleNew.mFocusNewCount, circleNew.mFocusCount);

        // Fans row. Like every other row, it pairs the row's accessed flag with the matching new
        // count and total count from the snapshot.
        showItemView(R.id.circle_fans, mFansAccessed,
                circleNew.mFansNewCount, circleNew.mFansCount);

        // badge view
        showBadgeNew(circleNew);

        return 0;
    }

    /**
     * The row's badge shows only when there is something new and the row has not been tapped. For
     * example, newCount 3 with access false shows it, while newCount 3 with access true, or
     * newCount 0, clears it. The count field is updated separately.
     */
    private void showItemView(int viewId, boolean access, int newCount, int count) {
        View v = getView().findViewById(viewId);
        elog.assertNotNull(v, "item view");

        // A negative newCount counts as nothing new, the same as zero.
        if (newCount > 0 && !access) {
            showItemBadgeNew(true, v, R.id.item_tab_circle_title);
        }
        else {
            showItemBadgeNew(false, v, R.id.item_tab_circle_title);
        }

        // With count 12 the field shows "12", with 0 it is emptied, and with -1 it is left as it
        // is.
        showItemFieldCount(v, R.id.item_tab_circle_forward, count);
    }

    /**
     * Both branches set the left, top and bottom drawables to none, so the title carries no
     * drawable other than the badge.
     */
    private void showItemBadgeNew(boolean enable, View v, int txtView) {
        if (enable) {
            ((TextView)v.findViewById(txtView))
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.badge_new, 0);
        }
        else {
            ((TextView)v.findViewById(txtView))
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * The count is written as plain decimal text, with no cap or suffix for large numbers.
     */
    private void showItemFieldCount(View v, int viewId, int count) {
        // A count of zero clears the previous text, and a negative count leaves it in place. For
        // example, the -1 passed for offline party and task never touches the field.
        if (count > 0) {
            ((TextView)v.findViewById(viewId)).setText(String.valueOf(count));
        }
        else if (count == 0) {
            ((TextView)v.findViewById(viewId)).setText("");
        }
    }

    /**
     * Tells the hosting activity whether any row has an unseen new item, which requires the host
     * to be a MainTabActivity.
     */
    private void showBadgeNew(CircleNew circleNew) {
        if (circleNew != null) {
            // Uses the same rule as showItemView for each of the nine rows, so the tab badge is on
            // exactly when at least one row badge is on. For example, friends new 2 but already
            // tapped and every other new count 0 gives false, while fans new 1 and not tapped
            // gives true.
            boolean showNew = (circleNew.mHotGuestNewCount > 0 && !mHotGuestAccessed) ||
                    (circleNew.mOfflinePartyNew > 0 && !mOfflinePartAccessed) ||
                    (circleNew.mTaskNewCount > 0 && !mTaskAccessed) ||
                    (circleNew.mMallPrizeNewCount > 0 && !mMallAccessed) ||
                    (circleNew.mFriendNewCount > 0 && !mFriendsAccessed) ||
                    (circleNew.mIndirectFriendNewCount > 0 && !mIndirectFriendsAccessed) ||
                    (circleNew.mVisitorNewCount > 0 && !mVisitedMeAccessed) ||
                    (circleNew.mFocusNewCount > 0 && !mFocusesAccessed) ||
                    (circleNew.mFansNewCount > 0 && !mFansAccessed);
            ((MainTabActivity)getActivity()).showCircleBadgeView(showNew);
        }
    }
}
