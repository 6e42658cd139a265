// Stand-in for LeanCloud's AVACL (com.avos.avoscloud): who may read and write an object, kept in
// its "ACL" field as {"*" or userId: {"read": true, "write": true}} and checked by AVStore.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVACL {
    final Map<String, Object> permissions = new HashMap<>();

    public void setPublicReadAccess(boolean allowed) {
        set("*", "read", allowed);
    }

    public void setPublicWriteAccess(boolean allowed) {
        set("*", "write", allowed);
    }

    public void setReadAccess(AVUser user, boolean allowed) {
        set(user.getObjectId(), "read", allowed);
    }

    public void setWriteAccess(AVUser user, boolean allowed) {
        set(user.getObjectId(), "write", allowed);
    }

    @SuppressWarnings("unchecked")
    private void set(String who, String access, boolean allowed) {
        Map<String, Object> entry = (Map<String, Object>) permissions.get(who);
        if (entry == null) {
            entry = new HashMap<>();
            permissions.put(who, entry);
        }
        if (allowed) {
            entry.put(access, true);
        } else {
            entry.remove(access);
        }
    }
}
