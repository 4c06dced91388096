/*
 * Shows the mutual friend list that AppDpo keeps for the user id in the "user_id" argument, with a
 * filter button and a bar title that names that user when it is not the current user.
 * onActivityCreated reads the id and wires the bar and the row taps. onStart registers on the
 * EventBus, requests the user's basic record (only for another user) and the list, then draws any
 * cached list. MUTUAL_FRIEND_LIST_CHANGED redraws the list, and USER_BASIC_CHANGED sets the title.
 * onActivityResult applies filter results and posts share results through the Umeng social service
 * this fragment holds.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.UserMutualFriendListAdapter;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.MutualFriendList;
import com.ralderex.renrencupid.model.dpo.UserBasic;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

/**
 * A fragment of friend list.
 */
public class UserMutualFriendListFragment extends Fragment {

    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    /**
     * It stays -1 until onActivityCreated reads the argument. onStart, the first method that loads
     * by this id, runs after that.
     */
    private int mUid = -1;

    /**
     * First visible row, saved on a row tap and restored by showUserList after returning from
     * UserInfoFragment.
     */
    private int mPrevFirstPos = 0;

    /**
     * Each fragment gets its own service from the factory for the "com.umeng.share" descriptor; it
     * is used only when posting a share result.
     */
    private final UMSocialService UM_SOCIAL_SERVICES = UMServiceFactory.getUMSocialService("com.umeng.share");

    // ************** constructor & event handler *************************

    public UserMutualFriendListFragment() {
        // nothing to do
    }

    /**
     * The id is kept in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static UserMutualFriendListFragment newInstance(int uid) {
        UserMutualFriendListFragment f = new UserMutualFriendListFragment();
        Bundle args = new Bundle();
        args.putInt("user_id", uid);
        f.setArguments(args);

        return f;
    }

    /**
     * Runs on the main thread only while registered, between onStart and onStop, so getView is
     * available to both branches.
     */
    public void onEventMainThread(DpoEvent event) {

        switch (event.getEventType()) {
            case MUTUAL_FRIEND_LIST_CHANGED:
                showUserList();
                break;
            case USER_BASIC_CHANGED:
                // Only another user's record changes the title; for the current user the title
                // stays the common friends text. Any USER_BASIC_CHANGED re-reads the record for
                // mUid, and a null record leaves the title as it is.
                if (AppContext.getCurrentUser().getUid() != mUid) {
                    UserBasic user = AppDpo.getInstance().getUserBasic(mUid);
                    if (null != user) {
                        TextView vTitle = (TextView) getView().findViewById(R.id.fragment_actionbar)
                                .findViewById(R.id.bar_title);
                        // The format string gets the nickname as its only argument.
                        final String fmt = getResources().getString(R.string.mutual_friend_list_title);
                        final String text = String.format(fmt, user.mNickName);
                        vTitle.setText(text);
                    }
                }
                break;
            default:
                elog.i("received a unexpected event(%d)!",
                        event.getEventType().ordinal());
                break;
        }
    }

    // ********************* stack *****************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_mutual_friend_list,
                container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This id is read here rather than in onCreate. It is still set before onStart, which is
        // the first method that uses it.
        mUid = getArguments().getInt("user_id", -1);

        View bar = getView().findViewById(R.id.fragment_actionbar);
        TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
        vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        vLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the left bar item finishes the whole activity.
                getActivity().finish();
            }
        });

        TextView vTitle = (TextView) bar.findViewById(R.id.bar_title);
        vTitle.setText(R.string.common_friends);

        TextView vRight = (TextView) bar.findViewById(R.id.bar_right);
        vRight.setText(R.string.filter);
        vRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuFilter();
            }
        });

        ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a negative id are ignored.
                if (id < 0) {
                    return;
                }

                try {
                    // Saved before replace destroys this view, so the redraw on return can scroll
                    // back to this row.
                    mPrevFirstPos = parent.getFirstVisiblePosition();

                    UserOverview user = (UserOverview)((Adapter)parent.getAdapter())
                            .getItem(position);
                    UserInfoFragment f = UserInfoFragment.newInstance(
                            user.mUid, user.mGender, user.mMaritalStatus, user.mNickName);
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_in_from_right,
                            R.animator.slide_out_to_left,
                            R.animator.slide_in_from_right,
                            R.animator.slide_out_to_left);
                    // The back stack keeps this instance, so pressing back recreates its view and
                    // onStart redraws the list.
                    ft.addToBackStack(null);
                    ft.replace(R.id.fragment_container, f);
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration comes before both load requests, so the events posted when they finish
        // reach onEventMainThread.
        EventBus.getDefault().register(this);

        if (AppContext.getCurrentUser().getUid() != mUid) {
            // The basic record is requested only for another user, because the title is the only
            // place that uses it.
            AppDpo.getInstance().loadUserBasic(getActivity(), mUid);
        }

        AppDpo.getInstance().loadMutualFriendList(getActivity(), mUid);

        // Shows any cached list at once. MUTUAL_FRIEND_LIST_CHANGED rebuilds it when the load completes.
        showUserList();
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops handlers from using the view of a stopped
        // fragment.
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

        // A cancelled result is ignored for both the filter and the share request.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // filter menu selected
        if (25 == requestCode) {
            ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
            UserMutualFriendListAdapter adapter = (UserMutualFriendListAdapter) lv.getAdapter();
            if (null != adapter) {
                // Missing extras become 0. Only this adapter keeps the filter; a later
                // showUserList builds its filter from the stored settings.
                int gender = data.getIntExtra("gender", 0);
                int marriage = data.getIntExtra("marriage", 0);
                adapter.setUserFilter(gender, marriage);
                adapter.notifyDataSetChanged();
            }
        }

        // share menu selected
        if (23 == requestCode) {
            // -1 is the default when "media" is missing; both -1 and 0 return before the share
            // extra is read.
            final int media = data.getIntExtra("media", -1);
            if (-1 == media || 0 == media) {
                return ;
            }

            // The chosen medium arrives as a serialized SHARE_MEDIA extra and is posted with this
            // fragment's social service.
            SHARE_MEDIA shareMeida = (SHARE_MEDIA) data.getSerializableExtra("share_media");
            UMUtils.postShare(shareMeida, this.getActivity(), UM_SOCIAL_SERVICES);
        }
    }

    // *********************** private implementation ***************************

    private void showUserList() {
        // Null until the list is loaded. The view stays empty until MUTUAL_FRIEND_LIST_CHANGED arrives.
        MutualFriendList list = AppDpo.getInstance().getMutualFriendList(mUid);
        if (null == list) {
            return;
        }

        ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
        // This adapter is given the fragment, not the activity. Each rebuild applies the filter
        // WidgetFriendFilter saved.
        UserMutualFriendListAdapter adapter = new UserMutualFriendListAdapter(
                this, list.getUserList());
        adapter.setUserFilter(AppConfig.getAppSettingInt(getActivity(), "gender"),
                AppConfig.getAppSettingInt(getActivity(), "marriage"));
        lv.setAdapter(adapter);
        // Restores the row saved on the last tap, or the top (0) on first display.
        lv.setSelection(mPrevFirstPos);
    }

    private void showMenuFilter() {
        Intent intent = new Intent(getActivity(), WidgetFriendFilter.class);
        // onActivityResult checks for request code 25 to recognise the filter result.
        startActivityForResult(intent, 25);
    }

}
