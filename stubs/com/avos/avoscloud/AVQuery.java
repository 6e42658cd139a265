// Stand-in for LeanCloud's AVQuery (com.avos.avoscloud): an in-process query over AVStore. Every
// condition is evaluated on the stored rows; results are new instances of the registered subclass.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final List<Object[]> conditions = new ArrayList<>();
    private final List<String[]> order = new ArrayList<>();
    private final Set<String> includes = new LinkedHashSet<>();
    private List<String> selectedKeys;
    private int limit = 100;
    private int skip;
    /** For follower/followee queries: the field of each row that holds the user to return. */
    String fellowKey;
    Class<? extends AVUser> fellowType;

    public AVQuery(String className) {
        this.className = className;
    }

    private AVQuery<T> where(String op, String key, Object value) {
        conditions.add(new Object[]{op, key, value});
        return this;
    }

    /** Matches an equal value; a pointer matches by objectId, an array field by any member. */
    public AVQuery<T> whereEqualTo(String key, Object value) {
        return where("eq", key, value);
    }

    /** Matches rows without the field (a missing field reads as null). */
    public AVQuery<T> whereDoesNotExist(String key) {
        return where("eq", key, null);
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        return where("ne", key, value);
    }

    /** Matches a string field that contains the substring. */
    public AVQuery<T> whereContains(String key, String substring) {
        return where("contains", key, substring);
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return where("gt", key, value);
    }

    /** Matches a pointer field whose object matches the query. */
    public AVQuery<T> whereMatchesQuery(String key, AVQuery<?> query) {
        return where("inQuery", key, query);
    }

    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        return combine("and", queries);
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        return combine("or", queries);
    }

    private static <T extends AVObject> AVQuery<T> combine(String op, List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<>(queries.get(0).className);
        return query.where(op, null, new ArrayList<>(queries));
    }

    public AVQuery<T> orderByAscending(String key) {
        order.clear();
        return addAscendingOrder(key);
    }

    public AVQuery<T> orderByDescending(String key) {
        order.clear();
        return addDescendingOrder(key);
    }

    public AVQuery<T> addAscendingOrder(String key) {
        order.add(new String[]{key, "asc"});
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        order.add(new String[]{key, "desc"});
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Returns the objects at a pointer path ("a" or "a.b") with their fields. */
    public AVQuery<T> include(String path) {
        includes.add(path);
        return this;
    }

    public AVQuery<T> selectKeys(Collection<String> keys) {
        selectedKeys = new ArrayList<>(keys);
        return this;
    }

    boolean matches(Map<String, Object> row) {
        for (Object[] condition : conditions) {
            if (!test((String) condition[0], (String) condition[1], condition[2], row)) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(String op, String key, Object value, Map<String, Object> row) {
        if (op.equals("and") || op.equals("or")) {
            boolean any = op.equals("or");
            for (Object query : (List<?>) value) {
                if (((AVQuery<?>) query).matches(row) == any) {
                    return any;
                }
            }
            return !any;
        }
        Object field = AVStore.valueAt(row, key);
        switch (op) {
            case "eq":
                return equalOrMember(field, value);
            case "ne":
                return !equalOrMember(field, value);
            case "contains":
                return field instanceof String && ((String) field).contains((String) value);
            case "gt":
                return field != null && compare(field, value) > 0;
            default: // inQuery
                if (!(field instanceof AVObject)) {
                    return false;
                }
                AVQuery<?> query = (AVQuery<?>) value;
                AVObject pointer = (AVObject) field;
                Map<String, Object> target = AVStore.row(pointer.getClassName(), pointer.getObjectId());
                return query.className.equals(pointer.getClassName()) && target != null
                        && AVStore.allowed(target, "read") && query.matches(target);
        }
    }

    private static boolean equalOrMember(Object field, Object value) {
        if (same(field, value)) {
            return true;
        }
        if (field instanceof Collection) {
            for (Object member : (Collection<?>) field) {
                if (same(member, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof AVObject && b instanceof AVObject) {
            AVObject x = (AVObject) a;
            AVObject y = (AVObject) b;
            return x.getClassName().equals(y.getClassName()) && x.getObjectId() != null
                    && x.getObjectId().equals(y.getObjectId());
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Order of two field values; a missing value comes first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** The readable matching rows in order, before skip and limit. */
    private List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : AVStore.table(className).values()) {
            if (AVStore.allowed(row, "read") && matches(row)) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                for (String[] by : order) {
                    int c = AVQuery.compare(AVStore.valueAt(a, by[0]), AVStore.valueAt(b, by[0]));
                    if (c != 0) {
                        return by[1].equals("desc") ? -c : c;
                    }
                }
                return 0;
            }
        });
        return rows;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() {
        synchronized (AVStore.class) {
            List<Map<String, Object>> rows = rows();
            int from = Math.min(skip, rows.size());
            int to = limit < 0 ? rows.size() : Math.min(from + limit, rows.size());
            List<AVObject> objects = new ArrayList<>();
            for (Map<String, Object> row : rows.subList(from, to)) {
                AVObject object = AVObject.instantiate(className);
                object.load(row);
                objects.add(object);
            }
            for (String path : includes) {
                AVObject.include(objects, path);
            }
            List<T> results = new ArrayList<>();
            for (AVObject object : objects) {
                if (selectedKeys != null) {
                    object.select(selectedKeys);
                }
                results.add((T) (fellowKey == null ? object : asFellow((AVObject) object.get(fellowKey))));
            }
            return results;
        }
    }

    /** The other user of a follow row, as the class the caller asked for. */
    private AVObject asFellow(AVObject user) {
        if (user == null || fellowType.isInstance(user)) {
            return user;
        }
        try {
            AVObject fellow = fellowType.newInstance();
            fellow.setObjectId(user.getObjectId());
            if (user.isLoaded()) {
                fellow.load(AVStore.row("_User", user.getObjectId()));
            }
            return fellow;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + fellowType, e);
        }
    }

    /**
     * Runs find on the calling thread before delivering, unlike the SDK, which queries the server
     * in the background; getInBackground, getFirstInBackground and countInBackground do the same.
     */
    public void findInBackground(FindCallback<T> callback) {
        AVCallback.deliver(callback, find(), null);
    }

    /** The first match, or null with no error when there is none (as the SDK answers). */
    public void getFirstInBackground(GetCallback<T> callback) {
        List<T> results = first();
        AVCallback.deliver(callback, results.isEmpty() ? null : results.get(0), null);
    }

    private List<T> first() {
        int oldLimit = limit;
        limit = 1;
        List<T> results = find();
        limit = oldLimit;
        return results;
    }

    /** The object of that id; OBJECT_NOT_FOUND when there is none. */
    public void getInBackground(String objectId, GetCallback<T> callback) {
        AVQuery<T> query = new AVQuery<>(className);
        query.conditions.addAll(conditions);
        query.includes.addAll(includes);
        query.selectedKeys = selectedKeys;
        List<T> results = query.whereEqualTo("objectId", objectId).first();
        if (results.isEmpty()) {
            AVCallback.deliver(callback, null, AVException.server(AVException.OBJECT_NOT_FOUND, "Could not find object by id '" + objectId + "'."));
        } else {
            AVCallback.deliver(callback, results.get(0), null);
        }
    }

    public void countInBackground(CountCallback callback) {
        int count;
        synchronized (AVStore.class) {
            count = rows().size();
        }
        AVCallback.deliver(callback, count, null);
    }
}
