// Stand-in for LeanCloud ChatKit's LCIMIMTypeMessageEvent (cn.leancloud.chatkit.event): a typed message for the open user.
package cn.leancloud.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class LCIMIMTypeMessageEvent {
    public AVIMTypedMessage message;
    public AVIMConversation conversation;
}
