/*
 * Starts app screens from an Activity, each method building an explicit Intent and putting extras
 * such as "fid", "gender" and "name" before starting it. Friend routing opens FriendInfoActivity
 * when married is 1 and SelfInfoMarriedActivity otherwise. filterAction maps incoming URI paths
 * onto those same launch methods. Image viewing checks the local file store first, so ShowBigImage
 * receives either a local name or a remote URL to fetch.
 */
package com.ralderex.renrencupid.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.easemob.chatui.activity.ChatActivity;
import com.easemob.chatui.activity.ShowBigImage;
import com.ralderex.renrencupid.FriendInfoActivity;
import com.ralderex.renrencupid.MallActivity;
import com.ralderex.renrencupid.SelfInfoActivity;
import com.ralderex.renrencupid.SelfInfoMarriedActivity;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;

public class IntentUtils {

  public static void goMainWindow(Activity activity) {

  }

  /**
   * A null or empty photo starts nothing. Size code 3 falls to the default branch, so fname equals
   * photo. When that file is already stored locally, only "name" is passed. Otherwise the original
   * name goes in "fname", the medium name in "name" and the origin URL in "remotepath". Example:
   * photo "p1" with no local p1.jpg sends fname "p1", name "p1_m" and the origin URL.
   */
  public static void showMarriedActivity(Activity activity, String photo) {
    if (photo != null && !"".equals(photo)) {
        String fname = ImageNameFormater.format(3,photo);

        String imgUrl = PlatformConfig.getHeadPicUrl("origin",photo);

        Intent intent = new Intent(activity, ShowBigImage.class);
        Bitmap bm = LocalFileUtils.getBitmap(activity, fname);
        if (bm != null) {
            intent.putExtra("name", fname);
        } else {
            intent.putExtra("fname", fname);

            fname = ImageNameFormater.format(2,photo);
            intent.putExtra("name",fname);

            intent.putExtra("remotepath", imgUrl);
        }
        activity.startActivity(intent);
    }
  }
  
  /**
   * Reads the current user from AppContext. Married 1 opens SelfInfoActivity with no extras. Any
   * other value opens SelfInfoMarriedActivity with the user's uid, gender and name.
   */
  public static void goSelfInfoActivity(Activity activity){
    AppUser user = AppContext.getCurrentUser();
    if(user.getMarried()==1){
      Intent intent = new Intent(activity,SelfInfoActivity.class);
      activity.startActivity(intent);
    }else{
      Intent intent = new Intent(activity,SelfInfoMarriedActivity.class);
      intent.putExtra("fid", user.getUid());
      intent.putExtra("gender", user.getGender());
      intent.putExtra("name", user.getName());
      activity.startActivity(intent);
    }
  }
  
  /**
   * Delegates with requestCode 0, which the overload below treats as a plain start with no result
   * expected.
   */
  public static void goFriendInfoActivity(Activity activity,int friendId,int married,int gender,String name){
    goFriendInfoActivity(activity,friendId,married,gender,name,0);
    
  }
  
  public static void goFriendInfoActivity(Activity activity,int friendId,int married,int gender,String name,int requestCode){
    Intent intent = null;
    if(married==1){
      intent = new Intent(activity,FriendInfoActivity.class);
    }else{
      intent = new Intent(activity,SelfInfoMarriedActivity.class);
    }
    intent.putExtra("fid", friendId);
    intent.putExtra("gender", gender);
    intent.putExtra("name", name);
    
    // Because 0 selects startActivity, a caller that wants onActivityResult must pass a nonzero
    // code.
    if(requestCode==0){
      activity.startActivity(intent);
    }else{
      activity.startActivityForResult(intent, requestCode);
    }
  }
  
  public static void goChatActivity(Activity activity,String mid,int married,int gender,String name){
    Intent intent = new Intent(activity,ChatActivity.class);
    intent.putExtra("userId", mid);
    intent.putExtra("gender", gender);
    intent.putExtra("married", married);
    intent.putExtra("nn", name);
    activity.startActivity(intent);
    
  }

  /**
   * Returns true only when the path starts with "/rrhn/user" and all three query values parse as
   * integers, or when it starts with "/rrhn/prize". Null URIs and other paths return false.
   * Example: "/rrhn/user?userid=5&st=1&gd=0" opens FriendInfoActivity for id 5 with an empty name.
   */
  public static boolean filterAction(Activity activity,Uri uri){
    if(uri!=null){
      if(uri.getPath().startsWith("/rrhn/user")){
        // A missing or non-numeric userid, st or gd leaves the path unhandled and returns false.
        int fid, married, gender;
        try {
          fid = Integer.parseInt(uri.getQueryParameter("userid"));
          married = Integer.parseInt(uri.getQueryParameter("st"));
          gender = Integer.parseInt(uri.getQueryParameter("gd"));
        } catch (NumberFormatException e) {
          return false;
        }
        goFriendInfoActivity(activity,fid,married,gender,"");
        return true;
      }else if(uri.getPath().startsWith("/rrhn/prize")){
        Intent intent = new Intent(activity,MallActivity.class);
        activity.startActivity(intent);
        return true;
      }
    }
    return false;
    
  }
}
