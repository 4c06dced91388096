package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 某个用户的动态列表，承载 MomentListFragment。
 */
public class MomentListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return MomentListFragment.newInstance(
				intent.getIntExtra("user_id", -1),
				intent.getStringExtra("user_nick_name"));
	}
}
