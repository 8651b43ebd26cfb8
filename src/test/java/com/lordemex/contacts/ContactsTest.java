/*
 * Robolectric tests for the contacts list, details and edit screens, run against a fake portal
 * whose contacts array is read after each action to check what was stored. Tests start the list,
 * follow started activities with next, return with back and answer dialogs with answer. They then
 * check visible texts, toasts and the portal's request log. A contact's position field and the
 * list's numbering show reordering, and failNext makes one matching request fail so error paths
 * can be checked. The drag helper feeds raw touch events to the list so that reordering happens as
 * it would under a finger.
 */
package com.lordemex.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordemex.contacts.details.ContactDetailsActivity;
import com.lordemex.contacts.list.ContactsListActivity;
import com.lordemex.settings.SettingsActivity;
import com.phonegap.lordemex.R;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends PeopleTestSupport {

    @Test
    public void listShowsTheContactsAndSaveSendsTheNewOrder() throws Exception {
        // The list numbers contacts in portal order and ends with the add row; save stays hidden
        // until reorder mode.
        Activity list = start(ContactsListActivity.class).get();
        assertTrue(visibleTexts(list).containsAll(List.of("1. Piet de Vries", "2. Anna Bakker", "Add new contact")));
        assertFalse(menu(list, R.id.menu_item_save_contacts).isVisible());

        // Reorder mode, then dragging row 0 below row 1 swaps the two contacts on screen before
        // anything is saved.
        choose(list, R.id.menu_item_reorder_contacts);
        drag(list, 0, 1);
        assertTrue(visibleTexts(list).containsAll(List.of("1. Anna Bakker", "2. Piet de Vries")));
        choose(list, R.id.menu_item_save_contacts);

        // Saving sends one PUT to the contact endpoint.
        assertTrue(requests().contains("PUT homeOauth/secure/v1/addressbook/contact"));
        assertEquals(list.getString(R.string.contacts_reorder_success), toast());
        assertEquals(2, contacts().size());
        // The portal now holds the former second contact first with position 1 and the other
        // second with position 2, positions counted from 1.
        assertEquals("Anna", contact(0).get("firstName").getAsString());
        assertEquals(1, contact(0).get("position").getAsInt());
        assertEquals("Piet", contact(1).get("firstName").getAsString());
        assertEquals(2, contact(1).get("position").getAsInt());
        // After a successful save the reorder item is back, so reorder mode has ended.
        assertTrue(menu(list, R.id.menu_item_reorder_contacts).isVisible());
    }

    @Test
    public void aContactDraggedOntoTheAddRowKeepsItsPlace() throws Exception {
        Activity list = start(ContactsListActivity.class).get();
        choose(list, R.id.menu_item_reorder_contacts);
        // Row 2 is the add row; dropping the second contact on it leaves both in place and the add
        // row last.
        drag(list, 1, 2);
        assertTrue(visibleTexts(list).containsAll(List.of("1. Piet de Vries", "2. Anna Bakker", "Add new contact")));
    }

    @Test
    public void aFailedSaveRestoresTheOrderAndBackOnlyLeavesReordering() throws Exception {
        Activity list = start(ContactsListActivity.class).get();
        choose(list, R.id.menu_item_reorder_contacts);
        // Back while reordering leaves reorder mode and keeps the activity open.
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertTrue(menu(list, R.id.menu_item_reorder_contacts).isVisible());

        choose(list, R.id.menu_item_reorder_contacts);
        drag(list, 0, 1);
        // The save's PUT fails with 500, so the error toast carries that code and the list returns
        // to the order before the drag.
        portal.failNext("addressbook/contact", 500, "down");
        choose(list, R.id.menu_item_save_contacts);

        assertEquals(list.getString(R.string.contacts_reorder_error, 500), toast());
        assertTrue(visibleTexts(list).containsAll(List.of("1. Piet de Vries", "2. Anna Bakker")));
        // The first portal contact keeps its first name because nothing was stored.
        assertEquals("Piet", contact(0).get("firstName").getAsString());
    }

    @Test
    public void emptyOfflineAndFreemiumStates() throws Exception {
        portal.state().add("contacts", new JsonArray());
        ActivityController<?> list = start(ContactsListActivity.class);
        // With no contacts the adapter holds only the add row, and reorder is hidden.
        assertEquals(1, ((RecyclerView) list.get().findViewById(R.id.contacts_list)).getAdapter().getItemCount());
        assertFalse(menu(list.get(), R.id.menu_item_reorder_contacts).isVisible());
        tapRow(list.get(), "Add new contact");
        Activity add = next(list).get();                   // the first contact may get the system messages
        // The system message block is shown on the add form when the list is empty; in the
        // added-contact test, where contacts exist, it is gone.
        assertEquals(View.VISIBLE, add.findViewById(R.id.contact_system_msg).getVisibility());

        android.net.ConnectivityManager connectivity = add.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the list show the no-internet title; the saved network is
        // restored so later steps reach the portal again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = start(ContactsListActivity.class).get();
        assertTrue(visibleTexts(offline).contains(offline.getString(R.string.error_no_internet_title)));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        // The request count before the freemium path lets the check below look only at requests
        // made after it.
        int loads = requests().size();
        ActivityController<?> settings = start(SettingsActivity.class);          // stores the account state
        tapRow(settings.get(), settings.get().getString(R.string.settings_contacts_title));
        Activity locked = next(settings).get();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.freemium_container).getVisibility());
        // The locked contacts screen must not request the address book at all.
        assertFalse(requests().subList(loads, requests().size()).stream().anyMatch(r -> r.contains("addressbook")));
        tap(locked.findViewById(R.id.freemium_activate));
        // Activate opens the upgrade page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(locked).getNextStartedActivity().getAction());
    }

    @Test
    public void detailsShowTheContactAndDeleteAsksThenRemovesIt() throws Exception {
        ActivityController<?> list = start(ContactsListActivity.class);
        tapRow(list.get(), "2. Anna Bakker");
        ActivityController<?> details = next(list);
        ContactDetailsActivity screen = (ContactDetailsActivity) details.get();
        // The toolbar title puts a salutation before the full name, and the avatar shows two
        // initials from first and last name.
        assertEquals("Mrs. Anna Bakker", ((CollapsingToolbarLayout) screen.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals("AB", initials(screen.findViewById(R.id.contact_details_profile_picture)));
        assertTrue(visibleTexts(screen).containsAll(List.of("0687654321", "anna@family.example")));
        // The landline block is hidden for this contact as loaded.
        assertEquals(View.GONE, screen.findViewById(R.id.contact_details_landline_block).getVisibility());

        tap(screen.findViewById(R.id.contact_details_delete_btn));
        // Declining the confirmation sends nothing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The delete of contact 502 fails with 500; the toast shows only the code, the screen
        // stays open and both contacts remain.
        portal.failNext("addressbook/contact/502", 500, "down");
        tap(screen.findViewById(R.id.contact_details_delete_btn));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("500", toast());
        assertFalse(screen.isFinishing());
        assertEquals(2, contacts().size());

        tap(screen.findViewById(R.id.contact_details_delete_btn));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The confirmed delete targets personId 502 and removes that contact from the portal.
        assertTrue(requests().contains("DELETE homeOauth/secure/v1/addressbook/contact/502"));
        assertEquals(1, contacts().size());
        // Back on the list, the deleted contact is gone and the other keeps number 1.
        back(details, list);
        assertTrue(visibleTexts(list.get()).contains("1. Piet de Vries"));
        assertFalse(visibleTexts(list.get()).contains("2. Anna Bakker"));
    }

    @Test
    public void addedContactIsPutAtTheEndAndTheListShowsIt() throws Exception {
        ActivityController<?> list = start(ContactsListActivity.class);
        tapRow(list.get(), "Add new contact");
        ActivityController<?> add = next(list);
        Activity form = add.get();
        // With contacts already present the add form hides the system message.
        assertEquals(View.GONE, form.findViewById(R.id.contact_system_msg).getVisibility());
        type(form, R.id.contact_edit_first_name_et, "Kees");
        type(form, R.id.contact_edit_last_name_et, "Smit");
        type(form, R.id.contact_edit_mobile_et, "0699999999");
        // Save finishes the form and appends the new contact third in the portal, with position 2
        // and the typed mobile number.
        choose(form, R.id.menu_item_save);

        assertTrue(form.isFinishing());
        assertEquals(3, contacts().size());
        assertEquals("Kees", contact(2).get("firstName").getAsString());
        assertEquals(2, contact(2).get("position").getAsInt());
        assertEquals("0699999999", contact(2).get("mobilePhoneNumber").getAsString());
        assertTrue(visibleTexts(list.get()).contains("3. Kees Smit"));         // contact_added reloads the list
        // Returning from the form keeps the reloaded list.
        back(add, list);
        assertTrue(visibleTexts(list.get()).contains("3. Kees Smit"));
    }

    @Test
    public void editedContactIsPutAndDetailsAndListShowIt() throws Exception {
        ActivityController<?> list = start(ContactsListActivity.class);
        tapRow(list.get(), "2. Anna Bakker");
        ActivityController<?> details = next(list);
        // Tapping the picture area on the details screen opens the edit form for contact 502.
        tap(details.get().findViewById(R.id.contact_details_img_container));
        ActivityController<?> edit = next(details);
        Activity form = edit.get();
        assertEquals("Anna", ((android.widget.EditText) form.findViewById(R.id.contact_edit_first_name_et)).getText().toString());
        // The form starts filled in, with save disabled until a field changes.
        assertFalse(menu(form, R.id.menu_item_save).isEnabled());

        type(form, R.id.contact_edit_last_name_et, "Visser");
        type(form, R.id.contact_edit_phone_et, "0207654321");
        choose(form, R.id.menu_item_save);

        assertTrue(form.isFinishing());
        // The PUT updates contact 502's entry in place, at the same index with the same personId,
        // and the first contact is untouched.
        assertEquals("Visser", contact(1).get("lastName").getAsString());
        assertEquals("0207654321", contact(1).get("phoneNumber").getAsString());
        assertEquals(502, contact(1).get("personId").getAsInt());
        assertEquals("Piet", contact(0).get("firstName").getAsString());
        back(edit, details);
        // Back on details, the title and phone number show the edit without reopening the contact.
        assertEquals("Mrs. Anna Visser", ((CollapsingToolbarLayout) details.get().findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertTrue(visibleTexts(details.get()).contains("0207654321"));
        assertTrue(visibleTexts(list.get()).contains("2. Anna Visser"));       // contact_updated reaches the list too
    }

    @Test
    public void formRefusesMissingAndBadFieldsAndAsksBeforeDiscarding() throws Exception {
        ActivityController<?> list = start(ContactsListActivity.class);
        tapRow(list.get(), "Add new contact");
        Activity form = next(list).get();
        // An unallowed character is refused with a toast and the field stays empty.
        type(form, R.id.contact_edit_first_name_et, "#");
        assertEquals(form.getString(R.string.un_allowed_char_error), toast());
        assertEquals("", ((android.widget.EditText) form.findViewById(R.id.contact_edit_first_name_et)).getText().toString());

        type(form, R.id.contact_edit_first_name_et, "Kees");
        choose(form, R.id.menu_item_save);
        // A first name alone is not enough: save marks the empty last name on its field.
        assertEquals(form.getString(R.string.resident_edit_empty_err), error(form, R.id.contact_edit_last_name_et));
        type(form, R.id.contact_edit_last_name_et, "Smit");
        choose(form, R.id.menu_item_save);
        // The positive answer does not save, as no PUT is logged by the end of the test.
        answer(DialogInterface.BUTTON_POSITIVE);                              // no phone, mobile or e-mail
        type(form, R.id.contact_edit_mobile_et, "call me");
        choose(form, R.id.menu_item_save);
        // Text that is not a number is refused on the mobile field.
        assertEquals(form.getString(R.string.resident_edit_phone_err), error(form, R.id.contact_edit_mobile_et));
        type(form, R.id.contact_edit_mobile_et, "0699999999");
        type(form, R.id.contact_edit_email_et, "kees@");
        choose(form, R.id.menu_item_save);
        // An address with nothing after the at sign fails the e-mail check.
        assertEquals(form.getString(R.string.resident_edit_email_err), error(form, R.id.contact_edit_email_et));
        type(form, R.id.contact_edit_email_et, "kees@smit.example");
        type(form, R.id.contact_edit_confirm_email_et, "kees@smit.examp");
        choose(form, R.id.menu_item_save);
        // A confirmation one character short of the e-mail fails the match check.
        assertEquals(form.getString(R.string.resident_edit_email_match_err), error(form, R.id.contact_edit_confirm_email_et));
        // None of the refused saves reached the portal.
        assertFalse(requests().contains("PUT homeOauth/secure/v1/addressbook/contact"));

        form.onBackPressed();
        // Back with unsaved input asks before closing; the positive answer below discards the
        // input and closes, leaving two contacts.
        assertFalse(form.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);                              // discard
        assertTrue(form.isFinishing());
        assertEquals(2, contacts().size());
    }

    private static JsonArray contacts() {
        return portal.state().getAsJsonArray("contacts");
    }

    private static JsonObject contact(int i) {
        return contacts().get(i).getAsJsonObject();
    }

    private static String initials(ImageView avatar) throws Exception {
        // The initials live in TextDrawable's private text field, read by reflection from the
        // avatar's drawable.
        java.lang.reflect.Field text = com.amulyakhare.textdrawable.TextDrawable.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(avatar.getDrawable());
    }

    /** Holds the row's drag handle and moves it down over the other row, as a finger does. */
    private static void drag(Activity list, int from, int to) throws Exception {
        tick(800);                                                            // the handles slide in
        RecyclerView rows = list.findViewById(R.id.contacts_list);
        // Children are indexed by layout position, so from and to count visible rows from the top.
        View row = rows.getChildAt(from), target = rows.getChildAt(to);
        View handle = row.findViewById(R.id.contact_drag_handler);
        // The touch starts at the handle's horizontal centre and the row's vertical centre, in the
        // list's coordinates.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Ending 90 percent of the way down the target carries the row well past the target's
        // middle.
        float end = target.getTop() + target.getHeight() * 0.9f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves down in 6-pixel steps with 16 ms of main looper time before each, like
        // frames; for example, y 60 to an end of 234 gives 30 moves.
        for (float at = y; at <= end; at += 6) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
        }
        // Lifting at the end point and ticking 500 ms lets the drop settle before rows are read.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        tick(500);
    }
}
