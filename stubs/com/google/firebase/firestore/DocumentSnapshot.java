// Stand-in for Cloud Firestore (not served): the fields of one document as read.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(@NonNull String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(@NonNull String field) {
        Object value = get(field);
        // A field that is not a string gives null here, where Firestore throws a RuntimeException.
        return value instanceof String ? (String) value : null;
    }
}
