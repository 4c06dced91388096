/*
 * Holds new-item and total counts for several sections (hot guests, tasks, mall prizes, friends,
 * indirect friends, visitors, focus, fans, recommendations, parties, rooms), read from one JSON
 * object into 18 final int fields. Each field comes from its own key. It is -1 when the key is
 * absent or JSON null and -2 when the whole object is null. Negative values therefore always mean
 * that no count was received, never a real count.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class CircleNew {
    /**
     * These are the short keys in the parsed JSON. Each one feeds exactly one field below, and
     * changing a string changes which value that field reads.
     */
    private static final String HOT_GUEST_NEW_COUNT = "hotnew";
    private static final String HOT_GUEST_COUNT = "hotcount";
    private static final String TASK_NEW_COUNT = "tasknew";
    private static final String MALL_PRIZE_NEW_COUNT = "goodnew";
    private static final String MALL_PRIZE_COUNT = "goodcount";
    private static final String FRIEND_NEW_COUNT = "friendnew";
    private static final String FRIEND_COUNT = "friendcount";
    private static final String INDIRECT_FRIEND_NEW_COUNT = "infriendnew";
    private static final String INDIRECT_FRIEND_COUNT = "infriendcount";
    private static final String VISITOR_NEW_COUNT = "visitornew";
    private static final String VISITOR_COUNT = "visitorcount";
    private static final String FOCUS_NEW_COUNT = "focusnew";
    private static final String FOCUS_COUNT = "focuecount";
    private static final String FANS_NEW_COUNT = "fansnew";
    private static final String FANS_COUNT = "fanscount";
    private static final String SYS_RECOMMEND_NEW = "clocknew";
    private static final String OFFLINE_PARTY_NEW = "activitynew";
    private static final String CUPID_PARTY_ROOM_NEW = "roomnew";
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final int mHotGuestNewCount;
    public final int mHotGuestCount;
    /**
     * The task, system recommendation, offline party and party room sections have only a new-count
     * field and no total-count field.
     */
    public final int mTaskNewCount;
    public final int mMallPrizeNewCount;
    public final int mMallPrizeCount;
    public final int mFriendNewCount;
    public final int mFriendCount;
    public final int mIndirectFriendNewCount;
    public final int mIndirectFriendCount;
    public final int mVisitorNewCount;
    public final int mVisitorCount;
    public final int mFocusNewCount;
    public final int mFocusCount;
    public final int mFansNewCount;
    public final int mFansCount;
    public final int mSysRecommendNew;
    public final int mOfflinePartyNew;
    public final int mCupidPartyRoomNew;

    /**
     * Tracing {"hotnew":3,"fanscount":10}: mHotGuestNewCount becomes 3, mFansCount becomes 10, and
     * each of the other 16 fields becomes -1.
     */
    public CircleNew(JSONObject json) throws JSONException {
        elog.assertNotNull(json, "para json");
        
        if (json != null) {
            
            // isNull is true both for a missing key and for an explicit JSON null, so both cases
            // give the same -1.
            if(!json.isNull(HOT_GUEST_NEW_COUNT)) {
                // getInt can coerce a numeric string or truncate a double. A value it cannot
                // convert throws JSONException, and no object is built.
                mHotGuestNewCount = json.getInt(HOT_GUEST_NEW_COUNT);
            } else {
                mHotGuestNewCount = -1;
            }
            
            if(!json.isNull(HOT_GUEST_COUNT)) {
                mHotGuestCount = json.getInt(HOT_GUEST_COUNT);
            } else {
                mHotGuestCount = -1;
            }
            
            if(!json.isNull(TASK_NEW_COUNT)) {
                mTaskNewCount = json.getInt(TASK_NEW_COUNT);
            } else {
                mTaskNewCount = -1;
            }
            
            if(!json.isNull(MALL_PRIZE_NEW_COUNT)) {
                mMallPrizeNewCount = json.getInt(MALL_PRIZE_NEW_COUNT);
            } else {
                mMallPrizeNewCount = -1;
            }

            if(!json.isNull(MALL_PRIZE_COUNT)) {
                mMallPrizeCount = json.getInt(MALL_PRIZE_COUNT);
            } else {
                mMallPrizeCount = -1;
            }

            if(!json.isNull(FRIEND_NEW_COUNT)) {
                mFriendNewCount = json.getInt(FRIEND_NEW_COUNT);
            } else {
                mFriendNewCount = -1;
            }

            if(!json.isNull(FRIEND_COUNT)) {
                mFriendCount = json.getInt(FRIEND_COUNT);
            } else {
                mFriendCount = -1;
            }

            if(!json.isNull(INDIRECT_FRIEND_NEW_COUNT)) {
                mIndirectFriendNewCount = json.getInt(INDIRECT_FRIEND_NEW_COUNT);
            } else {
                mIndirectFriendNewCount = -1;
            }

            if(!json.isNull(INDIRECT_FRIEND_COUNT)) {
                mIndirectFriendCount = json.getInt(INDIRECT_FRIEND_COUNT);
            } else {
                mIndirectFriendCount = -1;
            }
                
            // The visitor, focus and fans blocks follow the same pattern as above: each new-count
            // and total count is read separately, so one can be present while the other is -1.
            if(!json.isNull(VISITOR_NEW_COUNT)) {
                mVisitorNewCount = json.getInt(VISITOR_NEW_COUNT);
            } else {
                mVisitorNewCount = -1;
            }

            if(!json.isNull(VISITOR_COUNT)) {
                mVisitorCount = json.getInt(VISITOR_COUNT);
            } else {
                mVisitorCount = -1;
            }

            if(!json.isNull(FOCUS_NEW_COUNT)) {
                mFocusNewCount = json.getInt(FOCUS_NEW_COUNT);
            } else {
                mFocusNewCount = -1;
            }

            if(!json.isNull(FOCUS_COUNT)) {
                mFocusCount = json.getInt(FOCUS_COUNT);
            } else {
                mFocusCount = -1;
            }

            if(!json.isNull(FANS_NEW_COUNT)) {
                mFansNewCount = json.getInt(FANS_NEW_COUNT);
            } else {
                mFansNewCount = -1;
            }

            if (!json.isNull(FANS_COUNT)) {
                mFansCount = json.getInt(FANS_COUNT);
            } else {
                mFansCount = -1;
            }

            if (!json.isNull(SYS_RECOMMEND_NEW)) {
                mSysRecommendNew = json.getInt(SYS_RECOMMEND_NEW);
            } else {
                mSysRecommendNew = -1;
            }

            if (!json.isNull(OFFLINE_PARTY_NEW)) {
                mOfflinePartyNew = json.getInt(OFFLINE_PARTY_NEW);
            } else {
                mOfflinePartyNew = -1;
            }

            // Room is the last key read. All 18 final fields are now assigned, which the compiler
            // requires for this branch.
            if (!json.isNull(CUPID_PARTY_ROOM_NEW)) {
                mCupidPartyRoomNew = json.getInt(CUPID_PARTY_ROOM_NEW);
            } else {
                mCupidPartyRoomNew = -1;
            }
            
        } else {
            // A null object sets every field to -2, distinct from the -1 used for a missing key,
            // so callers can tell a missing response from missing fields.
            mHotGuestNewCount = -2;
            mHotGuestCount = -2;
            mTaskNewCount = -2;
            mMallPrizeNewCount = -2;
            mMallPrizeCount = -2;
            mFriendNewCount = -2;
            mFriendCount = -2;
            mIndirectFriendNewCount = -2;
            mIndirectFriendCount = -2;
            mVisitorNewCount = -2;
            mVisitorCount = -2;
            mFocusNewCount = -2;
            mFocusCount = -2;
            mFansNewCount = -2;
            mFansCount = -2;
            mSysRecommendNew = -2;
            mOfflinePartyNew = -2;
            mCupidPartyRoomNew = -2;
        }        
    }
}
