// Stand-in for the Umeng social SDK (not served by any registry): takes the share content and, with
// no network or platform SDK here, records the share as the last one and reports it shared (200).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeEntity mEntity;
	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private UMImage mShareMedia;

	/** The last share posted: platform, text and image (null if none) */
	public SHARE_MEDIA lastPlatform;
	public String lastContent;
	public UMImage lastImage;

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMImage media) {
		mShareMedia = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		lastPlatform = platform;
		lastContent = mShareContent;
		lastImage = mShareMedia;
		listener.onComplete(platform, 200, mEntity);
	}
}
