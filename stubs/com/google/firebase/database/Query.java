/*
 * Queries are immutable values; data() reads the shared in-memory tree when called and orders and
 * filters children locally, with no server or index behind it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stands in for the Firebase Realtime Database query: a location plus an optional order and
// equalTo filter over its children.
public class Query {
    private static final String BY_KEY = "$key";

    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByKey() {
        return new Query(path, BY_KEY, equalTo);
    }

    public Query orderByChild(String child) {
        return new Query(path, child, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy == null ? BY_KEY : orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    String spec() {
        return path + "|" + orderBy + "|" + equalTo;
    }

    /** This query's current data in snapshot form (ordered maps); called under the database lock. */
    @SuppressWarnings("unchecked")
    Object data() {
        Object node = FirebaseDatabase.get(path);
        if (orderBy == null || !(node instanceof Map)) return FirebaseDatabase.copy(node);
        boolean byKey = orderBy.equals(BY_KEY);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (!byKey) {
            // Stable sort, so equal values keep key order.
            children.sort((a, b) -> compare(FirebaseDatabase.get(a.getValue(), orderBy),
                    FirebaseDatabase.get(b.getValue(), orderBy)));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            Object v = byKey ? e.getKey() : FirebaseDatabase.get(e.getValue(), orderBy);
            // Matching uses the child's string form, so equalTo("5") also matches the number 5,
            // whereas Firebase matches only children of the same type.
            if (equalTo == null || v != null && !(v instanceof Map) && equalTo.equals(String.valueOf(v))) {
                out.put(e.getKey(), FirebaseDatabase.copy(e.getValue()));
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** Child-value order: missing, booleans, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 1) return Boolean.compare((Boolean) a, (Boolean) b);
        if (ra == 2) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ra == 3 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
