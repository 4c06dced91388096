package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 某个用户的动态列表，承载 MomentListFragment。
 */
public class MomentListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			MomentListFragment f = MomentListFragment.newInstance(
					intent.getIntExtra("user_id", -1),
					intent.getStringExtra("user_nick_name"));
			getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
		}
	}
}
