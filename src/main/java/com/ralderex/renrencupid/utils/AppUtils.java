/*
 * Runs the app's self-upgrade flow and checks today's check-in state. showUpgradeDialog asks the
 * user, and on yes doUpgradeBackground opens a spinner kept in the static pd and starts a thread
 * that calls WebClient.downloadFile with the shared static handler. On a final progress message
 * the handler closes pd and launches the package installer for "rrhn.apk" on external storage; on
 * a failure message it only closes pd. pd must be assigned before the handler gets any message.
 */
package com.ralderex.renrencupid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralderex.net.WebClient;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.RrhnApplication;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {
	private static ProgressDialog pd;
	private static final String app_name = "rrhn.apk";
	private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 1 carries a float "value"; only exactly 1f starts the install,
            // so lower values leave the dialog showing.
            if (msg.what == 1){
                float percent = msg.getData().getFloat("value");
                if (1f == percent){
                	pd.cancel();
                	startToInstall();
                }
            }
            else if (msg.what == -1){
                // the download failed: nothing is installed
                pd.cancel();
            }
            else{
                super.handleMessage(msg);
            }
        }
    };
    
    public static void showUpgradeDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.title_upgrade)
        .setMessage(R.string.msg_upgrade)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	doUpgradeBackground(activity);
            }
        })
        .show();
	}
    
    /**
     * 在后台执行升级操作
     * 
     * @param activity
     */
    private static void doUpgradeBackground(final Activity activity) {  
    	final String url = PlatformConfig.getDownloadUrl();  
        final String text = activity.getResources().getString(R.string.msg_upgrade_content);
        pd = new ProgressDialog(activity);
        // setCancelable(false) keeps back presses from closing the spinner, so it stays open until
        // the handler cancels it.
        pd.setCancelable(false);
        pd.setTitle(R.string.msg_upgrade_title);
        pd.setMessage(text);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
        Thread t = new Thread(){
            @Override
            public void run(){
                // The download runs off the UI thread and reports back through handler messages.
                WebClient.downloadFile(activity, url, app_name, handler); 
            }
        };        
        t.start();
    }  
    
    private static void startToInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application object, not from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), app_name)),
                "application/vnd.android.package-archive");
        RrhnApplication app = RrhnApplication.getInstance();
        app.startActivity(intent);
    }
    
    public static boolean isCheckinToday(Context context) {
    	// The last check-in time is stored per user under "<uid>#checkin". A stored 0 counts as no
    	// check-in, and any other value counts only if it falls on today's calendar day.
    	final long time = AppConfig.getAppSettingLong(context, String.format("%1$s#checkin", AppContext.getCurrentUser().getUid()));
    	if(0 == time) {
    		return false;
    	}
    	
    	final long timeNow = new Date().getTime();
    	if(0 != DateUtils.dateDiff(time, timeNow, Calendar.DAY_OF_MONTH)) {
    		return false;
    	}
    	
    	return true;
    }
}
