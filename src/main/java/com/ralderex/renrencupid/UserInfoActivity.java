package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 用户资料页，承载 UserInfoFragment。
 */
public class UserInfoActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return UserInfoFragment.newInstance(
				intent.getIntExtra("user_id", -1),
				intent.getIntExtra("user_gender", -1),
				intent.getIntExtra("user_marital_status", -1),
				intent.getStringExtra("user_nick_name"));
	}
}
