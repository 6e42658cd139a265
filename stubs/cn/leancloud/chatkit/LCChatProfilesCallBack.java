// Stand-in for LeanCloud ChatKit's LCChatProfilesCallBack (cn.leancloud.chatkit): profiles fetched by the provider.
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfilesCallBack {
    void done(List<LCChatKitUser> userList, Exception exception);
}
