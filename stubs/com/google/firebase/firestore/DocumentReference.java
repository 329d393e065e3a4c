// Stand-in for Cloud Firestore (not served): one document by path.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public final class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public CollectionReference collection(@NonNull String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    @NonNull
    public Task<Void> set(@NonNull Object data) {
        return set(data, null);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Task<Void> set(@NonNull Object data, SetOptions options) {
        // Only a Map is taken here and merge replaces whole top-level fields; Firestore also takes
        // plain objects and merges nested maps.
        firestore.write(path, (Map<String, Object>) data, options != null);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> delete() {
        firestore.delete(path);
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(this));
    }
}
