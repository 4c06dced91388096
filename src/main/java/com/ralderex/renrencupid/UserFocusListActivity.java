package com.ralderex.renrencupid;

import android.app.Activity;
import android.os.Bundle;

/**
 * 我关注的人，承载 UserFocusListFragment。
 */
public class UserFocusListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new UserFocusListFragment()).commit();
		}
	}
}
