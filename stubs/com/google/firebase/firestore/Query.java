// Stand-in for Cloud Firestore (not served): a query over one collection, optionally filtered by one field.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final String field;
    private final Object value;

    Query(FirebaseFirestore firestore, String path, String field, Object value) {
        this.firestore = firestore;
        this.path = path;
        this.field = field;
        this.value = value;
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, Object value) {
        // A second whereEqualTo replaces the first here; Firestore keeps both filters.
        return new Query(firestore, path, field, value);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(firestore.readCollection(path, field, value)));
    }
}
