package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 推荐语详情与回复，承载 ReplyToCommentFragment。
 */
public class ReplyToCommentActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return ReplyToCommentFragment.newInstance(
				intent.getIntExtra("user_id", -1),
				intent.getLongExtra("comment_id", -1));
	}
}
