/*
 * Callback receiving the view with its bitmap, or the view alone on failure.
 */
package com.ralderex.renrencupid.utils;

import android.graphics.Bitmap;
import android.view.View;

public interface ILoadImageCallback {

  void onSuccess(View view, Bitmap bitmap);

  void onFail(View view);
}
