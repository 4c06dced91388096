package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 某个用户的推荐语列表，承载 CommentListFragment。
 */
public class CommentListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			CommentListFragment f = CommentListFragment.newInstance(
					intent.getIntExtra("user_id", -1),
					intent.getStringExtra("user_nick_name"));
			getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
		}
	}
}
