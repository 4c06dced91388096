package com.ralderex.renrencupid.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/*
 * 微信（wechat）授权登录时，只能在包wxapi下，被命名为WXEntryActivity的类调用wechat api，进行授权登录
 * 因此，此处为WXCallbackActivity的子类，用于辅助进行授权登录。
*/

public class WXEntryActivity extends WXCallbackActivity {

}
