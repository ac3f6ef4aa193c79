package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stands in for the Firebase Realtime Database snapshot: an immutable copy of a location's data.
public class DataSnapshot {
    private final DatabaseReference ref;
    /** null, a leaf, or an ordered map of children; never changed after construction. */
    private final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** String, Long, Double, Boolean, a Map, or a List when the keys are 0..n-1; a fresh copy each call. */
    public Object getValue() {
        return plain(data);
    }

    /** The value as type: String, Long, Double, Boolean, Map, List, or a POJO filled by property name. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(plain(data), type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Object key : ((Map<?, ?>) data).keySet()) children.add(child((String) key));
        }
        return children;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(data, path));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int i = 0;
        boolean list = true;
        // Only keys exactly 0..n-1 in order make a list; Firebase also makes one when all keys are
        // integers and over half of 0..max are present, filling the gaps with null.
        for (Object key : map.keySet()) list &= key.equals(String.valueOf(i++));
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object v : map.values()) out.add(plain(v));
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) return null;
        if (v instanceof Number) {
            Number n = (Number) v;
            // Numbers narrow silently here; Firebase throws DatabaseException when a value falls
            // outside the int or long range.
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
        }
        if (type.isInstance(v) || type == boolean.class && v instanceof Boolean) return v;
        if (v instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toBean((Map<?, ?>) v, type);
        }
        // Firebase throws DatabaseException for these conversion failures; this stub throws
        // IllegalStateException.
        throw new IllegalStateException("Failed to convert value of type " + v.getClass().getName()
                + " to " + type.getName());
    }

    /** A new type filled through its public setters, or fields that are public or have a public getter; unknown keys are ignored. */
    private static Object toBean(Map<?, ?> map, Class<?> type) {
        try {
            Object bean = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String name = (String) e.getKey();
                Method setter = method(type, "set" + name, 1);
                Field field = setter == null ? field(type, name) : null;
                if (setter != null) setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                else if (field != null) field.set(bean, convert(e.getValue(), field.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not deserialize to " + type.getName(), e);
        }
    }

    private static Method method(Class<?> type, String name, int params) {
        for (Method m : type.getMethods()) {
            if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == params
                    && !Modifier.isStatic(m.getModifiers())) return m;
        }
        return null;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equalsIgnoreCase(name) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                        && (Modifier.isPublic(mod) || method(type, "get" + name, 0) != null
                        || method(type, "is" + name, 0) != null)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }
}
