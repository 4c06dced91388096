package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.utils.ExtLog;

public class WebViewActivity extends Activity {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private static final String encoding = "utf-8";
	
	private WebView wv;
	private TextView tvTitle;
	/**
	 * String resource id for the title; 0 means none was passed, which lets the page title fill
	 * the bar instead.
	 */
	private int resTitle;
	private ProgressBar pbWeb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
		tvTitle = (TextView) findViewById(R.id.action_title);
		resTitle = getIntent().getIntExtra("title", 0);
		if (resTitle != 0) {
			tvTitle.setText(resTitle);
		}
		
		TextView tvTemp = (TextView) findViewById(R.id.action_left);
		tvTemp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
			
		});
		tvTemp.setText(null);

		tvTemp = (TextView) findViewById(R.id.action_right);
		// The right action view gets no icon on this screen.
		tvTemp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	private boolean filterAction(Uri uri) {
		if (uri != null) {
			if (uri.getPath().startsWith("/rrhn/user")) {// 打开某个人的个人资料
				// A missing or non-numeric userid, st or gd leaves the path unhandled and returns false.
				int userId, maritalStatus, gender;
				try {
					userId = Integer.parseInt(uri.getQueryParameter("userid"));
					maritalStatus = Integer.parseInt(uri.getQueryParameter("st"));
					gender = Integer.parseInt(uri.getQueryParameter("gd"));
				} catch (NumberFormatException e) {
					return false;
				}
				
				Intent i = new Intent(this, UserInfoActivity.class);
				i.putExtra("user_id", userId);
				i.putExtra("user_marital_status", maritalStatus);
				i.putExtra("user_gender", gender);
				
				startActivity(i);
				return true;
			} else if (uri.getPath().startsWith("/rrhn/prize")) {// 关闭此页面
				// A prize link steps back one page, or closes the screen when there is no history.
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					finish();
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	private void initialize() {
		String url = getIntent().getStringExtra("uri");
		boolean markSelf = getIntent().getBooleanExtra("markSelf", false);
		// append the current user's id unless the url already carries a query
		if (markSelf && url.indexOf('?') <= 0) {
			url += String.format("?uid=%1$s", AppContext.getCurrentUser().getUid());
		}
		
		pbWeb = (ProgressBar) findViewById(R.id.pbWeb);
		
		wv = (WebView) findViewById(R.id.wvContent);
		// A fully transparent background lets the layout behind the page show through.
		wv.setBackgroundColor(Color.parseColor("#00000000"));
		wv.getSettings().setDefaultFontSize(18);
		wv.getSettings().setDefaultTextEncodingName(encoding);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUserAgentString(getString(R.string.web_user_agent));
		// Pages are always fetched from the network rather than the cache.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (resTitle == 0) {
					tvTitle.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Once loading finishes, the bar is reset to empty instead of staying full.
				if (100 == newProgress) {
					newProgress = 0;
				}
				pbWeb.setProgress(newProgress);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("rrhn://")) {
					Uri uri = Uri.parse(url);
					filterAction(uri);
					return true;
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		wv.loadUrl(url);
	}
	
	/**
	 * Unlike onBackPressed, this finishes the activity directly once the history is exhausted.
	 */
	private void goBack() {
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
