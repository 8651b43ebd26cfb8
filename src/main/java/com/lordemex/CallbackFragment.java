/*
 * Abstract fragment base that binds to its host activity through the FragmentCallbacks interface
 * and an analytics instance, both set up in onAttach. It also carries a back-button interception
 * flag that a host such as SingleFragmentActivity reads on each back press. The callbacks are
 * cleared on detach, so getCallbacks returns null outside the attached period.
 */
package com.lordemex;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class CallbackFragment extends Fragment {

    private boolean backButtonIntercepted;
    private FragmentCallbacks callbacks;
    private FirebaseAnalytics analytics;

    public interface FragmentCallbacks {
        public void onEvent(String event);

        public void showError(String message);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentCallbacks, so every host must implement it.
        callbacks = (FragmentCallbacks) context;
        setupFirebase(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }


    public FragmentCallbacks getCallbacks() {
        return callbacks;
    }

    public boolean isBackButtonIntercepted() {
        return backButtonIntercepted;
    }

    public void setBackButtonIntercepted(final boolean isBackButtonInterceptable) {
        this.backButtonIntercepted = isBackButtonInterceptable;
    }

    /**
     * The host calls this only while the intercept flag is true, and the default does nothing, so
     * a subclass that sets the flag should override it.
     */
    public void onInterceptedBackPressed() {
    }

    private void setupFirebase(Context context) {
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logFirebaseEvent(String event) {
        analytics.logEvent(event, null);
    }

    /**
     * Log an event with an item name
     * @param event -> name of the event
     * @param screenName -> value logged as the item name
     */
    public void logFirebaseEvent(String event, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        analytics.logEvent(event, bundle);
    }
}
