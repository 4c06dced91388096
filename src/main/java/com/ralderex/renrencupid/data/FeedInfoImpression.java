/*
 * A feed entry for an impression, adding to FeedInfo the recommender, the impression id and text,
 * and a fav value kept as a string. Unlike FeedInfoComment it has no reply list. The accessors
 * only read and write fields.
 */
package com.ralderex.renrencupid.data;

public class FeedInfoImpression extends FeedInfo {
    // ----------------------------------------
    // Members

    // MyImpression
    private FriendOverviewInfo recommender;
    /**
     * Stored as a string, like fav; nothing here parses or checks it.
     */
    private String impressionId;
    private String impression;
    private String fav;

    // ----------------------------------------
    // properties

    public FriendOverviewInfo getRecommender() {
        return recommender;
    }

    public void setRecommender(FriendOverviewInfo recommender) {
        this.recommender = recommender;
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
}
