package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * 发布新动态，承载 NewMomentFragment。
 */
public class NewMomentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, NewMomentFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选图和拍照由 PhotoPicker 以 activity 发起（请求 1、3），结果交给 fragment
		Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}
