/*
 * Base class for the contacts and residents tests: it signs in before each test, notes where the
 * portal's request log stood, and offers helpers that drive Robolectric activities the way a user
 * would. start, next and back model a stack of screens. next builds the activity that the front
 * one last started, from that same intent, and pauses the front one. back requires the front one
 * to be finishing, destroys it and resumes the one below. Most helpers call tick(0) after acting
 * so posted work has run before assertions.
 */
package com.lordemex.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppTestSupport;
import com.phonegap.lordemex.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings screens of contacts and residents: signed in, the portal's state put back after each test. */
public abstract class PeopleTestSupport extends AppTestSupport {

    /**
     * Size of the request log taken just before signIn, so requests() includes the sign-in calls
     * but none from earlier tests.
     */
    private int logged;

    @Before
    public void signedIn() throws Exception {
        logged = portal.requestLog().size();
        signIn();
    }

    /** The portal's requests of this test ("METHOD path"). */
    protected java.util.List<String> requests() {
        java.util.List<String> log = portal.requestLog();
        return log.subList(logged, log.size());
    }

    /** Starts a screen with the intent its caller sends (the Settings row sends a plain one). */
    protected static <T extends Activity> ActivityController<T> start(Class<T> cls) throws Exception {
        // setup() takes the new activity through create, start and resume, and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(cls,
                new Intent(RuntimeEnvironment.getApplication(), cls)).setup();
        tick(0);
        return screen;
    }

    /** Opens the screen the one in front started; that one goes to the background. */
    protected static ActivityController<? extends Activity> next(ActivityController<?> from) throws Exception {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // The front screen is paused before the new one is set up, as when a new activity covers
        // it.
        from.pause();
        // The class comes from the intent's component, so only explicit intents can be followed.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        tick(0);
        return screen;
    }

    /** The finished screen goes away and the one below comes to the front again. */
    protected static void back(ActivityController<?> finished, ActivityController<?> below) throws Exception {
        assertTrue(finished.get().getClass().getSimpleName() + " still open", finished.get().isFinishing());
        // The finished screen is taken through pause, stop and destroy before the screen below
        // resumes.
        finished.pause().stop().destroy();
        below.resume();
        tick(0);
    }

    protected static MenuItem menu(Activity screen, int id) throws InterruptedException {
        // tick(0) runs pending work first, so menu changes queued by the last action show in the
        // item.
        tick(0);
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Chooses a toolbar item the user sees. */
    protected static void choose(Activity screen, int id) throws InterruptedException {
        MenuItem item = menu(screen, id);
        assertTrue(item.getTitle() + " not shown", item.isVisible());
        // performIdentifierAction returns false when the item is disabled or nothing handles it,
        // which fails the assertion.
        assertTrue(item.getTitle() + " disabled", ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        tick(0);
    }

    /** Taps the list row that shows this text. */
    protected static void tapRow(Activity screen, String text) throws InterruptedException {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in " + visibleTexts(screen), view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        tap(view);
    }

    private static View find(View view, String text) {
        // Hidden views and their children are skipped, so only visible text matches. The search is
        // depth-first, and the first match wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void type(Activity screen, int field, String text) {
        EditText edit = screen.findViewById(field);
        // Focus is taken first, as when typing, and then the whole text is replaced in one step.
        edit.requestFocus();
        edit.setText(text);
    }

    protected static CharSequence error(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    /** Taps a button of the alert dialog in front (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE). */
    protected static void answer(int which) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing; an answered or dismissed one fails here.
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        tap(((AlertDialog) dialog).getButton(which));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
