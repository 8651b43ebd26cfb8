/*
 * Builds a plain-text email with the user's description and an optional log file attached, then
 * lets the user pick the app that sends it. onCreate inflates the layout and binds the toolbar and
 * input views in initViews before wiring the send button, so the fields are set before any click
 * reaches sendFeedback. A single ACTION_SEND intent is wrapped in a chooser.
 */
package com.lordemex.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.c.a.f;
import com.lordemex.PinLockActivity;
import com.lordemex.resources.InputValidator;
import com.google.android.material.textfield.TextInputEditText;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;

public class FeedbackActivity extends PinLockActivity {

    public static final String TAG = FeedbackActivity.class.getSimpleName();

    private Button sendButton;
    private TextInputEditText descriptionField;
    private CheckBox logCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        // Must run after initViews, because it dereferences sendButton, which stays null until
        // then.
        setupSendButton();
    }

    private void setupSendButton() {
        sendButton.setOnClickListener(this::onSendClicked);
    }

    private void onSendClicked(View view) {
        sendFeedback();
    }

    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"appfeedback@mail.example", "developer@mail.example"});
        // The title format string is filled with the app name, which is taken from another
        // module's resources.
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_email_title), getString(com.pedro.vlc.R.string.app_name)));

        // An empty description leaves EXTRA_TEXT out entirely instead of sending a blank body.
        if (!InputValidator.isEmpty(descriptionField)) {
            intent.putExtra(Intent.EXTRA_TEXT, descriptionField.getText());
        }

        if (logCheckBox.isChecked()) {
            File file = f.a(this, "logs.txt", true);
            // When the lookup gives null or a missing file, no attachment is added and a toast
            // says so, but the chooser below still opens so the mail can go out without logs.
            if (file != null && file.exists()) {
                // The authority is the package name plus ".provider". It must match a FileProvider
                // declared for the app, or getUriForFile throws IllegalArgumentException.
                Uri logsUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getPackageName() + ".provider",
                        file
                );
                intent.putExtra(Intent.EXTRA_STREAM, logsUri);
            } else {
                TastyToast.makeText(this, "Nothing logged yet!", Toast.LENGTH_LONG, 5);
            }
        }
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_chooser_title)));
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_report_bug);
        }
        sendButton = findViewById(R.id.feedback_send_btn);
        descriptionField = findViewById(R.id.feedback_description_et);
        logCheckBox = findViewById(R.id.feedback_log_cb);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initViews arrives as android.R.id.home and is handled as a back
        // press.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }
}
