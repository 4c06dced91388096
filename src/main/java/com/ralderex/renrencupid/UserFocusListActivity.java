package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 我关注的人，承载 UserFocusListFragment。
 */
public class UserFocusListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return new UserFocusListFragment();
	}
}
