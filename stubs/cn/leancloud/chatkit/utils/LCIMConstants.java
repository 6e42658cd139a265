// Stand-in for LeanCloud ChatKit's LCIMConstants (cn.leancloud.chatkit.utils): intent extra keys.
package cn.leancloud.chatkit.utils;

public class LCIMConstants {
    public static final String PEER_ID = "cn.leancloud.chatkit.peer_id";
    public static final String CONVERSATION_ID = "cn.leancloud.chatkit.conversation_id";
    public static final String IMAGE_LOCAL_PATH = "cn.leancloud.chatkit.image_local_path";
    public static final String IMAGE_URL = "cn.leancloud.chatkit.image_url";
}
