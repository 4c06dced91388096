package com.ralderex.renrencupid;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chatui.IMsgNoticeActivity;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.config.Constant;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.dataaccess.Phonebook;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.FeedList;
import com.ralderex.renrencupid.utils.EasemobUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：首页、圈子、消息、我 四个标签。未登录时转到登录页。
 * 登录后登录聊天并同步通讯录；打开外部链接；推荐成功（request 35）后弹出分享栏。
 * 标签页用 getActivity().startActivityForResult 发起的请求，结果转给当前标签页。
 */
public class MainTabActivity extends FragmentActivity implements IMsgNoticeActivity {
	private static final int TAB_HOME = 0;
	private static final int TAB_CIRCLE = 1;
	private static final int TAB_CHAT = 2;
	private static final int TAB_SELF = 3;
	private static final int[] TAB_VIEW_IDS = { R.id.main_tab_home, R.id.main_tab_circle, R.id.main_tab_chat, R.id.main_tab_self };
	private static final int[] TAB_TITLES = { R.string.tab_home, R.string.tab_circle, R.string.tab_chat, R.string.tab_self };

	/** 首页筛选的性别设置（WidgetFriendFilter 存取） */
	private static final String FEEDS_GENDER_KEY = "feeds_gender";

	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private Fragment[] mFragments;
	private TextView[] mTabViews;
	private int mCurrentTab = -1;
	private View mActionBarView;
	private NewMessageBroadcastReceiver mReceiver;

	// 刚推荐的人，分享栏返回后分享他
	private int mShareFid;
	private String mShareName;
	private String mSharePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (0 == AppContext.getCurrentUser().getUid()) {
			goLoginActivity();
			return;
		}
		setContentView(R.layout.activity_main_tab);
		initializeActionBar();
		initializeTabs();
		registerMsgReceiver();
		startSession();
		// 重建时不再处理一遍启动时的链接和分享
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (0 == AppContext.getCurrentUser().getUid()) {
			goLoginActivity();
			return;
		}
		// 重新登录后回到这里（VCodeActivity/RegisterActivity 带 first）
		if (intent.getBooleanExtra("first", false)) {
			startSession();
		}
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (TAB_SELF == mCurrentTab) {
			showSelfName();
		}
		AppDpo.getInstance().loadCircleNew(this);
		updateUnreadLabel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 高 16 位不为 0 的是 fragment 自己发起的，FragmentActivity 已经转交
		if (0 != (requestCode >> 16)) {
			return;
		}
		switch (requestCode) {
		case 23:
			if (RESULT_OK == resultCode) {
				// -1 表示没选分享方式
				int media = data.getIntExtra("media", -1);
				if (-1 != media) {
					SHARE_MEDIA shareMedia = (SHARE_MEDIA) data.getSerializableExtra("share_media");
					UMUtils.postShare(shareMedia, this, mController, mShareFid, mShareName, mSharePhoto);
				}
			}
			break;
		case 25:
			if (RESULT_OK == resultCode) {
				// 首页的范围告诉服务器（1 全部、2 男、3 女）；答复后清空动态，
				// 重新建立首页的视图：筛选条按新设置显示，动态重新加载
				final Fragment home = mFragments[TAB_HOME];
				new AccountBiz(this, new OnVNetCallbackListener() {
					@Override
					public void OnGetResponse(HttpEntity response) {
					}

					@Override
					public void OnUpdateView(boolean succeed, View view) {
						FeedList list = AppDpo.getInstance().getFeedList();
						if (list != null) {
							list.clear();
						}
						getSupportFragmentManager().beginTransaction().detach(home).attach(home).commit();
					}
				}).changeMySetting(data.getIntExtra("gender", 0) + 1);
			}
			break;
		default:
			mFragments[mCurrentTab].onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	// ---------------------------------------------------------------
	// 标签页调用

	public String getFeedsFilterGender() {
		int gender = AppConfig.getAppSettingInt(this, FEEDS_GENDER_KEY);
		if (Constant.GENDER_MALE == gender) {
			return getString(R.string.feeds_filter_male);
		} else if (Constant.GENDER_FEMALE == gender) {
			return getString(R.string.feeds_filter_female);
		}
		return getString(R.string.feeds_filter_all);
	}

	/**
	 * 动态不按地区筛选
	 */
	public String getFeedsFilterAddress() {
		return getString(R.string.feeds_filter_all_area);
	}

	public void showFeedsFilterView() {
		Intent intent = new Intent(this, WidgetFriendFilter.class);
		intent.putExtra("gender", FEEDS_GENDER_KEY);
		// 只显示性别一组
		intent.putExtra("views", 1);
		startActivityForResult(intent, 25);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	public void showCircleBadgeView(boolean show) {
		showTabBadge(mTabViews[TAB_CIRCLE], show);
	}

	@Override
	public void updateUnreadLabel() {
		showTabBadge(mTabViews[TAB_CHAT], EMChatManager.getInstance().getUnreadMsgsCount() > 0);
	}

	// ---------------------------------------------------------------

	private void goLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 原生 ActionBar 的自定义视图：标题、“我”页的昵称（actionbar_tab_self_name）和设置按钮、“+”按钮。
	 */
	private void initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_main_tab, null);
		actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mActionBarView.findViewById(R.id.actionbar_tab_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TAB_HOME == mCurrentTab) {
					((TabHomeFragment) mFragments[TAB_HOME]).showMenuAdd(v);
				} else if (TAB_CHAT == mCurrentTab) {
					((TabChatFragment) mFragments[TAB_CHAT]).showMenuAdd(v);
				}
			}
		});
		mActionBarView.findViewById(R.id.actionbar_tab_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainTabActivity.this, SettingsActivity.class));
			}
		});
	}

	private void initializeTabs() {
		// 重建后 FragmentManager 已恢复了各标签页，按 tag 取回
		FragmentManager fm = getSupportFragmentManager();
		mFragments = new Fragment[4];
		mFragments[TAB_HOME] = fm.findFragmentByTag("tab" + TAB_HOME);
		if (mFragments[TAB_HOME] == null) mFragments[TAB_HOME] = new TabHomeFragment();
		mFragments[TAB_CIRCLE] = fm.findFragmentByTag("tab" + TAB_CIRCLE);
		if (mFragments[TAB_CIRCLE] == null) mFragments[TAB_CIRCLE] = new TabCircleFragment();
		mFragments[TAB_CHAT] = fm.findFragmentByTag("tab" + TAB_CHAT);
		if (mFragments[TAB_CHAT] == null) mFragments[TAB_CHAT] = new TabChatFragment();
		mFragments[TAB_SELF] = fm.findFragmentByTag("tab" + TAB_SELF);
		if (mFragments[TAB_SELF] == null) mFragments[TAB_SELF] = new TabSelfInfoFragment();

		mTabViews = new TextView[4];
		for (int i = 0; i < 4; i++) {
			final int index = i;
			mTabViews[i] = (TextView) findViewById(TAB_VIEW_IDS[i]);
			mTabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(TAB_HOME);
	}

	private void showTab(int index) {
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (i != index && mFragments[i].isAdded()) {
				trx.hide(mFragments[i]);
			}
			mTabViews[i].setSelected(i == index);
		}
		if (!mFragments[index].isAdded()) {
			trx.add(R.id.main_tab_container, mFragments[index], "tab" + index);
		}
		trx.show(mFragments[index]).commit();
		mCurrentTab = index;

		TextView vTitle = (TextView) mActionBarView.findViewById(R.id.actionbar_tab_title);
		vTitle.setText(TAB_TITLES[index]);
		vTitle.setVisibility(TAB_SELF == index ? View.GONE : View.VISIBLE);
		mActionBarView.findViewById(R.id.actionbar_tab_self_name).setVisibility(TAB_SELF == index ? View.VISIBLE : View.GONE);
		mActionBarView.findViewById(R.id.actionbar_tab_settings).setVisibility(TAB_SELF == index ? View.VISIBLE : View.GONE);
		if (TAB_SELF == index) {
			showSelfName();
		}
		// 首页和消息页有“+”菜单
		mActionBarView.findViewById(R.id.actionbar_tab_add).setVisibility(
				(TAB_HOME == index || TAB_CHAT == index) ? View.VISIBLE : View.INVISIBLE);
	}

	private void showSelfName() {
		((TextView) mActionBarView.findViewById(R.id.actionbar_tab_self_name)).setText(AppContext.getCurrentUser().getName());
	}

	/**
	 * 标签右上角的“新”标记
	 */
	private void showTabBadge(TextView vTab, boolean show) {
		vTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? R.drawable.badge_new : 0, 0);
	}

	/**
	 * 链接交给 IntentUtils；推荐成功后先提示服务器的话，再弹出分享栏。
	 */
	private void handleIntent(Intent intent) {
		IntentUtils.filterAction(this, intent.getData());
		if (35 == intent.getIntExtra("request", 0)) {
			String msg = intent.getStringExtra("msg");
			if (msg != null) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
			final Intent data = intent;
			// 等界面显示出来再弹出
			getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					shareRecommendedFriend(data);
				}
			}, 500);
		}
	}

	private void shareRecommendedFriend(Intent data) {
		mShareFid = data.getIntExtra("fid", 0);
		mShareName = data.getStringExtra("name");
		mSharePhoto = data.getStringExtra("photo");
		UMUtils.initializeSocialConfig(this, mController);
		Intent intent = new Intent(this, ShareBarRecommendActivity.class);
		intent.putExtra("name", mShareName);
		startActivityForResult(intent, 23);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}

	/**
	 * 登录聊天，并在后台同步通讯录。
	 */
	private void startSession() {
		AppUser user = AppContext.getCurrentUser();
		EasemobUtils.login(user.getMid(), user.getMpwd(), null);
		new Thread() {
			@Override
			public void run() {
				syncPhonebook();
			}
		}.start();
	}

	/**
	 * 本机通讯录与 phonebook 表比对：新号码加入、消失的号码删除，变化上传服务器。
	 * 表为空时是全量同步。
	 */
	private void syncPhonebook() {
		try {
			AccountBiz biz = new AccountBiz(this);
			List<ContactInfo> local = biz.getPhonebook();
			Map<String, ContactInfo> localMap = new HashMap<String, ContactInfo>();
			for (ContactInfo item : local) {
				localMap.put(item.getId() + "#" + item.getPhoneNumber(), item);
			}

			List<ContactInfo> added = new ArrayList<ContactInfo>();
			Set<String> seen = new HashSet<String>();
			Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY },
					null, null, null);
			// 读不到通讯录时不动本地表
			if (cursor == null) {
				return;
			}
			try {
				while (cursor.moveToNext()) {
					ContactInfo item = new ContactInfo();
					item.setId(cursor.getInt(0));
					item.setLocation(cursor.getPosition());
					// 只留数字和“+”
					item.setPhoneNumber(cursor.getString(1).replaceAll("[^0-9+]", ""));
					item.setName(cursor.getString(2));
					// 小写：PhonebookAdapter 用小写的搜索词逐段匹配排序键
					String sortKey = cursor.getString(3);
					item.setSortKey(sortKey == null ? null : sortKey.toLowerCase(Locale.getDefault()));
					String key = item.getId() + "#" + item.getPhoneNumber();
					if (seen.add(key) && localMap.remove(key) == null) {
						added.add(item);
					}
				}
			} finally {
				cursor.close();
			}
			// 留在 localMap 里的是本机已删除的号码
			List<ContactInfo> removed = new ArrayList<ContactInfo>(localMap.values());
			if (added.isEmpty() && removed.isEmpty()) {
				return;
			}

			Phonebook phonebook = new Phonebook();
			phonebook.batchAdd(this, added);
			phonebook.Batchdelete(this, removed);

			JSONArray list = new JSONArray();
			for (ContactInfo item : added) {
				list.put(toSyncItem(item, Constant.SYNC_ACTION_ADD));
			}
			for (ContactInfo item : removed) {
				list.put(toSyncItem(item, Constant.SYNC_ACTION_DEL));
			}
			JSONObject json = new JSONObject();
			json.put("id", AppContext.getCurrentUser().getUid());
			json.put("mode", local.isEmpty() ? Constant.SYNC_MODE_FULL : Constant.SYNC_MODE_DIFF);
			json.put("list", list);
			biz.updatePhonebookAsync(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONObject toSyncItem(ContactInfo item, int action) throws Exception {
		JSONObject json = new JSONObject();
		json.put("idx", item.getId());
		json.put("pn", item.getPhoneNumber());
		json.put("na", item.getName());
		json.put("ac", action);
		return json;
	}

	private void registerMsgReceiver() {
		mReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// 有序广播里排在前面，收到后中止，后面的接收者（通知栏）不再处理
		intentFilter.setPriority(3);
		registerReceiver(mReceiver, intentFilter);
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TabChatFragment chat = (TabChatFragment) mFragments[TAB_CHAT];
			if (chat.isAdded()) {
				chat.refresh();
			}
			updateUnreadLabel();
			// 没有打开的聊天收下这条消息：按设置响铃、振动
			RrhnApplication app = RrhnApplication.getInstance();
			if (app.getNoticeSound()) {
				Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (ringtone != null) {
					ringtone.play();
				}
			}
			if (app.getNoticeVibrate()) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
			}
			abortBroadcast();
		}
	}
}
