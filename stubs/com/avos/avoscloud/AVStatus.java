// Stand-in for LeanCloud's AVStatus (com.avos.avoscloud): a status sent to the inboxes of the
// sender's followers. Each inbox entry is a _Status row with owner, source, inboxType and a
// messageId that grows per owner.
package com.avos.avoscloud;

import java.util.Map;

public class AVStatus extends AVObject {
    public enum INBOX_TYPE {
        TIMELINE("default");

        private final String type;

        INBOX_TYPE(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public AVStatus() {
        super("_Status");
    }

    public void setData(Map<String, Object> data) {
        put("data", data);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) get("data");
    }

    public AVUser getSource() {
        return getAVUser("source");
    }

    /** Statuses in the user's inbox of that type, newest first. */
    public static AVStatusQuery inboxQuery(AVUser owner, String inboxType) {
        AVStatusQuery query = new AVStatusQuery();
        query.whereEqualTo("owner", owner);
        query.whereEqualTo("inboxType", inboxType);
        query.orderByDescending("messageId");
        return query;
    }

    /**
     * Does the whole fan-out on the calling thread, unlike the SDK. Each follower's messageId is
     * that owner's current TIMELINE entry count plus one, so an owner holding 3 entries gets 4.
     */
    public static void sendStatusToFollowersInBackgroud(AVStatus status, SaveCallback callback) {
        AVException error = null;
        AVUser source = AVUser.getCurrentUser();
        synchronized (AVStore.class) {
            try {
                if (source == null) {
                    throw AVException.server(AVException.SESSION_MISSING, "A logged-in user is needed to send a status.");
                }
                status.put("source", source);
                AVQuery<AVObject> followers = new AVQuery<>("_Follower");
                followers.whereEqualTo("user", source);
                for (AVObject row : followers.limit(-1).find()) {
                    AVObject owner = row.getAVObject("follower");
                    AVStatusQuery inbox = inboxQuery((AVUser) owner, INBOX_TYPE.TIMELINE.toString());
                    AVStatus entry = new AVStatus();
                    entry.setData(status.getData());
                    entry.put("source", source);
                    entry.put("owner", owner);
                    entry.put("inboxType", INBOX_TYPE.TIMELINE.toString());
                    entry.put("messageId", inbox.limit(-1).find().size() + 1);
                    entry.save();
                }
            } catch (AVException e) {
                error = e;
            }
        }
        AVCallback.deliver(callback, null, error);
    }
}
