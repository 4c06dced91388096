package com.ralderex.renrencupid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 积分商城。MallFragment 放在 mall_fragment 里，“我的积分”压栈替换它；
 * 标题栏由当前的 fragment 设置。
 */
public class MallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.mall_fragment, new MallFragment()).commit();
		}
	}

	/**
	 * 标题栏，含 action_title 和 action_left。
	 */
	public View getMallBar() {
		return findViewById(R.id.mall_bar);
	}
}
