package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 动态详情与回复，承载 ReplyToMomentFragment。
 */
public class ReplyToMomentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			ReplyToMomentFragment f = ReplyToMomentFragment.newInstance(
					intent.getIntExtra("user_id", -1),
					intent.getLongExtra("moment_id", -1));
			getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
		}
	}
}
