package com.ralderex.renrencupid.model.dpo;

import android.util.SparseArray;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users who visited this uid, keyed by user id. append merges each server change set into it,
 * and getCacheContent writes the merged result back as JSON.
 */
public final class VisitorList {

    public static final String VISITOR_LIST_VER_NAME = "vmv";
    public static final String VISITOR_LIST_NAME = "vml";

    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final int mUid;
    private long mVer = 1;
    private SparseArray<Visitor> mVisitors = null;

    public VisitorList(int uid, JSONObject jdata) throws JSONException
    {
        elog.assertNotNull(jdata, "para json");

        mUid = uid;

        if(jdata != null)
        {
            append(jdata);
        }
    }
    /**
     * @return total count of contained visitors after this appending.
     * @throws JSONException
     */
    public int append(JSONObject jdata) throws JSONException
    {
        if(jdata == null)
        {
            return -1;
        }

        if(mVisitors == null)
        {
            mVisitors = new SparseArray<Visitor>();
        }

        if(jdata.isNull(VISITOR_LIST_VER_NAME) == false)
        {
            mVer = jdata.getLong(VISITOR_LIST_VER_NAME);
        }
        else
        {
            mVer = 1;
        }

        if(jdata.isNull(VISITOR_LIST_NAME) == false)
        {
            JSONArray jusers = jdata.getJSONArray(VISITOR_LIST_NAME);
            for(int i = 0; i < jusers.length(); i++)
            {
                Visitor visitor = new Visitor(jusers.getJSONObject(i));
                // action 2: visitor is removed from the list
                if(visitor.mAction == UserOverview.ACTION_DELETE)
                {
                    mVisitors.delete(visitor.mUid);
                }
                else
                {
                    mVisitors.put(visitor.mUid, visitor);
                }
            }
        }

        return mVisitors.size();
    }
    public long getVertion()
    {
        return mVer;
    }
    /**
     * Latest visit first; null when there are no visitors.
     */
    public ArrayList<Visitor> getVisitorList()
    {
        ArrayList<Visitor> ret = null;
        if(mVisitors != null && mVisitors.size() > 0)
        {
            ret = new ArrayList<Visitor>();
            for(int i = 0; i < mVisitors.size(); i++)
            {
                ret.add(mVisitors.valueAt(i));
            }
            Collections.sort(ret, new Comparator<Visitor>() {
                @Override
                public int compare(Visitor a, Visitor b) {
                    return Long.compare(b.mLastVisitedTime, a.mLastVisitedTime);
                }
            });
        }
        return ret;
    }
    public String getCacheContent()
    {
        String ret = null;

        JSONArray jlist = new JSONArray();
        if(mVisitors != null)
        {
            for(int i = 0; i < mVisitors.size(); i++)
            {
                jlist.put(mVisitors.valueAt(i).getJsonContent());
            }
        }

        if(jlist.length() > 0)
        {
            JSONObject jdata = new JSONObject();
            try
            {
                jdata.put(VISITOR_LIST_VER_NAME, mVer);
                jdata.put(VISITOR_LIST_NAME, jlist);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            ret = jdata.toString();
        }
        return ret;
    }
}
