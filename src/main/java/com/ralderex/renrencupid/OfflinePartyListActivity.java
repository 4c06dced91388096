package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 线下活动列表，承载 OfflinePartyListFragment。
 */
public class OfflinePartyListActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return OfflinePartyListFragment.newInstance();
	}
}
