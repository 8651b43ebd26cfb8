/*
 * Tests the residents screens against the portal fake from PeopleTestSupport. They cover the list
 * built from resident/basic and resident/auth, details, delete with a server refusal, edits, new
 * residents and the order of the form's checks. Each test starts at ResidentsListActivity and
 * moves between controllers with next and back. After each action it checks the portal's stored
 * residents and its request log. Before each test, the last user is set to RESIDENT, so the
 * screens treat resident 1 (Jan Jansen) as the signed-in user.
 */
package com.lordemex.residents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordemex.api.QueryPreferences;
import com.lordemex.contacts.PeopleTestSupport;
import com.lordemex.residents.list.ResidentsListActivity;
import com.phonegap.lordemex.R;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResidentsTest extends PeopleTestSupport {

    /**
     * Runs before every test, so the signed-in resident gets no delete button on their own details
     * and keeps their password after an edit.
     */
    @Before
    public void loggedInAsTheResident() {
        QueryPreferences.setLastUser(RuntimeEnvironment.getApplication(), RESIDENT);   // as the login screen stores it
    }

    @Test
    public void listShowsTheResidentsWithStateAndTime() throws Exception {
        Activity list = start(ResidentsListActivity.class).get();
        // The list needs both calls; names and state come from the two responses together.
        assertTrue(requests().containsAll(List.of("GET homeOauth/secure/v1/resident/basic", "GET homeOauth/secure/v1/resident/auth")));
        // The visible texts are passed as the failure message, so a failed check shows what the
        // screen did show. A known state is shown as state · time; a resident in an unknown state
        // shows "Location unknown" and no time.
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).containsAll(List.of(
                "Jan Jansen", "Home \u00b7 2024-05-01 10:00:00",
                "Eva Jansen", "Away \u00b7 2024-05-02 10:00:00",
                "Demo User", "Location unknown", "Add new user")));
    }

    @Test
    public void aResidentWithoutALastNameIsListedAndOpens() throws Exception {
        portal.resident(2).addProperty("lastName", "");                   // saved so on the portal
        ActivityController<?> list = start(ResidentsListActivity.class);
        // The row and title read "Eva " with a trailing space, because the empty last name follows
        // the space.
        tapRow(list.get(), "Eva ");
        ActivityController<?> details = next(list);
        assertEquals("Eva ", ((CollapsingToolbarLayout) details.get().findViewById(R.id.toolbar_layout)).getTitle().toString());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // If only one failure were queued, the load on resume would succeed and hide the error.
        portal.failNext("resident/auth", 500, "down");                 // the screen loads on create and on resume
        portal.failNext("resident/auth", 500, "down");
        Activity list = start(ResidentsListActivity.class).get();
        assertTrue(visibleTexts(list).containsAll(List.of(list.getString(R.string.default_error_title), list.getString(R.string.retry))));
        assertFalse(visibleTexts(list).contains("Jan Jansen"));

        // The queued failures are used up, so the retry succeeds and the loading view is gone.
        tap(list.findViewById(R.id.loading_view_btn));
        assertTrue(visibleTexts(list).contains("Jan Jansen"));
        assertEquals(View.GONE, list.findViewById(R.id.residents_loading).getVisibility());
    }

    @Test
    public void detailsShowTheMergedResidentAndDeleteRemovesIt() throws Exception {
        ActivityController<?> list = start(ResidentsListActivity.class);
        tapRow(list.get(), "Jan Jansen");
        ActivityController<?> own = next(list);
        assertEquals(View.GONE, own.get().findViewById(R.id.resident_details_delete_btn).getVisibility());   // the signed-in user
        own.get().onBackPressed();
        back(own, list);

        tapRow(list.get(), "Eva Jansen");
        ActivityController<?> details = next(list);
        Activity screen = details.get();
        assertEquals("Eva Jansen", ((CollapsingToolbarLayout) screen.findViewById(R.id.toolbar_layout)).getTitle().toString());
        // The details show the title, email, phone and PIN together.
        assertTrue(visibleTexts(screen).containsAll(List.of("Mrs. Eva Jansen", "eva@home.example", "0622222222", "5678")));
        TextView pin = findText(screen, "5678");
        // The PIN is on screen but masked with a password transformation.
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The portal refuses this delete with the home-owner reason; the screen shows the matching
        // toast and stays open.
        portal.failNext("resident/2", 400, "cannotDeleteHomeOwnerUser");
        tap(screen.findViewById(R.id.resident_details_delete_btn));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.delete_account_holder_error), toast());
        assertFalse(screen.isFinishing());

        // The second attempt finds no queued failure, so the portal deletes resident 2 and the
        // list no longer shows her after going back.
        tap(screen.findViewById(R.id.resident_details_delete_btn));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(requests().contains("DELETE homeOauth/secure/v1/resident/2"));
        assertNull(portal.resident(2));
        back(details, list);
        assertFalse(visibleTexts(list.get()).contains("Eva Jansen"));
    }

    @Test
    public void editedResidentIsPutAndDetailsAndListShowIt() throws Exception {
        ActivityController<?> list = start(ResidentsListActivity.class);
        tapRow(list.get(), "Eva Jansen");
        ActivityController<?> details = next(list);
        // Tapping the picture area opens the edit form.
        tap(details.get().findViewById(R.id.resident_details_img_container));
        ActivityController<?> edit = next(details);
        Activity form = edit.get();
        assertEquals("eva@home.example", text(form, R.id.resident_edit_username_et));
        assertEquals("5678", text(form, R.id.resident_edit_pin_et));
        // When an existing resident is edited, the security fields stay hidden.
        assertEquals(View.GONE, form.findViewById(R.id.resident_edit_security_container).getVisibility());

        type(form, R.id.resident_edit_last_name_et, "de Boer");
        type(form, R.id.resident_edit_phone_et, "0655555555");
        choose(form, R.id.menu_item_save);
        // The stored username fails the form's username check, so this save stops before any PUT.
        assertEquals(form.getString(R.string.resident_error_bad_username), error(form, R.id.resident_edit_username_et));
        type(form, R.id.resident_edit_username_et, "evadeboer");
        choose(form, R.id.menu_item_save);

        assertTrue(form.isFinishing());
        assertTrue(requests().contains("PUT homeOauth/secure/v1/resident"));
        JsonObject eva = portal.resident(2);
        assertEquals("de Boer", eva.get("lastName").getAsString());
        assertEquals("evadeboer", eva.get("userName").getAsString());
        assertEquals("0655555555", eva.get("mobileNumber").getAsString());
        // The unchanged PIN is sent along and stays as it was.
        assertEquals("5678", eva.get("pinCode").getAsString());
        assertEquals("First school", eva.get("secretQuestion").getAsString());    // sent as null: kept
        back(edit, details);
        // Going back refreshes the details title and then the list row with the new last name.
        assertEquals("Eva de Boer", ((CollapsingToolbarLayout) details.get().findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertTrue(visibleTexts(details.get()).contains("0655555555"));
        details.get().onBackPressed();
        back(details, list);
        assertTrue(visibleTexts(list.get()).contains("Eva de Boer"));
    }

    @Test
    public void addedResidentIsPostedAndCanSignIn() throws Exception {
        ActivityController<?> list = start(ResidentsListActivity.class);
        tapRow(list.get(), "Add new user");
        ActivityController<?> add = next(list);
        Activity form = add.get();
        // A new resident needs a password and a security question, so both sections are visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.resident_edit_password_conainter).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.resident_edit_security_container).getVisibility());
        ((Spinner) form.findViewById(R.id.resident_edit_title_sp)).setSelection(1);
        type(form, R.id.resident_edit_first_name_et, "Lisa");
        type(form, R.id.resident_edit_last_name_et, "Jansen");
        type(form, R.id.resident_edit_username_et, "lisajansen");
        type(form, R.id.resident_edit_new_password_et, "geheim12");
        type(form, R.id.resident_edit_new_password_again_et, "geheim12");
        type(form, R.id.resident_edit_phone_et, "0644444444");
        type(form, R.id.resident_edit_email_et, "lisa@home.example");
        type(form, R.id.resident_edit_confirm_email_et, "lisa@home.example");
        type(form, R.id.resident_edit_pin_et, "4321");
        type(form, R.id.resident_edit_security_question_et, "First pet");
        type(form, R.id.resident_edit_security_answer_et, "Rex");
        choose(form, R.id.menu_item_save);

        assertTrue(form.isFinishing());
        assertTrue(requests().contains("POST homeOauth/secure/v1/resident"));
        // The new resident is appended after the three that already exist.
        JsonObject lisa = portal.state().getAsJsonArray("residents").get(3).getAsJsonObject();
        assertEquals("lisajansen", lisa.get("userName").getAsString());
        // Spinner position 1 is stored as title 2.
        assertEquals(2, lisa.get("title").getAsInt());
        assertEquals("First pet", lisa.get("secretQuestion").getAsString());
        // A new resident starts in the UNKNOWN state, which the list shows as "Location unknown".
        assertEquals("UNKNOWN", lisa.get("state").getAsString());
        back(add, list);
        assertTrue(visibleTexts(list.get()).containsAll(List.of("Lisa Jansen", "Location unknown")));
        // Signing in with the new credentials shows that the portal stored a working account.
        signIn("lisajansen", "geheim12");
    }

    @Test
    public void formChecksFieldsInOrderAndPutsServerReasonsOnTheirField() throws Exception {
        ActivityController<?> list = start(ResidentsListActivity.class);
        tapRow(list.get(), "Add new user");
        Activity form = next(list).get();
        type(form, R.id.resident_edit_first_name_et, "Lisa");
        type(form, R.id.resident_edit_last_name_et, "Jansen");
        // "lisa" fails the local username check before anything is sent.
        type(form, R.id.resident_edit_username_et, "lisa");
        choose(form, R.id.menu_item_save);
        assertEquals(form.getString(R.string.resident_error_bad_username), error(form, R.id.resident_edit_username_et));
        type(form, R.id.resident_edit_username_et, "lordemex7");                        // taken: the server says so
        choose(form, R.id.menu_item_save);
        // With the username passing locally, the next check is the empty password.
        assertEquals(form.getString(R.string.resident_edit_empty_err), error(form, R.id.resident_edit_new_password_et));   // a new user needs one
        type(form, R.id.resident_edit_new_password_et, "geheim12");
        type(form, R.id.resident_edit_new_password_again_et, "geheim13");
        choose(form, R.id.menu_item_save);
        assertEquals(form.getString(R.string.resident_edit_pass_err), error(form, R.id.resident_edit_new_password_again_et));
        type(form, R.id.resident_edit_new_password_again_et, "geheim12");
        type(form, R.id.resident_edit_email_et, "lisa@home.example");
        type(form, R.id.resident_edit_confirm_email_et, "lisa@home.example");
        // A two-digit PIN fails the PIN check, and the error goes on the PIN field.
        type(form, R.id.resident_edit_pin_et, "12");
        choose(form, R.id.menu_item_save);
        assertEquals(form.getString(R.string.resident_error_invalid_pin), error(form, R.id.resident_edit_pin_et));
        type(form, R.id.resident_edit_pin_et, "4321");
        choose(form, R.id.menu_item_save);
        assertEquals(form.getString(R.string.resident_edit_empty_err), error(form, R.id.resident_edit_security_question_et));
        // All local checks ran one by one, and none of them sent a request.
        assertFalse(requests().contains("POST homeOauth/secure/v1/resident"));

        type(form, R.id.resident_edit_security_question_et, "First pet");
        type(form, R.id.resident_edit_security_answer_et, "Rex");
        choose(form, R.id.menu_item_save);
        assertTrue(requests().contains("POST homeOauth/secure/v1/resident"));
        // The portal's duplicate-user reason is shown on the username field, the form stays open
        // and the portal still holds three residents.
        assertEquals(form.getString(R.string.resident_error_duplicate_user), error(form, R.id.resident_edit_username_et));
        assertFalse(form.isFinishing());
        assertEquals(3, portal.state().getAsJsonArray("residents").size());
    }

    @Test
    public void editingTheAccountHolderWarnsFirst() throws Exception {
        ActivityController<?> list = start(ResidentsListActivity.class);
        tapRow(list.get(), "Jan Jansen");
        ActivityController<?> details = next(list);
        ((com.google.android.material.appbar.AppBarLayout) details.get().findViewById(R.id.app_bar)).setExpanded(false, false);
        tick(0);                                                                         // scrolled up: the edit item shows
        choose(details.get(), R.id.menu_item_edit);
        Activity form = next(details).get();
        // The security question of an existing account shows as bullets instead of its text.
        assertEquals(form.getString(R.string.security_question_bullets), text(form, R.id.resident_edit_security_question_et));
        type(form, R.id.resident_edit_first_name_et, "Johan");
        type(form, R.id.resident_edit_username_et, "janjansen");
        choose(form, R.id.menu_item_save);
        // Declining the account-holder warning cancels the save before any PUT.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(requests().contains("PUT homeOauth/secure/v1/resident"));
        choose(form, R.id.menu_item_save);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Johan", portal.resident(1).get("firstName").getAsString());
        // The PIN was not touched in the form and stays as before.
        assertEquals("1234", portal.resident(1).get("pinCode").getAsString());
        signIn("janjansen", RESIDENT_PASSWORD);                                        // the password is kept
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first view whose text contains the given text. views.get(0) throws when no view
     * matches.
     */
    private static TextView findText(Activity screen, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) views.get(0);
    }
}
