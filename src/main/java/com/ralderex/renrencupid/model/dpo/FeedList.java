/*
 * Holds an ordered list of feeds built from a "list" JSON array and grown with later arrays.
 * append reads each element's type and builds the matching subclass (1 moment, 2 comment, 3 honor
 * guest, 4 activity). It replaces a feed that has the same feed id in place, or else adds it at
 * the end. getCacheContent writes the feeds in order under the same key, each via its own
 * getJsonContent. clear empties the list but keeps the object for later appends.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedList {
    
    public static final String FEED_LIST_NAME = "list";
    public static final int EXPECTED_FEED_COUNT = 20;
    
    
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    /**
     * Null until the first non-null append; getFeedList hands out this same object, so callers
     * share the live list.
     */
    private List<FeedBase> mFeeds = null;

    public FeedList(JSONObject jdata) throws JSONException
    {
        elog.assertNotNull(jdata, "para json");

        if(jdata != null)
        {
            append(jdata);
        }
        else
        {
            mFeeds = null;
        }
    }

    /**
     * @return how many feeds in list after this appending.
     */
    public int append(JSONObject jdata) throws JSONException {
        if (jdata == null) {
            return -1;
        }

        if (mFeeds == null) {
            mFeeds = new LinkedList<FeedBase>();
        }

        // list
        if (jdata.isNull(FEED_LIST_NAME) == false) {

            // add feeds into list
            // rule 1: should include type.
            // rule 2: check feed id to prevent duplicate adding.

            FeedBase feed;
            JSONArray jfeeds = jdata.getJSONArray(FEED_LIST_NAME);
            for (int i = 0; i < jfeeds.length(); i++) {
                
                feed = null;
                
                // An element without a type is logged and skipped; an element that is not a JSON
                // object makes getJSONObject throw, ending the loop with earlier elements already
                // added.
                if(jfeeds.getJSONObject(i).isNull(FeedBase.FEED_TYPE)) {
                    elog.e("feed json is not include type name at array[%d]!!!", i);
                }else {
                    int type = jfeeds.getJSONObject(i).getInt(FeedBase.FEED_TYPE);
                    switch(type) {
                        
                        case 1:
                            feed = new FeedMoment(jfeeds.getJSONObject(i));
                            break;
                        case 2:
                            feed = new FeedComment(jfeeds.getJSONObject(i));
                            break;
                        case 3:
                            feed = new FeedHonorGuest(jfeeds.getJSONObject(i));
                            break;
                        case 4:
                            feed = new FeedActivity(jfeeds.getJSONObject(i));
                            break;
                        // Unknown types are logged and skipped, so the returned size does not grow
                        // for them.
                        default: {
                            elog.w("unknown feed type - %d", type);
                            feed = null;
                        }
                    }
                    if(feed != null) {
                        
                        //检测是否存在这一条Feed
                        boolean _no_dup = true;
                        // A linear scan by feed id: with existing [10, 11] and incoming [11, 12],
                        // 11 is replaced at index 1 and 12 is appended, giving [10, 11', 12] and a
                        // return of 3. get(dup) on a LinkedList walks from an end, so the scan
                        // costs more than one pass.
                        for(int dup = 0; dup < mFeeds.size(); dup ++) {
                            if(mFeeds.get(dup).mFid == feed.mFid) {
                                mFeeds.set(dup, feed);
                                _no_dup = false;
                                break;
                            }
                        }
                        // The cast works because mFeeds is only ever assigned a LinkedList here.
                        if(_no_dup)
                            ((LinkedList)mFeeds).addLast(feed);
                    }
                }
            }
        }

        return mFeeds.size();
    }

    /**
     * Returns the live list, or null before any non-null append, not a copy.
     */
    public List<FeedBase> getFeedList() {
        return mFeeds;
    }

    /**
     * Returns null when there are no feeds, so an empty list is never written out.
     */
    public String getCacheContent() {
        String ret = null;

        JSONArray jlist = new JSONArray();
        if (mFeeds != null && mFeeds.size() > 0) {
            FeedBase feed = null;

            for (int i = 0; i < mFeeds.size(); i++) {
                feed = mFeeds.get(i);
                JSONObject jfeed = feed.getJsonContent();
                jlist.put(jfeed);
            }
        }

        if (jlist.length() > 0) {
            JSONObject jdata = new JSONObject();
            try {
                jdata.put(FEED_LIST_NAME, jlist);
            } catch (JSONException e) {
                // The exception is only printed; the string is still built from the object as it
                // stands.
                e.printStackTrace();
            }
            ret = jdata.toString();
        }
        return ret;
    }
    
    /**
     * Before the first append this does nothing; afterward the list stays non-null, so the next
     * append reuses it.
     */
    public void clear() {
        if(this.mFeeds != null)
            this.mFeeds.clear();
    }

}
