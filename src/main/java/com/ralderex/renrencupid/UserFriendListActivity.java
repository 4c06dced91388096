package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * 好友列表（user_id 的直接好友），承载 UserFriendListFragment。
 */
public class UserFriendListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			int uid = getIntent().getIntExtra("user_id", -1);
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, UserFriendListFragment.newInstance(uid)).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 列表里的分享栏由 activity 发起（请求 23），结果交给当前的 fragment
		Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}
