/*
 * Shows a paged list of user cards held by the shared AppDpo store, opens a tapped card's page in
 * WebViewActivity, lets the user pick a gender range in a filter screen, and sends an honor-guest
 * application. onStart registers with EventBus, shows any cached list and asks AppDpo for the
 * first page. AppDpo's USERCARD_LIST_CHANGED events then reach onEventMainThread, and
 * applyDpoUserCardList rebinds the list and resets the paging flags. When the list comes to rest
 * on its last row, onScrollStateChanged asks for the next page, using a card id from the loaded
 * list as the cursor. EventBus registration is paired across onStart and onStop.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.HonorGuestsAdapter;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.UserCard;
import com.ralderex.renrencupid.model.dpo.UserCardList;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class HonorsActivity extends Activity implements AbsListView.OnScrollListener {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Used both as the settings key for the stored range and as the "gender" extra handed to the
	 * filter screen.
	 */
	private final static String GENDER_KEY = "gender_honor";
	
	/**
	 * Filter value passed to every loadUserCardList call; a 0 from settings or from the filter
	 * result becomes 3.
	 */
	private int range;
	private ListView lv;
	private HonorGuestsAdapter adapter;
	/**
	 * While true, scrolling to the end does not start another request; it is cleared when a list
	 * update is applied.
	 */
	private boolean isSearching = false;
	/**
	 * Set when the total is not above the number of loaded cards, which stops further paging.
	 */
	private boolean isEnd = false;
	private TextView tvFooter;
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ListView reports id -1 for its footer row, so this check skips taps on the status
			// footer.
			if(id >= 0){
				try {
					// A failed cast or URL build is caught and printed, so a bad row does nothing.
					UserCard card = (UserCard)parent.getItemAtPosition(position);
					String strUri = PlatformConfig.getFullUrl(card.mCardUrl);
					goWebViewActivity(strUri);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}};
	private TextView tvMakeHonor;
	private View vLoading;
		
	/**
	 * EventBus delivers this on the main thread, which applyDpoUserCardList needs; only
	 * list-change events are acted on.
	 */
	public void onEventMainThread(DpoEvent event) {
		switch(event.getEventType()){
		case USERCARD_LIST_CHANGED:
			UserCardList buf1 = AppDpo.getInstance().getUserCardList();
			if(buf1 != null) {
				applyDpoUserCardList(buf1);
			}			
			break;
			
		default:
			elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
			break;
		}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honors);		
		this.initializeActionBar();
		this.initialize();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registering before reading the cache means a list posted after this point still reaches
		// onEventMainThread.
		EventBus.getDefault().register(this);
		
		UserCardList buf1 = AppDpo.getInstance().getUserCardList();
		if(buf1 != null) {
			applyDpoUserCardList(buf1);
		}
		// Cursor 0 asks for the first page, 100 cards at a time.
		AppDpo.getInstance().loadUserCardList(HonorsActivity.this, 0, this.range, 100);
	}
	
	@Override
	protected void onStop() {
		// Unregistering here pairs with the register in onStart, so a stopped activity gets no
		// events.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	/**
	 * MUST be called in UI thread
	 */
	private int applyDpoUserCardList(UserCardList userCards){
		// Returns -1 for a null list and 0 otherwise.
		if(userCards == null){
			return(-1);
		}
		
		this.isSearching = false;
		
		// Example: total 250 with 100 cards loaded leaves paging open; total 100 with 100 loaded
		// sets isEnd and shows the end text in the footer.
		if(userCards.getTotal() > userCards.getCardList().size()) {
			this.isEnd = false;
		} else {
			this.isEnd = true;
			this.tvFooter.setText(R.string.end);
		}
		if(this.adapter == null) {		
			this.adapter = new HonorGuestsAdapter(this, userCards.getCardList());
			this.lv.setAdapter(this.adapter);
		}
		else if(this.adapter.CARDS.equals(AppDpo.getInstance().getUserCardList().getCardList())){
			this.adapter.notifyDataSetChanged();
		} 
		else {
			this.adapter = new HonorGuestsAdapter(this, userCards.getCardList());
			this.lv.setAdapter(this.adapter);
		}
		
		return(0);
	}
	
	private void initializeActionBar(){
		((TextView)this.findViewById(R.id.action_title)).setText(R.string.honor_guests);
		
		TextView actionLeft = (TextView)findViewById(R.id.action_backward);
		actionLeft.setText(R.string.cancel);
		actionLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeWindow();
			}});
		TextView actionRight = (TextView)findViewById(R.id.action_forward);
		actionRight.setText(R.string.filter);
		actionRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenuFilter();
			}});
	}
	
	private void initialize(){
		// An unset setting reads as 0 and falls back to range 3.
		this.range = AppConfig.getAppSettingInt(this, GENDER_KEY);
		if(this.range == 0) {
			this.range = 3; 
		}
		
		this.vLoading = this.findViewById(R.id.layLoading);
		
		this.tvMakeHonor = (TextView)this.findViewById(R.id.tvMakeHonor);
		this.tvMakeHonor.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doHonorApply();
			}});		
		// The apply button is hidden when the current user's married value is 2.
		if(2 == AppContext.getCurrentUser().getMarried()) {
			this.tvMakeHonor.setVisibility(View.INVISIBLE);
		}
		
		this.lv = (ListView)this.findViewById(R.id.lvHonors);
		this.lv.setOnItemClickListener(this.onItemClick);
		this.lv.setOnScrollListener(this);
		
		// The footer row shows the loading or end text and is sized to the title bar height.
		this.tvFooter = new TextView(this);
		AbsListView.LayoutParams lpFooter = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.wnd_title_height));
		this.tvFooter.setLayoutParams(lpFooter);
		this.tvFooter.setGravity(Gravity.CENTER);
		this.lv.addFooterView(this.tvFooter);
	}
	
	private void closeWindow(){
		this.finish();
	}
	
	private void goWebViewActivity(String strUri){
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("uri", strUri);
		this.startActivity(intent);
	}

	private void showMenuFilter(){
		Intent intent = new Intent(this, WidgetFriendFilter.class);
		intent.putExtra("gender", GENDER_KEY);
		intent.putExtra("views", 1);
		// Request code 25 is the one onActivityResult handles.
		this.startActivityForResult(intent, 25);
	}
	
	private void doHonorApply(){
		FriendBiz biz = new FriendBiz(this);
		biz.applyHonorGuest("", 
			new RrhnCallback(){
				@Override
				public void onSuccess(JSONObject resp) {
					try {
						if(resp != null) {
							// rc 0 maps stat 1, 2 or 3 to a message; rc 37 means already applied;
							// any other rc shows the failure text.
							int rc = resp.getInt("rc");
							
							String str = null;
							if(rc == 0) {
								int stat = resp.getInt("stat");
								if(1 == stat) {
									str = getString(R.string.msg_apply_commit);
								} else if(2 == stat) {
									str = getString(R.string.msg_already_apply_success);
								} else if(3== stat) {
									str = getString(R.string.msg_already_apply);
								}
							} else if(37 == rc) {
								str = getString(R.string.msg_already_apply);
							} else {
								str = getString(R.string.msg_apply_fail);
							}
							Toast.makeText(HonorsActivity.this, str, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(int status) {
					// Every failure status shows the same generic message.
					String msg = getString(R.string.code_unknown);
					Toast.makeText(HonorsActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}, 
			this.vLoading
		);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the footer, so this holds only when the footer row itself is
            // visible.
            if (!this.isEnd && !this.isSearching && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                this.tvFooter.setText(R.string.loading);
                this.isSearching = true;
                // With no adapter yet, the first page is requested again from cursor 0.
                if(this.adapter == null) {
                	AppDpo.getInstance().loadUserCardList(HonorsActivity.this, 0, this.range, 100);
                } 
                else {
                	UserCardList buf1 = AppDpo.getInstance().getUserCardList();
                	if(buf1 != null) {
                		int idLast = 0;
                		// Example: adapter count 100 and 120 cards in the store sends the id of
                		// card index 99; with 80 cards in the store, the last card's id is sent
                		// instead.
                		if(buf1.getCardList().size() > (this.adapter.getCount() - 1)){
                			idLast = buf1.getCardList().get(this.adapter.getCount() - 1).mCardid;
                		} else {
                			idLast = buf1.getCardList().get(buf1.getCardList().size() - 1).mCardid;
                		}
                		// The chosen card's mCardid is the paging cursor for the next request.
                		AppDpo.getInstance().loadUserCardList(HonorsActivity.this, idLast, this.range, 100);
                	}
                	else {
                		AppDpo.getInstance().loadUserCardList(HonorsActivity.this, 0, this.range, 100);
                	}
                }
            }
        }
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Cancelled or failed results go straight to the superclass.
			if(resultCode != RESULT_OK){
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			switch(requestCode){
			case 25:
				// A missing extra reads as 0 and becomes range 3, as in initialize.
				this.range = data.getIntExtra("gender", 0);
				if(this.range == 0) {
					this.range = 3; 
				}
				this.tvFooter.setText(R.string.loading);
                this.isSearching = true;
            	// A new range restarts from cursor 0, with the footer showing loading and further
            	// paging blocked until the list arrives.
            	AppDpo.getInstance().loadUserCardList(HonorsActivity.this, 0, this.range, 100);
				break;
			}
		}catch(Exception ex){
			// A null data intent or a failed load call is caught here, and super is still called
			// below.
			ex.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
