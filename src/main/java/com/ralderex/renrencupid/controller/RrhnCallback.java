/*
 * Callback for JSON-object results: onSuccess gets the parsed object, onFail a string resource id
 * such as code_unknown. ResourceBiz installs its own UI listener only when dispatchUIThread
 * returns true, the default. localFind is a plain flag, false until set.
 */
package com.ralderex.renrencupid.controller;

import org.json.JSONObject;

public abstract class RrhnCallback {
    public abstract void onSuccess(JSONObject json);

    public abstract void onFail(int res);

    public boolean dispatchUIThread() {
        return true;
    }

    // ----------------------------------------
    // Members

    private boolean localFind = false;

    public boolean getLocalFind() {
        return localFind;
    }

    public void setLocalFind(boolean localFind) {
        this.localFind = localFind;
    }
}
