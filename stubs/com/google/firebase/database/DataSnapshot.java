// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of one path's data.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    // null when absent, a leaf value, or a private Map<String, Object> copy of the node's children.
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns leaves as they were written and children always as a Map; Firebase returns whole
     * numbers as Long and may return integer-keyed children as a List.
     */
    public Object getValue() {
        if (node instanceof Map) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (DataSnapshot child : getChildren()) {
                values.put(child.getKey(), child.getValue());
            }
            return values;
        }
        return node;
    }

    public DataSnapshot child(String path) {
        Object current = node;
        String last = key;
        for (String part : FirebaseDatabase.split(path)) {
            current = current instanceof Map ? ((Map<?, ?>) current).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last, current);
    }

    public boolean hasChild(String path) {
        return child(path).node != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
