/*
 * Keeps one user's friend list as user overviews keyed by user id, with a version number, built
 * from server JSON and merged with later updates. The constructor hands its JSON to append, which
 * overwrites the version and applies entries in order: action 2 removes that id, and any other
 * action inserts or replaces it. getUserList and getCacheContent read the same SparseArray.
 * getCacheContent writes the version and users under the keys append reads.
 */
package com.ralderex.renrencupid.model.dpo;

import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FriendList {

    public static final String FRIEND_LIST_VER_NAME = "mfv";
    public static final String FRIEND_LIST_NAME = "mfl";


    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final int mUid;
    /**
     * Starts at 1 and goes back to 1 whenever an appended object lacks the version key.
     */
    private long mVer = 1;
    /**
     * Null until the first non-null append; keyed by user id, so a repeated id overwrites.
     */
    private SparseArray<UserOverview> mUsers = null;

    public FriendList(int uid, JSONObject jdata) throws JSONException
    {
        elog.assertNotNull(jdata, "para json");

        mUid = uid;
        
        // Null JSON leaves mUsers null, so both getters return null.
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
     * Returns -1 for null input without changing state; otherwise returns the count of users after
     * the merge.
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
        if(jdata.isNull(FRIEND_LIST_VER_NAME) == false)
        {
            // Boxing with Long.valueOf and unboxing back into mVer leaves the value unchanged.
            mVer = Long.valueOf(jdata.getLong(FRIEND_LIST_VER_NAME));
        }
        else
        {
            mVer = 1;
        }
        
        // users
        if(jdata.isNull(FRIEND_LIST_NAME) == false)
        {
            UserOverview user = null;
            JSONArray jusers = jdata.getJSONArray(FRIEND_LIST_NAME);
            // Entries apply in array order, so for a repeated id the last one wins: add then
            // remove of uid 9 leaves 9 absent.
            for(int i = 0; i < jusers.length(); i++)
            {
                user = new UserOverview(jusers.getJSONObject(i));
                switch(user.mAction)
                {
                    // action 2: user is removed from the list
                    case 2:
                    // Deleting an id that is not present is a no-op.
                    if(mUsers.get(user.mUid) != null)
                    {
                        mUsers.delete(user.mUid);
                    }
                    break;
                    default:
                    // Any action other than 2, unknown values included, inserts or replaces the
                    // user.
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
     * Returns null rather than an empty list when empty; order is ascending user id from
     * SparseArray's sorted keys.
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
     * Returns null when there are no users, so an empty list is never written out with its
     * version.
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
                jdata.put(FRIEND_LIST_VER_NAME, mVer);
                jdata.put(FRIEND_LIST_NAME, jlist);
            }
            catch (JSONException e)
            {
                // The exception is only printed, and the string is still built from what was put.
                e.printStackTrace();
            }
            ret = jdata.toString();
        }
        return ret;
    }
}
