/*
 * Turns a custom push broadcast into a system notification the user can tap. onReceive reads a
 * JSON payload from the intent extras and picks a target screen from its type field. It passes the
 * value field to that screen's intent and posts the notification through AVOSCloud's application
 * context. Any parse or lookup failure is logged, and the push is dropped.
 */
package com.dratara.pracg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.WebviewActivity;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("test","onreceive");
        try {
            // Only this action is handled; a broadcast with no action makes equals throw, and the
            // catch below logs it.
            if (intent.getAction().equals("com.dratara.pracgpush")) {
                // JSONObject.getString throws when alert, type or value is missing, so a malformed
                // payload ends in the catch and shows no notification.
                JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                String message = json.getString("alert");
                String type = json.getString("type");
                Intent resultIntent = null;
                // Type "article" passes value as objId and "web" passes it as url; any other type
                // leaves resultIntent null, and the method returns without notifying.
                switch (type){
                    case "article":
                        resultIntent = new Intent(AVOSCloud.applicationContext, CircleArticleActivity2017.class);
                        resultIntent.putExtra("objId",json.getString("value"));
                        break;
                    case "web":
                        resultIntent = new Intent(AVOSCloud.applicationContext, WebviewActivity.class);
                        resultIntent.putExtra("url",json.getString("value"));
                        break;
                }
                if (resultIntent == null) {
                    Log.d("test","no type ");
                    return;
                }
                // FLAG_CANCEL_CURRENT with request code 0 replaces the previous push's pending
                // intent, so the new extras are the ones delivered.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(AVOSCloud.applicationContext, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(AVOSCloud.applicationContext)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle("PRACG")
                                .setContentText(message)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setPriority(Notification.PRIORITY_DEFAULT)
                                .setTicker(message);

                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setAutoCancel(true);
                // Because the id is fixed, each push replaces the previous push's notification
                // instead of stacking beside it.
                int mNotificationId = 10086;
                NotificationManager mNotifyMgr =
                        (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(mNotificationId, mBuilder.build());
            }
        } catch (Exception e) {
            Log.e("test", "push handling failed", e);

        }
    }
}
