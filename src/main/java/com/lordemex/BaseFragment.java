/*
 * Base fragment that obtains the Firebase Analytics instance in onCreate and offers two helpers
 * that log events through it: one sends no parameters, the other attaches a single item-name
 * string. Both helpers need onCreate to have run first, since the analytics field stays null until
 * then.
 */
package com.lordemex;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base class for application fragments with analytics logging.
 */
public class BaseFragment extends Fragment {

    private boolean mInterceptBackButton;
    private CallbackFragment.FragmentCallbacks mCallbacks;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is already attached when onCreate runs, so getContext returns the host's
        // context here.
        setupFirebase(getContext());
    }


    private void setupFirebase(Context context) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logFirebaseEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }

    /**
     * Log an event with an item name
     * @param event -> name of the event
     * @param screenName -> value logged as the item name
     */
    public void logFirebaseEvent(String event, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

}
