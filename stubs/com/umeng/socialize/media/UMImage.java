// Stand-in for the Umeng social SDK (not served by any registry): an image attached to a share, by url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	public String toUrl() {
		return mUrl;
	}
}
