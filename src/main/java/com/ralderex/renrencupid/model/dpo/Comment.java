/*
 * Parses one comment from a JSON object with short keys. It reads the id, the issuer and the
 * commented-on user as nested UserOverview objects, a text note, the issue time, like and reply
 * counts, and two per-viewer flags. A missing or JSON-null key gives -1 for numbers and null for
 * the text and users.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class Comment {
    private static final String COMMENT_ID = "id";
    private static final String COMMENT_ISSUER = "is";
    private static final String COMMENT_ON_USER = "pid";
    private static final String COMMENT_ON_USER_NOTE = "text";
    private static final String ISSUE_TIME = "it";
    private static final String LIKE_COUNT = "fc";
    private static final String REPLY_COUNT = "rc";
    private static final String WHETHER_I_LIKE = "sf";
    private static final String WHETHER_I_FOCUS = "sa";

    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final long mCid;
    public final UserOverview mIssuer;
    public final UserOverview mCommentOnUser;
    public final String mCommentOnUserNote;
    public final long mIssueTime;
    public final int mLikeCount;
    public final int mReplyCount;
    public final int mWhetherILike;
    public final int mWhetherIFocus;

    public Comment(JSONObject json) throws JSONException {

        // Unlike Checkin and CircleNew, this class has no ExtLog assertion, and a null object
        // gives the same -1 and null defaults as missing keys, so the two cases cannot be told
        // apart.
        if (json != null) {
            if (!json.isNull(COMMENT_ID)) {
                // The id and the issue time are read as long, while the counts and flags are read
                // as int.
                mCid = json.getLong(COMMENT_ID);
            } else {
                mCid = -1;
            }

            if (!json.isNull(COMMENT_ISSUER)) {
                // A value under the is or pid key that is not a JSON object makes getJSONObject
                // throw JSONException out of this constructor.
                mIssuer = new UserOverview(json.getJSONObject(COMMENT_ISSUER));
            } else {
                mIssuer = null;
            }

            if (!json.isNull(COMMENT_ON_USER)) {
                mCommentOnUser = new UserOverview(json.getJSONObject(COMMENT_ON_USER));
            } else {
                mCommentOnUser = null;
            }

            if (!json.isNull(COMMENT_ON_USER_NOTE)) {
                mCommentOnUserNote = json.getString(COMMENT_ON_USER_NOTE);
            } else {
                mCommentOnUserNote = null;
            }

            if (!json.isNull(ISSUE_TIME)) {
                mIssueTime = json.getLong(ISSUE_TIME);
            } else {
                mIssueTime = -1;
            }

            if (!json.isNull(LIKE_COUNT)) {
                mLikeCount = json.getInt(LIKE_COUNT);
            } else {
                mLikeCount = -1;
            }

            if (!json.isNull(REPLY_COUNT)) {
                mReplyCount = json.getInt(REPLY_COUNT);
            } else {
                mReplyCount = -1;
            }

            // The like and focus flags are stored as the raw int from the JSON, with -1 only for a
            // missing value; no other values are checked.
            if (!json.isNull(WHETHER_I_LIKE)) {
                mWhetherILike = json.getInt(WHETHER_I_LIKE);
            } else {
                mWhetherILike = -1;
            }

            if (!json.isNull(WHETHER_I_FOCUS)) {
                mWhetherIFocus = json.getInt(WHETHER_I_FOCUS);
            } else {
                mWhetherIFocus = -1;
            }
        } else {
            // Leaves every field at its missing-key default, so a comment built from null has mCid
            // -1 and no users.
            mCid = -1;
            mIssuer = null;
            mCommentOnUser = null;
            mCommentOnUserNote = null;
            mIssueTime = -1;
            mLikeCount = -1;
            mReplyCount = -1;
            mWhetherILike = -1;
            mWhetherIFocus = -1;
        }
    }
}
