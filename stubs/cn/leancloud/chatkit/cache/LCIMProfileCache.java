// Stand-in for LeanCloud ChatKit's LCIMProfileCache (cn.leancloud.chatkit.cache): in-memory chat user profiles.
package cn.leancloud.chatkit.cache;

import java.util.HashMap;
import java.util.Map;

import cn.leancloud.chatkit.LCChatKitUser;

public class LCIMProfileCache {
    private static final LCIMProfileCache INSTANCE = new LCIMProfileCache();

    private final Map<String, LCChatKitUser> users = new HashMap<>();

    public static LCIMProfileCache getInstance() {
        return INSTANCE;
    }

    /**
     * Memory only; ChatKit also saves cached users to local storage.
     */
    public synchronized void cacheUser(LCChatKitUser user) {
        if (user != null) {
            users.put(user.getUserId(), user);
        }
    }
}
