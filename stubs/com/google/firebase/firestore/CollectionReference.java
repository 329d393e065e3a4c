// Stand-in for Cloud Firestore (not served): a collection of documents by path.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null);
    }

    @NonNull
    public DocumentReference document(@NonNull String id) {
        // As in Firestore, an empty id leaves the path at the collection, which is no document.
        if (id.isEmpty()) throw new IllegalArgumentException("Invalid document reference: " + path + " is a collection");
        return new DocumentReference(firestore, path + "/" + id);
    }
}
