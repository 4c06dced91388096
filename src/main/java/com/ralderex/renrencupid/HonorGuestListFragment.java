/*
 * Shows a paged list of user cards kept in the shared AppDpo store, filtered by a gender range
 * saved under GENDER_KEY. onActivityCreated wires the action bar, item clicks and a footer
 * TextView. onStart registers with EventBus and requests the first page, and each
 * USERCARD_LIST_CHANGED event redraws the list through showUserCardList. Stopping at the bottom of
 * the list requests the next page, starting from a card id, while mIsSearching and mIsEnd hold
 * back extra requests. The filter screen returns a new range through onActivityResult, which
 * reloads from card id 0.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.HonorGuestsAdapter;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.UserCard;
import com.ralderex.renrencupid.model.dpo.UserCardList;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

/**
 * 名人堂嘉宾列表页面
 * 
 */
public class HonorGuestListFragment extends Fragment implements OnScrollListener {
  private static ExtLog elog =
      new ExtLog(4, ExtLog.TurnOn);

  // 筛选性别设置的key
  private final static String GENDER_KEY = "gender_honor";

  // 筛选性别最后取值
  private int mRange = 0;

  // Footer View
  private TextView mFooterView = null;

  /**
   * Set when a load is requested and cleared only when showUserCardList finds a list, so no second
   * page request starts while one is pending.
   */
  private boolean mIsSearching = false;

  /**
   * True once the list's total is not greater than the number of cards held, which stops further
   * page requests.
   */
  private boolean mIsEnd = false;

  private HonorGuestsAdapter mAdapter = null;
  
  /**
   * Saved on item click and restored by setSelection in showUserCardList, so a redraw keeps the
   * scroll place.
   */
  private int mPrevFirstPos = 0;

  /**
   * 接到Event事件的处理函数
   * 
   * @param event DpoEvent事件
   */
  public void onEventMainThread(DpoEvent event) {
    switch (event.getEventType()) {
      case USERCARD_LIST_CHANGED:
        showUserCardList();
        break;
      default:
        elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_honor_guest_list, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A stored 0 is treated as no saved choice and becomes range 3.
    mRange = AppConfig.getAppSettingInt(getActivity(), GENDER_KEY);
    if (mRange == 0) {
      mRange = 3;
    }

    View v = getView().findViewById(R.id.fragment_actionbar);
    TextView btn = (TextView) v.findViewById(R.id.action_left);
    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
    btn.setText(null);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    TextView tvTitle = (TextView) v.findViewById(R.id.action_title);
    tvTitle.setText(R.string.honor_guests);
    btn = (TextView) v.findViewById(R.id.action_right);
    btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    btn.setText(R.string.filter);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent i = new Intent(getActivity(), WidgetFriendFilter.class);
        i.putExtra("gender", GENDER_KEY);
        i.putExtra("views", 1);
        // Request code 25 must match the case handled in onActivityResult.
        startActivityForResult(i, 25);
      }
    });

    v = getView().findViewById(R.id.apply_for_honor_guest);
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppContext.getCurrentUser().applyHonorGuest(getActivity(), null);
      }
    });
    // INVISIBLE hides the apply button when the married value is 2 but keeps its layout space.
    if (2 == AppContext.getCurrentUser().getMarried()) {
      v.setVisibility(View.INVISIBLE);
    }
    
    // List View
    ListView lv = (ListView) getView().findViewById(R.id.honor_guest_list);
    lv.setOnScrollListener(this);
    lv.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footer rows report a negative id, so this check skips clicks on the footer.
        if (id >= 0) {
          try {
            mPrevFirstPos = parent.getFirstVisiblePosition();
            
            UserCard card = (UserCard) parent.getItemAtPosition(position);

            String url = PlatformConfig.getFullUrl(card.mCardUrl);
            Intent i = new Intent(getActivity(), WebViewWithShareActivity.class);
            i.putExtra("url", url);
            startActivity(i);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

    });

    // footer view
    mFooterView = new TextView(getActivity());
    AbsListView.LayoutParams p =
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            getResources().getDimensionPixelSize(R.dimen.wnd_title_height));
    mFooterView.setLayoutParams(p);
    mFooterView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    // The footer is added here, before showUserCardList sets any adapter.
    lv.addFooterView(mFooterView);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Paired with unregister in onStop, so events arrive only while the fragment is started.
    EventBus.getDefault().register(this);

    // 加载嘉宾列表并显示已有数据
    AppDpo.getInstance().loadUserCardList(getActivity(), 0, mRange, 100);
    showUserCardList();
  }

  @Override
  public void onStop() {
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
    // return 'ok'
    if (resultCode == Activity.RESULT_OK) {
      try {
        switch (requestCode) {
          case 25: {
            // A missing extra gives 0, which falls back to range 3 as at startup.
            mRange = data.getIntExtra("gender", 0);
            if (mRange == 0) {
              mRange = 3;
            }

            // Marks a load as pending so scrolling cannot start a second request before the event
            // arrives.
            mFooterView.setText(R.string.loading);
            mIsSearching = true;
            AppDpo.getInstance().loadUserCardList(getActivity(), 0, mRange, 100);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // On a non-OK result super runs here and returns. It runs again at the end only if this call
      // throws.
      try {
        super.onActivityResult(requestCode, resultCode, data);
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // getCount includes the footer, so the last visible position equals count minus one only when
    // the footer is on screen.
    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !mIsEnd && !mIsSearching
        && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
      mFooterView.setText(R.string.loading);
      mIsSearching = true;
      if (mAdapter == null) {
        AppDpo.getInstance().loadUserCardList(getActivity(), 0, mRange, 100);
      } else {
        UserCardList cards = AppDpo.getInstance().getUserCardList();
        if (cards != null) {
          int cardid;
          // Picks the card at index adapter count minus one if the store holds that many,
          // otherwise the store's last card. With 20 adapter rows and 20 cards, 20 > 19 picks
          // index 19. With 15 cards, 15 > 19 fails and index 14 is used.
          if (cards.getCardList().size() > mAdapter.getCount() - 1) {
            cardid = cards.getCardList().get(mAdapter.getCount() - 1).mCardid;
          } else {
            cardid = cards.getCardList().get(cards.getCardList().size() - 1).mCardid;
          }
          // The chosen card id is the point from which the next page is loaded.
          AppDpo.getInstance().loadUserCardList(getActivity(), cardid, mRange, 100);
        } else {
          AppDpo.getInstance().loadUserCardList(getActivity(), 0, mRange, 100);
        }
      }
    }
  }

  /**
   * 显示推荐的名人堂嘉宾列表
   */
  private void showUserCardList() {
    UserCardList cards = AppDpo.getInstance().getUserCardList();
    if (cards != null) {
      mIsSearching = false;

      // With a total of 250 and 100 cards held, more pages remain. Once the cards held reach the
      // total, the footer shows the end text.
      if (cards.getTotal() > cards.getCardList().size()) {
        mIsEnd = false;
      } else {
        mIsEnd = true;
        mFooterView.setText(R.string.end);
      }

      ListView lv = (ListView) getView().findViewById(R.id.honor_guest_list);
      if (mAdapter == null) {
        mAdapter = new HonorGuestsAdapter(getActivity(), cards.getCardList());
        lv.setAdapter(mAdapter);
      } else {
        // If the list in the store equals the adapter's list, only a refresh is needed. Otherwise
        // a new adapter is built over the new list.
        if (mAdapter.CARDS.equals(AppDpo.getInstance().getUserCardList().getCardList())) {
          mAdapter.notifyDataSetChanged();
        } else {
          mAdapter = new HonorGuestsAdapter(getActivity(), cards.getCardList());
          lv.setAdapter(mAdapter);
        }
      }
      
      // Restores the position saved by the last item click, or 0 before any click.
      lv.setSelection(mPrevFirstPos);
    }
  }
}
