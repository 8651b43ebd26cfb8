/*
 * Lets the user pick a face rating, then signs in to Firebase Auth and adds a feedback document to
 * Firestore each time the rating changes. It then passes the new document id and the rating to
 * RatingActivity. The rating bar listener drives the whole path: it stores the rating and the
 * title in fields and shows the toolbar spinner before sign-in starts. submitRating reads those
 * fields later, from inside the sign-in callback. Both failure paths hide the spinner and show the
 * same error toast, so the user stays on this screen and can pick again.
 */
package com.lordemex.rating;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lordemex.PinLockActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.Resident;
import com.lordemex.resources.DeviceResources;
import com.lordemex.resources.LordemexDateFormatter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.phonegap.lordemex.R;

import java.util.HashMap;
import java.util.Map;

public class PreRatingActivity extends PinLockActivity{
    public static final String TAG = PreRatingActivity.class.getSimpleName();
    /**
     * Last rating from the bar, kept in a field because submitRating and its success callback read
     * it after sign-in completes.
     */
    private float rating = 0f;
    /**
     * Set by setRatingTitle before each submit and written as the document's ratingTitle.
     */
    private String ratingTitle = "";
    private EmojiRatingBar ratingBar;
    /**
     * May be null when no user is stored, and submitRating then leaves out userId and homeId.
     */
    private Resident resident;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_pre_rating);
        // setupToolbar must run before setupRatingListener: it binds ratingBar, and its
        // setRating(0) happens while no listener exists, so opening the screen submits nothing.
        resident = loadResident();
        setupToolbar();
        setupRatingListener();
    }

    /**
     * Gson returns null for a null or empty string, so a missing stored user gives a null
     * resident.
     */
    private Resident loadResident() {
        String json = QueryPreferences.getCurrentUser(this);
        Gson gson = new Gson();
        return gson.fromJson(json, Resident.class);
    }

    private void setupRatingListener() {

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {

                ratingBar.setRating(rating);
                // Writes the outer field, which the parameter of the same name shadows here.
                PreRatingActivity.this.rating = rating;
                // The cast truncates, but a step size of 1 keeps the rating whole, so 4.0f becomes
                // 4.
                onRatingSelected((int)rating);
            }
        });
    }

    private void onRatingSelected(int rating) {
        setRatingTitle(rating);
        showProgress();
        // The spinner is shown before sign-in, so it covers both the auth call and the Firestore
        // write.
        signInAndSubmit();
    }

    private void signInAndSubmit(){
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        String email = "rating@feedback.example";
        String password = "PASSWORD_PLACEHOLDER";
        // The rating is written only when task.isSuccessful(). Otherwise the spinner is
        // hidden and the generic error toast is shown.
        mFirebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            submitRating();
                        } else {
                            hideProgress();
                            Toast.makeText(PreRatingActivity.this, getString(R.string.player_unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Maps 1 to 5 to a title string; any other value, such as 0, falls back to the very satisfied
     * title.
     */
    private void setRatingTitle(int rating) {
        switch (rating) {
            case 1:
                ratingTitle = getString(R.string.rating_very_unsatisfied);
                break;
            case 2:
                ratingTitle = getString(R.string.rating_unsatisfied);
                break;
            case 3:
                ratingTitle = getString(R.string.rating_natural);
                break;
            case 4:
                ratingTitle = getString(R.string.rating_satisfied);
                break;
            case 5:
                ratingTitle = getString(R.string.rating_very_satisfied);
                break;
            default:
                ratingTitle = getString(R.string.rating_very_satisfied);
                break;
        }
    }

    private void setupToolbar(){
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_report_bug);
        }

        ratingBar = findViewById(R.id.emojiratingbar);
        ratingBar.setRating(0.0f);
    }

    private void submitRating(){
        String currentDateTimeString = LordemexDateFormatter.getCurrentDateTime();
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Fields of the feedback document
        Map<String, Object> user = new HashMap<>();
        user.put("description", "");
        // Stored as a whole number, so 4.0f is written as 4.
        user.put("rating", (long)rating);
        user.put("ratingTitle", ratingTitle);
        user.put("currentDate", currentDateTimeString);
        user.put("forwardAction", "");
        // app_name is read from the com.pedro.vlc R class, not from the app's own R.
        user.put("brandName", getString(com.pedro.vlc.R.string.app_name));
        user.put("platformAndVersion", "android-" + LordemexRestClient.getVersionName(this));
        if (resident != null){
            user.put("userId", resident.getResidentId());
            user.put("homeId", QueryPreferences.getStoredHomeId(this));
        }
        // Add a new document with a generated ID
        db.collection(DeviceResources.getFeedbackGatewayName(this))
                .add(user)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        openResult(documentReference);
                    }

                    // Hides the spinner and starts RatingActivity with the generated document id
                    // and the whole-number rating. It then finishes this activity so that Back
                    // does not return to this picker.
                    public void openResult(DocumentReference documentReference){
                        hideProgress();
                        Intent intent = new Intent(PreRatingActivity.this, RatingActivity.class);
                        intent.putExtra("docId", documentReference.getId());
                        intent.putExtra("rating", (int)rating);
                        PreRatingActivity.this.startActivity(intent);
                        PreRatingActivity.this.finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The document was not added, so the user stays here with the bar still
                        // set.
                        hideProgress();
                        Toast.makeText(PreRatingActivity.this, getString(R.string.player_unexpected_error), Toast.LENGTH_LONG).show();
                        Log.w(TAG, "Error adding document", e);
                    }
                });

    }

    /**
     * Looks up the toolbar spinner on each call, so the layout must contain toolbar_progress_bar.
     */
    public void showProgress () {
        ProgressBar progressBar = findViewById(R.id.toolbar_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress () {
        ProgressBar progressBar = findViewById(R.id.toolbar_progress_bar);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hook from PinLockActivity, answered with the runtime class's simple name.
     */
    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }
}
