// Stand-in for Firebase Realtime Database's FirebaseDatabase: holds the in-process tree and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Keys that are 32-bit integers come first in numeric order, then the others in string order.
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = asInt(a);
            Integer intB = asInt(b);
            if (intA != null && intB != null) {
                return Integer.compare(intA, intB);
            } else if (intA != null) {
                return -1;
            } else if (intB != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private final Object lock = new Object();
    // null when empty, a leaf value, or a TreeMap<String, Object> ordered by KEY_ORDER.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean continuous;

        Registration(List<String> path, ValueEventListener listener, boolean continuous) {
            this.path = path;
            this.listener = listener;
            this.continuous = continuous;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /**
     * Accepts any characters in path parts, unlike Firebase, which throws for '.', '#', '$', '['
     * or ']' in a key.
     */
    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            return null;
        }
        return (int) value;
    }

    void write(List<String> path, Object value) {
        synchronized (lock) {
            root = set(root, path, 0, value);
            for (Registration registration : registrations) {
                if (registration.continuous && related(registration.path, path)) {
                    post(registration);
                }
            }
        }
    }

    void listen(List<String> path, ValueEventListener listener, boolean continuous) {
        synchronized (lock) {
            Registration registration = new Registration(path, listener, continuous);
            registrations.add(registration);
            post(registration);
        }
    }

    void unlisten(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.listener == listener && registration.path.equals(path)) {
                    registrations.remove(i);
                }
            }
        }
    }

    private void post(final Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(registration);
            }
        });
    }

    private void deliver(Registration registration) {
        DataSnapshot snapshot;
        synchronized (lock) {
            if (!registrations.contains(registration)) {
                return;
            }
            if (!registration.continuous) {
                registrations.remove(registration);
            }
            Object node = root;
            for (String part : registration.path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            }
            String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
            snapshot = new DataSnapshot(key, copy(node));
        }
        // This stub only ever calls onDataChange, unlike Firebase, which calls onCancelled when a
        // read is denied.
        registration.listener.onDataChange(snapshot);
    }

    // Returns the node after setting the value at path[index...]; an emptied map becomes null.
    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return copy(value);
        }
        if (!(node instanceof Map) && value == null) {
            return node;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(index);
        Object child = set(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    // Deep copy: maps become ordered TreeMaps without null or empty children; leaves are kept.
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                map.put(String.valueOf(entry.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean related(List<String> a, List<String> b) {
        int common = Math.min(a.size(), b.size());
        return a.subList(0, common).equals(b.subList(0, common));
    }
}
