// Stand-in for LeanCloud ChatKit's LCChatProfileProvider (cn.leancloud.chatkit): the app's source of user profiles.
package cn.leancloud.chatkit;

import java.util.List;

public interface LCChatProfileProvider {
    void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack profilesCallBack);
}
