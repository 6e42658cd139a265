// Stand-in for LeanCloud's AVObject (com.avos.avoscloud): a row of a class, saved to and fetched
// from the in-process AVStore. A pointer knows only its class and objectId until fetched or included.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVObject {
    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<>();

    static {
        SUBCLASSES.put("_User", AVUser.class);
        SUBCLASSES.put("_Installation", AVInstallation.class);
        SUBCLASSES.put("_Status", AVStatus.class);
    }

    private String className;
    private String objectId;
    private Date createdAt;
    private Date updatedAt;
    final Map<String, Object> data = new HashMap<>();
    private final Set<String> dirty = new HashSet<>();
    private final Map<String, Number> increments = new HashMap<>();
    private final Map<String, List<Object>> appends = new HashMap<>();

    public AVObject() {
        className = classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    static String classNameOf(Class<?> type) {
        if (AVUser.class.isAssignableFrom(type)) {
            return "_User";
        }
        AVClassName name = type.getAnnotation(AVClassName.class);
        return name != null ? name.value() : type.getSimpleName();
    }

    public static void registerSubclass(Class<? extends AVObject> type) {
        synchronized (SUBCLASSES) {
            SUBCLASSES.put(classNameOf(type), type);
        }
    }

    /** A new instance of the subclass registered for the class name, else a plain AVObject. */
    static AVObject instantiate(String className) {
        Class<? extends AVObject> type;
        synchronized (SUBCLASSES) {
            type = SUBCLASSES.get(className);
        }
        if (type == null) {
            return new AVObject(className);
        }
        try {
            AVObject object = type.newInstance();
            object.className = className;
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject object = instantiate(className);
        object.objectId = objectId;
        return object;
    }

    /** Takes the stored row as this object's fields. */
    void load(Map<String, Object> row) {
        objectId = (String) row.get("objectId");
        createdAt = (Date) AVStore.copy(row.get("createdAt"));
        updatedAt = (Date) AVStore.copy(row.get("updatedAt"));
        data.clear();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String key = e.getKey();
            if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt") && !key.equals("password")) {
                data.put(key, AVStore.copy(e.getValue()));
            }
        }
        dirty.clear();
        increments.clear();
        appends.clear();
    }

    boolean isLoaded() {
        return createdAt != null;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
        increments.remove(key);
        appends.remove(key);
    }

    public void increment(String key) {
        Object old = data.get(key);
        Number value = AVStore.add(old instanceof Number ? (Number) old : 0, 1);
        if (objectId == null || dirty.contains(key)) {
            put(key, value);
        } else {
            data.put(key, value);
            Number pending = increments.get(key);
            increments.put(key, AVStore.add(pending == null ? 0 : pending, 1));
        }
    }

    /** Appends to the list under key; on a saved row the values are added to the stored list when it is saved. */
    public void addAll(String key, Collection<?> values) {
        List<Object> list = new ArrayList<>();
        Object old = data.get(key);
        if (old instanceof Collection) {
            list.addAll((Collection<?>) old);
        }
        list.addAll(values);
        if (objectId == null || dirty.contains(key)) {
            put(key, list);
        } else {
            data.put(key, list);
            if (!appends.containsKey(key)) {
                appends.put(key, new ArrayList<>());
            }
            appends.get(key).addAll(values);
        }
    }

    public void setACL(AVACL acl) {
        put("ACL", acl.permissions);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(data.get(key));
    }

    public List getList(String key) {
        Object value = data.get(key);
        return value instanceof List ? (List) value : null;
    }

    @SuppressWarnings("unchecked")
    public <V> Map<String, V> getMap(String key) {
        Object value = data.get(key);
        return value instanceof Map ? (Map<String, V>) value : null;
    }

    public JSONArray getJSONArray(String key) {
        Object value = data.get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return value instanceof Collection ? (JSONArray) AVStore.toJson(value) : null;
    }

    public JSONObject getJSONObject(String key) {
        Object value = data.get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        return value instanceof Map ? (JSONObject) AVStore.toJson(value) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object value = data.get(key);
        return value instanceof AVObject ? (T) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVUser> T getAVUser(String key) {
        Object value = data.get(key);
        return value instanceof AVUser ? (T) value : null;
    }

    public AVFile getAVFile(String key) {
        Object value = data.get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    public void save() throws AVException {
        synchronized (AVStore.class) {
            for (Object value : data.values()) {
                saveUnsaved(value);
            }
            Map<String, Object> set = new HashMap<>();
            for (String key : dirty) {
                set.put(key, AVStore.copy(data.get(key)));
            }
            for (Map.Entry<String, List<Object>> e : appends.entrySet()) {
                Map<String, Object> stored = AVStore.table(className).get(objectId);
                List<Object> list = new ArrayList<>();
                if (stored != null && stored.get(e.getKey()) instanceof Collection) {
                    list.addAll((Collection<?>) stored.get(e.getKey()));
                }
                list.addAll(e.getValue());
                set.put(e.getKey(), AVStore.copy(list));
            }
            beforeWrite(set);
            Map<String, Object> row = AVStore.write(className, objectId, set, increments);
            objectId = (String) row.get("objectId");
            createdAt = (Date) AVStore.copy(row.get("createdAt"));
            updatedAt = (Date) AVStore.copy(row.get("updatedAt"));
            for (String key : increments.keySet()) {
                data.put(key, AVStore.copy(row.get(key)));
            }
            for (String key : appends.keySet()) {
                data.put(key, AVStore.copy(row.get(key)));
            }
            dirty.clear();
            increments.clear();
            appends.clear();
        }
    }

    /** Lets a subclass add fields that are written but never shown (the user's password). */
    void beforeWrite(Map<String, Object> set) {
    }

    private static void saveUnsaved(Object value) throws AVException {
        if (value instanceof AVObject && ((AVObject) value).objectId == null) {
            ((AVObject) value).save();
        } else if (value instanceof AVFile && ((AVFile) value).getObjectId() == null) {
            ((AVFile) value).save();
        } else if (value instanceof Map) {
            for (Object o : ((Map<?, ?>) value).values()) {
                saveUnsaved(o);
            }
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                saveUnsaved(o);
            }
        }
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Saves synchronously on the calling thread before posting the callback, unlike the SDK, where
     * saveInBackground does the save off the calling thread.
     */
    public void saveInBackground(SaveCallback callback) {
        AVException error = null;
        try {
            save();
        } catch (AVException e) {
            error = e;
        }
        AVCallback.deliver(callback, null, error);
    }

    public void delete() throws AVException {
        AVStore.delete(className, objectId);
    }

    public void deleteInBackground() {
        deleteInBackground(null);
    }

    /**
     * The delete runs synchronously on the calling thread and only the callback is posted, unlike
     * the SDK's background delete.
     */
    public void deleteInBackground(DeleteCallback callback) {
        AVException error = null;
        try {
            delete();
        } catch (AVException e) {
            error = e;
        }
        AVCallback.deliver(callback, null, error);
    }

    public void fetchInBackground(GetCallback<AVObject> callback) {
        fetchInBackground(null, callback);
    }

    /** Fetches this object's stored fields; includeKeys is a comma-separated list of pointer paths. */
    public void fetchInBackground(String includeKeys, GetCallback<AVObject> callback) {
        AVException error = null;
        synchronized (AVStore.class) {
            Map<String, Object> row = AVStore.row(className, objectId);
            if (row == null || !AVStore.allowed(row, "read")) {
                error = AVException.server(AVException.OBJECT_NOT_FOUND, "Could not find object by id '" + objectId + "'.");
            } else {
                load(row);
                if (includeKeys != null) {
                    for (String path : includeKeys.split(",")) {
                        include(Collections.singletonList(this), path.trim());
                    }
                }
            }
        }
        AVCallback.deliver(callback, error == null ? this : null, error);
    }

    /** Loads the objects a pointer path leads to, e.g. "parent_id.author". */
    static void include(List<? extends AVObject> objects, String path) {
        int dot = path.indexOf('.');
        String key = dot < 0 ? path : path.substring(0, dot);
        List<AVObject> targets = new ArrayList<>();
        for (AVObject object : objects) {
            Object value = object.data.get(key);
            for (Object o : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
                if (o instanceof AVObject) {
                    AVObject target = (AVObject) o;
                    Map<String, Object> row = AVStore.row(target.className, target.objectId);
                    if (!target.isLoaded() && row != null && AVStore.allowed(row, "read")) {
                        target.load(row);
                    }
                    targets.add(target);
                }
            }
        }
        if (dot >= 0) {
            include(targets, path.substring(dot + 1));
        }
    }

    /** Keeps only the selected keys; "a.b" keeps b in the included object at a. */
    void select(Collection<String> keys) {
        Map<String, List<String>> nested = new HashMap<>();
        Set<String> top = new HashSet<>();
        for (String key : keys) {
            int dot = key.indexOf('.');
            String first = dot < 0 ? key : key.substring(0, dot);
            top.add(first);
            if (dot >= 0) {
                if (!nested.containsKey(first)) {
                    nested.put(first, new ArrayList<String>());
                }
                nested.get(first).add(key.substring(dot + 1));
            }
        }
        data.keySet().retainAll(top);
        for (Map.Entry<String, List<String>> e : nested.entrySet()) {
            Object value = data.get(e.getKey());
            for (Object o : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
                if (o instanceof AVObject) {
                    ((AVObject) o).select(e.getValue());
                }
            }
        }
    }

    JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject().put("className", className).putOpt("objectId", objectId);
            if (createdAt != null) {
                json.put("createdAt", AVStore.isoDate(createdAt)).put("updatedAt", AVStore.isoDate(updatedAt));
            }
            return json.put("serverData", AVStore.toJson(data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON in the SDK's layout: className, objectId, createdAt, updatedAt and the fields under serverData. */
    @Override
    public String toString() {
        return toJSON().toString();
    }
}
