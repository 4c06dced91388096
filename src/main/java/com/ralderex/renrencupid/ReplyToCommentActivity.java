package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 推荐语详情与回复，承载 ReplyToCommentFragment。
 */
public class ReplyToCommentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			ReplyToCommentFragment f = ReplyToCommentFragment.newInstance(
					intent.getIntExtra("user_id", -1),
					intent.getLongExtra("comment_id", -1));
			getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
		}
	}
}
