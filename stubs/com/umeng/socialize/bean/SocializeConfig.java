// Stand-in for the Umeng social SDK (not served by any registry): the share settings of a service.
package com.umeng.socialize.bean;

public class SocializeConfig {
	private SHARE_MEDIA[] mPlatforms = SHARE_MEDIA.values();

	/** The platforms offered, in this order */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms = platforms;
	}
}
