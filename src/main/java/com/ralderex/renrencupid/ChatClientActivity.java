/*
 * Message screen that hosts the chat-history and contact-list fragments from the chat library,
 * listens for new-message broadcasts and tracks who recently visited the user's profile. onCreate
 * sets up the title bar, then initialize builds the fragments, registers the receiver, shows the
 * history tab and loads visitors. Visitor data from FriendBiz arrives both as a return value and
 * through a callback; either path stores it in visitorsArr and refreshes the history list, and
 * goVisitorsActivity later passes that array on. onDestroy unregisters the receiver that
 * initialize registered.
 */
package com.ralderex.renrencupid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.DemoApplication;
import com.easemob.chatui.IChatActivity;
import com.easemob.chatui.IMsgNoticeActivity;
import com.easemob.chatui.activity.ChatAllHistoryFragment;
import com.easemob.chatui.activity.ContactlistFragment;
import com.easemob.chatui.domain.User;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatClientActivity  extends FragmentActivity implements IMsgNoticeActivity, IChatActivity {		
	/**
	 * Indexed by tab: 0 is chat history and 1 is contacts.
	 */
	private Fragment[] fragments;	
	private ImageView menuMain;
	private ChatAllHistoryFragment chatHistoryFragment;
	private ContactlistFragment contactListFragment;
	private NewMessageBroadcastReceiver receiver;
	private int currentTabIndex; 
	/**
	 * Latest visitor list, null until a load delivers one.
	 */
	private JSONArray visitorsArr;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v("shan", "Here is chat.");
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_chat_client);		
		initializeActionBar();
		initialize();			
	}
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// The null check and the catch cover a receiver that was never registered or was
			// already removed.
			if(receiver!=null)
			{
				unregisterReceiver(receiver);
			}
			receiver=null;
		}
		catch(Exception ex)
		{
			
		}
	}
	private void initializeActionBar()
	{
		TextView actionTitle=(TextView)findViewById(R.id.action_title);
		actionTitle.setText(R.string.message);
		TextView actionBackward=(TextView)findViewById(R.id.action_backward);
		actionBackward.setText(R.string.back);
		actionBackward.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				closeWindow();
			}			
		});
		TextView actionForward=(TextView)findViewById(R.id.action_forward);
		actionForward.setText(R.string.start_chat);
		actionForward.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				goStartChatActivity();
			}			
		});
	}	
	private void initialize()
	{			
		menuMain=(ImageView)findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				goMainWindow();
			}			
		});
		
		chatHistoryFragment=new ChatAllHistoryFragment();
		contactListFragment=new ContactlistFragment();
		fragments=new Fragment[]{chatHistoryFragment,contactListFragment};				
		registerMsgReceiver();		
		showContactsView(0);
		bindVisitors();		
	}
	private void bindVisitors()
	{
		try
		{
			FriendBiz biz=new FriendBiz(this);
			// The returned object and the callback result each go through displayVisitors
			// separately, so the list can be refreshed twice for one call.
			JSONObject ttt=biz.getMyVisitors(AppContext.getCurrentUser().getUid(), new RrhnCallback(){
				public void onSuccess(JSONObject obj)
				{
					try
					{
						// Only rc 0 counts as success, and both "vml" and "vmv" must be present,
						// though only "vml" is displayed.
						if(obj!=null&&obj.getInt("rc")==0)
						{
							if(obj!=null&&!obj.isNull("vml")&&!obj.isNull("vmv"))
							{
								JSONArray visitors=obj.getJSONArray("vml");
								displayVisitors(visitors);								
							}
						}							
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				public void onFail(int code)
				{
					// The failure code is used as a string resource id for the toast text.
					String errmsg=getString(code);
					Toast.makeText(ChatClientActivity.this,errmsg,Toast.LENGTH_SHORT).show();
				}
			}, null);
			if(ttt!=null&&!ttt.isNull("vml"))
			{
				JSONArray visitors=ttt.getJSONArray("vml");
				displayVisitors(visitors);
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}	
	private void displayVisitors(JSONArray visitors)
	{
		visitorsArr=visitors;
		// Only the history tab shows visitors, so the refresh is skipped when another tab is
		// current or the fragment doesn't exist.
		if(currentTabIndex==0&&chatHistoryFragment!=null)
		{
			chatHistoryFragment.refresh();
		}
	}
	private void registerMsgReceiver()
	{
		receiver=new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// New-message broadcasts are ordered, and priority 3 lets this receiver run ahead of
		// lower-priority ones.
		intentFilter.setPriority(3);
		registerReceiver(receiver, intentFilter);
	}
	private void closeWindow()
	{
		finish();
	}
	private void goMainWindow()
	{
		Intent intent=new Intent(this,MainTabActivity.class);
		// CLEAR_TOP together with SINGLE_TOP returns to an existing MainTabActivity and finishes
		// the activities above it instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);		
		overridePendingTransition(0,R.anim.slide_out_bottom);
	}
	private void goStartChatActivity()
	{
		Intent intent=new Intent(this,MyFriends2Activity.class);
		startActivity(intent);
	}
	public void updateUnreadAddressLable() {
		runOnUiThread(new Runnable() {
			public void run() {
				getUnreadAddressCountTotal();
			}
		});
	}
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		// Friend requests are counted from the unread count of the special "item_new_friends"
		// contact entry, giving 0 when that entry is absent.
		if (DemoApplication.getInstance().getContactList().get("item_new_friends") != null)
			unreadAddressCountTotal = ((User) DemoApplication.getInstance().getContactList().get("item_new_friends")).getUnreadMsgCount();
		return unreadAddressCountTotal;
	}
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}	
	private void showContactsView(int tabIndex)
	{		
		try
		{
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();			
			// A fragment is added to the container only once, and later calls just show it.
			if (!fragments[tabIndex].isAdded())
			{
				trx.add(R.id.fragment_container, fragments[tabIndex]);
		    }
			trx.show(fragments[tabIndex]).commit();
			AppContext.getCurrentUser().getGender();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}	
	public 	void updateUnreadLabel()
	{		
	}
	private class NewMessageBroadcastReceiver extends BroadcastReceiver{
		
		public void onReceive(Context context, Intent intent) {
			if(currentTabIndex==0&&chatHistoryFragment!=null)
			{
				chatHistoryFragment.refresh();
				bindVisitors();
			}
            // Ends the ordered broadcast here, so lower-priority receivers of new messages are
            // skipped while this receiver is registered.
            abortBroadcast();
		}
	}
	public void goVisitorsActivity() {
		Intent intent=new Intent(this,VisitorsActivity.class);
		if(visitorsArr!=null)
		{
			// The array travels as its JSON string, and when no visitors are loaded the extra is
			// left out.
			intent.putExtra("visitorsArr", visitorsArr.toString());
			
		}
		startActivity(intent);
	}
	public void loadRecentVisitors(EMConversation conv)
	{
		try
		{
			// the SDK exposes no setter for the unread count
			Field countFld=EMConversation.class.getDeclaredField("unreadMsgCount");
			countFld.setAccessible(true);
			// Writes the stored "new_visitors" setting straight into the conversation's private
			// field so it reports that many unread items; any failure only prints a stack trace.
			countFld.set(conv,AppConfig.getAppSettingInt(this,"new_visitors"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	private EMMessage createVisitorMessage(JSONObject lastVisitor,boolean unread)
		throws JSONException
	{
		// Builds a local text message for a visitor, where "lvt" becomes the message time and "nn"
		// fills the visitor_format string; a missing key throws JSONException to the caller.
		long time=lastVisitor.getLong("lvt");
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		String txt=getString(R.string.visitor_format, lastVisitor.getString("nn"));
		TextMessageBody txtBody = new TextMessageBody(txt);
		msg.setReceipt(AppContext.getCurrentUser().getMid());
		msg.setUnread(unread);
		msg.setMsgTime(time);
		msg.addBody(txtBody);
		return msg;
	}
}
