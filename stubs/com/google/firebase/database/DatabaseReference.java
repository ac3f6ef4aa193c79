package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

// Stands in for the Firebase Realtime Database reference: a location in the in-memory tree.
public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null);
    }

    /** The location at a relative path ("a/b" allowed; "" is this location). */
    public DatabaseReference child(String childPath) {
        return new DatabaseReference(Arrays.stream((path + "/" + childPath).split("/"))
                .filter(s -> !s.isEmpty()).collect(Collectors.joining("/")));
    }

    /** The last path segment; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new child location with a unique, time-ordered key. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Sets each given child (keys may be relative paths), leaving other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) update).entrySet()) {
            writes.put(child(String.valueOf(e.getKey())).path, e.getValue());
        }
        FirebaseDatabase.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
