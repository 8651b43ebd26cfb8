/*
 * Stand-in for Firebase App Indexing's FirebaseUserActions: keeps the actions that are running.
 */
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final List<Action> running = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public Task<Void> start(Action action) {
        running.add(action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        running.removeIf(a -> a.getName().equals(action.getName()));
        return Tasks.forResult(null);
    }
}
