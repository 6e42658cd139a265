// Stand-in for LeanCloud's AVIMConversationCallback (com.avos.avoscloud.im.v2.callback): result of a conversation operation.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
