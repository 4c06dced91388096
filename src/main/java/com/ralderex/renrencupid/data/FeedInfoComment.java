/*
 * A feed entry for a comment, adding to FeedInfo the commentator, the impression id and text, a
 * fav value kept as a string, and a list of replies. Each accessor reads or writes its field
 * directly. setReplyList stores the caller's list reference, so the caller's later changes show
 * through getReplyList.
 */
package com.ralderex.renrencupid.data;

import java.util.List;

public class FeedInfoComment extends FeedInfo {
    // ----------------------------------------
    // Members

    // comment
    private FriendOverviewInfo commentator;
    private String impressionId;
    private String impression;
    private String fav;
    private List<ReplyInfo> ReplyList;

    // ----------------------------------------
    // properties

    public FriendOverviewInfo getCommentator() {
        return commentator;
    }

    public void setCommentator(FriendOverviewInfo commentator) {
        this.commentator = commentator;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }

    public String getImpression() {
        return impression;
    }

    public void setImpression(String impression) {
        this.impression = impression;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    /**
     * Returns null until setReplyList is called, so callers iterating replies must check for null
     * first.
     */
    public List<ReplyInfo> getReplyList() {
        return ReplyList;
    }

    public void setReplyList(List<ReplyInfo> replyList) {
        ReplyList = replyList;
    }
}
