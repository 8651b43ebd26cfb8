/*
 * Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> doc = db.documents(collection).get(id);
        if (doc == null) {
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + id));
        }
        doc.put(field, value);
        return Tasks.forResult(null);
    }
}
