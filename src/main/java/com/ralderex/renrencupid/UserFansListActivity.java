package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 关注我的人，承载 UserFansListFragment。
 */
public class UserFansListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return new UserFansListFragment();
	}
}
