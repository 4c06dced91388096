package com.ralderex.renrencupid.model;

import android.content.Context;
import android.widget.Toast;

import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONObject;

public final class HttpCmdAgent {
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    private HttpCmdAgent() {}

    public static void doCheckin(final Context ctx) {
        AccountBiz abiz = new AccountBiz(ctx);
        RrhnCallback cb = new RrhnCallback() {
            @Override
            public void onSuccess(JSONObject content) {
                try {
                    // isNull covers both a missing key and a JSON null, so getInt below only runs
                    // when a value is present.
                    if (!content.isNull("rc")) {
                        int rc = content.getInt("rc");
                        if (0 == rc) {
                            // save the check-in state which is returned back by server in AppDpo;
                            // and update points condition;
                            AppDpo.getInstance().setCheckin(content);
                            // Score and task lists reload only after a zero rc, once the new
                            // check-in state is stored.
                            AppDpo.getInstance().loadScoreInfo(ctx);
                            AppDpo.getInstance().loadTaskList(ctx);
                        } else {
                            elog.assertTrue(false, "response return code is %d!!!", rc);
                        }
                    } else {
                        elog.assertTrue(false, "invalid response!!!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int msgId) {
                // msgId is a string resource id, shown to the user as a short toast.
                String msg = ctx.getString(msgId);
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            }            
        };
        abiz.checkin(cb, null);
    }

}
