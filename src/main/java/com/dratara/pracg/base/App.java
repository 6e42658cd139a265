/*
 * Application subclass that starts the backend services when the process starts and then holds
 * app-wide unread-message state. onCreate runs its steps in a fixed order. It initializes
 * LeanCloud storage, the patch library and its periodic fetch, crash reporting, preferences and
 * the no-picture flag, and the tag image loader. It then registers the subclasses, starts the chat
 * kit and, for a logged-in user, its IM connection, and sets up the offline conversation handler,
 * EventBus registration and push. IM and message-flow events arrive through the onEvent methods
 * and set flags and a counter that screens read and reset; getApp exposes the instance statically.
 */
package com.dratara.pracg.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.widget.ImageView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tordavex.sdk.TordaVex;
import com.dratara.pracg.Entity.event.NewMessageFlowEvent;
import com.dratara.pracg.chat.event.IMofflineHandler;
import com.dratara.pracg.chat.friends.AddRequest;
import com.dratara.pracg.chat.model.LeanchatUser;
import com.dratara.pracg.chat.model.UpdateInfo;
import com.dratara.pracg.chat.service.PushManager;
import com.dratara.pracg.chat.util.LeanchatUserProvider;
import com.dratara.pracg.utils.KeyUtils;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;
import dornevo.tagview.utils.TagImageLoader;

import java.io.File;

public class App extends Application {


    //热更新start
    public class FetchPatchHandler extends Handler {
        public static final long HOUR_INTERVAL = 60 * 60 * 1000L;
        private long checkInterval;

        public void fetchPatchWithInterval(int hour) {
            TordaVex.with().setFetchPatchIntervalByHours(hour);
            // An int times a long gives a long product, so the interval is computed in long
            // arithmetic.
            checkInterval = hour * HOUR_INTERVAL;
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TordaVex.with().fetchPatchUpdate(true);
            sendEmptyMessageDelayed(0, checkInterval + 10 * 60 * 1000);
        }
    }

    private ApplicationLike tinkerApplicationLike;
    private IMofflineHandler handler;


    private boolean hasNewIMMessage=false;

    private boolean hasNewMessageFlow=false;

    private int unReadMessageCount = 0;

    private static App app;



    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here so secondary dex files are loaded before onCreate touches any
        // class from them.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        AVOSCloud.initialize(this, KeyUtils.getID(), KeyUtils.getKey());
        tinkerApplicationLike = TordaVex.init(this);
        new FetchPatchHandler().fetchPatchWithInterval(3);
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", true);
        SharePreferenceManager.init(this);
        // The stored flag is read only after SharePreferenceManager.init on the line above.
        setNoPicMode(SharePreferenceManager.getNoPicMode());
        // The tag library (tagging and reading pictures) draws through the loader handed in here.
        TagImageLoader.getInstance().setImageLoader(new TagImageLoader.TagLoader() {
            @Override
            public void load(String url, ImageView imageView) {
                Picasso.with(imageView.getContext()).load(url).into(imageView);
            }

            @Override
            public void loadwithPath(String url, ImageView imageView) {
                Picasso.with(imageView.getContext()).load(new File(url)).into(imageView);
            }

            @Override
            public void load(int resId, ImageView imageView) {
                Picasso.with(imageView.getContext()).load(resId).into(imageView);
            }
        });

        // Registering the subclasses makes queries on those classes return AddRequest and
        // UpdateInfo instances.
        AVObject.registerSubclass(AddRequest.class);
        AVObject.registerSubclass(UpdateInfo.class);

        LCChatKit.getInstance().setProfileProvider(new LeanchatUserProvider());
        LCChatKit.getInstance().init(this, KeyUtils.getID(), KeyUtils.getKey());

        // The IM client is opened only when a user session already exists.
        if (AVUser.getCurrentUser() != null) {
            LCChatKit.getInstance().open(LeanchatUser.getCurrentUserId(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e!=null){
                        T.l(e.getMessage());
                    }else {
                        T.l("IM登陆成功");
                    }
                }
            });
        }

        AVIMClient.setOfflineMessagePush(true);
        handler = new IMofflineHandler();
        AVIMMessageManager.setConversationEventHandler(IMofflineHandler.getInstance());

        // From here on, EventBus calls the two onEvent methods below, matched by method name and
        // parameter type.
        EventBus.getDefault().register(this);

        AVAnalytics.enableCrashReport(this, true);

        // getApp returns null until onCreate reaches this assignment.
        app = this;

        PushManager.getInstance().init(this);
    }

    /**
     * Static so it can be read without an App instance; at startup it takes the value stored in
     * preferences.
     */
    private static boolean isNoPicMode = false;

    public static boolean isNoPicMode() {
        return isNoPicMode;
    }

    public static void setNoPicMode(boolean mode) {
        isNoPicMode = mode;
    }


    public boolean isHasNewIMMessage() {
        return hasNewIMMessage;
    }

    public int getMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public boolean isHasNewMessageFlow() {
        return hasNewMessageFlow;
    }

    public void setHasNewIMMessage(boolean hasNewIMMessage) {
        // Clearing the flag also zeroes the count, so marking messages read resets both at once.
        if (!hasNewIMMessage) {
            unReadMessageCount = 0;
        }
        this.hasNewIMMessage = hasNewIMMessage;
    }

    /**
     * Each IM message event sets the flag and adds one; three events from a cleared state give a
     * count of 3.
     */
    public void onEvent(LCIMIMTypeMessageEvent event) {
        setHasNewIMMessage(true);
        unReadMessageCount += 1;
    }

    public void setHasNewMessageFlow(boolean hasNewMessageFlow) {
        this.hasNewMessageFlow = hasNewMessageFlow;
    }

    public void onEvent(NewMessageFlowEvent event) {
        setHasNewMessageFlow(true);
    }

    public IMofflineHandler getHandler() {
        return handler;
    }

    public static App getApp(){
        return app;
    }

}
