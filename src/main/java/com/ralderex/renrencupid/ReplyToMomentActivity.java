package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 动态详情与回复，承载 ReplyToMomentFragment。
 */
public class ReplyToMomentActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return ReplyToMomentFragment.newInstance(
				intent.getIntExtra("user_id", -1),
				intent.getLongExtra("moment_id", -1));
	}
}
