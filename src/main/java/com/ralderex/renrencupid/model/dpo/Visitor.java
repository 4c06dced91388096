package com.ralderex.renrencupid.model.dpo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the visitor list: the visitor's overview plus the time of the last visit ("lvt").
 */
public final class Visitor extends UserOverview {

    private static final String LAST_VISITED_TIME = "lvt";

    public final long mLastVisitedTime;

    public Visitor(JSONObject json) throws JSONException {
        super(json);
        if (json != null && !json.isNull(LAST_VISITED_TIME)) {
            mLastVisitedTime = json.getLong(LAST_VISITED_TIME);
        } else {
            mLastVisitedTime = -1;
        }
    }

    @Override
    public JSONObject getJsonContent() {
        JSONObject jo = super.getJsonContent();
        try {
            jo.put(LAST_VISITED_TIME, mLastVisitedTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
