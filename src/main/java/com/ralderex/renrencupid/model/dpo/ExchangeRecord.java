package com.ralderex.renrencupid.model.dpo;

import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to do make exchange record.
 * 一条积分兑奖记录
 */
public final class ExchangeRecord
{
    private static final String SCORE = "score";
    private static final String TIME = "time";
    private static final String TITLE = "prize";
    private static final String INOUT = "io";
    /**
     * The 5 is only the initial capacity; the map holds two entries.
     */
    private static final SparseArray<String> INOUT_MAP = new SparseArray<String>(5);
    static {
        INOUT_MAP.put(1, "+");
        INOUT_MAP.put(2, "-");
    }

    /* Score of this record. */
    public final int mScore;

    /* my prize name */
    public final String mTitle;

    /* Bought time of this coupon */
    public final Date mTime;

    /* det or add score */
    public final int mInOut;

    /**
     * Default constructor.
     * @param json the coupon's original source
     * @throws JSONException
     */
    public ExchangeRecord(JSONObject json)
            throws JSONException
    {
        elog.assertNotNull(json, "para json");

        if (json != null) {
            if (!json.isNull(TITLE)) {
                mTitle = json.getString(TITLE);
            } else {
                // A missing title becomes an empty string, but a null json leaves it null.
                mTitle = "";
            }

            if (!json.isNull(SCORE)) {
                mScore = json.getInt(SCORE);
            } else {
                mScore = 0;
            }

            if (!json.isNull(TIME)) {
                // The value is read as milliseconds since the epoch, as java.util.Date(long)
                // expects.
                mTime = new Date(json.getLong(TIME));
            } else {
                mTime = null;
            }

            if (!json.isNull(INOUT)) {
                mInOut = json.getInt(INOUT);
            } else {
                mInOut = 0;
            }
        } else {
            mTitle = null;
            mScore = 0;
            mTime = null;
            mInOut = 0;
        }
    }

    /**
     * Copy constructor, since we have no clone, so
     * we use this constructor to replace the clone
     * method.
     * @param ref reference to ExchangeRecord
     */
    public ExchangeRecord(ExchangeRecord ref) {
        if (ref != null) {
            mTitle = ref.mTitle != null ? new String(ref.mTitle) : null;
            mScore = ref.mScore;
            // Date is mutable, so the copy gets its own instance instead of sharing the one in
            // ref.
            mTime = ref.mTime != null ? (Date) ref.mTime.clone() : null;
            mInOut = ref.mInOut;
        } else {
            mTitle = null;
            mScore = 0;
            mTime = null;
            mInOut = 0;
        }
    }

    public String getInOutName() {
        // io 1 gives "+" and 2 gives "-". Anything else, including the default 0, gives "!".
        return INOUT_MAP.get(mInOut, "!");
    }

    /* the ext log tool */
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

}
