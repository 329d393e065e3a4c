// Stand-in for Cloud Firestore (not served): the documents a query found.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

public final class QuerySnapshot implements Iterable<DocumentSnapshot> {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    @NonNull
    public List<DocumentSnapshot> getDocuments() {
        // Returns the stored list itself; Firestore builds a new one.
        return documents;
    }

    @NonNull
    @Override
    public Iterator<DocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
