/*
 * Second step of the feedback flow: shows the passed-in rating read-only, lets the user type a
 * comment and updates the Firestore document that PreRatingActivity created. Saving signs in again
 * and writes the description, then opens a RatingDialog. Each of the dialog's two buttons records
 * a forwardAction value on the same document and, on success, finishes the activity. Ratings above
 * 3 get a dialog that offers the Play Store; all others get one that offers customer service, and
 * both offer a return to the dashboard. The docId extra is the key shared by every update.
 */
package com.lordemex.rating;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lordemex.AppUtils;
import com.lordemex.PinLockActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.Resident;
import com.lordemex.resources.DeviceResources;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.phonegap.lordemex.R;

public class RatingActivity extends PinLockActivity{
    public static final String TAG = RatingActivity.class.getSimpleName();
    /**
     * Whole-number rating from the intent, 0 if the extra is missing; it picks the header and
     * decides which dialog follows a save.
     */
    private int rating = 0;

    private MenuItem saveMenuItem;
    private EmojiRatingBar ratingBar;
    private TextInputEditText feedbackInput;
    private TextView wordCount,ratingHeader;
    /**
     * Same field name that PreRatingActivity writes as an empty string when it adds the document.
     */
    private static String forwardActionKey = "forwardAction";
    private String docId = "";
    /**
     * Values written to forwardAction: index 0 by contactCustomerService, 1 by openStore, 2 by
     * returnToDashboard.
     */
    private String[] forwardActions = {"customer_service", "open_store", "return_dashboard"};
    private Resident resident;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_rating);
        // Every update in this class targets the document named by docId, so it must be the id
        // that PreRatingActivity passed.
        rating = getIntent().getIntExtra("rating", 0);
        docId = getIntent().getStringExtra("docId");
        resident = loadResident();
        // Views are bound first because the text watcher and showRating both use them.
        bindViews();
        watchFeedbackLength();
        showRating();
    }

    private Resident loadResident() {
        String json = QueryPreferences.getCurrentUser(this);
        Gson gson = new Gson();
        return gson.fromJson(json, Resident.class);
    }

    private void showRating(){
        ratingBar.setRating((float)rating);
        // Indicator mode stops the user from changing the rating that is already stored.
        ratingBar.setIsIndicator(true);
        // Each value lands in exactly one branch: 3 is neutral, 4 and 5 are happy, 0 to 2 are sad.
        if (rating == 3){
            ratingHeader.setText(R.string.rating_neutral_input_header);
        } else if(rating > 3){
            ratingHeader.setText(R.string.rating_happy_input_header);
        } else if(rating < 3){
            ratingHeader.setText(R.string.rating_sad_input_header);
        }
    }

    private void watchFeedbackLength(){
        feedbackInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String counter = String.valueOf(s.length());
                // Shows the character count against 1000, so 42 typed characters give "42/1000".
                wordCount.setText(counter + "/1000");

                // Text can change before onCreateOptionsMenu sets saveMenuItem, so the toggle is
                // skipped until the menu exists.
                if (saveMenuItem == null){
                    return;
                }

                // Save is enabled only while the field is non-empty.
                if (s.length() > 0){
                    saveMenuItem.setEnabled(true);
                } else {
                    saveMenuItem.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindViews(){
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_report_bug);
        }

        ratingBar = findViewById(R.id.emojiratingbar);
        feedbackInput = findViewById(R.id.feedback_description_et);
        wordCount = findViewById(R.id.input_word_count);
        ratingHeader  = findViewById(R.id.rating_input_header);
    }

    private void saveFeedback(final String description){
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Changes only the description field; the other fields stay as PreRatingActivity wrote
        // them.
        DocumentReference feedbackRef = db.collection(DeviceResources.getFeedbackGatewayName(this)).document(docId);
        feedbackRef
                .update("description", description)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        onSaveComplete(aVoid);
                    }

                    public void onSaveComplete(Void aVoid){
                        hideProgress();
                        // A rating of 3 counts as not happy here and gets the customer-service
                        // dialog, even though its header used the neutral text.
                        if (rating > 3){
                            // It's happy
                            showThankYouDialog(
                                    R.drawable.ic_feedback_circle_icon,
                                    R.string.rating_thank_you_title,
                                    getString(R.string.rating_happy_msg));
                        } else {
                            // It's not
                            showContactDialog(
                                    R.drawable.ic_feedback_circle_icon,
                                    R.string.rating_thank_you_title,
                                    getString(R.string.rating_un_happy_msg),
                                    R.string.client_service_url);
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The description was not saved and no dialog opens, so the user can edit
                        // the text and press save again.
                        hideProgress();
                        Toast.makeText(RatingActivity.this, getString(R.string.player_unexpected_error), Toast.LENGTH_LONG).show();
                        Log.w(TAG, "Error updating document", e);
                    }
                });
    }

    /**
     * Both buttons get listeners, so RatingDialog shows the second button too.
     */
    private void showThankYouDialog(int resourceId, int titleId, String message){
        RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.setIconResource(resourceId);
        builder.setTitleRes(titleId);
        builder.setMessage(message);
        // The lambdas pass null for the dialog, so dismissDialog later only finishes the activity.
        builder.setYesButton(R.string.go_to_play_store, view -> onPlayStoreClicked(null, view));
        builder.setNoButton(R.string.camera_upgrade_return_to_dashboard, view -> onReturnClicked(null, view));
        RatingDialog dialog = builder.create();
        dialog.show();
    }

    private void onPlayStoreClicked(RatingDialog dialog, View view) {
        openStore(dialog);
    }

    private void onReturnClicked(RatingDialog dialog, View view) {
        returnToDashboard(dialog);
    }

    /*
     * Show a dialog with two action buttons: Contact Customer Service and Return to Dashboard
     */
    private void showContactDialog(int resourceId, int titleId, String message, int customerServiceId){
        RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.setIconResource(resourceId);
        builder.setTitleRes(titleId);
        builder.setMessage(message);
        // customerServiceId is a string resource id; contactCustomerService resolves it to the URL
        // it opens.
        builder.setYesButton(R.string.contact_customer_service, view -> onContactServiceClicked(null, customerServiceId, view));
        builder.setNoButton(R.string.camera_upgrade_return_to_dashboard, view -> onDashboardClicked(null, view));
        RatingDialog dialog = builder.create();
        dialog.show();
    }

    private void onContactServiceClicked(RatingDialog dialog, int customerServiceId, View view) {
        contactCustomerService(dialog, customerServiceId);
    }

    private void onDashboardClicked(RatingDialog dialog, View view) {
        returnToDashboard(dialog);
    }

    /**
     * Records customer_service on the document and opens the service URL only after the write
     * succeeds, finishing the activity first. On failure it only hides the spinner and logs: no
     * toast appears and the dialog stays open.
     */
    private void contactCustomerService(final RatingDialog dialog, final int customerServiceId){
        showProgress();
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference feedbackRef = db.collection(DeviceResources.getFeedbackGatewayName(this)).document(docId);
        feedbackRef
                .update(forwardActionKey, forwardActions[0])
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        onSaveComplete(aVoid);
                    }

                    public void onSaveComplete(Void aVoid){
                        hideProgress();
                        dismissDialog(dialog);
                        openUrl(getString(customerServiceId));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgress();
                        Log.w(TAG, "Error updating document", e);
                    }
                });
    }

    /**
     * Same pattern as contactCustomerService, writing open_store and ending in openPlayStore.
     */
    private void openStore(final RatingDialog dialog){
        showProgress();
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference feedbackRef = db.collection(DeviceResources.getFeedbackGatewayName(this)).document(docId);
        feedbackRef
                .update(forwardActionKey, forwardActions[1])
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        onSaveComplete(aVoid);
                    }

                    public void onSaveComplete(Void aVoid){
                        hideProgress();
                        dismissDialog(dialog);
                        openPlayStore();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgress();
                        Log.w(TAG, "Error updating document", e);
                    }
                });
    }

    /**
     * Writes return_dashboard; on success it does nothing more than finish the activity.
     */
    private void returnToDashboard(final RatingDialog dialog){
        showProgress();
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference feedbackRef = db.collection(DeviceResources.getFeedbackGatewayName(this)).document(docId);
        feedbackRef
                .update(forwardActionKey, forwardActions[2])
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        onSaveComplete(aVoid);
                    }

                    public void onSaveComplete(Void aVoid){
                        hideProgress();
                        dismissDialog(dialog);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgress();
                        Log.w(TAG, "Error updating document", e);
                    }
                });
    }

    /**
     * Accepts a null or already hidden dialog and finishes the activity in every case, so each
     * successful dialog action ends this screen.
     */
    private void dismissDialog(RatingDialog dialog){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }

    private void openUrl(String url) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the viewer start in its own task.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openIntent);
    }

    private void openPlayStore(){
            // Tries the store app's market scheme for this package first.
            Uri marketUri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(marketIntent);
            }
            catch (ActivityNotFoundException e) {
                // Reached when no app handles the market scheme; opens the web store page for the
                // same package id, without the extra flags.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + this.getPackageName())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Returns true for every item, including items that neither case handles.
            switch (item.getItemId()) {
                // The up arrow behaves like Back.
                case android.R.id.home:{
                    onBackPressed();
                    break;
                }
                case R.id.menu_item_save: {
                    // Hides the keyboard before the save starts.
                    AppUtils.hideKeyboard(this);
                    saveRating();
                    break;
                }
            }
            return true;
    }

    private void saveRating(){
        // The text is captured now, so edits made during sign-in do not change what gets written.
        final String description = feedbackInput.getText().toString();
        showProgress();
        signInAndSave(description);
    }

    private void signInAndSave(final String description){
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        String email = "rating@feedback.example";
        String password = "PASSWORD_PLACEHOLDER";
        mFirebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // saveFeedback runs only when task.isSuccessful(). The spinner shown
                        // in saveRating is hidden on the other path here, and on both outcomes of
                        // saveFeedback.
                        if (task.isSuccessful()) {
                            saveFeedback(description);
                        } else {
                            hideProgress();
                            Toast.makeText(RatingActivity.this, getString(R.string.player_unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Runs after onCreate, so feedbackInput is already bound when its length is read
            // below.
            getMenuInflater().inflate(R.menu.menu_save, menu);

            saveMenuItem = menu.findItem(R.id.menu_item_save);
            // Starts enabled only if the field already holds text; the text watcher updates it after.
            saveMenuItem.setEnabled(feedbackInput.length() > 0);
            return true;
    }

    /**
     * Hook from PinLockActivity, answered with the runtime class's simple name.
     */
    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    /**
     * Public, unlike hideProgress; both look up toolbar_progress_bar on each call.
     */
    public void showProgress () {
        ProgressBar progressBar = findViewById(R.id.toolbar_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress () {
        ProgressBar progressBar = findViewById(R.id.toolbar_progress_bar);
        progressBar.setVisibility(View.GONE);
    }
}
