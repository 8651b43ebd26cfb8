/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which needs Google
 * Play services and Google's servers. Only the members the app calls; with no Crashlytics service
 * to report to, the collection switch, the custom keys and the recorded exceptions go nowhere.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void recordException(Throwable throwable) {
    }
}
