/*
 * Holds the app's in-memory copies of server data as one shared instance and keeps them in step
 * with network responses, a disk cache and EventBus subscribers. Most data kinds follow a two-step
 * path: a load method checks its arguments, may rebuild the object from the cached JSON string on
 * first use and post its change event, and then asks HttpDtoAgent for fresh data, passing the held
 * object's version or 1 when nothing is held. The matching set or on method is then called with
 * the response JSON. It builds a new object or merges or appends into the held one, posts a
 * DpoEvent and, for cached kinds, writes the combined result back through DtoCacheAgent. Per-user
 * data live in SparseArrays keyed by user id, and reply lists live in LongSparseArrays keyed by
 * comment or moment id. Return values are status codes: negative for rejected input, 0 otherwise
 * (even when parsing fails), and a few setters return the held item count.
 */
package com.ralderex.renrencupid.model.dpo;

import android.content.Context;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.model.DtoCacheAgent;
import com.ralderex.renrencupid.model.HttpDtoAgent;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppDpo {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private static AppDpo sDpoSingleton = null;
	/**
	 * Created lazily on the first call; because the static method is synchronized, concurrent
	 * first calls share a single instance.
	 */
	public static synchronized AppDpo getInstance() {
		if ( sDpoSingleton == null ) sDpoSingleton = new AppDpo();
		return sDpoSingleton;
	}
	
	/**
	 * Private so that getInstance is the only way to obtain the object and all callers see the
	 * same held data.
	 */
	private AppDpo() {}
	
	private TaskList 
		mTaskList = null;
	/**
	 * Returns the held object itself, not a copy, and null until setTaskList has parsed a response
	 * at least once.
	 */
	public final TaskList getTaskList () {
		return mTaskList;
	}
	/**
	 * Replaces the whole task list on each response instead of merging. If the TaskList
	 * constructor throws JSONException, the trace is printed, the previous list stays, no event is
	 * posted and 0 is still returned.
	 */
	public synchronized int setTaskList(JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		// This explicit check is what actually stops null input; it returns -1 without posting any
		// event.
		if ( jsonObj == null ) return -1;
		try {
			mTaskList = new TaskList(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.TASK_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Returns 0 as soon as the request is handed to HttpDtoAgent, not when data arrives, so
	 * getTaskList is unchanged at that point.
	 */
	public int loadTaskList(Context context) {
		if ( context == null ) return -1;
		HttpDtoAgent.getTaskList(context);
		return 0;
	}
	
	private ScoreInfo
		mScoreInfo = null;
	public final ScoreInfo getScoreInfo() {
		return mScoreInfo;
	}
	/**
	 * Returns -1 only for null JSON and 0 in every other case, including when a constructor
	 * throws.
	 */
	public synchronized int setScoreInfo(JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) 
			return -1;
		try {
			// The first response builds ScoreInfo with no previous value and also builds Checkin
			// from the same JSON, posting SCORE_INFO_CHANGED. Later responses merge with the held
			// ScoreInfo and post SCORE_INFO_CHANGED.
			if ( mScoreInfo == null ) {
				mScoreInfo = new ScoreInfo(jsonObj, null);
				// This path fills Checkin without posting CHECKIN_CHANGED; if the ScoreInfo
				// constructor throws first, Checkin is not built either.
				mCheckin = new Checkin(jsonObj);
				EventBus.getDefault().post(new DpoEvent(DpoEvent.EventType.SCORE_INFO_CHANGED));
			} else {
				// The held ScoreInfo is handed to the constructor so the new object can draw on
				// the previous values; it is then replaced by the new object.
				mScoreInfo = new ScoreInfo(jsonObj, mScoreInfo);
				DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.SCORE_INFO_CHANGED);
				EventBus.getDefault().post(dpoEvent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Sends two requests, one for score info and one for score details, and returns 0 before
	 * either has answered.
	 */
	public int loadScoreInfo(Context context) {
		if ( context == null ) return -1;
		HttpDtoAgent.getScoreInfo(context);
		HttpDtoAgent.getScoreDetails(context);
		return 0;
	}
	
	private PrizeList 
		mPrizeList = null;
	public final PrizeList getPrizeList () {
		return mPrizeList;
	}
	/**
	 * Replace-style setter: each response rebuilds the whole prize list, and a parse failure keeps
	 * the old list and posts nothing.
	 */
	public synchronized int setPrizeList(JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) return -1;
		try {
			mPrizeList = new PrizeList(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.PRIZE_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int loadPrizeList(Context context) {
		if ( context == null ) return -1;
		HttpDtoAgent.getPrizeList(context);
		return 0;
	}
	
	private PrizeBannerList 
		mPrizeBannerList = null;
	public final PrizeBannerList getPrizeBannerList () {
		return mPrizeBannerList;
	}
	/**
	 * Same replace pattern as setPrizeList, for the banner list.
	 */
	public synchronized int setPrizeBannerList(JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) return -1;
		try {
			mPrizeBannerList = new PrizeBannerList(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.PRIZE_BANNER_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int loadPrizeBannerList(Context context) {
		if ( context == null ) return -1;
		HttpDtoAgent.getPrizeBannerList(context);
		return 0;
	}
	
	private Checkin
		mCheckin = null;
	public final Checkin getCheckin() {
		return mCheckin;
	}
	/**
	 * Replaces the Checkin that the first setScoreInfo call may have built, and unlike that path
	 * it posts CHECKIN_CHANGED.
	 */
	public synchronized int setCheckin(JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) 
			return -1;
		try {
			mCheckin = new Checkin(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.CHECKIN_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private CircleNew 
		mCircleNew = null;
	public final CircleNew getCircleNew () {
		return mCircleNew;
	}
	/**
	 * Replace-style setter like setPrizeList; a parse failure keeps the previous value and returns
	 * 0.
	 */
	public synchronized int setCircleNew(JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) return -1;
		try {
			mCircleNew = new CircleNew(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.CIRCLE_NEW_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int loadCircleNew(Context context) {
		if ( context == null ) return -1;
		HttpDtoAgent.getCircleNew(context);
		return 0;
	}
	
	private UserCardList 
		mHonorGuests = null;
	/**
	 * Starts at 3, the same value loadUserCardList falls back to for an unknown range, so a first
	 * load with range 3 or an unknown range does not trigger the range reset.
	 */
	private int mPrevHonorGuestRange = 3;
	public final UserCardList getUserCardList () {
		return mHonorGuests;
	}
	/**
	 * Appends pages to the held list, or creates it after a reset. Returns -1 for null JSON,
	 * otherwise the card count after the merge, or 0 if nothing is held (for example when the
	 * first page fails to parse).
	 */
	public synchronized int setUserCardList(JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) return -1;
		try {
			if ( mHonorGuests != null )
				mHonorGuests.append(jsonObj);
			else
				mHonorGuests = new UserCardList(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USERCARD_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ( mHonorGuests == null ) return 0;
		return mHonorGuests.getCardList().size();
	}
	/**
	 * Normalizes its arguments before the request. Example: offset -5, a range for which DpoMap
	 * has no name, and count 0 become offset 0, range 3 and count 100. Because the offset is then
	 * 0, the held list is dropped, so the next setUserCardList builds a fresh list.
	 */
	public int loadUserCardList(Context context, int offset, int range, int count) {
		if ( context == null ) return -1;
		if ( offset <= 0 ) offset = 0;
		if ( DpoMap.getUserCardRangeName(range) == null ) range = 3;
		if ( count <= 0 ) count = 100;
		// Dropping the list here makes the first-page response create a new list instead of
		// appending to pages from an earlier query.
		if ( offset == 0 ) mHonorGuests = null;
		// a different range restarts the list from the beginning
		if ( mPrevHonorGuestRange != range ) {
			// Example: the previous range was 3 and the call passes offset 40 with range 5. The
			// range is stored as 5, the offset is forced to 0 and the list is cleared, so page 40
			// of the old range is never requested for the new one.
			mPrevHonorGuestRange = range;
			offset = 0;
			mHonorGuests = null;
		}
		HttpDtoAgent.getUserCardList(context, offset, range, count);
		return 0;
	}
	
	private ActivityBannerList 
		mActivityBanners = null;
	public final ActivityBannerList getActivityBannerList () {
		return mActivityBanners;
	}
	/**
	 * Unlike the replace-style setters, this one keeps the previous banners when the new list is
	 * empty. Returns -1 for null JSON and -2 when "activities" is missing or JSON null. Otherwise
	 * it returns the number of banners held. Example: with 3 banners held, a response with none
	 * returns 3 and posts no event.
	 */
	public synchronized int setActivityBannerList(Context context, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) return -1;
		if ( jsonObj.isNull("activities") ) return -2;
		try {
			ActivityBannerList abl = new ActivityBannerList(jsonObj);
			// Only a non-empty parsed list replaces the held one and triggers
			// ACTIVITY_BANNER_LIST_CHANGED.
			if ( abl.mBanners != null && abl.mBanners.size() > 0 ) {
				mActivityBanners = abl;
				DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.ACTIVITY_BANNER_LIST_CHANGED);
				EventBus.getDefault().post(dpoEvent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ( mActivityBanners == null ) return 0;
		return mActivityBanners.mBanners.size();
	}
	public int loadActivityBannerList(Context context) {
		if ( context == null ) return -1;
		// The request is made for the current user's uid taken from AppContext, not for any
		// caller-supplied id.
		HttpDtoAgent.getActivityBannerList(context, AppContext.getCurrentUser().getUid());
		return 0;
	}
	
	private FeedList 
		mFeeds = null;
	public final FeedList getFeedList () {
		return mFeeds;
	}
	/**
	 * On the first call, while mFeeds is still null, the cached feed string for the current user
	 * seeds mFeeds and FEED_LIST_CHANGED is posted, so subscribers get data before the request
	 * answers. The network request is sent whether or not the cache hit. A feedid of 0 or less
	 * becomes 0, and a count of 0 or less becomes 20.
	 */
	public int loadFeedList(Context context, long feedid, int count) {
		if ( context == null ) return -1;
		if ( feedid <= 0 ) feedid = 0;
		if ( count <= 0 ) count = 20;
		if ( mFeeds == null ) {
			String content = DtoCacheAgent.getFeedList(context, AppContext.getCurrentUser().getUid());
			if ( content != null ) {
				try { 
					mFeeds = new FeedList(new JSONObject(content));
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FEED_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Sent even after a successful cache load, so the cached copy is followed by a fresh
		// response through onFeedList.
		HttpDtoAgent.getFeedList(context, AppContext.getCurrentUser().getUid(), feedid, count);
		return 0;
	}
	/**
	 * Appends each response to the held feeds (or creates them) and then stores the whole combined
	 * list in the cache. Returns -1 for null JSON, -2 when "list" is missing or JSON null, and
	 * otherwise the number of feeds held.
	 */
	public synchronized int onFeedList(Context context, int uid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj == null ) return -1;
		if ( jsonObj.isNull("list") ) return -2;
		try {
			if ( mFeeds != null ) 
				mFeeds.append(jsonObj);
			else 
				mFeeds = new FeedList(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FEED_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			// Written under the uid argument, while loadFeedList reads the cache under the current
			// user's uid; the two keys match only when callers pass that uid here.
			DtoCacheAgent.putFeedList(context, uid, mFeeds.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ( mFeeds == null ) return 0;
		return mFeeds.getFeedList().size();
	}
	
	private SparseArray<UserBasic> 
		mUserBasics = new SparseArray<UserBasic>();
	public final UserBasic getUserBasic(int uid) {
		return mUserBasics.get(uid);
	}
	/**
	 * USER_BASIC_LOADED is posted before any check, so it fires for every response, including
	 * rejected ones. Returns -1 when "bi" is missing or null and -2 when "biv" is; only a parsed
	 * response posts USER_BASIC_CHANGED and updates the cache.
	 */
	public synchronized int setUserBasic(Context context, int rc, int uid, JSONObject jsonObj) {	
		DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_BASIC_LOADED);
		EventBus.getDefault().post(dpoEvent);
		if ( jsonObj.isNull("bi") ) return -1;
		if ( jsonObj.isNull("biv") ) return -2;
		try {
			UserBasic oldBasic = getUserBasic(uid);
			// The held entry, possibly null, is handed to the constructor so the new object can
			// draw on earlier values; the array entry for uid is then replaced with the result.
			UserBasic newBasic = new UserBasic(jsonObj, oldBasic);
			if ( oldBasic != null ) 
				mUserBasics.remove(uid);
			mUserBasics.put(uid, newBasic);
			dpoEvent = new DpoEvent(DpoEvent.EventType.USER_BASIC_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			// Cached after the event is posted, so listeners see memory updated before the disk
			// copy is written.
			DtoCacheAgent.putUserBasic(context, uid, newBasic.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Looks in memory first and in the disk cache second. Posts USER_BASIC_CHANGED on a cache hit,
	 * then always sends a request. Returns -1 for a null context and -2 for a uid of 0 or less.
	 */
	public int loadUserBasic(Context context, int uid) {
		if ( context == null ) return -1;
		if ( uid <= 0 ) return -2;
		UserBasic userBasic = getUserBasic(uid);
		if ( userBasic == null ) {
			String content = DtoCacheAgent.getUserBasic(context, uid);
			if ( content != null ) {
				try { 
					userBasic = new UserBasic(new JSONObject(content), null);
					// The entry is stored under the uid read from the cached content, not under
					// the uid argument; if the two ever differ, later getUserBasic(uid) calls miss
					// it.
					mUserBasics.put(userBasic.mUid, userBasic);
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_BASIC_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The held or cached object's version goes into the request; with nothing available, 1 is
		// sent.
		if ( userBasic != null )
			HttpDtoAgent.getUserBasic(context, uid, userBasic.getVertion());
		else
			HttpDtoAgent.getUserBasic(context, uid, 1L);
		return 0;
	}
	
	private SparseArray<UserDetail> 
		mUserDetails = new SparseArray<UserDetail>();
	public final UserDetail getUserDetail(int uid) {
		return mUserDetails.get(uid);
	}
	/**
	 * Checks only "di", with no separate version key as the other user setters have; returns -1
	 * when it is missing or null. The held detail is handed to the constructor and then replaced,
	 * and the result is cached.
	 */
	public synchronized int setUserDetail(Context context, int uid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("di") ) return -1;
		try {
			UserDetail oldDetail = getUserDetail(uid);
			UserDetail newDetail = new UserDetail(jsonObj, oldDetail);
			if ( oldDetail != null ) 
				mUserDetails.remove(uid);
			mUserDetails.put(uid, newDetail);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_DETAIL_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putUserDetail(context, uid, newDetail.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int loadUserDetail(Context context, int uid) {
		if ( context == null ) return -1;
		if ( uid <= 0 ) return -2;
		UserDetail userDetail = getUserDetail(uid);
		if ( userDetail == null ) {
			String content = DtoCacheAgent.getUserDetail(context, uid);
			if ( content != null ) {
				try { 
					userDetail = new UserDetail(new JSONObject(content), null);
					mUserDetails.put(uid, userDetail);
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_DETAIL_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if ( userDetail != null )
			HttpDtoAgent.getUserDetail(context, uid, userDetail.getVertion());
		else
			HttpDtoAgent.getUserDetail(context, uid, 1L);
		return 0;
	}
	
	private SparseArray<UserAlbum> 
		mUserAlbums = new SparseArray<UserAlbum>();
	public final UserAlbum getUserAlbum(int uid) {
		return mUserAlbums.get(uid);
	}
	/**
	 * Unlike basic and detail, the album is rebuilt from the response alone, with no previous
	 * object passed in. Returns -1 without "pl" and -2 without "plv".
	 */
	public synchronized int setUserAlbum(Context context, int uid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("pl") ) return -1;
		if ( jsonObj.isNull("plv") ) return -2;
		try {
			UserAlbum userAlbum = getUserAlbum(uid);
			if ( userAlbum != null ) 
				mUserAlbums.remove(uid);
			userAlbum = new UserAlbum(jsonObj);
			mUserAlbums.put(uid, userAlbum);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_ALBUM_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putUserAlbum(context, uid, userAlbum.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int loadUserAlbum(Context context, int uid) {
		if ( context == null ) return -1;
		if ( uid <= 0 ) return -2;
		UserAlbum userAlbum = getUserAlbum(uid);
		if ( userAlbum == null ) {
			String content = DtoCacheAgent.getUserAlbum(context, uid);
			if ( content != null ) {
				try { 
					userAlbum = new UserAlbum(new JSONObject(content));
					mUserAlbums.put(uid, userAlbum);
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_ALBUM_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if ( userAlbum != null )
			HttpDtoAgent.getUserAlbum(context, uid, userAlbum.getVertion());
		else
			HttpDtoAgent.getUserAlbum(context, uid, 1L);
		return 0;
	}
	
	private SparseArray<UserTagList> 
		mUserTagLists = new SparseArray<UserTagList>();
	public final UserTagList getUserTagList(int uid) {
		return mUserTagLists.get(uid);
	}
	/**
	 * The tag list is appended in place when held, so the array entry needs no new put. The cache
	 * receives the combined content. Returns -1 without "tabs" and -2 without "tabv".
	 */
	public synchronized int setUserTagList(Context context, int uid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("tabs") ) return -1;
		if ( jsonObj.isNull("tabv") ) return -2;
		try {
			UserTagList userTagList = getUserTagList(uid);
			if ( userTagList != null )
				userTagList.append(jsonObj);
			else {
				userTagList = new UserTagList(uid, jsonObj);
				mUserTagLists.put(uid, userTagList);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_TAG_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putUserTagList(context, uid, userTagList.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int loadUserTagList(Context context, int uid) {
		if ( context == null ) return -1;
		if ( uid <= 0 ) return -2;
		UserTagList userTagList = getUserTagList(uid);
		if ( userTagList == null ) {
			String content = DtoCacheAgent.getUserTagList(context, uid);
			if ( content != null ) {
				try { 
					userTagList = new UserTagList(uid, new JSONObject(content));
					mUserTagLists.put(uid, userTagList);
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.USER_TAG_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Always sends version 1, even when a list is held or was just read from the cache, unlike
		// the other versioned loaders.
		HttpDtoAgent.getUserTagList(context, uid, 1L);
		return 0;
	}
	
	private SparseArray<CommentList> 
		mCommentLists = new SparseArray<CommentList>();
	public final CommentList getCommentList(int uid) {
		return mCommentLists.get(uid);
	}
	/**
	 * Appends into the held list or creates it. Unlike the user-basic path, it writes nothing to
	 * DtoCacheAgent. Returns -1 without "fi" and -2 without "fiv".
	 */
	public synchronized int setCommentList(Context context, int uid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("fi") ) return -1;
		if ( jsonObj.isNull("fiv") ) return -2;
		try {
			CommentList oldList = getCommentList(uid);
			if ( oldList != null )
				oldList.append(jsonObj);
			else {
				CommentList newList = new CommentList(uid, jsonObj);
				mCommentLists.put(uid, newList);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.COMMENT_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Same memory, then cache, then request sequence as loadUserBasic, keyed by the uid argument.
	 */
	public int loadCommentList(Context context, int uid) {
		if ( context == null ) return -1;
		if ( uid <= 0 ) return -2;
		CommentList commentList = getCommentList(uid);
		if ( commentList == null ) {
			String content = DtoCacheAgent.getCommentList(context, uid);
			if ( content != null ) {
				try { 
					commentList = new CommentList(uid, new JSONObject(content));
					mCommentLists.put(uid, commentList);	
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.COMMENT_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if ( commentList != null )
			HttpDtoAgent.getCommentList(context, uid, commentList.getVertion());
		else
			HttpDtoAgent.getCommentList(context, uid, 1L);
		return 0;
	}
	
	private SparseArray<CommentList2> 
		mCommentLists2 = new SparseArray<CommentList2>();
	public final CommentList2 getCommentList2(int uid) {
		return mCommentLists2.get(uid);
	}
	/** 在已载入的各推荐语列表里找这条推荐语，没有则为 null */
	public final Comment findComment(long commentId) {
		// Walks the lists in SparseArray key order (ascending uid) and returns the first match, so
		// with duplicate comment ids the list with the lowest uid wins.
		for (int i = 0; i < mCommentLists2.size(); i++) {
			Comment comment = mCommentLists2.valueAt(i).getComment(commentId);
			if (comment != null)
				return comment;
		}
		return null;
	}
	/**
	 * Posts COMMENT_LIST_CHANGED, the same event type as setCommentList, so subscribers cannot
	 * tell from the event which kind of list changed. Returns -1 without "cl".
	 */
	public synchronized int setCommentList2(Context context, int uid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("cl") ) return -1;
		try {
			CommentList2 oldList = getCommentList2(uid);
			if ( oldList != null )
				oldList.append(jsonObj);
			else {
				CommentList2 newList = new CommentList2(uid, jsonObj);
				mCommentLists2.put(uid, newList);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.COMMENT_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * No cache is read here. With nothing held for uid, the commntId cursor is ignored and 0 is
	 * sent; for example, a call with commntId 500 and no held list requests from 0. count defaults
	 * to 20.
	 */
	public int loadCommentList2(Context context, int uid, long commntId, int count) {
		if ( context == null ) return -1;
		if ( uid <= 0 ) return -2;
		if ( commntId <= 0 ) commntId = 0;
		if ( count <= 0 ) count = 20;
		CommentList2 commentList = getCommentList2(uid);
		// The request carries both the current user's uid and the uid whose list is being paged.
		if ( commentList != null )
			HttpDtoAgent.getCommentList2(context, AppContext.getCurrentUser().getUid(), uid, commntId, count);
		else
			HttpDtoAgent.getCommentList2(context, AppContext.getCurrentUser().getUid(), uid, 0, count);
		return 0;
	}
	
	private LongSparseArray<CommentReplyList>
	mCommentReplyLists = new LongSparseArray<CommentReplyList>();
	public final CommentReplyList getCommentReplyList(long cid) {
		return mCommentReplyLists.get(cid);
	}
	/**
	 * Keyed by comment id in a LongSparseArray; a response appends to that comment's reply list or
	 * creates it. Returns -1 without "rl".
	 */
	public synchronized int setCommentReplyList(Context context, long cid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("rl") ) return -1;
		try {
			CommentReplyList oldList = getCommentReplyList(cid);
			if ( oldList != null )
				oldList.append(jsonObj);
			else {
				CommentReplyList newList = new CommentReplyList(cid, jsonObj);
				mCommentReplyLists.put(cid, newList);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.COMMENT_REPLY_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Returns -2 for a cid of 0 or less. As in loadCommentList2, the rid cursor is sent only when
	 * a reply list is already held, and 0 is sent otherwise.
	 */
	public int loadCommentReplyList(Context context, long cid, long rid, int count) {
		if ( context == null ) return -1;
		if ( cid <= 0 ) return -2;
		if ( rid <= 0 ) rid = 0;
		if ( count <= 0 ) count = 20;
		CommentReplyList replyList = getCommentReplyList(cid);
		if ( replyList != null )
			HttpDtoAgent.getCommentReplyList(context, AppContext.getCurrentUser().getUid(), cid, 
				2, rid, count);
		else
			HttpDtoAgent.getCommentReplyList(context, AppContext.getCurrentUser().getUid(), cid, 
				2, 0, count);
		return 0;
	}
		
	private SparseArray<MomentList> 
		mMomentLists = new SparseArray<MomentList>();
	public final MomentList getMomentList(int uid) {
		MomentList list = mMomentLists.get(uid);
		return list;
	}
	/**
	 * Paging mirrors loadCommentList2: no cache, the cursor mid is ignored until a list for uid is
	 * held, and count defaults to 20.
	 */
	public int loadMomentList(Context context, int uid, long mid, int count) {
		if ( context == null ) return -1;
		if ( uid <= 0 ) return -2;
		if ( mid <= 0 ) mid = 0;
		if ( count <= 0 ) count = 20;
		MomentList momentList = getMomentList(uid);
		if ( momentList != null )
			HttpDtoAgent.getMomentList(context, AppContext.getCurrentUser().getUid(), uid, mid, count);
		else
			HttpDtoAgent.getMomentList(context, AppContext.getCurrentUser().getUid(), uid, 0, count);
		return 0;
	}
	/**
	 * MOMENT_LIST_DONE is posted first, whatever the outcome, so it fires even when "list" is
	 * missing (return -1) or parsing fails. MOMENT_LIST_CHANGED follows only after a successful
	 * append or create.
	 */
	public synchronized int onMomentList(Context context, int uid, JSONObject jsonObj) {	
		DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.MOMENT_LIST_DONE);
		EventBus.getDefault().post(dpoEvent);
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("list") ) return -1;
		try {
			MomentList oldList = getMomentList(uid);
			if ( oldList != null )
				oldList.append(jsonObj);
			else {
				MomentList newList = new MomentList(uid, jsonObj);
				mMomentLists.put(uid, newList);
			}
			DpoEvent dpoEvent1 = new DpoEvent(DpoEvent.EventType.MOMENT_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private LongSparseArray<MomentReplyList>
		mMomentReplyLists = new LongSparseArray<MomentReplyList>();
	public final MomentReplyList getMomentReplyList(long mid) {
		return mMomentReplyLists.get(mid);
	}
	/**
	 * Keyed by moment id; appends or creates the reply list and returns -1 without "list". No
	 * cache write.
	 */
	public synchronized int setMomentReplyList(Context context, long mid, JSONObject jsonObj) {	
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("list") ) return -1;
		try {
			MomentReplyList oldList = getMomentReplyList(mid);
			if ( oldList != null )
				oldList.append(jsonObj);
			else {
				MomentReplyList newList = new MomentReplyList(mid, jsonObj);
				mMomentReplyLists.put(mid, newList);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.MOMENT_REPLY_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * The rid cursor is used only when replies for this moment are already held, and count
	 * defaults to 20.
	 */
	public int loadMomentReplyList(Context context, long mid, long rid, int count) {
		if ( context == null ) return -1;
		if ( mid <= 0 ) return -2;
		if ( rid <= 0 ) rid = 0;
		if ( count <= 0 ) count = 20;
		MomentReplyList replyList = getMomentReplyList(mid);
		if ( replyList != null )
			HttpDtoAgent.getMomentReplyList(context, AppContext.getCurrentUser().getUid(), mid, 
				2, rid, count);
		else
			HttpDtoAgent.getMomentReplyList(context, AppContext.getCurrentUser().getUid(), mid, 
				2, 0, count);
		return 0;
	}
	
	private SparseArray<FriendList>
		mFriendLists = new SparseArray<FriendList>();
	public final FriendList getFriendList(int uid) {
		return mFriendLists.get(uid);
	}
	/**
	 * Appends into the held friend list or creates one, then caches the combined content. Returns
	 * -1 without "mfl" and -2 without "mfv".
	 */
	public synchronized int setFriendList(Context context, int uid, JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("mfl") ) return -1;
		if ( jsonObj.isNull("mfv" ) ) return -2;
		try {
			FriendList list = getFriendList(uid);
			if ( list != null )
				list.append(jsonObj);
			else {
				list = new FriendList(uid, jsonObj);
				mFriendLists.put(uid, list);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FRIEND_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putFriendList(context, uid, list.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Memory, then cache, then a request carrying the held version or 1; a cache hit posts
	 * FRIEND_LIST_CHANGED before the request is sent.
	 */
	public int loadFriendList(Context context, int uid) {
		if ( context == null )
			return -1;
		if ( uid <= 0 )
			return -2;
		FriendList friends = getFriendList(uid);
		if ( friends == null ) {
			String content = DtoCacheAgent.getFriendList(context, uid);
			if ( content != null ) {
				try {
					friends = new FriendList(uid, new JSONObject(content));
					mFriendLists.put(uid, friends);
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FRIEND_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}									
		}
		if ( friends != null )
			HttpDtoAgent.getFriendList(context, uid, friends.getVertion());
		else
			HttpDtoAgent.getFriendList(context, uid, 1L);		
		return 0;
	}
	private SparseArray<IndirectFriendList>
		mIndirectFriendLists = new SparseArray<IndirectFriendList>();
	public final IndirectFriendList getIndirectFriendList(int uid) {
		return mIndirectFriendLists.get(uid);
	}
	/**
	 * Same append-and-cache pattern as setFriendList, checking "mffl" (-1) and "mffv" (-2).
	 */
	public synchronized int setIndirectFriendList(Context context, int uid, JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("mffl") ) return -1;
		if ( jsonObj.isNull("mffv" ) ) return -2;
		try {
			IndirectFriendList list = getIndirectFriendList(uid);
			if ( list != null )
				list.append(jsonObj);
			else {
				list = new IndirectFriendList(uid, jsonObj);
				mIndirectFriendLists.put(uid, list);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.INDIRECT_FRIEND_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putIndirectFriendList(context, uid, list.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Same memory, cache and versioned-request order as loadFriendList.
	 */
	public int loadIndirectFriendList(Context context, int uid) {
		if ( context == null )
			return -1;
		if ( uid <= 0 )
			return -2;
		IndirectFriendList friends = getIndirectFriendList(uid);
		if ( friends == null ) {
			String content = DtoCacheAgent.getIndirectFriendList(context, uid);
			if ( content != null ) {
				try {
					friends = new IndirectFriendList(uid, new JSONObject(content));
					mIndirectFriendLists.put(uid, friends);
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.INDIRECT_FRIEND_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}									
		}
		if ( friends != null )
			HttpDtoAgent.getIndirectFriendList(context, uid, friends.getVertion());
		else
			HttpDtoAgent.getIndirectFriendList(context, uid, 1L);		
		return 0;
	}
	
	private SparseArray<MutualFriendList>
		mMutualFriendLists = new SparseArray<MutualFriendList>();
	public final MutualFriendList getMutualFriendList(int uid) {
		return mMutualFriendLists.get(uid);
	}
	/**
	 * Same append-and-cache pattern, checking "fl" (-1) and "flv" (-2).
	 */
	public synchronized int setMutualFriendList(Context context, int uid, JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("fl") ) return -1;
		if ( jsonObj.isNull("flv" ) ) return -2;
		try {
			MutualFriendList list = getMutualFriendList(uid);
			if ( list != null )
				list.append(jsonObj);
			else {
				list = new MutualFriendList(uid, jsonObj);
				mMutualFriendLists.put(uid, list);
			}
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.MUTUAL_FRIEND_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putMutualFriendList(context, uid, list.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Same memory, cache and versioned-request order as loadFriendList.
	 */
	public int loadMutualFriendList(Context context, int uid) {
		if ( context == null )
			return -1;
		if ( uid <= 0 )
			return -2;
		MutualFriendList friends = getMutualFriendList(uid);
		if ( friends == null ) {
			String content = DtoCacheAgent.getMutualFriendList(context, uid);
			if ( content != null ) {
				try {
					friends = new MutualFriendList(uid, new JSONObject(content));
					mMutualFriendLists.put(uid, friends);
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.MUTUAL_FRIEND_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}									
		}
		if ( friends != null )
			HttpDtoAgent.getMutualFriendList(context, uid, friends.getVertion());
		else
			HttpDtoAgent.getMutualFriendList(context, uid, 1L);		
		return 0;
	}
	
	private OfflinePartyList 
		mOfflineParties = null;
	public final OfflinePartyList getOfflinePartyList() {
		return mOfflineParties;
	}
	/**
	 * No cache is used for this list. startId is honored only once a list is held, otherwise 0 is
	 * sent. count defaults to 100, and the request uses the current user's uid.
	 */
	public int loadOfflinePartyList(Context context, int startId, int count) {
		if ( context == null ) return -1;
		if ( startId <= 0 ) startId = 0;
		if ( count <= 0 ) count = 100;
		if ( mOfflineParties != null )
			HttpDtoAgent.getOfflinePartyList(context, AppContext.getCurrentUser().getUid(), startId, count);
		else
			HttpDtoAgent.getOfflinePartyList(context, AppContext.getCurrentUser().getUid(), 0, count);
		return 0;
	}
	/**
	 * Appends to the held list or creates it, keeping it only in memory. Returns -1 when "list" is
	 * missing or JSON null.
	 */
	public synchronized int onLoadOfflinePartyList(Context context, int rc, JSONObject jsonObj) {
		if ( jsonObj.isNull("list") ) return -1;
		try {
			if ( mOfflineParties != null )
				mOfflineParties.append(jsonObj);
			else
				mOfflineParties = new OfflinePartyList(jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.OFFLINE_PARTY_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private VisitorList 
		mVisitors = null;
	public final VisitorList getVisitorList() {
		return mVisitors;
	}
	/**
	 * The list is created with the current user's uid at that moment; later appends keep that uid,
	 * and the cache write is keyed by it. Returns -1 without "vml" and -2 without "vmv".
	 */
	public synchronized int setVisitorList(Context context, JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("vml") ) return -1;
		if ( jsonObj.isNull("vmv" ) ) return -2;
		try {
			if ( mVisitors != null )
				mVisitors.append(jsonObj);
			else
				mVisitors = new VisitorList(AppContext.getCurrentUser().getUid(), jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.VISITOR_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putVisitorList(context, mVisitors.mUid, mVisitors.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Reads the cache under the current user's uid only while nothing is held, then requests with
	 * the held version or 1.
	 */
	public int loadVisitorList(Context context) {
		if ( context == null )
			return -1;
		if ( mVisitors == null ) {
			String content = DtoCacheAgent.getVisitorList(context, AppContext.getCurrentUser().getUid());
			if ( content != null ) {
				try {
					mVisitors = new VisitorList(AppContext.getCurrentUser().getUid(), new JSONObject(content));
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.VISITOR_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}									
		}
		if ( mVisitors != null )
			HttpDtoAgent.getVisitorList(context, mVisitors.getVertion());
		else
			HttpDtoAgent.getVisitorList(context, 1L);		
		return 0;
	}
	
	private FocusList
		mFocuses = null;
	public final FocusList getFocusList() {
		return mFocuses;
	}
	/**
	 * Same pattern as setVisitorList: the uid is fixed when the list is first built and used as
	 * the cache key. Returns -1 without "fd" and -2 without "fdv".
	 */
	public synchronized int setFocusList(Context context, JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("fd") ) return -1;
		if ( jsonObj.isNull("fdv" ) ) return -2;
		try {
			if ( mFocuses != null )
				mFocuses.append(jsonObj);
			else
				mFocuses = new FocusList(AppContext.getCurrentUser().getUid(), jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FOCUS_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putFocusList(context, mFocuses.mUid, mFocuses.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Cache seeding on first use, then a request carrying the held version or 1, as in
	 * loadVisitorList.
	 */
	public int loadFocusList(Context context) {
		if ( context == null )
			return -1;
		if ( mFocuses == null ) {
			String content = DtoCacheAgent.getFocusList(context, AppContext.getCurrentUser().getUid());
			if ( content != null ) {
				try {
					mFocuses = new FocusList(AppContext.getCurrentUser().getUid(), new JSONObject(content));
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FOCUS_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}									
		}
		if ( mFocuses != null )
			HttpDtoAgent.getFocusList(context, mFocuses.getVertion());
		else
			HttpDtoAgent.getFocusList(context, 1L);		
		return 0;
	}
	
	private FansList 
		mFans = null;
	public final FansList getFansList() {
		return mFans;
	}
	/**
	 * Same pattern as setVisitorList, checking "fr" (-1) and "fev" (-2) and caching under the
	 * list's own uid.
	 */
	public synchronized int setFansList(Context context, JSONObject jsonObj) {
		elog.assertNotNull(jsonObj, "para json");
		if ( jsonObj.isNull("fr") ) return -1;
		if ( jsonObj.isNull("fev" ) ) return -2;
		try {
			if ( mFans != null )
				mFans.append(jsonObj);
			else
				mFans = new FansList(AppContext.getCurrentUser().getUid(), jsonObj);
			DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FANS_LIST_CHANGED);
			EventBus.getDefault().post(dpoEvent);
			DtoCacheAgent.putFansList(context, mFans.mUid, mFans.getCacheContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Cache seeding on first use, then a versioned request, as in loadVisitorList.
	 */
	public int loadFansList(Context context) {
		if ( context == null )
			return -1;
		if ( mFans == null ) {
			String content = DtoCacheAgent.getFansList(context, AppContext.getCurrentUser().getUid());
			if ( content != null ) {
				try {
					mFans = new FansList(AppContext.getCurrentUser().getUid(), new JSONObject(content));
					DpoEvent dpoEvent = new DpoEvent(DpoEvent.EventType.FANS_LIST_CHANGED);
					EventBus.getDefault().post(dpoEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}									
		}
		if ( mFans != null )
			HttpDtoAgent.getFansList(context, mFans.getVertion());
		else
			HttpDtoAgent.getFansList(context, 1L);		
		return 0;
	}

}
