// Stand-in for Firebase Cloud Storage's UploadTask: wraps the already-successful task of a finished upload.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class UploadTask {

    private final Task<TaskSnapshot> task;

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }

    UploadTask() {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        // Succeeds at once and never fails, unlike a Firebase upload, which finishes later and can
        // fail.
        source.setResult(new TaskSnapshot());
        task = source.getTask();
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }
}
