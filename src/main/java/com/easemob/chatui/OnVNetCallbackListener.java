/*
 * Receives the HTTP response entity, then a success flag with the attached view.
 */
package com.easemob.chatui;

import android.view.View;

import org.apache.http.HttpEntity;

public interface OnVNetCallbackListener {
	public void OnUpdateView(boolean succ, View rootView);

	public void OnGetResponse(HttpEntity entity);
}
