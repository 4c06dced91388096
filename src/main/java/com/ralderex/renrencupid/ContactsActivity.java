/*
 * Lists the phone's contacts so the user can check some and submit them as a recommendation
 * request along with the user's friend list. The list comes from AccountBiz.getPhonebook through a
 * ContactsAdapter; the search box filters it and the check-all box marks every contact the adapter
 * returns. myFriends is loaded from FriendBiz at startup and is read only when the finish action
 * calls doRecommendDemand. The window closes when the server's reply has "rc" equal to 0.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.ContactsAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.JSONFormatter;
import com.ralderex.renrencupid.widget.Sidebar;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsActivity extends Activity
{
	private ListView lvContacts;
	private EditText txtSearchBox;
	private Sidebar sidebar;
	/**
	 * Friend overviews keyed by whatever JSONFormatter chooses. It stays null if neither load path
	 * in fetMyFriends succeeds, and it is then passed on as null.
	 */
	private HashMap<String, FriendOverviewInfo> myFriends;
	private ImageView menuMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonebook_contacts);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar()
	{
		TextView actionTitle = (TextView)findViewById(R.id.action_title);
		actionTitle.setText(R.string.phonebook_contacts);
		
		View actionLeft = (View)findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeWindow();
			}
		});
		
		ImageView actionRight = (ImageView)findViewById(R.id.action_right);
		actionRight.setImageResource(R.drawable.finish);
		actionRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doRecommendDemand();
			}
		});
	}
	
	private void initialize()
	{
		menuMain = (ImageView)findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goMainWindow();
			}
		});

		lvContacts = (ListView)findViewById(R.id.lvContacts);
		sidebar = (Sidebar)findViewById(R.id.sidebar);
		// The sidebar is given the list view so it can act on the same list the adapter fills.
		sidebar.setListView(lvContacts);

		txtSearchBox = (EditText)findViewById(R.id.txtSearchBox);
		txtSearchBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				filterListView();
			}
		});
		
		CheckBox ckAll = (CheckBox)findViewById(R.id.item_check_all);
		ckAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				setContactsChecked(isChecked);
			}
		});
		
		fetMyFriends();
		bindListView();
	}
	
	private void closeWindow()
	{
		finish();
	}
	
	private void goMainWindow()
	{
		Intent mainWindow = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity and removes the activities
		// above it rather than creating a new one.
		mainWindow.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainWindow);
		// 0 means no enter animation; this screen slides out downward.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	private void bindListView()
	{
		AccountBiz accountBiz = new AccountBiz(this);
		List<ContactInfo> contacts = accountBiz.getPhonebook();
		ContactsAdapter adapter = new ContactsAdapter(this, contacts);
		lvContacts.setAdapter(adapter);
	}
	
	private void fetMyFriends()
	{
		try 
		{
			FriendBiz biz = new FriendBiz(this);
			// getMyFriends can give a result both as its return value and through the callback, so
			// myFriends is assigned in both places and whichever runs last wins.
			JSONObject json = biz.getMyFriends(AppContext.getCurrentUser().getUid(), 
			new RrhnCallback()
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					try 
	                {
	                    // The friends map is only replaced when the reply succeeded and actually
	                    // has an "mfl" array; otherwise the previous value is kept.
	                    if (json != null && json.getInt("rc") == 0 && !json.isNull("mfl"))
	                    {
	                        JSONArray arr = json.getJSONArray("mfl");
	                        myFriends = JSONFormatter.formatFriendOverviewInfoMap(arr);
	                    }
	                } 
					catch (Exception e)
	                {
	                    e.printStackTrace();
	                }
				}
	
				@Override
				public void onFail(int code)
				{
					// The failure code is used as a string resource id for the toast message.
					String text = getString(code);
	                Toast.makeText(ContactsActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			}, null);
			
			if(json != null)
			{
			    // Unlike the callback, this path does not check "rc" or whether "mfl" exists; a
			    // missing key throws and the outer catch prints it.
			    myFriends = JSONFormatter.formatFriendOverviewInfoMap(json.getJSONArray("mfl"));
			}
		} 
		catch (Exception e) 
		{
            e.printStackTrace();
		}
	}
	
	/**
	 * This runs after every edit, so each keystroke sets the filter text and redraws the list.
	 */
	private void filterListView()
    {
		String searchText = txtSearchBox.getText().toString();
		ContactsAdapter adapter = (ContactsAdapter)lvContacts.getAdapter();
		adapter.setFilter(searchText);
		adapter.notifyDataSetChanged();
    }
	
	private void setContactsChecked(boolean isChecked)
	{
		ContactsAdapter adapter = (ContactsAdapter)lvContacts.getAdapter();
		// A null contact list is skipped, but the adapter is still told to redraw.
		List<ContactInfo> contacts = adapter.getContacts();
		if(contacts!= null)
		{
			for(ContactInfo info : contacts)
			{
				info.setChecked(isChecked);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void doRecommendDemand()
	{
		ContactsAdapter adapter = (ContactsAdapter)lvContacts.getAdapter();
		FriendBiz biz = new FriendBiz(this, onVNetCallback);
		// Sends the adapter's contacts together with the friends map; the shared onVNetCallback
		// below decides whether to close.
		biz.doRecommandDemand(adapter.getContacts(), myFriends);
	}
	
	private OnVNetCallbackListener onVNetCallback = new OnVNetCallbackListener()
	{
		// Keeps the last successfully parsed reply, so a later failed parse leaves the earlier one
		// in place.
		private JSONObject json;
		
		@Override
		public void OnGetResponse(HttpEntity resEntity)
		{
			try
			{
				byte[] bytes = EntityUtils.toByteArray(resEntity);
				// The body is gzip-compressed JSON and is unpacked before parsing.
				String jsonStr = GZipUtils.decompress(bytes);
				json = new JSONObject(jsonStr);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		@Override
		public void OnUpdateView(boolean success, View view)
		{	
			try
			{
				// Only the parsed json is checked here, not the success flag, so any parsed reply
				// with "rc" 0 closes the window.
				if(json != null)
				{
					int resultCode = json.getInt("rc");
					if(resultCode == 0)
					{
						closeWindow();
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
}
