package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 某个用户的推荐语列表，承载 CommentListFragment。
 */
public class CommentListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return CommentListFragment.newInstance(
				intent.getIntExtra("user_id", -1),
				intent.getStringExtra("user_nick_name"));
	}
}
