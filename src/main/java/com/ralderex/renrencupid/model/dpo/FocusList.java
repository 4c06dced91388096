/*
 * Keeps one user's focus list as user overviews keyed by user id, with a version number, built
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

public final class FocusList {

    public static final String FOCUS_LIST_VER_NAME = "fdv";
    public static final String FOCUS_LIST_NAME = "fd";


    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final int mUid;
    /**
     * Starts at 1 and is set back to 1 by any append whose JSON lacks the version key.
     */
    private long mVer = 1;
    /**
     * Null until the first non-null append; keys are user ids, so a repeated id replaces the
     * earlier user.
     */
    private SparseArray<UserOverview> mUsers = null;

    public FocusList(int uid, JSONObject jdata) throws JSONException
    {
        elog.assertNotNull(jdata, "para json");

        mUid = uid;

        // With null JSON mUsers stays null, and both getters return null.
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
        if(jdata.isNull(FOCUS_LIST_VER_NAME) == false)
        {
            mVer = jdata.getLong(FOCUS_LIST_VER_NAME);
        }
        else
        {
            // A version missing from an update resets it to 1 instead of keeping the previous one.
            mVer = 1;
        }
        
        // users
        if(jdata.isNull(FOCUS_LIST_NAME) == false)
        {
            UserOverview user = null;
            JSONArray jusers = jdata.getJSONArray(FOCUS_LIST_NAME);
            // Order matters: for a repeated id the last entry decides, so add-then-remove of uid 7
            // in one array leaves 7 absent.
            for(int i = 0; i < jusers.length(); i++)
            {
                user = new UserOverview(jusers.getJSONObject(i));
                switch(user.mAction)
                {
                    // action 2: user is removed from the list
                    case 2:
                    // Removing an id that is not stored changes nothing.
                    if(mUsers.get(user.mUid) != null)
                    {
                        mUsers.delete(user.mUid);
                    }
                    break;
                    default:
                    // Every action other than 2 is treated as insert or replace, unknown values
                    // included.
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
     * Returns null, not an empty list, when nothing is stored; order is ascending user id, as
     * SparseArray keeps keys sorted.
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
     * Returns null when there are no users, so a bare version is never written out.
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
                jdata.put(FOCUS_LIST_VER_NAME, mVer);
                jdata.put(FOCUS_LIST_NAME, jlist);
            }
            catch (JSONException e)
            {
                // The exception is only printed, and the string is still produced from whatever
                // was put.
                e.printStackTrace();
            }
            ret = jdata.toString();
        }
        return ret;
    }
}
