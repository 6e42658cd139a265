package com.dratara.pracg.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.dratara.pracg.Entity.event.NewMessageFlowEvent;
import com.dratara.pracg.utils.T;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class NewMessageFlowService extends Service {

    Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                checkNewMessage();
            }
        };
        handler.sendEmptyMessage(0);
        return START_STICKY;
    }

    private void checkNewMessage() {
        if (AVUser.getCurrentUser() == null) {
            handler.sendEmptyMessageDelayed(0,60000);
        }else{
            AVQuery<AVObject> q1 = new AVQuery<>("MessageFlow");
            q1.whereEqualTo("articleUser", AVUser.getCurrentUser());
            AVQuery<AVObject> q2 = new AVQuery<>("MessageFlow");
            q2.whereEqualTo("parentUser", AVUser.getCurrentUser());
            AVQuery<AVObject> or = AVQuery.or(Arrays.asList(q1, q2));

            AVQuery<AVObject> q3 = new AVQuery<>("MessageFlow");
            q3.whereEqualTo("isWatch", false);
            AVQuery<AVObject> q4 = new AVQuery<>("MessageFlow");
            q4.whereNotEqualTo("operateUser", AVUser.getCurrentUser());
            AVQuery<AVObject> query4 = AVQuery.and(Arrays.asList(q3, or,q4));
            query4.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    if (e == null) {
                        T.l(" new message success "+i);
                        if (i>0) {
                            EventBus.getDefault().post(new NewMessageFlowEvent(i));
                        }
                        handler.sendEmptyMessageDelayed(0,60000);
                    }else{
                        T.l(" new message failed "+e.getMessage());
                    }
                }
            });
        }
    }
}
