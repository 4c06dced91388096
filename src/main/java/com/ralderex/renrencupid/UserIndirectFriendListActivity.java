package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 二度好友列表，承载 UserIndirectFriendListFragment。
 */
public class UserIndirectFriendListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return UserIndirectFriendListFragment.newInstance(intent.getIntExtra("user_id", -1));
	}
}
