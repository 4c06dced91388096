package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 好友列表（user_id 的直接好友），承载 UserFriendListFragment。
 */
public class UserFriendListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return UserFriendListFragment.newInstance(intent.getIntExtra("user_id", -1));
	}
}
