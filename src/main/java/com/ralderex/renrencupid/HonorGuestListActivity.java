package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 名人堂，承载 HonorGuestListFragment。
 */
public class HonorGuestListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return new HonorGuestListFragment();
	}
}
