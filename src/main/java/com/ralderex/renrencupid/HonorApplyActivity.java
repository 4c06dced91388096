/*
 * Lets the user enter a reason for an honor application and submits it through FriendBiz. The text
 * is trimmed and checked against a length range before any request is sent. A reply whose rc is 0
 * shows a confirmation and closes the screen. A failure shows a generic message and leaves the
 * screen open for another try. An optional "hint" intent extra replaces the input field's hint.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;

import org.json.JSONObject;

public class HonorApplyActivity extends Activity {
	
	private EditText txtText;
	private View vLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor_apply);
		
		initializeActionBar();
	}
	
	/**
	 * 初始化 Action Bar
	 */
	private void initializeActionBar() {
		TextView vTitle = (TextView) findViewById(R.id.action_title);
		vTitle.setText(R.string.apply_reason);
		
		// A missing extra yields null, in which case the layout's own hint is kept.
		String hint = getIntent().getStringExtra("hint");
		
		// 关闭该Activity的按钮
		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		// 提交内容的按钮
		ImageView actionRight = (ImageView) findViewById(R.id.action_right);
		actionRight.setImageResource(R.drawable.finish);
		actionRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishInput();
			}
		});
		
		txtText = (EditText) findViewById(R.id.txtText);
		if (hint != null) {
			txtText.setHint(hint);
		}
	}
	
	private void closeWindow() {
		finish();
	}
	
	private void finishInput() {
		String text = txtText.getText().toString().trim();
		
		// 检查字数限制
		int len = text.length();
		if (len < 10) {
			String str = getResources().getString(R.string.code_comment_toolittle);
			Toast.makeText(HonorApplyActivity.this, str, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (len > 15*1000) {
			String str = getResources().getString(R.string.code_comment_toomuch);
			Toast.makeText(HonorApplyActivity.this, str, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 确保输入有效
		if (text == null || "".equals(text)) {
			return;
		}
		
		// 发出服务请求
		FriendBiz biz = new FriendBiz(this);
		biz.applyHonorGuest(text, new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					// A null reply or a nonzero rc leaves the screen open with no message; a reply
					// without "rc" makes getInt throw, which is caught below.
					if (obj != null && obj.getInt("rc") == 0) {
						String text = getString(R.string.msg_apply_commit);
						Toast.makeText(HonorApplyActivity.this, text, Toast.LENGTH_SHORT).show();
						closeWindow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(int rc) {
				// The failure code is not shown to the user; every failure gets the same generic
				// text.
				String text = getString(R.string.code_unknown);
				Toast.makeText(HonorApplyActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		}, vLoading);
	}
}
