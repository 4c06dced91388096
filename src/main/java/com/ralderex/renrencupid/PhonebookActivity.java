/*
 * Lists the phone's contacts together with the friends JSON array from the server, with a search
 * box and a sidebar tied to the list. Each onStart fetches friends through FriendBiz.getMyFriends.
 * Both the value it returns and its success callback lead to bindListView, which loads contacts
 * from AccountBiz, binds a new adapter and reapplies the search text. Tapping a contact opens
 * RecommendActivity with request code 35. An OK result from that screen is passed back as this
 * activity's result, and this activity closes.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.PhonebookAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.UMUtils;
import com.ralderex.renrencupid.widget.Sidebar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhonebookActivity extends ActionBarActivity {
	
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private Sidebar sidebar;
	private ListView lv;

	private ImageView menuMain;
	private EditText txtSearchBox;
	/**
	 * Used only by the share path under request code 23.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private int friendId;
	private String name;
	private String photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book);

		initializeActionBar();
		initialize();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every onStart, so the list is rebuilt each time the activity comes back to the
		// foreground.
		getFriendInfo();
	}
	
	private void initializeActionBar() {
		TextView action_title = (TextView)findViewById(R.id.action_title);
		action_title.setText(R.string.phonebook_contacts);
		
		View action_left = findViewById(R.id.action_left); 
		action_left.setOnClickListener(
				new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						finish();
					}
		});
		
		// INVISIBLE hides the right button but keeps its layout space.
		findViewById(R.id.action_right).setVisibility(View.INVISIBLE);
	}

	private void initialize() {
		menuMain = (ImageView)findViewById(R.id.menuMain);		
		menuMain.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				goMainWindow();
			}
		});
		
		// Runs after initializeActionBar, so this title replaces the phonebook_contacts text set
		// there.
		final TextView tvTitle = (TextView) findViewById(R.id.action_title);
		final Resources res = getResources();
		tvTitle.setText(res.getString(R.string.phonebook));
		
		txtSearchBox = (EditText)findViewById(R.id.txtSearchBox);		
		// Filters again after every edit to the search box.
		txtSearchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable removed) { 
				filterListView();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});		
		
		lv = (ListView) findViewById(R.id.lvPhoneBook);		
		lv.setOnItemClickListener(onItemClick);
		
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(lv);
	}

	private void goMainWindow() {
		Intent mainIntent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity and closes the activities
		// above it.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainIntent);
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}	
	
	private void getFriendInfo() {
		try {			
			FriendBiz biz = new FriendBiz(this);
			// The result can be bound twice, once from the returned JSON and once from the
			// callback.
			JSONObject json = biz.getMyFriends(AppContext.getCurrentUser().getUid(), new RrhnCallback() {
				@Override
				public void onSuccess(JSONObject result) {	
					try {
						// Binds again only when rc is 0 and mfl is present; any other reply leaves
						// the current binding as it is.
						if(result != null && result.getInt("rc") == 0){
							if(!result.isNull("mfl")){
								JSONArray myFriends = result.getJSONArray("mfl");
								bindListView(myFriends);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(int messageId) {
					// messageId is a string resource id, which is shown as a toast.
					String message = PhonebookActivity.this.getString(messageId);
					Toast.makeText(PhonebookActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}, null);
			
			// A null reply or a missing mfl still binds, with a null friends array, so the
			// contacts show either way.
			if(json != null){
				if(!json.isNull("mfl")){
					JSONArray myFriends = json.getJSONArray("mfl");
					bindListView(myFriends);
				} else {
					bindListView(null);
				}
			} else {
				bindListView(null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every call builds and sets a new adapter. If it throws, the exception is printed and the
	 * previous adapter stays in place.
	 */
	private void bindListView(JSONArray myFriends) {
		try {			
			AccountBiz biz = new AccountBiz(this);
			List<ContactInfo> contacts = biz.getPhonebook();
			PhonebookAdapter adapter = new PhonebookAdapter(this, contacts, myFriends);
			lv.setAdapter(adapter);
			filterListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void filterListView(){
		String searchText = txtSearchBox.getText().toString();
		PhonebookAdapter adapter = (PhonebookAdapter)lv.getAdapter();
		if(adapter != null){
			// Text typed before any adapter is bound is applied once bindListView sets one, which
			// also gives each newly bound adapter the current search text.
			adapter.setFilter(searchText);
			adapter.notifyDataSetChanged();
		}		
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// Rows with a negative id are ignored.
			if(rowId >= 0){
				PhonebookAdapter adapter = (PhonebookAdapter)parent.getAdapter();
				ContactInfo contact = (ContactInfo)adapter.getItem(position);
				String phone = contact.getPhoneNumber();
				goRecommendNewActivity(phone, contact.getName());
			}			
		}
	};

	private void goRecommendNewActivity(String phone, String nn) {
		Intent intent = new Intent(this, RecommendActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("nn", nn);
		// Code 35 is matched in onActivityResult, which forwards the result and closes this
		// activity.
		startActivityForResult(intent, 35);
	}

	private void shareRecommendedFriend(Intent data) {
		// Hands the recommend screen's data intent on to this activity's caller as it is.
		setResult(android.app.Activity.RESULT_OK, data);
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Results that are not OK go only to super and are otherwise ignored.
			if (resultCode != android.app.Activity.RESULT_OK) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			switch(requestCode){
			case 23:
				// -1 means the media extra is absent, so no share is posted. A null data intent
				// throws here, and the catch only prints it.
				int media = data.getIntExtra("media", -1);
				if(-1 != media){
					SHARE_MEDIA shareMedia = (SHARE_MEDIA) data.getSerializableExtra("share_media");
					UMUtils.postShare(shareMedia,PhonebookActivity.this,mController,friendId,name,photo);
				}
				break;
			case 35:
				shareRecommendedFriend(data);
				break;
			default:
				break;
			}
			// For request 35 this runs after finish() has already been called.
			super.onActivityResult(requestCode, resultCode, data);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
	}
}
