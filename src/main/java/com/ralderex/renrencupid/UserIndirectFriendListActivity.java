package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 二度好友列表，承载 UserIndirectFriendListFragment。
 */
public class UserIndirectFriendListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			int uid = getIntent().getIntExtra("user_id", -1);
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, UserIndirectFriendListFragment.newInstance(uid)).commit();
		}
	}
}
