/*
 * Shows the indirect friend list that AppDpo holds for the user id in the "user_id" argument, with
 * a back button and a filter button in a custom bar. onStart registers this fragment on the
 * EventBus, draws any list AppDpo already holds and then asks AppDpo to load it. The
 * INDIRECT_FRIEND_LIST_CHANGED event redraws the list through showUserList. The filter button
 * starts WidgetFriendFilter for a result, and onActivityResult applies that result to the current
 * adapter. Tapping a row replaces this fragment with UserInfoFragment on the back stack, and
 * mPrevFirstPos brings the scroll position back when the list is redrawn.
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

import com.ralderex.renrencupid.adapter.UserIndirectFriendListAdapter;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.IndirectFriendList;
import com.ralderex.renrencupid.model.dpo.UserOverview;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

/**
 * A fragment of friend list.
 */
public class UserIndirectFriendListFragment extends Fragment {

    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    /**
     * Id of the user whose list is shown. It stays -1 until onCreate reads the "user_id" argument,
     * and stays -1 if that argument is absent.
     */
    private int mUid = -1;

    /**
     * First visible row, saved when a row is tapped. The fragment instance survives on the back
     * stack, so showUserList scrolls back to it; for example, a tap while rows 12 and on are
     * visible redraws the list starting at row 12.
     */
    private int mPrevFirstPos = 0;

    // ************** constructor & event handler *************************

    public UserIndirectFriendListFragment() {
        // nothing to do
    }

    /**
     * The id goes into the arguments bundle rather than a field, because the framework keeps
     * arguments when it recreates the fragment and onCreate reads it back from there.
     */
    public static UserIndirectFriendListFragment newInstance(int uid) {
        UserIndirectFriendListFragment f = new UserIndirectFriendListFragment();
        Bundle args = new Bundle();
        args.putInt("user_id", uid);
        f.setArguments(args);

        return f;
    }

    /**
     * EventBus calls this on the main thread for each DpoEvent posted between onStart and onStop,
     * so the view exists when showUserList uses it. Other event types are only logged.
     */
    public void onEventMainThread(DpoEvent event) {

        switch (event.getEventType()) {
            case INDIRECT_FRIEND_LIST_CHANGED:
                showUserList();
                break;
            default:
                elog.i("received a unexpected event(%d)!",
                        event.getEventType().ordinal());
                break;
        }
    }

    // ********************* stack *****************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUid = getArguments().getInt("user_id", -1);
        elog.v("mUid = %d from args", mUid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_indirect_friend_list,
                container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View bar = getView().findViewById(R.id.fragment_actionbar);
        TextView vLeft = (TextView) bar.findViewById(R.id.bar_left);
        // The left bar item shows a back arrow, and clicking it finishes the whole activity rather
        // than popping a fragment.
        vLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        vLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView vTitle = (TextView) bar.findViewById(R.id.bar_title);
        vTitle.setText(R.string.friend_indirect);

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
                    // Saved before the transaction because replace destroys this view, and the
                    // field is what restores the scroll position later.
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
                    // onStart redraws the list at mPrevFirstPos.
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

        // Registration comes before the load request so that the change event posted when loading
        // finishes reaches onEventMainThread.
        EventBus.getDefault().register(this);

        showUserList();

        AppDpo.getInstance().loadIndirectFriendList(getActivity(), mUid);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops handlers from touching the view of a stopped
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

        // A cancelled result leaves the list unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // filter menu selected
        if (25 == requestCode) {
            ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
            UserIndirectFriendListAdapter adapter = (UserIndirectFriendListAdapter) lv.getAdapter();
            if (null != adapter) {
                // Missing extras fall back to 0. The filter lives only in this adapter, and the
                // next showUserList builds a new adapter from the stored settings.
                int gender = data.getIntExtra("gender", 0);
                int marriage = data.getIntExtra("marriage", 0);
                adapter.setUserFilter(gender, marriage);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // *********************** private implementation ***************************

    private void showUserList() {
        // Null means nothing has been loaded yet; the method returns and keeps whatever adapter
        // the list already has.
        IndirectFriendList list = AppDpo.getInstance().getIndirectFriendList(mUid);
        if (null == list) {
            return;
        }

        ListView lv = (ListView) getView().findViewById(R.id.user_overview_list);
        // Each call builds a fresh adapter, with the filter WidgetFriendFilter saved.
        UserIndirectFriendListAdapter adapter = new UserIndirectFriendListAdapter(
                getActivity(), list.getUserList());
        adapter.setUserFilter(AppConfig.getAppSettingInt(getActivity(), "gender"),
                AppConfig.getAppSettingInt(getActivity(), "marriage"));
        lv.setAdapter(adapter);
        // Scrolls to the saved row; on first display it is 0, so the list starts at the top.
        lv.setSelection(mPrevFirstPos);
    }

    private void showMenuFilter() {
        Intent intent = new Intent(getActivity(), WidgetFriendFilter.class);
        // onActivityResult checks for request code 25 to recognise the filter result.
        startActivityForResult(intent, 25);
    }
}
