// Stand-in for LeanCloud's PushService (com.avos.avoscloud): channel subscriptions of this app's
// installation, and in-process delivery of the pushes sent to it: a push with an "action" goes out
// as that broadcast (extra com.avos.avoscloud.Data = the JSON), any other is shown as a notification
// that opens the channel's activity.
package com.avos.avoscloud;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike LeanCloud's PushService, which is an Android Service that the app declares in its
 * manifest and that keeps the connection pushes arrive on, this stub is a plain class that opens
 * no connection, so a push shows up only when deliver is called.
 */
public class PushService {
    private static final String NOTIFICATION_CHANNEL = "avoscloud_push";
    private static final Map<String, Class<? extends Activity>> CHANNEL_ACTIVITIES = new HashMap<>();
    private static Class<? extends Activity> defaultActivity;

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
        defaultActivity = activity;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> activity) {
        CHANNEL_ACTIVITIES.put(channel, activity);
        List<Object> channels = channels();
        if (!channels.contains(channel)) {
            channels.add(channel);
        }
        AVInstallation.getCurrentInstallation().put("channels", channels);
        AVInstallation.getCurrentInstallation().saveInBackground();
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        CHANNEL_ACTIVITIES.remove(channel);
        List<Object> channels = channels();
        channels.remove(channel);
        AVInstallation.getCurrentInstallation().put("channels", channels);
        AVInstallation.getCurrentInstallation().saveInBackground();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> channels() {
        List<Object> channels = AVInstallation.getCurrentInstallation().getList("channels");
        return channels == null ? new ArrayList<>() : new ArrayList<>(channels);
    }

    /** Delivers a push that reached this installation (channel null when sent by query). */
    static void deliver(String channel, JSONObject data) {
        Context context = AVOSCloud.applicationContext;
        String action = data.optString("action", null);
        if (action != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("com.avos.avoscloud.Channel", channel);
            intent.putExtra("com.avos.avoscloud.Data", data.toString());
            context.sendBroadcast(intent);
            return;
        }
        Class<? extends Activity> activity;
        synchronized (PushService.class) {
            activity = channel != null && CHANNEL_ACTIVITIES.containsKey(channel) ? CHANNEL_ACTIVITIES.get(channel) : defaultActivity;
        }
        if (activity == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, activity);
        open.putExtra("com.avos.avoscloud.Data", data.toString());
        PendingIntent pending = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(data.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))
                .setContentText(data.optString("alert"))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
