package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 发布新动态，承载 NewMomentFragment。
 */
public class NewMomentActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return NewMomentFragment.newInstance();
	}
}
