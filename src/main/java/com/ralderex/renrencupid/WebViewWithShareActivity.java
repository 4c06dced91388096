package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 带分享按钮的网页，承载 WebViewWithShareFragment。
 */
public class WebViewWithShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// 重建时 fragment 由 FragmentManager 自己恢复
		if (savedInstanceState == null) {
			String url = getIntent().getStringExtra("url");
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, WebViewWithShareFragment.newInstance(url)).commit();
		}
	}
}
