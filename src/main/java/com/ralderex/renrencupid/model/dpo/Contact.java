/*
 * Builds one immutable contact entry from a JSON object: an index, a phone number, a name and an
 * int action code whose named values are ACTION_DELETE, ACTION_EDIT and ACTION_ADD. Each key is
 * read only if present and not JSON null; otherwise the index becomes -1, the text fields null and
 * the action ACTION_ADD.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to do make contact list.
 */
public final class Contact
{
    /**
     * Short keys expected in each contact object.
     */
    private static final String INDEX = "idx";
    private static final String PHONE_NUMBER = "pn";
    private static final String NAME = "na";
    private static final String ACTION = "ac";

    /* index */
    public final int mIndex;

    /* phone number */
    public final String mPhoneNumber;

    /* name */
    public final String mName;

    /* action */
    public final int mAction;

    /* delete */
    public static final int ACTION_DELETE = 1;

    /* update */
    public static final int ACTION_EDIT = 2;

    /* add */
    public static final int ACTION_ADD = 3;

    /**
     * Default constructor.
     * @param json
     * @throws JSONException
     */
    public Contact(JSONObject json) throws JSONException
    {
     
        elog.assertTrue(false, "assertion failed here ...");

        if (json != null) {
            if (!json.isNull(INDEX)) {
                mIndex = json.getInt(INDEX);
            } else {
                mIndex = -1;
            }
            if (!json.isNull(PHONE_NUMBER)) {
                mPhoneNumber = json.getString(PHONE_NUMBER);
            } else {
                mPhoneNumber = null;
            }
            if (!json.isNull(NAME)) {
                mName = json.getString(NAME);
            } else {
                mName = null;
            }
            // getInt throws JSONException if the action value is not numeric; when it is absent,
            // the action falls back to ACTION_ADD, the same value used for a null object.
            if (!json.isNull(ACTION)) {
                mAction = json.getInt(ACTION);
            } else {
                mAction = ACTION_ADD;
            }
        } else {
            mIndex = -1;
            mPhoneNumber = null;
            mName = null;
            mAction = ACTION_ADD;

        }
    }

    /* the ext log tool */
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

}
