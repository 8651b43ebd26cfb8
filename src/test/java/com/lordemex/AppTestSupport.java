/*
 * Base for the app's Robolectric tests. Once per JVM it starts PortalServer, TriggiServer and
 * MozaiqServer and points the app's URL system properties at them. Before every test it drops the
 * REST clients' cached static instances and the LocalBroadcastManager, and snapshots the servers'
 * JSON state, which is written back after the test. Tests launch an activity, follow the intents
 * it starts and drive it with tap, turn, pull and signIn. Meanwhile settle, waitFor, tick and
 * await pump the main looper and let real time pass, so that answers arriving on HTTP threads are
 * delivered.
 */
package com.lordemex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.stub.MozaiqServer;
import com.lordemex.stub.PortalServer;
import com.lordemex.stub.TriggiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the app the way its host does (the manifest's launcher, through the package manager)
 * against the stand-in portal on this machine, and follows the screens it opens.
 */
public abstract class AppTestSupport {

    /**
     * Static, so one set of servers serves every subclass and test class in the JVM; the null
     * check in startPortal keeps them from being started twice.
     */
    protected static PortalServer portal;
    protected static TriggiServer triggi;
    protected static MozaiqServer mozaiq;

    /** The stand-in servers, started once, and the app's address settings pointed at them before the app loads. */
    @org.junit.BeforeClass
    public static void startPortal() {
        // Only portal is checked because the three servers are always started together, so triggi
        // and mozaiq are set whenever portal is.
        if (portal == null) {
            portal = PortalServer.start();
            triggi = TriggiServer.start();
            mozaiq = MozaiqServer.start();
            System.setProperty("lordemex.base.url", portal.baseUrl());
            System.setProperty("lordemex.triggi.url", triggi.baseUrl());
            // Both mozaiq properties get the same base URL, so setup and live requests reach the
            // one MozaiqServer.
            System.setProperty("lordemex.mozaiq.setup.url", mozaiq.baseUrl());
            System.setProperty("lordemex.mozaiq.live.url", mozaiq.baseUrl());
        }
    }

    /** Each test runs as a new process of the app: the clients built by an earlier test's application are dropped. */
    @org.junit.Before
    public void newProcess() throws Exception {
        // A static field whose declared type is the client class itself is nulled, so none of
        // these classes still holds an instance made by an earlier test.
        for (Class<?> cls : new Class<?>[]{LordemexRestClient.class, com.lordemex.api.triggi.TriggiRestClient.class,
                com.lordemex.api.mozaiq.MozaiqRestClient.class}) {
            for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // a new LocalBroadcastManager: the screens of earlier tests (never destroyed) keep their receivers in the old one
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private JsonObject[] kept;

    /** The stand-in servers' state is kept before each test and put back after it, so every test finds the seeded home. */
    @org.junit.Before
    public void keepServerState() {
        // Deep copies are needed because tests change the live JsonObjects in place, for example
        // by removing cameras from an array; a shallow copy would share those arrays.
        kept = new JsonObject[]{portal.state().deepCopy(), triggi.state().deepCopy(), mozaiq.state().deepCopy()};
    }

    @org.junit.After
    public void restoreServerState() {
        restore(portal, portal.state(), kept[0]);
        restore(triggi, triggi.state(), kept[1]);
        restore(mozaiq, mozaiq.state(), kept[2]);
    }

    /**
     * Each top-level key of the snapshot is written back into the same live state object, so the
     * server keeps its reference, and a whole mutated array such as "cameras" is replaced by the
     * saved copy. The writes happen while holding the server object's own monitor.
     */
    private static void restore(Object server, JsonObject state, JsonObject kept) {
        synchronized (server) {
            for (Map.Entry<String, JsonElement> e : kept.entrySet()) {
                state.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The activity the launcher icon starts, resolved through the package manager. */
    public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's activities; if the manifest declares several
        // launchers, the first match is used.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    }

    /** Starts the launcher activity and follows every activity started from it until one stays in front. */
    public static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the screens it started are followed.
        Activity activity = Robolectric.buildActivity(launcherActivity(), intent).setup().get();
        return follow(activity);
    }

    /** Lets the main looper and the HTTP client threads run, then opens what the activity started. */
    public static Activity follow(Activity activity) throws Exception {
        settle();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each start is handled once.
        // After a new screen is built, the loop reads what that screen started, and it stops at
        // the first screen that starts nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;   // not an app screen (e.g. the system's permission request)
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            activity = controller.get();
            settle();
        }
        return activity;
    }

    /** The intent of the activity the given one started last (waiting for HTTP answers that start it). */
    public static Intent started(Activity from) throws InterruptedException {
        // peek leaves the intent queued for the get that follows; if nothing starts within ten
        // seconds, waitFor returns false and the assertion names the activity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        return next;
    }

    /** Runs the main looper until the app has been quiet for a moment (HTTP answers arrive on other threads). */
    public static void settle() throws InterruptedException {
        // quietSince moves forward whenever the looper had work, so the method returns once 300 ms
        // pass with an idle looper. A task posted at 0 ms with nothing after it ends the wait at
        // about 310 ms. After ten seconds it returns without failing, even if the looper is still
        // busy.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10_000;
        while (System.currentTimeMillis() < end) {
            // isIdle is read before idle() runs the queued tasks, so busy reflects work found on
            // this pass.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (answers of the stand-in servers arrive on other threads). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Returns false rather than throwing after ten seconds of real time, so callers assert the
        // result.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets ms of app time pass (delayed posts, animations), then waits for the servers' answers. */
    public static void tick(long ms) throws InterruptedException {
        settle();
        // The extra 50 ms makes a task delayed by exactly ms run too: tick(300) advances the
        // looper clock 350 ms. The first settle delivers answers that are already pending, and the
        // last one delivers those the newly run tasks asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 50));
        settle();
    }

    /** Lets app time pass in small steps until the condition holds; fails when it never does. */
    public static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Each pass advances the app clock 20 ms and sleeps 10 ms, while the ten-second limit is
        // real time. The condition is checked before the first step, so a condition that is
        // already true costs nothing.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Taps a view the user sees, then lets the app answer. */
    public static void tap(View view) throws InterruptedException {
        // isShown requires the view and all its ancestors to be visible and attached, so a hidden
        // view fails here instead of being clicked unseen.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        tick(0);
    }

    /** The visible view showing exactly this text. */
    public static TextView text(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no visible \"" + text + "\" in " + visibleTexts(activity), found);
        return found;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** What turning the wheel of a time picker does: the picker reports the new value. */
    public static void turn(NumberPicker wheel, int value) throws InterruptedException {
        int old = wheel.getValue();
        // NumberPicker.setValue does not notify the value-change listener, so the listener is
        // called by hand with the old and new values.
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
        tick(0);
    }

    /** Drags the list down past the refresh distance, as a finger does; the widget then asks its listener to reload. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The moves go from y 120 to 900 in 60-pixel steps, 14 events, each stamped y milliseconds
        // after the down; the finger ends 800 pixels below its start.
        for (int y = 120; y <= 900; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(swipe.isRefreshing());
        // The widget tells its listener when the spinner's view animation ends, which needs the screen drawn.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Signs in through the app's own client (password grant against the stand-in portal), as the login screen does,
     * with the intro already seen; then a test can start the screen it is about.
     */
    public static void signIn(String user, String password) throws InterruptedException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        QueryPreferences.setIntroShown(app, true);
        // A one-element array lets the anonymous listener write the result. -1 means no answer
        // yet, and success records 200 whatever code the server sent.
        final int[] status = {-1};
        LordemexRestClient.getClient(app).authenticateByPassword(app, user, password, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                status[0] = 200;
            }

            @Override
            public void onError(int errorCode, String response) {
                status[0] = errorCode;
            }

            @Override
            public void onError(int errorCode) {
                status[0] = errorCode;
            }
        });
        // A missed ten-second wait shows -1 in the message, and any error code is reported the
        // same way.
        if (!waitFor(() -> status[0] != -1) || status[0] != 200) {
            throw new IllegalStateException("sign-in failed: " + status[0]);
        }
    }

    public static void signIn() throws InterruptedException {
        signIn(RESIDENT, RESIDENT_PASSWORD);
    }

    /** The seeded resident account of the stand-in portal. */
    public static final String RESIDENT = "resident@home.example";
    public static final String RESIDENT_PASSWORD = "secret1";

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static TextView find(View view, String text) {
        // A view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree. Children are
        // searched in index order and the first exact match wins, so of two equal texts the
        // earlier one in the tree is returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
            // A TextView with no text adds its hint instead, as an empty field shows it, so one
            // view never adds both.
            CharSequence hint = ((TextView) view).getHint();
            if ((text == null || text.length() == 0) && hint != null) {
                texts.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
