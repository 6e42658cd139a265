// Stand-in for LeanCloud's AVPush (com.avos.avoscloud): sends a push to the installations its
// _Installation query matches; in the process that is this app's installation when it matches.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AVPush {
    private final JSONObject data = new JSONObject();
    private AVQuery<? extends AVInstallation> query;

    public void setMessage(String message) {
        try {
            data.put("alert", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setQuery(AVQuery<? extends AVInstallation> query) {
        this.query = query;
    }

    /**
     * Only this process's own installation can receive the push, through PushService on the main
     * looper and only if the query matches it; the SDK sends through the server to every matched
     * device.
     */
    public void sendInBackground(SendCallback callback) {
        final AVInstallation installation = AVInstallation.getCurrentInstallation();
        boolean reached = false;
        AVQuery<? extends AVInstallation> target = query != null ? query : new AVQuery<AVInstallation>("_Installation");
        for (AVInstallation matched : target.find()) {
            reached |= matched.getObjectId().equals(installation.getObjectId());
        }
        if (reached) {
            final JSONObject sent = data;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PushService.deliver(null, sent);
                }
            });
        }
        AVCallback.deliver(callback, null, null);
    }
}
