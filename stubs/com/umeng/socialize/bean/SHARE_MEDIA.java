// Stand-in for the Umeng social SDK (not served by any registry): the share platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SMS, WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
