package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

// Stands in for the Firebase Realtime Database client: one in-memory tree per process; writes
// apply at once and value listeners are called on the main thread.
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Children order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    /** The tree: null, a leaf (String, Long, Double, Boolean) or a TreeMap of children. */
    private static Object root;
    private static final List<Registration> LISTENERS = new ArrayList<>();
    private static long lastPushTime, pushSeq;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Empties the tree and drops every listener, so that each test starts from an empty database. */
    public static synchronized void resetForTests() {
        root = null;
        for (Registration r : LISTENERS) r.removed = true;
        LISTENERS.clear();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    private static Integer intKey(String k) {
        if (!k.matches("0|-?[1-9]\\d{0,9}")) return null;
        long n = Long.parseLong(k);
        return n == (int) n ? (Integer) (int) n : null;
    }

    /** A unique key that sorts after every key pushed before it: 8 time chars, 4 sequence, 8 random. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushSeq = 0;
        } else {
            pushSeq++;
        }
        char[] key = new char[20];
        long t = lastPushTime, s = pushSeq;
        for (int i = 7; i >= 0; i--, t >>>= 6) key[i] = PUSH_CHARS.charAt((int) (t & 63));
        for (int i = 11; i >= 8; i--, s >>>= 6) key[i] = PUSH_CHARS.charAt((int) (s & 63));
        for (int i = 12; i < 20; i++) key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return new String(key);
    }

    /** The node at path below node (a tree or snapshot map), or null. */
    static Object get(Object node, String path) {
        for (String s : path.split("/")) {
            if (!s.isEmpty()) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return node;
    }

    static Object get(String path) {
        return get(root, path);
    }

    /** A deep copy of a tree node, children kept in order. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Applies each path -> value write, then tells every listener whose data changed. */
    static synchronized void write(Map<String, Object> writes) {
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            root = put(root, e.getKey().isEmpty() ? new String[0] : e.getKey().split("/"), 0, toTree(e.getValue()));
        }
        for (Registration r : LISTENERS) {
            Object now = r.query.data();
            if (!Objects.equals(now, r.last)) {
                r.last = now;
                deliver(r, now);
            }
        }
    }

    /** Returns node with value set at segs[i..]; null when nothing is left (empty nodes vanish). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    /** Converts a value given to setValue into tree form; lists and arrays become children "0", "1", ... */
    private static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        Map<Object, Object> in = new LinkedHashMap<>();
        if (v instanceof Map) {
            in.putAll((Map<?, ?>) v);
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) in.put(i++, o);
        } else if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) in.put(i, Array.get(v, i));
        } else {
            in.putAll(beanToMap(v));
        }
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<Object, Object> e : in.entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) out.put(String.valueOf(e.getKey()), child);
        }
        return out.isEmpty() ? null : out;
    }

    /** A POJO's properties by its public getters and public fields. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String n = m.getName();
                int skip = n.startsWith("get") ? 3 : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
                if (skip > 0 && n.length() > skip && m.getParameterCount() == 0
                        && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class) {
                    out.put(Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1), m.invoke(bean));
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not serialize " + bean.getClass().getName(), e);
        }
        return out;
    }

    static synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, query.data());
        if (!once) LISTENERS.add(r);
        deliver(r, r.last);
    }

    static synchronized void unlisten(Query query, ValueEventListener listener) {
        for (Registration r : new ArrayList<>(LISTENERS)) {
            if (r.listener == listener && r.query.spec().equals(query.spec())) {
                r.removed = true;
                LISTENERS.remove(r);
            }
        }
    }

    private static void deliver(Registration r, Object data) {
        DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), data);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!r.removed) r.listener.onDataChange(snapshot);
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;
        volatile boolean removed;

        Registration(Query query, ValueEventListener listener, Object last) {
            this.query = query;
            this.listener = listener;
            this.last = last;
        }
    }
}
