package com.lordemex.worksWith;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordemex.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Small helpers the works-with and house tests share: start a screen, let time pass, find and tap what the user sees. */
public abstract class ScreenTestSupport extends AppTestSupport {

    /**
     * A new process has a new LocalBroadcastManager: without this, the screens of earlier tests (never destroyed)
     * keep their receivers in the old one and answer this test's broadcasts too.
     */
    @org.junit.Before
    public void newLocalBroadcasts() throws Exception {
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts a screen the way the previous one does (its intent), after sign-in, and lets its first calls finish. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get();
        tick(0);
        return activity;
    }

    /**
     * The signed-in user's way in: the dashboard (which loads the home's details, as after login), its side
     * drawer, the row with this title; returns the screen the row opens.
     */
    public static Activity fromDrawer(String row) throws Exception {
        Activity dashboard = open(com.lordemex.DashBoardActivity.class, new Intent());
        tap(dashboard.findViewById(com.phonegap.lordemex.R.id.menu_icon_container)); // the menu button opens the drawer
        com.lordemex.SingleFragmentDrawerActivity drawer = (com.lordemex.SingleFragmentDrawerActivity) dashboard;
        drawer.drawerLayout.openDrawer(drawer.navigationView, false); // the slide itself runs on frames Robolectric does not draw
        tick(100);
        tapRow(dashboard, row);
        tick(300);
        return follow(dashboard);
    }

    /** Lets ms of app time pass (delayed posts, layout frames), then waits for the servers' answers. */
    public static void tick(long ms) throws InterruptedException {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 50));
        settle();
    }

    /** Runs the main looper until the condition holds, letting app time pass too; fails when it never does. */
    public static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The visible view showing exactly this text. */
    public static TextView text(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no visible \"" + text + "\" in " + visibleTexts(activity));
        return found;
    }

    private static TextView find(View view, String text) {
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

    /** Taps the list row that shows this text. */
    public static void tapRow(Activity activity, String text) throws InterruptedException {
        View view = text(activity, text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        view.performClick();
        tick(0);
    }

    public static void tap(View view) throws InterruptedException {
        view.performClick();
        tick(0);
    }

    /** The screen or outside intent the activity started last (null when none). */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the app screen the activity started, as the system would. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next = started(activity);
        if (next == null || next.getComponent() == null) throw new AssertionError("no screen started, got " + next);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(cls, next);
    }

    /**
     * Plays the browser for a link the app opened: loads the page from the stand-in server and, when the page
     * sends the browser back to an address of the app, delivers that VIEW intent the way the system does (the
     * activity the manifest's intent filter names). Returns that activity, or null when the page stays.
     */
    public static Activity browse(Intent link) throws Exception {
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(link.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        int status = page.getResponseCode();
        String back = page.getHeaderField("Location");
        page.disconnect();
        if (status / 100 == 4 || status / 100 == 5) throw new AssertionError("the page answered " + status);
        if (back == null || back.startsWith("http")) return null;
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(back)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo handler = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (handler == null) throw new AssertionError("no activity of the app handles " + back);
        Class<? extends Activity> cls = Class.forName(handler.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, view).setup().get();
        tick(0);
        return activity;
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog showing");
        return dialog;
    }

    /** Taps a button of the alert dialog in front (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE). */
    public static void answer(int which) throws InterruptedException {
        Dialog d = dialog();
        View button = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        tap(button);
    }

    /** The texts the dialog in front shows. */
    public static java.util.List<String> dialogTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(dialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
