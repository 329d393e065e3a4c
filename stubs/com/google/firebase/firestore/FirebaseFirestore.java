// Stand-in for Cloud Firestore (not served): an in-memory document store with the calls the app makes.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Document path -> fields; sorted, so a collection's documents are read in id order. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    @NonNull
    public static FirebaseFirestore getInstance() {
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String path) {
        return new CollectionReference(this, path);
    }

    @NonNull
    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Removes every document. */
    public Task<Void> clearPersistence() {
        // Every document is dropped here at any time; Firestore clears only the local cache, and
        // fails while the instance is running.
        synchronized (documents) {
            documents.clear();
        }
        return Tasks.forResult(null);
    }

    void write(String path, Map<String, Object> data, boolean merge) {
        synchronized (documents) {
            Map<String, Object> fields = merge && documents.containsKey(path)
                    ? new HashMap<>(documents.get(path)) : new HashMap<>();
            fields.putAll(data);
            documents.put(path, fields);
        }
    }

    void delete(String path) {
        synchronized (documents) {
            documents.remove(path);
        }
    }

    DocumentSnapshot read(DocumentReference reference) {
        synchronized (documents) {
            Map<String, Object> fields = documents.get(reference.getPath());
            return new DocumentSnapshot(reference, fields == null ? null : new HashMap<>(fields));
        }
    }

    List<DocumentSnapshot> readCollection(String collectionPath, String field, Object value) {
        List<DocumentSnapshot> found = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (documents) {
            for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
                String path = entry.getKey();
                if (!path.startsWith(prefix)) break;
                if (path.indexOf('/', prefix.length()) >= 0) continue;
                // Objects.equals here makes a Long 1 differ from a Double 1.0, which Firestore
                // queries count as equal.
                if (field != null && !java.util.Objects.equals(entry.getValue().get(field), value)) continue;
                found.add(new DocumentSnapshot(new DocumentReference(this, path), new HashMap<>(entry.getValue())));
            }
        }
        return found;
    }
}
