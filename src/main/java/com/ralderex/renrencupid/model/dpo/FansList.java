/*
 * Keeps one user's fans as user overviews keyed by user id, together with a version number, built
 * from server JSON and then merged with later JSON updates. The constructor hands its JSON to
 * append, which overwrites the version and applies each entry in order: action 2 removes that id,
 * and any other action inserts or replaces it. getUserList and getCacheContent both read the same
 * SparseArray. getCacheContent writes the version and users under the same keys that append reads.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FansList {

    public static final String FANS_LIST_VER_NAME = "fev";
    public static final String FANS_LIST_NAME = "fr";


    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final int mUid;
    /**
     * Starts at 1 and is set back to 1 by any append whose JSON lacks the version key, so a
     * previous version is not kept.
     */
    private long mVer = 1;
    /**
     * Stays null until the first non-null append; keys are user ids, so a repeated id replaces the
     * earlier entry instead of adding a second one.
     */
    private SparseArray<UserOverview> mUsers = null;

    public FansList(int uid, JSONObject jdata) throws JSONException
    {
        elog.assertNotNull(jdata, "para json");

        mUid = uid;
        
        // With null JSON the list stays empty and mUsers stays null, so getUserList and
        // getCacheContent both return null.
        if(jdata != null)
        {
            append(jdata);
        }
        else
        {
            mVer = 1;
            mUsers = null;
        }
    }
    /**
     * @return total count of contained users after this appending.
     * @throws JSONException
     */
    public int append(JSONObject jdata) throws JSONException
    {
        if(jdata == null)
        {
            return -1;
        }
        
        if(mUsers == null)
        {   
            mUsers = new SparseArray<UserOverview>();
        }
        
        
        // ver
        if(jdata.isNull(FANS_LIST_VER_NAME) == false)
        {
            mVer = jdata.getLong(FANS_LIST_VER_NAME);
        }
        else
        {
            // An update without a version resets it to 1 instead of keeping the current value.
            mVer = 1;
        }
        
        // users
        if(jdata.isNull(FANS_LIST_NAME) == false)
        {
            UserOverview user = null;
            // Entries are applied in array order, so the later one wins for a repeated id: [{uid
            // 5, action 1}, {uid 5, action 2}] leaves 5 absent.
            JSONArray jusers = jdata.getJSONArray(FANS_LIST_NAME);
            for(int i = 0; i < jusers.length(); i++)
            {
                user = new UserOverview(jusers.getJSONObject(i));
                switch(user.mAction)
                {
                    // action 2: user is removed from the list
                    case 2:
                    // Removing an id that is not present changes nothing.
                    if(mUsers.get(user.mUid) != null)
                    {
                        mUsers.delete(user.mUid);
                    }
                    break;
                    default:
                    // Every action value other than 2, including unknown ones, inserts or
                    // overwrites the user under its id.
                    mUsers.put(user.mUid, user);
                    break;
                }
            }
        }
        
        return mUsers.size();
    }
    public long getVertion()
    {
        return mVer;
    }
    /**
     * Returns null rather than an empty list when no users are stored; SparseArray keeps keys
     * sorted, so the result is in ascending user id order.
     */
    public ArrayList<UserOverview> getUserList()
    {
        ArrayList<UserOverview> ret = null;
        if(mUsers != null && mUsers.size() > 0)
        {
            ret = new ArrayList<UserOverview>();
            for(int i = 0; i < mUsers.size(); i++)
            {
                ret.add(mUsers.get(mUsers.keyAt(i)));
            }
        }
        return ret;
    }
    /**
     * Returns null when there are no users, so a version with an empty list is never written out.
     */
    public String getCacheContent()
    {
        String ret = null;
        
        JSONArray jlist = new JSONArray();
        if(mUsers != null && mUsers.size() > 0)
        {
            UserOverview user = null;
            
            for(int i = 0; i < mUsers.size(); i++)
            {
                user = mUsers.get(mUsers.keyAt(i));
                JSONObject juser = user.getJsonContent();
                jlist.put(juser);
            }
        }
        
        if(jlist.length() > 0)
        {
            JSONObject jdata = new JSONObject();
            try
            {
                jdata.put(FANS_LIST_VER_NAME, mVer);
                jdata.put(FANS_LIST_NAME, jlist);
            }
            catch (JSONException e)
            {
                // The exception is only printed; the string is still built from whatever keys were
                // put before it.
                e.printStackTrace();
            }
            ret = jdata.toString();
        }
        return ret;
    }
}
