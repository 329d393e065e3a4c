// Stand-in for Cloud Firestore (not served): writes kept until commit, then applied together.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<Runnable> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    @NonNull
    public WriteBatch set(@NonNull DocumentReference reference, @NonNull Object data) {
        return set(reference, data, null);
    }

    @NonNull
    public WriteBatch set(@NonNull DocumentReference reference, @NonNull Object data, SetOptions options) {
        checkNotCommitted();
        writes.add(() -> reference.set(data, options));
        return this;
    }

    @NonNull
    public WriteBatch delete(@NonNull DocumentReference reference) {
        checkNotCommitted();
        writes.add(reference::delete);
        return this;
    }

    @NonNull
    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        synchronized (firestore.documents) {
            // A write that throws here leaves the earlier ones applied; a Firestore batch applies
            // all or none.
            for (Runnable write : writes) write.run();
        }
        return Tasks.forResult(null);
    }

    private void checkNotCommitted() {
        if (committed) throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
    }
}
