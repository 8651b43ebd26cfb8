/*
 * Gives the works-with and house Robolectric tests shared steps on top of AppTestSupport, and each
 * test is signed in before it runs. Screens are built and resumed with buildActivity(...).setup().
 * The intent one screen starts becomes the next screen through follow, or through browse when the
 * way runs through a web page. The server's JSON state is searched with find and rule. The dialog
 * and toast in front are read through Robolectric's shadows, and most steps end with tick so that
 * what a tap or a start posted has run before the test asserts.
 */
package com.lordemex.worksWith;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordemex.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Small helpers the works-with and house tests share: signed in, start a screen, follow it, play the browser, the dialog in front. */
public abstract class ScreenTestSupport extends AppTestSupport {

    /** Each test starts signed in. */
    @org.junit.Before
    public void signedIn() throws Exception {
        // JUnit 4 runs a superclass's @Before methods before those of the subclass, so every
        // subclass test and its own setup already see the signed-in app.
        signIn();
    }

    /** Starts a screen the way the previous one does (its intent), after sign-in, and lets its first calls finish. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        // setClass changes and returns the caller's own intent, so afterwards it names cls.
        // setup() drives create, start, postCreate, resume and visible, so the screen is fully
        // shown when it is returned.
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
        // The cast needs the dashboard to be a SingleFragmentDrawerActivity; otherwise the step
        // ends in a ClassCastException before any row is tapped.
        com.lordemex.SingleFragmentDrawerActivity drawer = (com.lordemex.SingleFragmentDrawerActivity) dashboard;
        drawer.drawerLayout.openDrawer(drawer.navigationView, false); // the slide itself runs on frames Robolectric does not draw
        tick(100);
        // The row must sit in a RecyclerView inside the drawer, because tapRow climbs to that
        // list's child. The screen the row starts is then opened from the dashboard's started
        // intent by follow.
        tapRow(dashboard, row);
        tick(300);
        return follow(dashboard);
    }

    /** Taps the list row that shows this text. */
    public static void tapRow(Activity activity, String text) throws InterruptedException {
        View view = text(activity, text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        // performClick calls the row's click listener directly, with no touch events, so the row
        // does not need to be on screen.
        view.performClick();
        tick(0);
    }

    /** Opens the app screen the activity started, as the system would. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next = started(activity);
        // An implicit intent, such as a browser link with only an action and data, has no
        // component and fails here; such links go through browse instead.
        if (next == null || next.getComponent() == null) throw new AssertionError("no screen started, got " + next);
        // asSubclass throws ClassCastException when the named class is not an Activity. open then
        // sets the same class on the intent again.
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
        // Redirects are left unfollowed so a 3xx answer's Location header can be read here instead
        // of being fetched.
        page.setInstanceFollowRedirects(false);
        int status = page.getResponseCode();
        String back = page.getHeaderField("Location");
        page.disconnect();
        // status / 100 groups the code by hundreds: 404 gives 4 and 503 gives 5, so both fail,
        // while 200 and 302 pass on.
        if (status / 100 == 4 || status / 100 == 5) throw new AssertionError("the page answered " + status);
        // A missing Location, or one that stays on the web (http and https both start with http),
        // means the page stays in the browser and null is returned; only other schemes go on to
        // the app.
        if (back == null || back.startsWith("http")) return null;
        // CATEGORY_BROWSABLE is added because a browser's VIEW intent carries it, so only
        // activities whose intent filter also declares that category can match.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(back)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo handler = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (handler == null) throw new AssertionError("no activity of the app handles " + back);
        Class<? extends Activity> cls = Class.forName(handler.activityInfo.name).asSubclass(Activity.class);
        // Built straight from the VIEW intent rather than through open, whose setClass would
        // change it; the activity receives the address as the intent's data.
        Activity activity = Robolectric.buildActivity(cls, view).setup().get();
        tick(0);
        return activity;
    }

    /** The entry of the stand-in server's array whose key holds this value (null when none). */
    public static JsonObject find(JsonArray array, String key, String value) {
        // The first match wins when several entries share the value. A null value throws at
        // equals, and an entry without the key or a non-object element ends in an exception rather
        // than being skipped.
        for (JsonElement e : array) if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** The Triggi rule ("triggset") of the home with this name. */
    public static JsonObject rule(String name) {
        // Searches the "triggsets" array of triggi's state; with two rules of the same name, the
        // earlier one is returned.
        return find(triggi.state().getAsJsonArray("triggsets"), "name", name);
    }

    public static boolean visible(Activity a, int id) {
        // Checks only this view's own flag, so a VISIBLE view inside a GONE parent still counts,
        // and an id absent from the layout gives a NullPointerException.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the last dialog created, so a dismissed one fails here even if
        // an older dialog is still on screen.
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("no dialog showing");
        return dialog;
    }

    /** Taps a button of the alert dialog in front (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE). */
    public static void answer(int which) throws InterruptedException {
        Dialog d = dialog();
        // The AppCompat AlertDialog is checked first because it is not a subclass of
        // android.app.AlertDialog; any other kind of Dialog fails the cast.
        View button = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        tap(button);
    }

    /** The texts the dialog in front shows. */
    public static java.util.List<String> dialogTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // The decor view holds the whole window, so the title, message and button labels are all
        // collected.
        collect(dialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree, and empty texts are
        // left out. The walk is depth-first in child order, and buttons count because Button
        // extends TextView.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    public static String toast() {
        // Returns the text of the latest toast shown in this test, or null when none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
