/*
 * Callbacks reporting whether a bitmap was loaded for a view.
 */
package com.easemob.chatui.utils;

import android.graphics.Bitmap;
import android.view.View;

public interface ILoadImageCallback {
	public void onSuccess(View view, Bitmap bmp);
	public void onFail(View view);
}
