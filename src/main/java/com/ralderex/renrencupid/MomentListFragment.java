/*
 * Shows one user's moments in a list, loading pages through the shared AppDpo store and redrawing
 * when EventBus events arrive. onStart registers for events, requests the first page of 20 and
 * shows whatever the store already holds. Each MOMENT_LIST_CHANGED event then reads the store's
 * list for mUid and passes it to showMomentList. That method builds the adapter once and works out
 * whether more pages may exist. Scrolling to the bottom and stopping requests the next 20 after
 * the last shown moment, and events are handled only between onStart and onStop.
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

import com.ralderex.renrencupid.adapter.MomentListAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.Moment;
import com.ralderex.renrencupid.model.dpo.MomentList;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

public class MomentListFragment extends Fragment {
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    private final UMSocialService UM_SOCIAL_SERVICES = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Stays -1 until onActivityCreated reads the arguments, and is also -1 when the "user_id"
     * argument is absent.
     */
    private int mUid = -1;
    private String mNickName = null;
    private ListView mMomentListView = null;
    private MomentListAdapter mMomentListAdapter = null;
    /**
     * Gates scroll-triggered loads; showMomentList sets it by comparing the new list size with
     * mPrevMomentListSize.
     */
    private boolean mHasMoreMoment = true;
    private int mPrevMomentListSize = 0;

    /**
     * The argument keys must match the ones read back in onActivityCreated.
     */
    public static MomentListFragment newInstance(int uid, String nickName) {
        MomentListFragment f = new MomentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", uid);
        bundle.putString("user_nick_name", nickName);
        f.setArguments(bundle);
        return f;
    }

    /**
     * EventBus calls this on the main thread because of the method name, and only while registered
     * in onStart. It rereads the whole list from the store instead of taking data from the event.
     */
    public void onEventMainThread(DpoEvent event) {
        switch (event.getEventType()) {
        case MOMENT_LIST_CHANGED: {
            MomentList list = AppDpo.getInstance().getMomentList(mUid);
            showMomentList(mMomentListView, list);
        } break;
        default: {
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
        } break;
        }
    }

    public void onEventMainThread(DcoEvent event) {
        switch (event.getEventType()) {
        case UPDATE_LIKE_MOMENT_DONE: {
            // After a like update, reload the first page from id 0 with 20 items, as onStart does;
            // the resulting list-change event redraws the list.
            AppDpo.getInstance().loadMomentList(this.getActivity(), mUid, 0L, 20);
        } break;
        default: {
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
        } break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moment_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs arguments set through newInstance; getArguments returns null otherwise and these
        // reads would throw.
        mUid = getArguments().getInt("user_id", -1);
        mNickName = getArguments().getString("user_nick_name");

        View vActionBar = getView().findViewById(R.id.fragment_actionbar);
        TextView ltbtn = (TextView)vActionBar.findViewById(R.id.bar_left);
        
        // set textview left button
        ltbtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        ltbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment's back stack entry when there is one; with an empty
                // stack it finishes the hosting activity.
                FragmentManager fm = getActivity().getFragmentManager();
                int backstackcnt = fm.getBackStackEntryCount();
                if (0 < backstackcnt) {
                    fm.popBackStack();
                }
                else {
                    getActivity().finish();
                }
            }
        });

        // set the title
        TextView title = (TextView)vActionBar.findViewById(R.id.bar_title);
        // With a nickname the title comes from the format string; a null nickname falls back to
        // the plain moment title.
        if (null != mNickName) {
            String fmt_title = getString(R.string.moment_list_format);
            title.setText(String.format(fmt_title, mNickName));
        } else {
            title.setText(R.string.moment);
        }

        //如果是自己的心情列表，就显示右上角想冒个泡的按钮，点击后进入向自己的心情列表中添加一条心情的页面
        TextView rtbtn = (TextView)vActionBar.findViewById(R.id.bar_right);
        rtbtn.setVisibility(View.GONE);
        // The 0 < mUid check keeps the button hidden for the -1 default uid.
        if ((0 < mUid) && AppContext.getCurrentUser().getUid() == mUid) {
            rtbtn.setVisibility(View.VISIBLE);

            // set the moment button
            rtbtn.setText(null);
            rtbtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_moment, 0);
            rtbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewMomentActivity.class);
                    MomentListFragment.this.startActivity(intent);
                }
            });
        }

        // moment list view
        mMomentListView = (ListView)getView().findViewById(R.id.moment_list);
        mMomentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // TODO pop reply and rt activity
                if (mMomentListAdapter != null) {
                    elog.i("TODO: start the moment reply activity ...");
                }
            }
        });
        mMomentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // pop up to delete this moment
                if (null != mMomentListAdapter) {
                    // The long click is consumed (true) only for a moment the current user issued;
                    // returning false leaves the list's default handling.
                    Moment moment = (Moment) mMomentListAdapter.getItem(position);
                    if ((null != moment) && (AppContext.getCurrentUser().getUid() == moment.mIssuer.mUid)) {
                        elog.i("TODO: popup delete menu for this moment.");
                        return true;
                    }
                }
                return false;
            }
        });
        mMomentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    // 当不滚动时
                    boolean bScrolledToLastItem = view.getLastVisiblePosition() + 1 >= view.getCount();
                    if (bScrolledToLastItem && mHasMoreMoment && mMomentListAdapter != null) {
                        // The last row's mMid is passed as the starting id of the next page; the
                        // first page uses 0L instead.
                        Moment moment = (Moment) mMomentListAdapter.getItem(view.getCount() - 1);
                        if (null != moment) {
                            AppDpo.getInstance().loadMomentList(MomentListFragment.this.getActivity(), mUid, moment.mMid, 20);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //根据上面发送过去的请求吗来区别
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case 23: {
                int isMoment = data.getIntExtra("media", -1);
                if (-1 != isMoment) {
                    SHARE_MEDIA media = (SHARE_MEDIA) data.getSerializableExtra("share_media");
                    UMUtils.postShare(media, this.getActivity(), UM_SOCIAL_SERVICES);
                }
            } break;
            default:
                elog.w("received a unknown request code(%d)!", requestCode);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering before the load request means a change event posted by that load is not
        // missed.
        EventBus.getDefault().register(this);

        AppDpo.getInstance().loadMomentList(this.getActivity(), mUid, 0L, 20);
        // May return null when nothing is cached yet; showMomentList then returns without doing
        // anything.
        MomentList list = AppDpo.getInstance().getMomentList(mUid);
        // Reset so that a cached non-empty list counts as growth and leaves paging enabled.
        mPrevMomentListSize = 0;
        showMomentList(mMomentListView, list);
        // The first-page reply compares against 0, so it does not end the paging.
        mPrevMomentListSize = 0;
    }

    @Override
    public void onStop() {
        // Unregisters in step with the registration in onStart, so no events reach a stopped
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

    private void showMomentList(ListView vList, MomentList list) {
        if ((null == vList) || (null == list)) {
            return;
        }

        // An unchanged size means the last load added nothing. For example, 40 then 40 turns
        // paging off, while 40 then 45 keeps it on. An empty list compared against 0 also turns it
        // off.
        if (list.size() == mPrevMomentListSize) {
            mHasMoreMoment = false;
        }
        else {
            mHasMoreMoment = true;
        }
        // Remembered for the next call, which runs after the next event or onStart.
        mPrevMomentListSize = list.size();

        // show list
        if ((null == mMomentListAdapter) && (list.size() > 0)) {
            mMomentListAdapter = new MomentListAdapter(
                    this,
                    mUid,
                    mNickName,
                    list.getMomentList());
            vList.setAdapter(mMomentListAdapter);
        }
        if (null != mMomentListAdapter) {
            mMomentListAdapter.notifyDataSetChanged();
        }
    }

}
