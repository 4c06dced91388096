package com.ralderex.renrencupid.config;

/** 服务器地址：所有接口、图片和网页的 URL 都由 baseUrl 拼出 */
public class PlatformConfig {
	/** 友盟渠道，由 SplashActivity 设置 */
	public static String channel;

	/** 服务器地址，取系统属性 rrhn.server，未设置时为本机 */
	public static String baseUrl = System.getProperty("rrhn.server", "http://127.0.0.1:8160");

	/** 服务器返回的相对路径补成完整地址，已是完整地址的不变 */
	public static String getFullUrl(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return baseUrl + (path.startsWith("/") ? "" : "/") + path;
	}

	/** 头像，size 为 small、middle 或 origin */
	public static String getHeadPicUrl(String size, String name) {
		return getFullUrl("/rrhn/pic/head/" + size + "/" + name);
	}

	/** 相册照片，size 为 small 或 origin */
	public static String getAlbumPicUrl(String size, String name) {
		return getFullUrl("/rrhn/pic/album/" + size + "/" + name);
	}

	public static String getReliableIndexUrl(int uid) {
		return getFullUrl("/rrhn/web/reliable?uid=" + uid);
	}

	public static String getVerifyUrl() {
		return getFullUrl("/rrhn/api/verify");
	}

	public static String getLoginUrl() {
		return getFullUrl("/rrhn/api/login");
	}

	public static String getEidtProfileUrl() {
		return getFullUrl("/rrhn/api/profile/edit");
	}

	public static String getChangeMarriageUrl() {
		return getFullUrl("/rrhn/api/marriage");
	}

	public static String getSyncPhonebookUrl() {
		return getFullUrl("/rrhn/api/phonebook/sync");
	}

	public static String getCheckinUrl() {
		return getFullUrl("/rrhn/api/checkin");
	}

	public static String getMyScoreeUrl() {
		return getFullUrl("/rrhn/api/score");
	}

	public static String getUploadPicUrl() {
		return getFullUrl("/rrhn/api/pic/upload");
	}

	public static String getSysPhotosUrl() {
		return getFullUrl("/rrhn/api/sysphotos");
	}

	public static String getLabelsUrl() {
		return getFullUrl("/rrhn/api/labels");
	}

	public static String getFriendInfoUrl() {
		return getFullUrl("/rrhn/api/friend/info");
	}

	public static String getFriendInfoUrl2() {
		return getFullUrl("/rrhn/api/friend/info2");
	}

	public static String getVisitorUrl() {
		return getFullUrl("/rrhn/api/visitors");
	}

	public static String getFeedListUrl() {
		return getFullUrl("/rrhn/api/feeds");
	}

	public static String getFeedList2Url() {
		return getFullUrl("/rrhn/api/feeds2");
	}

	public static String getActivityBannerUrl() {
		return getFullUrl("/rrhn/api/banners/activity");
	}

	public static String getWhatisnewUrl() {
		return getFullUrl("/rrhn/api/whatsnew");
	}

	public static String getRecommendNewUrl() {
		return getFullUrl("/rrhn/api/recommend");
	}

	public static String getImpressionUrl() {
		return getFullUrl("/rrhn/api/impressions");
	}

	public static String getCommentListUrl() {
		return getFullUrl("/rrhn/api/impression/comments");
	}

	public static String getCommentListUrl2() {
		return getFullUrl("/rrhn/api/comments");
	}

	public static String getCommentReplyListUrl() {
		return getFullUrl("/rrhn/api/comment/replies");
	}

	public static String getMomentListUrl() {
		return getFullUrl("/rrhn/api/moments");
	}

	public static String getMomentReplyListUrl() {
		return getFullUrl("/rrhn/api/moment/replies");
	}

	public static String getPublishCommentUrl() {
		return getFullUrl("/rrhn/api/impression/publish");
	}

	public static String getPublishCommentUrl2() {
		return getFullUrl("/rrhn/api/comment/publish");
	}

	public static String getPublishMomentUrl() {
		return getFullUrl("/rrhn/api/moment/publish");
	}

	public static String getPublishMomentReplyUrl() {
		return getFullUrl("/rrhn/api/moment/reply");
	}

	public static String getAddUpUrl() {
		return getFullUrl("/rrhn/api/like");
	}

	public static String getConcernUrl() {
		return getFullUrl("/rrhn/api/concern");
	}

	public static String getDeleteImpressionUrl() {
		return getFullUrl("/rrhn/api/delete");
	}

	public static String getUpdateInformUrl() {
		return getFullUrl("/rrhn/api/inform");
	}

	public static String getAddPhotoUrl() {
		return getFullUrl("/rrhn/api/album/add");
	}

	public static String getDeletePhotoUrl() {
		return getFullUrl("/rrhn/api/album/delete");
	}

	public static String getRecommendDemandUrl() {
		return getFullUrl("/rrhn/api/invite");
	}

	public static String getFavorUrl() {
		return getFullUrl("/rrhn/api/favor");
	}

	public static String getRecomendedFriendsUrl() {
		return getFullUrl("/rrhn/api/recommended");
	}

	public static String getLabelAddUrl() {
		return getFullUrl("/rrhn/api/labels/add");
	}

	public static String getLabelRemoveUrl() {
		return getFullUrl("/rrhn/api/labels/remove");
	}

	public static String getRrhnTaskUrl() {
		return getFullUrl("/rrhn/api/tasks");
	}

	public static String getExchangeHistoryUrl() {
		return getFullUrl("/rrhn/api/exchanges");
	}

	public static String getExchangeUrl() {
		return getFullUrl("/rrhn/api/exchange");
	}

	public static String getProductsUrl() {
		return getFullUrl("/rrhn/api/prizes");
	}

	public static String getPrizeBannerUrl() {
		return getFullUrl("/rrhn/api/banners/prize");
	}

	public static String getHonorGuestsUrl() {
		return getFullUrl("/rrhn/api/honors");
	}

	public static String getApplyHonorUrl() {
		return getFullUrl("/rrhn/api/honor/apply");
	}

	public static String getRefereeUrl() {
		return getFullUrl("/rrhn/api/referees");
	}

	public static String getOfflinePartiesUrl() {
		return getFullUrl("/rrhn/api/parties");
	}

	public static String getDownloadUrl() {
		return getFullUrl("/rrhn/download/rrhn.apk");
	}
}
