package com.ralderex.renrencupid;

import android.app.Fragment;
import android.content.Intent;

/**
 * 带分享按钮的网页，承载 WebViewWithShareFragment。
 */
public class WebViewWithShareActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment(Intent intent) {
		return WebViewWithShareFragment.newInstance(intent.getStringExtra("url"));
	}
}
