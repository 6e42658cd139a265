/*
 * Registers this device for push with the current user and sends push notifications to other
 * users. init stores the context and saves the installation. On success, that save subscribes the
 * device to a channel named by the user id and stores the installation on the user record.
 * pushMessage relies on that stored link: it finds the recipient's installation through their user
 * record and targets a single push at it. initChat separately opens the chat client for the same
 * user id. Results and errors go only to the log.
 */
package com.dratara.pracg.chat.service;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SendCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.dratara.pracg.activity.MainActivity;
import com.dratara.pracg.activity.MyPageActivity;
import com.dratara.pracg.chat.model.LeanchatUser;
import com.dratara.pracg.utils.T;

public class PushManager {
    public static final String AVOS_ALERT = "alert";
    private static final String AVOS_PUSH_ACTION = "action";

    public static final String INSTALLATION_CHANNELS = "channels";

    private Context context;

    /**
     * Lazily created single instance shared by all callers; its context is null until init runs.
     */
    private static PushManager pushManager;

    public static synchronized PushManager getInstance() {
        if (pushManager == null) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    /**
     * Must run before either channel method, because both subscribe and unsubscribe pass the
     * stored context to PushService.
     */
    public void init(Context context) {
        this.context = context;
        PushService.setDefaultPushCallback(context, MyPageActivity.class);
        saveInstallation();
    }

    /**
     * Does nothing when no user is logged in. Otherwise it runs two nested background saves: first
     * the installation, then the user that now points to it.
     */
    public void saveInstallation() {
        if (AVUser.getCurrentUser() != null) {
            AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // Checks the user again because the save finishes asynchronously, and the
                        // user may have logged out meanwhile.
                        if (AVUser.getCurrentUser() != null) {
                            String installationId = AVInstallation
                                    .getCurrentInstallation().getInstallationId();
                            T.l("AVInstallation success");
                            T.l("installationId " + installationId);
                            T.l("instal objectId " + AVInstallation
                                    .getCurrentInstallation().getObjectId());

                            subscribeCurrentUserChannel();
                            AVUser avUser = AVUser.getCurrentUser();
                            // Stores the installation as a field on the user so that pushMessage
                            // can later reach this device from the user id alone.
                            avUser.put("installation",
                                    AVInstallation.getCurrentInstallation());
                            avUser.saveInBackground(
                                    new SaveCallback() {

                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                T.l("saveInstallation success");
                                            } else {
                                                T.l(e.getMessage());
                                            }
                                        }
                                    });
                        }
                    } else {
                        T.l(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opens the chat client under the current user's id; a failure is only logged and not retried.
     */
    public void initChat() {
        LCChatKit.getInstance().open(LeanchatUser.getCurrentUserId(), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e != null) {
                    T.l(e.getMessage());
                } else {
                    T.l("IM登陆成功");
                }
            }
        });
    }

    /**
     * The channel name is the user id itself; an empty or null id skips subscribing.
     */
    private void subscribeCurrentUserChannel() {
        String userId = LeanchatUser.getCurrentUserId();
        if (!TextUtils.isEmpty(userId))
            PushService.subscribe(context, userId, MainActivity.class);
    }

    public void unsubscribeCurrentUserChannel() {
        String userId = LeanchatUser.getCurrentUserId();
        if (!TextUtils.isEmpty(userId))
            PushService.unsubscribe(context, userId);
    }


    /**
     * Takes the recipient's user objectId. It looks the user up, reads their linked installation,
     * and sends the message to that installation only. If the user never saved an installation,
     * nothing is sent.
     */
    public void pushMessage(String userid, final String message) {
        T.l("push userid:" + userid + " message:" + message);
        AVQuery<AVObject> avQuery=new AVQuery<AVObject>("_User");
        // Including the installation makes getAVObject return the fetched installation object,
        // which the cast below relies on.
        avQuery.include("installation");
        avQuery.whereEqualTo("objectId", userid);
        avQuery.getFirstInBackground(new GetCallback<AVObject>() {

            @Override
            public void done(AVObject avObject, AVException e) {
                if(e==null){
                    AVInstallation avInstallation = (AVInstallation) avObject.getAVObject("installation");
                    if(avInstallation == null) {
                        T.l("该用户未绑定avInstallation");
                        return;
                    }

                    String install = avInstallation.getObjectId();
                    T.l("install objectid: " + install);
                    // Restricts the push to exactly one installation, matched by its objectId,
                    // rather than to a channel.
                    AVQuery<AVInstallation>pushquery=new AVQuery<AVInstallation>("_Installation");
                    pushquery.whereEqualTo("objectId", install);
                    AVPush avPush = new AVPush();
                    avPush.setMessage(message);
                    avPush.setQuery(pushquery);
                    avPush.sendInBackground(new SendCallback() {

                        @Override
                        public void done(AVException e) {
                            if(e==null){
                                T.l("push success");
                            }else{
                                T.l(e.getMessage());
                            }
                        }
                    });
                } else {
                    T.l(e.getMessage());
                }
            }
        });
    }
}
