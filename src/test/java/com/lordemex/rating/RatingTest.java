/*
 * Tests the feedback flow. A drawer item opens PreRatingActivity, where touching an emoji writes a
 * document to the in-memory Firestore and starts the rating screen with that document's id. On
 * that screen the typed text is saved and a RatingDialog offers the next step. The first test runs
 * ratings of 4, 2 and 5, checking the stored fields, the header, the dialog's message and buttons,
 * the forwardAction written for each choice and the screen that follows. The second test checks
 * that typed text and the save item survive recreation. firestore() is also used by
 * ReviewPromptTest.
 */
package com.lordemex.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.firestore.FirebaseFirestore;
import com.lordemex.login.SignInSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured as on a phone, so the dialog's buttons get their true widths
public class RatingTest extends SignInSteps {

    /** The documents the in-memory Firestore holds in a collection (read as its store would show them). */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> firestore(String collection) throws Exception {
        // The private map is read by reflection and nested as collection name, then document id,
        // then fields. Map.get returns null for a collection that was never written.
        Field field = FirebaseFirestore.class.getDeclaredField("collections");
        field.setAccessible(true);
        return ((Map<String, Map<String, Map<String, Object>>>) field.get(FirebaseFirestore.getInstance())).get(collection);
    }

    /** Touches the emoji at this position (1 to 5) of the rating bar. */
    private static void touchEmoji(EmojiRatingBar bar, int position) {
        // The bar is split into five equal slices and the touch lands in the middle of one. For a
        // bar 500 px wide, position 4 gives 500 × 3.5 / 5 = 350 px; y is the vertical middle.
        float x = bar.getWidth() * (position - 0.5f) / 5, y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Both buttons lie inside the dialog's button row, each a whole button whose text breaks only between words. */
    private static void assertButtonsReadWhole(Dialog dialog) {
        for (int id : new int[] {R.id.btn_no, R.id.btn_yes}) {
            Button button = dialog.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // A button narrower than its minimum width, or reaching past its parent's right edge,
            // would be clipped.
            assertTrue(button.getWidth() >= button.getMinWidth() && button.getRight() <= ((View) button.getParent()).getWidth());
            Layout text = button.getLayout();
            assertTrue(text.getLineCount() <= 2);
            // Every line except the last must end on a space, so a word split across lines fails.
            // The last line is skipped because its end is the end of the text.
            for (int line = 0; line < text.getLineCount() - 1; line++) {
                assertEquals(' ', text.getText().charAt(text.getLineEnd(line) - 1));
            }
        }
    }

    @Test
    public void ratingAndTextAreStoredAndTheDialogRecordsTheChoice() throws Exception {
        Activity dashboard = dashboard().get();
        Activity preRating = open(fromDrawer(dashboard, R.string.menu_report_bug));
        assertEquals(PreRatingActivity.class, preRating.getClass());
        // The fourth emoji is stored as rating 4 with the satisfied title.
        touchEmoji(preRating.findViewById(R.id.emojiratingbar), 4);
        Intent ratingIntent = started(preRating);
        assertTrue(preRating.isFinishing());
        // The document id handed over in the extra links the rating screen to the document written
        // here.
        String docId = ratingIntent.getStringExtra("docId");
        Map<String, Object> doc = firestore("Gateway_Feedback_Prod").get(docId);
        assertEquals(4L, doc.get("rating"));
        assertEquals(preRating.getString(R.string.rating_satisfied), doc.get("ratingTitle"));
        assertEquals(1, doc.get("userId"));
        // The value is compared as a string, so the check passes whether homeId is stored as a
        // number or as text.
        assertEquals("4711", String.valueOf(doc.get("homeId")));

        Activity rating = open(ratingIntent);
        assertEquals(rating.getString(R.string.rating_happy_input_header), ((TextView) rating.findViewById(R.id.rating_input_header)).getText().toString());
        ((EditText) rating.findViewById(R.id.feedback_description_et)).setText("Works well");
        // "Works well" has 10 characters, against a limit of 1000.
        assertEquals("10/1000", ((TextView) rating.findViewById(R.id.input_word_count)).getText().toString());
        assertTrue(shadowOf(rating).clickMenuItem(R.id.menu_item_save));
        settle();
        // doc was fetched before saving and is not fetched again, so this check relies on the
        // update landing in the same map object.
        assertEquals("Works well", doc.get("description"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertButtonsReadWhole(dialog);
        tapText(dialog.getWindow().getDecorView(), rating.getString(R.string.go_to_play_store));
        settle();
        assertEquals("open_store", doc.get("forwardAction"));
        Intent store = shadowOf(rating).getNextStartedActivity();
        // The store is opened through a market URI built from the app's own package name.
        assertEquals("market://details?id=" + rating.getPackageName(), store.getDataString());
        assertTrue(rating.isFinishing());

        preRating = open(fromDrawer(dashboard, R.string.menu_report_bug));
        touchEmoji(preRating.findViewById(R.id.emojiratingbar), 2);
        rating = next(preRating);
        doc = firestore("Gateway_Feedback_Prod").get(rating.getIntent().getStringExtra("docId"));
        assertEquals(2L, doc.get("rating"));
        // Rating 2 gets the sad header instead of the happy one.
        assertEquals(rating.getString(R.string.rating_sad_input_header), ((TextView) rating.findViewById(R.id.rating_input_header)).getText().toString());
        ((EditText) rating.findViewById(R.id.feedback_description_et)).setText("Too slow");
        shadowOf(rating).clickMenuItem(R.id.menu_item_save);
        settle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(rating.getString(R.string.rating_un_happy_msg), ((TextView) dialog.findViewById(R.id.accessory_dialog_message)).getText().toString());
        assertButtonsReadWhole(dialog);
        tapText(dialog.getWindow().getDecorView(), rating.getString(R.string.contact_customer_service));
        settle();
        // Here the description is checked only after the dialog choice, and it still holds the
        // saved text.
        assertEquals("Too slow", doc.get("description"));
        assertEquals("customer_service", doc.get("forwardAction"));
        // Contacting customer service opens the URL from the client_service_url resource.
        assertEquals(rating.getString(R.string.client_service_url), shadowOf(rating).getNextStartedActivity().getDataString());

        preRating = open(fromDrawer(dashboard, R.string.menu_report_bug));
        touchEmoji(preRating.findViewById(R.id.emojiratingbar), 5);
        rating = next(preRating);
        doc = firestore("Gateway_Feedback_Prod").get(rating.getIntent().getStringExtra("docId"));
        shadowOf(rating).clickMenuItem(R.id.menu_item_save);
        settle();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rating.getString(R.string.camera_upgrade_return_to_dashboard));
        settle();
        assertEquals("return_dashboard", doc.get("forwardAction"));
        // Returning to the dashboard starts nothing; the rating screen only finishes.
        assertNull(shadowOf(rating).getNextStartedActivity());
        assertTrue(rating.isFinishing());
    }

    @Test
    public void typedFeedbackSurvivesTurningThePhone() throws Exception {
        Activity preRating = open(fromDrawer(dashboard().get(), R.string.menu_report_bug));
        touchEmoji(preRating.findViewById(R.id.emojiratingbar), 4);
        ActivityController<? extends Activity> rating = openController(started(preRating));
        ((EditText) rating.get().findViewById(R.id.feedback_description_et)).setText("Works well");
        // recreate() destroys the activity and builds a new one, as a screen rotation does, so the
        // text must come back from saved state.
        rating.recreate();
        settle();
        Activity turned = rating.get();
        assertEquals("10/1000", ((TextView) turned.findViewById(R.id.input_word_count)).getText().toString());
        // The save item is enabled again after recreation, because the restored text is not empty.
        assertTrue(((Toolbar) turned.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_save).isEnabled());
    }
}
