package com.lordemex.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.lordemex.AppTestSupport;
import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.phonegap.lordemex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Steps of the sign-in and PIN screens, shared by the tests of this area. */
public abstract class SignInSteps extends AppTestSupport {

    /** The intent of the activity the given one started last (waiting for HTTP answers that start it). */
    protected static Intent started(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        return next;
    }

    /** Opens the activity the given one started, as the system would. */
    protected static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        pass(Duration.ofSeconds(1));
        return activity;
    }

    /** Opens the activity the given one started and keeps its controller (for pausing and resuming it). */
    protected static ActivityController<? extends Activity> openController(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        pass(Duration.ofSeconds(1));
        return controller;
    }

    protected static Activity next(Activity from) throws Exception {
        return open(started(from));
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    protected static void returnResult(Activity caller, Intent request, Activity finished) throws InterruptedException {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Lets the clock run on (delayed posts and animations of the screens). */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Taps the digits on the PIN pad of the screen. */
    protected static void typePin(Activity activity, String pin) {
        pass(Duration.ofSeconds(1));
        GridView grid = activity.findViewById(R.id.pin_view).findViewById(R.id.pinpad_grid);
        for (char digit : pin.toCharArray()) {
            int position = digit == '0' ? 10 : digit - '1';
            View key = grid.getChildAt(position - grid.getFirstVisiblePosition());
            assertNotNull("no key " + digit + " on the pad", key);
            key.findViewById(R.id.pin_item_container).performClick();
        }
        pass(Duration.ofSeconds(1));
    }

    /** Signs in and stores a PIN, as a first login that went through PIN setup leaves the app. */
    protected static void linkedWithPin(String pin) throws InterruptedException {
        signIn();
        android.content.Context app = RuntimeEnvironment.getApplication();
        QueryPreferences.setLastUser(app, RESIDENT);
        QueryPreferences.setPinCode(app, LordemexRestClient.encriptStringSecure(AppUtils.getDeviceName(), pin));
        QueryPreferences.setStoredBackgroundId(app, R.drawable.bg_dashboard_3);
    }
}
