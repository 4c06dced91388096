package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 共同好友列表，承载 UserMutualFriendListFragment。
 */
public class UserMutualFriendListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return UserMutualFriendListFragment.newInstance(intent.getIntExtra("user_id", -1));
	}
}
