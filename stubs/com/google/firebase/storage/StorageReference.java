// Stand-in for Firebase Cloud Storage's StorageReference: a path in the in-process storage map.
package com.google.firebase.storage;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = normalize(path);
    }

    // Slash-separated, without leading, trailing or repeated slashes; "" is the root.
    public String getPath() {
        return path;
    }

    // The bytes stored at this path, or null when nothing was uploaded there.
    public byte[] getStoredBytes() {
        return storage.load(path);
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, path + "/" + childPath);
    }

    public UploadTask putBytes(byte[] data) {
        storage.store(path, data);
        return new UploadTask();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    private static String normalize(String path) {
        StringBuilder result = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(part);
            }
        }
        return result.toString();
    }
}
