package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The labels others gave this uid ("tabs": [{tag, co}], version "tabv"). The server always sends
 * the whole list, so append replaces it.
 */
public final class UserTagList {

    public static final String USER_TAG_LIST_VER_NAME = "tabv";
    public static final String USER_TAG_LIST_NAME = "tabs";

    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    public final int mUid;
    private long mVer = 1;
    private ArrayList<UserTag> mTags = new ArrayList<UserTag>();

    public UserTagList(int uid, JSONObject jdata) throws JSONException
    {
        elog.assertNotNull(jdata, "para json");

        mUid = uid;

        if(jdata != null)
        {
            append(jdata);
        }
    }
    /**
     * @return count of tags after this appending.
     * @throws JSONException
     */
    public int append(JSONObject jdata) throws JSONException
    {
        if(jdata == null)
        {
            return -1;
        }

        if(jdata.isNull(USER_TAG_LIST_VER_NAME) == false)
        {
            mVer = jdata.getLong(USER_TAG_LIST_VER_NAME);
        }

        if(jdata.isNull(USER_TAG_LIST_NAME) == false)
        {
            JSONArray jtags = jdata.getJSONArray(USER_TAG_LIST_NAME);
            ArrayList<UserTag> tags = new ArrayList<UserTag>();
            for(int i = 0; i < jtags.length(); i++)
            {
                tags.add(new UserTag(jtags.getJSONObject(i)));
            }
            mTags = tags;
        }

        return mTags.size();
    }
    /**
     * The tags as [{tag, co}], the form LabelView, LabelViewActivity and LabelFragment read.
     */
    public JSONArray getJsonUserTagList()
    {
        JSONArray jlist = new JSONArray();
        for(UserTag tag : mTags)
        {
            jlist.put(tag.getJsonContent());
        }
        return jlist;
    }
    public String getCacheContent()
    {
        JSONObject jdata = new JSONObject();
        try
        {
            jdata.put(USER_TAG_LIST_VER_NAME, mVer);
            jdata.put(USER_TAG_LIST_NAME, getJsonUserTagList());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jdata.toString();
    }
}
