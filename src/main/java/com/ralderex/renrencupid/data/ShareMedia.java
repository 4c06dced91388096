/*
 * A share target. The integer constants identify targets, and each instance pairs a display name,
 * a media constant, an icon value and the Umeng SHARE_MEDIA value.
 */
package com.ralderex.renrencupid.data;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareMedia {
    // 本平台
    public static final int RRHN = 0;
    // 短信
    public static final int SMS = 1;
    // 微信好友
    public static final int WECHAT = 2;
    // 微信朋友圈
    public static final int WECHAT_CIRCLE = 3;
    public static final int QQ = 4;
    // 新浪微博
    public static final int SINA = 5;

    // ----------------------------------------
    // Members

    public String name;
    /**
     * Holds one of the constants above, for example 1 for SMS.
     */
    public int media;
    public int ic;
    public SHARE_MEDIA shareMedia;
}
