package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

public class WebViewWithShareFragment extends Fragment {
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    private static final String ENCODING = "utf-8";
    
    /**
     * Social service used when posting a share after ShareBarActivity returns.
     */
    private final UMSocialService UM_SOCIAL_SERVICES = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Filled from the fragment arguments in onActivityCreated and loaded by initWebContent.
     */
    private String mUrl = null;
    // UI
    private TextView mTitleView = null;
    private ProgressBar mWebLoadingView = null;
    private WebView mWebContentView = null;
    
    /**
     * Use this factory, because onActivityCreated reads the URL from the arguments and would fail
     * on a fragment created without them.
     */
    public static WebViewWithShareFragment newInstance(String url) {
        WebViewWithShareFragment fragment = new WebViewWithShareFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * EventBus delivers DpoEvent posts here on the main thread while the fragment is registered.
     * The switch takes no action for any type, so every such event reaches the log line below with
     * its enum ordinal.
     */
    public void onEventMainThread(DpoEvent e) {
    	switch (e.getEventType()) {
		case TYPE_UNKNOWN:
		case ACTIVITY_BANNER_LIST_CHANGED:
		case CHECKIN_CHANGED:
		case CIRCLE_NEW_CHANGED:
		case COMMENT_LIST_CHANGED:
		case COMMENT_REPLY_LIST_CHANGED:
		case FANS_LIST_CHANGED:
		case FEED_LIST_CHANGED:
		case FOCUS_LIST_CHANGED:
		case FRIEND_LIST_CHANGED:
		case INDIRECT_FRIEND_LIST_CHANGED:
		case MOMENT_LIST_CHANGED:
		case MOMENT_LIST_DONE:
		case MOMENT_REPLY_LIST_CHANGED:
		case MUTUAL_FRIEND_LIST_CHANGED:
		case OFFLINE_PARTY_LIST_CHANGED:
		case PRIZE_BANNER_LIST_CHANGED:
		case PRIZE_LIST_CHANGED:
		case SCORE_INFO_CHANGED:
		case TASK_LIST_CHANGED:
		case USERCARD_LIST_CHANGED:
		case USER_ALBUM_CHANGED:
		case USER_BASIC_CHANGED:
		case USER_BASIC_LOADED:
		case USER_DETAIL_CHANGED:
		case USER_TAG_LIST_CHANGED:
		case VISITOR_LIST_CHANGED:
		default:
			break;
		}
    	
    	elog.i("received a unexpected event(%d)!", e.getEventType().ordinal());
    }
    
    /**
     * Same as the DpoEvent handler: no DcoEvent type is acted on, and each one is logged by
     * ordinal.
     */
    public void onEventMainThread(DcoEvent e) {
    	switch (e.getEventType()) {
		case TYPE_UNKNOWN:
		case DEL_COMMENT_DONE:
		case DEL_COMMENT_REPLY_DONE:
		case DEL_MOMENT_DONE:
		case DEL_MOMENT_REPLY_DONE:
		case NEW_COMMENT_DONE:
		case NEW_COMMENT_REPLY_DONE:
		case NEW_MOMENT_DONE:
		case NEW_MOMENT_REPLY_DONE:
		case NEW_REPLY_TO_COMMENT_REPLY_DONE:
		case NEW_REPLY_TO_MOMENT_REPLY_DONE:
		case UPDATE_FOCUS_COMMENT_DONE:
		case UPDATE_INFORM_COMMENT_DONE:
		case UPDATE_INFORM_MOMENT_DONE:
		case UPDATE_LIKE_COMMENT_DONE:
		case UPDATE_LIKE_COMMENT_REPLY_DONE:
		case UPDATE_LIKE_MOMENT_DONE:
		case UPDATE_LIKE_MOMENT_REPLY_DONE:
		case UPDATE_USER_AVATAR_DONE:
		default:
			break;
		}
    	
    	elog.i("received a unexpected event(%d)!", e.getEventType().ordinal());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_web_view_with_share, container, false);
        
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The arguments must be set, since getArguments would otherwise return null.
        mUrl = getArguments().getString("url");
        // The action bar is built first so that mTitleView exists before the page load started by
        // initWebContent reports a title.
        initActionbar();
        initWebContent();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
        	return;
        }
        
        switch (requestCode) {
        // 23 is the request code used by the share button in initActionbar.
        case 23:
        {
        	// A "media" value of -1, the default when the extra is missing, means nothing was
        	// chosen and no share is posted.
        	int media = data.getIntExtra("media", -1);
        	if (-1 != media) {
        		SHARE_MEDIA sm = (SHARE_MEDIA) 
        				data.getSerializableExtra("share_media");
        		// 分享
        		UMUtils.postShare(sm, getActivity(), UM_SOCIAL_SERVICES);
        	}
        	break;
        }
        
        default:
        	elog.w("received a unknown request code(%d)!", requestCode);
        	break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Registering here and unregistering in onStop limits event delivery to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onStop() {
    	EventBus.getDefault().unregister(this);
    	
        super.onStop();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    private void initActionbar() {
        // The bar's views are looked up inside the fragment_actionbar container rather than the
        // whole fragment view.
        View vActionbar = getView().findViewById(R.id.fragment_actionbar);
        
        // left
        TextView tvLeft = (TextView) vActionbar.findViewById(R.id.action_left);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.backward, 0, 0, 0);
        tvLeft.setText(null);
        tvLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The web view is only assigned in initWebContent, which runs after this listener
                // is set up.
                if (null != mWebContentView) {
                    if (mWebContentView.canGoBack()) {
                        mWebContentView.goBack();
                    } else {
                        getActivity().finish();
                    }
                }
            }
            
        });
        
        // mid
        mTitleView = (TextView) vActionbar.findViewById(R.id.action_title);
        mTitleView.setText(null);
        
        // right
        TextView tvShare = (TextView) vActionbar.findViewById(R.id.action_right);
        tvShare.setText(R.string.share);
        tvShare.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent it = new Intent(getActivity(), ShareBarActivity.class);
            	// Because the fragment starts the activity itself, the result comes back to this
            	// fragment's onActivityResult.
            	startActivityForResult(it, 23);
            	// The share bar slides in from the bottom, and the current screen gets no exit
            	// animation.
            	getActivity().overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
            }
        });
    }
    
    private void initWebContent() {
        mWebLoadingView = (ProgressBar) getView().findViewById(R.id.web_loading);
        mWebContentView = (WebView) getView().findViewById(R.id.web_content);
        mWebContentView.setBackgroundColor(Color.parseColor("#00000000"));
        mWebContentView.getSettings().setDefaultFontSize(18);
        mWebContentView.getSettings().setDefaultTextEncodingName(ENCODING);
        mWebContentView.getSettings().setJavaScriptEnabled(true);
        mWebContentView.getSettings().setUserAgentString(getString(R.string.web_user_agent));
        mWebContentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebContentView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title leaves the current bar text in place.
                if (null != title) {
                    mTitleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A finished load resets the bar to empty instead of leaving it full.
                if (100 == newProgress) {
                    newProgress = 0;
                }
                mWebLoadingView.setProgress(newProgress);
            }
        });
        mWebContentView.setWebViewClient(new WebViewClient() {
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
        mWebContentView.loadUrl(mUrl);
    }
    
    /**
     * Returns true when the link was acted on. A null uri, or a path matching neither prefix,
     * returns false.
     */
    private boolean filterAction(Uri uri) {
        if (null == uri) {
            return false;
        }
        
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
            
            Intent i = new Intent(getActivity(), UserInfoActivity.class);
            i.putExtra("user_id", userId);
            i.putExtra("user_marital_status", maritalStatus);
            i.putExtra("user_gender", gender);
            
            startActivity(i);
            return true;
        } else if (uri.getPath().startsWith("/rrhn/prize")) {// 关闭此页面
            // A prize link goes back one page, or finishes the host activity when there is no
            // history left.
            if (mWebContentView.canGoBack()) {
                mWebContentView.goBack();
            } else {
                getActivity().finish();
            }
            
            return true;
        }
        
        return false;
    }
    
}
