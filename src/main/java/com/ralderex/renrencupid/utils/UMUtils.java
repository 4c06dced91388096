package com.ralderex.renrencupid.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.data.ShareMedia;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

/**
 * 友盟社会化分享：分享目标列表，分享应用或好友。
 */
public class UMUtils {

	/** 分享时可选的外部平台 */
	public static void initializeSocialConfig(Activity activity, UMSocialService service) {
		service.getConfig().setPlatforms(SHARE_MEDIA.SMS, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
	}

	/** 外部平台：短信、微信好友、朋友圈、QQ、新浪微博 */
	public static ArrayList<ShareMedia> getShareItems(Context context) {
		ArrayList<ShareMedia> list = new ArrayList<ShareMedia>();
		add(context, list, ShareMedia.SMS, R.string.share_sms, android.R.drawable.ic_menu_send, SHARE_MEDIA.SMS);
		add(context, list, ShareMedia.WECHAT, R.string.share_wechat, android.R.drawable.ic_menu_share, SHARE_MEDIA.WEIXIN);
		add(context, list, ShareMedia.WECHAT_CIRCLE, R.string.share_wechat_circle, android.R.drawable.ic_menu_share, SHARE_MEDIA.WEIXIN_CIRCLE);
		add(context, list, ShareMedia.QQ, R.string.share_qq, android.R.drawable.ic_menu_share, SHARE_MEDIA.QQ);
		add(context, list, ShareMedia.SINA, R.string.share_sina, android.R.drawable.ic_menu_share, SHARE_MEDIA.SINA);
		return list;
	}

	/** 分享栏：先是站内好友名片（经聊天发送，无 SHARE_MEDIA），再是外部平台 */
	public static ArrayList<ShareMedia> getShareToItems(Context context) {
		ArrayList<ShareMedia> list = new ArrayList<ShareMedia>();
		add(context, list, ShareMedia.RRHN, R.string.share_rrhn, android.R.drawable.sym_action_chat, null);
		list.addAll(getShareItems(context));
		return list;
	}

	private static void add(Context context, ArrayList<ShareMedia> list, int media, int name, int ic, SHARE_MEDIA sm) {
		ShareMedia item = new ShareMedia();
		item.media = media;
		item.name = context.getString(name);
		item.ic = ic;
		item.shareMedia = sm;
		list.add(item);
	}

	/** 分享应用本身（下载地址） */
	public static void postShare(SHARE_MEDIA media, Activity activity, UMSocialService service) {
		String text = activity.getString(R.string.share_app_text, PlatformConfig.getDownloadUrl());
		post(media, activity, service, text, null);
	}

	/** 分享好友：姓名、头像和 TA 的靠谱指数页 */
	public static void postShare(SHARE_MEDIA media, Activity activity, UMSocialService service,
			int friendId, String name, String photo) {
		postShare(media, activity, service, friendId, name, photo, false);
	}

	/** anon 为 true 时（对方未激活）只发邀请链接，不带姓名和头像 */
	public static void postShare(SHARE_MEDIA media, Activity activity, UMSocialService service,
			int friendId, String name, String photo, boolean anon) {
		String url = PlatformConfig.getReliableIndexUrl(friendId);
		if (anon) {
			post(media, activity, service, activity.getString(R.string.share_friend_anon_text, url), null);
		} else {
			String img = (photo == null || photo.length() == 0) ? null
					: PlatformConfig.getHeadPicUrl("middle", photo);
			post(media, activity, service, activity.getString(R.string.share_friend_text, name, url), img);
		}
	}

	private static void post(SHARE_MEDIA media, final Activity activity, UMSocialService service,
			String text, String imageUrl) {
		// 站内名片等没有 SHARE_MEDIA 的选项不经友盟
		if (media == null)
			return;
		service.setShareContent(text);
		service.setShareMedia(imageUrl == null ? null : new UMImage(activity, imageUrl));
		service.postShare(activity, media, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// 200 为成功
				Toast.makeText(activity, eCode == 200 ? R.string.share_success : R.string.share_fail,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
