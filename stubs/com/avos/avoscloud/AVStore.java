// Stand-in for LeanCloud's server (com.avos.avoscloud): the in-process store that AVObject,
// AVQuery, AVUser and AVFile read and write. Rows are field maps by class name, then objectId.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class AVStore {
    private static final Map<String, Map<String, Map<String, Object>>> CLASSES = new HashMap<>();
    private static long lastTime;

    private AVStore() {
    }

    /** Empties the store, forgets SMS codes, the installation and the logged-in user. */
    public static synchronized void reset() {
        CLASSES.clear();
        synchronized (AVOSCloud.SMS_CODES) {
            AVOSCloud.SMS_CODES.clear();
        }
        AVInstallation.current = null;
        AVUser.changeCurrentUser(null);
    }

    static synchronized Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> table = CLASSES.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            CLASSES.put(className, table);
        }
        return table;
    }

    static synchronized Map<String, Object> row(String className, String objectId) {
        return objectId == null ? null : table(className).get(objectId);
    }

    /** Creates (objectId null, from the class schema's defaults) or updates a row; increments are applied to the stored value. */
    static synchronized Map<String, Object> write(String className, String objectId, Map<String, Object> set,
                                                  Map<String, Number> increments) throws AVException {
        Map<String, Map<String, Object>> table = table(className);
        Date now = now();
        Map<String, Object> next;
        if (objectId == null) {
            objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            next = ClassSchema.newRow(className, now);
            next.put("objectId", objectId);
            if ("_User".equals(className) && !set.containsKey("ACL")) {
                next.put("ACL", userAcl(objectId));
            }
        } else {
            Map<String, Object> old = table.get(objectId);
            if (old == null) {
                throw AVException.server(AVException.OBJECT_NOT_FOUND, "Could not find object by id '" + objectId + "'.");
            }
            if (!allowed(old, "write")) {
                throw AVException.server(1, "Forbidden writing by object's ACL.");
            }
            next = new HashMap<>(old);
        }
        next.putAll(set);
        for (Map.Entry<String, Number> e : increments.entrySet()) {
            Object old = next.get(e.getKey());
            next.put(e.getKey(), add(old instanceof Number ? (Number) old : 0, e.getValue()));
        }
        if ("_User".equals(className)) {
            unique(table, objectId, next, "username", AVException.USERNAME_TAKEN, "Username has already been taken.");
            unique(table, objectId, next, "email", AVException.EMAIL_TAKEN, "This email address has already been taken.");
            unique(table, objectId, next, "mobilePhoneNumber", AVException.USER_MOBILE_PHONENUMBER_TAKEN,
                    "Mobile phone number has already been taken.");
        }
        if (!next.containsKey("createdAt")) {
            next.put("createdAt", now);
        }
        next.put("updatedAt", now);
        table.put(objectId, next);
        return next;
    }

    static synchronized void delete(String className, String objectId) throws AVException {
        Map<String, Object> row = row(className, objectId);
        if (row != null && !allowed(row, "write")) {
            throw AVException.server(1, "Forbidden writing by object's ACL.");
        }
        table(className).remove(objectId);
    }

    private static Map<String, Object> userAcl(String objectId) {
        Map<String, Object> everyone = new HashMap<>();
        everyone.put("read", true);
        Map<String, Object> self = new HashMap<>();
        self.put("read", true);
        self.put("write", true);
        Map<String, Object> acl = new HashMap<>();
        acl.put("*", everyone);
        acl.put(objectId, self);
        return acl;
    }

    private static void unique(Map<String, Map<String, Object>> table, String objectId, Map<String, Object> row,
                               String key, int code, String error) throws AVException {
        Object value = row.get(key);
        if (value == null) {
            return;
        }
        for (Map<String, Object> other : table.values()) {
            if (!objectId.equals(other.get("objectId")) && value.equals(other.get(key))) {
                throw AVException.server(code, error);
            }
        }
    }

    /** Whether the logged-in user may "read" or "write" the row under its ACL. */
    static boolean allowed(Map<String, Object> row, String access) {
        Object acl = row.get("ACL");
        if (!(acl instanceof Map)) {
            return true;
        }
        AVUser user = AVUser.getCurrentUser();
        // Only the "*" entry and the logged-in user's objectId are checked; role entries, which
        // LeanCloud ACLs can also grant by, are ignored here.
        return granted((Map<?, ?>) acl, "*", access) || (user != null && granted((Map<?, ?>) acl, user.getObjectId(), access));
    }

    private static boolean granted(Map<?, ?> acl, String who, String access) {
        Object entry = acl.get(who);
        return entry instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) entry).get(access));
    }

    private static synchronized Date now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    static Number add(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            long sum = a.longValue() + b.longValue();
            return (a instanceof Long || b instanceof Long || sum != (int) sum) ? (Number) sum : (Number) (int) sum;
        }
        return a.doubleValue() + b.doubleValue();
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /**
     * Deep copy of a field value between the app and the store: objects become bare pointers,
     * files and dates are copied, JSON becomes maps and lists.
     */
    static Object copy(Object value) {
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            return AVObject.createWithoutData(object.getClassName(), object.getObjectId());
        } else if (value instanceof AVFile) {
            return ((AVFile) value).copy();
        } else if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        } else if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
            return map;
        } else if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                list.add(copy(o));
            }
            return list;
        } else if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, copy(json.opt(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            JSONArray json = (JSONArray) value;
            for (int i = 0; i < json.length(); i++) {
                list.add(copy(json.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** The value at a key or dotted path ("a.b"), following pointers through the store. */
    static synchronized Object valueAt(Map<String, Object> row, String path) {
        Map<?, ?> current = row;
        String[] parts = path.split("\\.");
        for (int i = 0; ; i++) {
            Object value = current.get(parts[i]);
            if (i == parts.length - 1) {
                return value;
            }
            if (value instanceof AVObject) {
                current = row(((AVObject) value).getClassName(), ((AVObject) value).getObjectId());
            } else if (value instanceof Map) {
                current = (Map<?, ?>) value;
            } else {
                current = null;
            }
            if (current == null) {
                return null;
            }
        }
    }

    /** Value as the SDK shows it in JSON (toString, getJSONArray, getJSONObject). */
    static Object toJson(Object value) {
        try {
            if (value instanceof AVObject) {
                return ((AVObject) value).toJSON();
            } else if (value instanceof AVFile) {
                AVFile file = (AVFile) value;
                return new JSONObject().put("__type", "File").putOpt("objectId", file.getObjectId())
                        .putOpt("name", file.getName()).putOpt("url", file.getUrl())
                        .put("metaData", toJson(file.getMetaData()));
            } else if (value instanceof Date) {
                return isoDate((Date) value);
            } else if (value instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                }
                return json;
            } else if (value instanceof Collection) {
                JSONArray json = new JSONArray();
                for (Object o : (Collection<?>) value) {
                    json.put(toJson(o));
                }
                return json;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return value == null ? JSONObject.NULL : value;
    }

    static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
