package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 最近访客列表，承载 UserVisitorListFragment。
 */
public class UserVisitorListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return new UserVisitorListFragment();
	}
}
