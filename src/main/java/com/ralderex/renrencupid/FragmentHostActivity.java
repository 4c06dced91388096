package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * 只承载一个 fragment 的页面，子类给出 fragment。
 */
public abstract class FragmentHostActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, createFragment(getIntent())).commit();
		}
	}

	protected abstract Fragment createFragment(Intent intent);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 由 activity 发起的请求（分享栏、选图拍照），结果交给当前的 fragment
		Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}
