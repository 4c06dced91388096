/*
 * Shows the current user's circle in one list with three tabs, filled from a single FriendBiz
 * request whose response carries three arrays under mfl, mffl and fd. Each response is appended to
 * the stored arrays by updateMyCircle, which then rebinds only the array for the selected tab
 * through bindListView. Tapping a row whose pst is 1 opens ChatActivity; when the activity was
 * started with an EMMessage under "message", the tap instead asks for confirmation and forwards
 * that message to the chosen friend. currentTabIndex starts at -1 and must be set by selectTab
 * before data arrives, or nothing is shown.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ChatActivity;
import com.ralderex.renrencupid.adapter.ContactFriendsAdapter;
import com.ralderex.renrencupid.adapter.FansAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.widget.Sidebar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriends2Activity extends Activity {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Holds the last inactive-friend notice so that a new tap cancels it before showing another,
	 * which keeps these toasts from queuing up.
	 */
	private Toast toastWnd;
	
	private View vLoading;
	private ImageView menuMain;
	private ListView lv;
	private TextView tvTotal;
	private View vFriends, vFriendsIndirect, vLoves;
	private Sidebar sidebar;
	/**
	 * Non-null only when the starting Intent carried a parcelable "message"; it switches row taps
	 * from a plain chat to forwarding with a confirmation dialog.
	 */
	private EMMessage shareMessage;
	
	/**
	 * Each array grows across responses; null means no response has supplied that key yet, and the
	 * display method for that tab then receives null.
	 */
	private JSONArray friendsArr = null, friendsIndirectArr = null, lovesArr = null;
	/**
	 * -1 selects no tab, so bindListView shows nothing until selectTab sets 0, 1 or 2.
	 */
	private int currentTabIndex = -1;
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> lv, View view, int position, long itemId) {
			// The footer row added in initialize reports id -1 through the list's wrapping
			// adapter, so this test skips taps on the total line.
			if (itemId >= 0) {
				try {
					JSONObject friend = (JSONObject) lv.getItemAtPosition(position);
					int gndr = friend.getInt("pst");
					// Only a pst of 1 counts as active; any other value shows a notice and the tap
					// goes no further.
					if (gndr != 1) {
						if (toastWnd != null) toastWnd.cancel();
						toastWnd = Toast.makeText(MyFriends2Activity.this, R.string.msg_friend_inactive, Toast.LENGTH_SHORT);
						toastWnd.show();
					} else {
						final String mid = friend.getString("mid"); // ID
						final String name = friend.getString("nn");
						// Without a shared message a tap opens a chat, except on the user's own
						// row, which is matched by mid.
						if (shareMessage == null) {
							if (mid.equals(AppContext.getCurrentUser().getMid()))
								Toast.makeText(MyFriends2Activity.this, R.string.msg_cant_chat_self, Toast.LENGTH_SHORT).show();
							else goChatActivity(mid, name);
						} else {
							// The message's int attribute "id", defaulting to 0 when absent, is
							// compared with the row's id, and forwarding to that same id is
							// refused.
							if (shareMessage.getIntAttribute("id", 0) == friend.getInt("id"))
								Toast.makeText(MyFriends2Activity.this, R.string.msg_cant_connect_self, Toast.LENGTH_SHORT).show();
							else {
								int isProfileOpen = friend.getInt("pst");;
				                if (1 != isProfileOpen) {
				    				Toast.makeText(MyFriends2Activity.this, R.string.msg_cant_connect_inactive, Toast.LENGTH_SHORT).show();
				                } else {
					                int defaultRes = 0;
					                // Forwarding waits for a yes in the dialog; choosing no only
					                // dismisses it and sends nothing.
					                new AlertDialog.Builder(MyFriends2Activity.this)
					                .setIcon(defaultRes )//设置标题的图片
					                .setTitle(R.string.title_connect)//设置对话框的标题
					                .setMessage(name)//设置对话框的内容
						                    //设置对话框的按钮
						                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						
						                        @Override
						                        public void onClick(DialogInterface dialog, int which) {
						                        	goChatActivity(mid, name);
						                        }
						                    }).setNegativeButton(R.string.no, null).show();
				                }
							}
						}
	                }
				} catch (Exception ex) {
					// A missing key or a list item that is not a JSONObject lands here, and the
					// tap is ignored after the trace is printed.
					ex.printStackTrace();
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friends2);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		View aLeft = findViewById(R.id.action_left);
		aLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { finish(); }
		});
		View aRight = findViewById(R.id.action_right);
		aRight.setVisibility(View.INVISIBLE);
	}

	private void initialize() {
		vLoading = findViewById(R.id.layLoading);
		// Read before any list binding, so the click listener already knows whether this is a
		// forwarding session.
		shareMessage = (EMMessage)getIntent().getParcelableExtra("message");
		
		menuMain = (ImageView) findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { goMainWindow(); }
		});
		
		lv = (ListView) findViewById(R.id.lvPhoneBook);
		lv.setOnItemClickListener(onItemClick);
		
		// 底部小计显示
        LayoutInflater inflater = LayoutInflater.from(MyFriends2Activity.this);
        // Inflated with the list as parent but not attached, so it gets list layout params;
        // addFooterView then keeps it below the rows of every tab.
        View vFooter = inflater.inflate(R.layout.item_friend_footer, lv, false);
        tvTotal = (TextView) vFooter.findViewById(R.id.tvTotal);
        lv.addFooterView(vFooter);
        
        // - 3个列表Tab
        vFriends = findViewById(R.id.btnFriends);
        vFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { selectTab(0); }
		});
        vFriendsIndirect = findViewById(R.id.btnFriendsIndirect);
        vFriendsIndirect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { selectTab(1); }
		});
        vLoves = findViewById(R.id.btnLoves);
        vLoves.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { selectTab(2); }
		});
        
        // 空侧栏
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setVisibility(View.INVISIBLE);

        // - 绑定好友名簿
        selectTab(0, false);
        bindMyCircle();
	}

	private void goMainWindow() {
		Intent intent = new Intent(MyFriends2Activity.this, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing MainTabActivity, removing the
		// activities above it instead of stacking a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent); overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	private void goChatActivity(String mid, String name) {
        // A null or empty mid opens nothing.
        if (mid != null && !"".equals(mid)) {
        	try {
				Intent intent = new Intent(MyFriends2Activity.this, ChatActivity.class);
				intent.putExtra("userId", mid);
				intent.putExtra("nn", name);
				if (shareMessage != null) {
					// The shared message is re-addressed to the chosen friend and passed along, so
					// ChatActivity receives it under "message".
					shareMessage.setReceipt(mid);
					intent.putExtra("message", shareMessage);
				}
				startActivity(intent);
        	} catch (Exception ex) { ex.printStackTrace(); }
        }
	}

	private void bindMyCircle () {
		FriendBiz friendBiz = new FriendBiz(this);
		// Any object returned at once is applied immediately, and the callback applies a later
		// result; each application appends to the stored arrays rather than replacing them.
		JSONObject jObj = friendBiz.getFriendCircle(AppContext.getCurrentUser().getUid(), new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject jObj) {
				if (jObj != null) updateMyCircle(jObj);
			}

			@Override
			public void onFail(int errCode) {
				// errCode is used as a string resource id, so a failure must report a valid
				// resource id.
				String result = MyFriends2Activity.this.getResources().getString(errCode);
				Toast.makeText(MyFriends2Activity.this, result, Toast.LENGTH_SHORT).show();
			}
		}, vLoading);
		if (jObj != null) updateMyCircle(jObj);
	}

	private void updateMyCircle(JSONObject json) {
		try {
			// A key that is absent or JSON null leaves that tab's array unchanged.
			if (!json.isNull("mfl")) {
				JSONArray data = json.getJSONArray("mfl");
				if (friendsArr != null) {
					friendsArr = concatJsonArray(friendsArr, data);
				} else {
					friendsArr = data;
				}
			}
			
            if (!json.isNull("mffl")) {
        		JSONArray data = json.getJSONArray("mffl");
        		if (friendsIndirectArr != null) {
        			friendsIndirectArr = concatJsonArray(friendsIndirectArr, data);
        		} else {
        			friendsIndirectArr = data;
        		}
            }
            
            if (!json.isNull("fd")) {
        		JSONArray data = json.getJSONArray("fd");
        		if (lovesArr != null) {
        			lovesArr = concatJsonArray(lovesArr, data);
        		} else {
        			lovesArr = data;
        		}
            }
			// Rebinds only the selected tab; the other tabs pick up new data when they are
			// selected. An exception anywhere above skips this rebind without any trace.
			bindListView();
		} catch (Exception ex) { }
	}
	
    /**
     * Joins two arrays of JSON objects by serialising each element and reparsing the result. For
     * arr1 [a,b] and arr2 [c] the buffer becomes a,b then a,b,c and finally [a,b,c]. An element
     * that is not a JSONObject fails the cast, and null is returned.
     */
    private JSONArray concatJsonArray(JSONArray arr1, JSONArray arr2) {
    	StringBuffer jSb = new StringBuffer();
		try {
			for (int i = 0; i < arr1.length(); i++) {
				JSONObject jObj = (JSONObject) arr1.get(i);
				if (i == arr1.length() - 1) {
					jSb.append(jObj.toString());
				} else {
					jSb.append(jObj.toString()).append(",");
				}
			}
			
			// The separator is written only when both arrays have elements, so an empty arr1 or
			// arr2 leaves no stray comma.
			if (arr1.length() > 0 && arr2.length() > 0) jSb.append(",");
			
			for (int i = 0; i < arr2.length(); i++) {
				JSONObject jObj = (JSONObject) arr2.get(i);
				if (i == arr2.length() - 1) {
					jSb.append(jObj.toString());
				} else {
					jSb.append(jObj.toString()).append(",");
				}
			}
			jSb.insert(0, "[").append("]");
			return new JSONArray(jSb.toString());
		} catch (Exception e) { e.printStackTrace(); }
		return null;
    }
    
	/**
	 * Dispatches the stored array for currentTabIndex; -1 or any other value changes nothing.
	 */
	private void bindListView() {
		try {
			if (currentTabIndex == 0) {
				displayMyFriends(friendsArr);
			} else if (1 == currentTabIndex) {
				displayFriendsInfoIndirect(friendsIndirectArr);
			} else if (2 == currentTabIndex) {
				displayLoves(lovesArr);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void displayMyFriends(JSONArray arr) {
		try {
			ContactFriendsAdapter adapter = new ContactFriendsAdapter(this, arr, 0, 0);
			lv.setAdapter(adapter); 
			// The count comes from the inner adapter, so the footer row is not included.
			String total = String.format(getResources().getString(R.string.total_friends_format), adapter.getCount());
			tvTotal.setText(total);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void displayFriendsInfoIndirect(JSONArray arr) {
		// Tabs 1 and 2 both use FansAdapter with the same total format and differ only in the
		// array given.
		FansAdapter adapter = new FansAdapter(this, arr);
		lv.setAdapter(adapter); 

		String total = String.format(getResources().getString(R.string.total_friends_format), adapter.getCount());
		tvTotal.setText(total);
	}
	
	private void displayLoves(JSONArray arr) {
		FansAdapter adapter = new FansAdapter(this, arr);
		lv.setAdapter(adapter); 

		String total = String.format(getResources().getString(R.string.total_friends_format), adapter.getCount());
		tvTotal.setText(total);
	}
	
	private void selectTab(int index) { selectTab(index, true); }
	/**
	 * Only a change of index updates the selected state of the three buttons and rebinds, so
	 * tapping the current tab does nothing; bRefresh false skips the rebind.
	 */
	private void selectTab(int index, boolean bRefresh) {
		if (currentTabIndex != index) {
			currentTabIndex = index;
			
			vFriends.setSelected(index == 0);
			vFriendsIndirect.setSelected(1 == index);
			vLoves.setSelected(2 == index);
			if (bRefresh) bindListView();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode)
		{
			try {
				switch (requestCode)
				{
					case 24: {
						// pos indexes the list as it is bound now, so the row is read from
						// whichever tab is shown; -1 means no row came back.
						int pos = data.getIntExtra("pos", -1);
						if (-1 != pos) {
							JSONObject friend = (JSONObject) lv.getItemAtPosition(pos);
							String mid = friend.getString("mid"); // ID
							goChatActivity(mid, friend.getString("nn"));
						}
						}
						break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

}
