/*
 * Callbacks for a request's response body and its final outcome.
 */
package com.ralderex.net;

import android.view.View;

import org.apache.http.HttpEntity;

public interface OnVNetCallbackListener {
	void OnUpdateView(boolean succeed,View view);
	void OnGetResponse(HttpEntity response);
}
