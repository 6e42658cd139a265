// Stand-in for LeanCloud ChatKit's LCChatKit (cn.leancloud.chatkit): opens the chat user's client and posts its typed messages.
package cn.leancloud.chatkit;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import de.greenrobot.event.EventBus;

public final class LCChatKit {
    private static final LCChatKit INSTANCE = new LCChatKit();

    private LCChatProfileProvider profileProvider;
    private String currentUserId;

    // Typed messages reaching the open ChatKit user go out as LCIMIMTypeMessageEvent.
    private final AVIMTypedMessageHandler<AVIMTypedMessage> messageHandler = new AVIMTypedMessageHandler<AVIMTypedMessage>() {
        @Override
        public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
            if (client.getClientId().equals(currentUserId)) {
                LCIMIMTypeMessageEvent event = new LCIMIMTypeMessageEvent();
                event.message = message;
                event.conversation = conversation;
                EventBus.getDefault().post(event);
            }
        }
    };

    private LCChatKit() {
    }

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    /** The app id and key are not needed in the process; null is accepted. */
    public void init(Context context, String appId, String appKey) {
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, messageHandler);
    }

    public void setProfileProvider(LCChatProfileProvider profileProvider) {
        this.profileProvider = profileProvider;
    }

    public LCChatProfileProvider getProfileProvider() {
        return profileProvider;
    }

    public void open(String userId, AVIMClientCallback callback) {
        currentUserId = userId;
        AVIMClient.getInstance(userId).open(callback);
    }

    /** The client of the last opened user, or null before any open. */
    public AVIMClient getClient() {
        return currentUserId == null ? null : AVIMClient.getInstance(currentUserId);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }
}
