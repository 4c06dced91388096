/*
 * Callback for JSON-array results: onSuccess gets the array, onFail a resource id, and UI dispatch
 * defaults to true.
 */
package com.ralderex.renrencupid.controller;

import org.json.JSONArray;

public abstract class RrhnArrayCallback {
    public abstract void onSuccess(JSONArray json);

    public abstract void onFail(int res);

    public boolean dispatchUIThread() {
        return true;
    }
}
