/*
 * Holds six immutable string fields, but the constructor ignores its JSON argument and sets every
 * field to null, and getCacheContent returns null. Both first call elog.assertTrue with false.
 */
package com.ralderex.renrencupid.model.dpo;

import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSettings {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	public final String mReceiptName;
	public final String mReceivingPhone;
	public final String mReceivingCity;
	public final String mReceivingAddress;
	public final String mPostcode;
	public final String mQrcodeContent;
	
	public UserSettings(JSONObject jo) throws JSONException {
		elog.assertTrue(false, "assertion failed here ...");
		this.mReceiptName = null;
		this.mReceivingPhone = null;
		this.mReceivingCity = null;
		this.mReceivingAddress = null;
		this.mPostcode = null;
		this.mQrcodeContent = null;
	}

	public String getCacheContent() {
		elog.assertTrue(false, "assertion failed here ...");
		return null;
	}
}
