// Stand-in for Cloud Firestore (not served): a collection of documents by path.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.UUID;

public final class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null);
    }

    @NonNull
    public DocumentReference document(@NonNull String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }

    @NonNull
    public DocumentReference document() {
        return document(UUID.randomUUID().toString());
    }
}
