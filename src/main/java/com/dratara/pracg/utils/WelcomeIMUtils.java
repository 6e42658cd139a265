/*
 * Sends a welcome text from an admin chat client to the logged-in user. sendMessage runs a chain
 * of callbacks: it opens the admin client, creates a conversation whose member is the current
 * user, fetches the Setting record named welcome_sms, sends that record's value as a text message,
 * and then closes the client. Each failure after the client opens is logged and still closes the
 * client. A failure to open is only logged.
 */
package com.dratara.pracg.utils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.Arrays;

/**
 * @Description: 发送注册之后得欢迎短信
 */

public class WelcomeIMUtils {

    /**
     * 获取短信文字,然后以admin身份发送给当前用户
     */
    public static void sendMessage() {
        //以admin身份登录
        final AVIMClient avimClient = AVIMClient.getInstance("YOUR_ADMIN_CLIENT_ID");
        avimClient.open(new AVIMClientCallback() {
            @Override
            public void done(final AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    // Requires a logged-in user, because AVUser.getCurrentUser() is dereferenced
                    // as soon as the client opens.
                    avimClient.createConversation(Arrays.asList(AVUser.getCurrentUser().getObjectId()), "admin", null, new AVIMConversationCreatedCallback() {
                        @Override
                        public void done(final AVIMConversation avimConversation, AVIMException e) {
                            //向数据库中请求welcome短信
                            if (e == null) {
                                // Only the first Setting row with this name is read, and its
                                // "value" string becomes the message body.
                                AVQuery<AVObject> sms = new AVQuery<>("Setting");
                                sms.whereEqualTo("name", "welcome_sms");
                                sms.getFirstInBackground(new GetCallback<AVObject>() {
                                    @Override
                                    public void done(AVObject avObject, AVException e) {
                                        // Both an error and a null record end the chain without
                                        // sending; the ternary keeps a null error from being read
                                        // when only the record is missing.
                                        if (e == null && avObject != null) {
                                            //获取返回的welcome短信,发送
                                            AVIMTextMessage msg = new AVIMTextMessage();
                                            msg.setText(avObject.getString("value"));
                                            avimConversation.sendMessage(msg, new AVIMConversationCallback() {
                                                @Override
                                                public void done(AVIMException e) {
                                                    if (e == null) {
                                                        T.l("发送成功！");
                                                    } else {
                                                        T.l(e.getMessage());
                                                    }
                                                    // The client is closed only after the send reports
                                                    // back, whatever the outcome, so it stays open for
                                                    // the message.
                                                    closeClient(avimClient);
                                                }
                                            });
                                        } else {
                                            T.l(e != null ? e.getMessage() : "未获取到欢迎短信");
                                            closeClient(avimClient);
                                        }
                                    }
                                });
                            } else {
                                T.l(e.getMessage());
                                closeClient(avimClient);
                            }
                        }
                    });
                } else {
                    // The client never opened, so there is nothing to close.
                    T.l(e.getMessage());
                }
            }
        });
    }

    /**
     * The result of closing is not checked.
     */
    private static void closeClient(AVIMClient client) {
        client.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
            }
        });
    }
}
