// Stand-in for Firebase Cloud Storage's FirebaseStorage: keeps uploaded bytes in an in-process map by path.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final Map<String, byte[]> files = new HashMap<>();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    // "gs://bucket" is the bucket's root; anything after the bucket name is a path inside it.
    public StorageReference getReferenceFromUrl(String gsUrl) {
        String rest = gsUrl.startsWith("gs://") ? gsUrl.substring("gs://".length()) : gsUrl;
        int slash = rest.indexOf('/');
        return new StorageReference(this, slash < 0 ? "" : rest.substring(slash));
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, path);
    }

    void store(String path, byte[] data) {
        synchronized (files) {
            files.put(path, data.clone());
        }
    }

    byte[] load(String path) {
        synchronized (files) {
            byte[] data = files.get(path);
            return data == null ? null : data.clone();
        }
    }
}
