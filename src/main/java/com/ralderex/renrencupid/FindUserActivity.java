package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 按 ID 查找用户，承载 FindUserFragment。
 */
public class FindUserActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return FindUserFragment.newInstance();
	}
}
