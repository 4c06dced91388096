/*
 * Reports whether the device has an active network that is also available, by asking
 * ConnectivityManager. With no active network the method returns false.
 */
package com.ralderex.renrencupid.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
  
  public static boolean isNetworkOpen(Context context) {
      ConnectivityManager connect = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
      boolean networkOpen = false;
      if (connect.getActiveNetworkInfo() != null)
          networkOpen = connect.getActiveNetworkInfo().isAvailable();
      return networkOpen;
  }
}
