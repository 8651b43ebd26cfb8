/*
 * Edits an existing contact or, when the intent carries no "contact_details" extra, creates a new
 * one. onCreate looks up the views, reads the contact and fills the form. onPostCreate then
 * attaches change listeners, after which any text edit, switch toggle or spinner selection enables
 * Save. Saving validates the form, copies the fields into the contact and asks the presenter to
 * update or add it. The presenter brackets the request with startLoading and stopLoading, and on
 * success calls showContact or showLoading, which send a local broadcast and leave. Back asks for
 * confirmation while Save is enabled or a request is running.
 */
package com.lordemex.contacts.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.ContactPerson;
import com.lordemex.residents.MvpActivity;
import com.lordemex.resources.InputValidator;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

/**
 * Contacts edit screen
 */
public class ContactEditActivity extends MvpActivity<ContactEditPresenter>
        implements TextWatcher, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, ContactEditView {

    private Spinner titleSpinner;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;
    private EditText mobileField;
    private EditText emailField;
    private EditText confirmEmailField;
    private MenuItem saveMenuItem;
    private ContactPerson contact;
    /**
     * True by default. onCreate clears it when no contact came in, which switches populateFields,
     * showSystemMessageBlock and saveContact into add mode.
     */
    private boolean isEditing = true;
    /**
     * True between startLoading and stopLoading; while it is set, onBackPressed asks before
     * leaving.
     */
    private boolean loading;
    private Switch systemMsgSwitch;
    private RelativeLayout systemMsgLayout;
    private TextView receiveMethodText;
    private View divider;

    @NonNull
    @Override
    public ContactEditPresenter createPresenter() {
        return createEditPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenName = false;
        setContentView(R.layout.activity_contact_edit);
        // Views come first because populateFields writes into them, and the contact must be read
        // before isEditing is decided.
        initViews();
        readContactFromIntent();
        if (contact == null) {
            isEditing = false;
        }
        populateFields();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listeners are attached only after populateFields has set the initial text, so filling
        // the form does not enable Save.
        attachListeners();
        showSystemMessageBlock();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        saveMenuItem = menu.findItem(R.id.menu_item_save);
        // Save starts disabled and is enabled by the first change.
        saveMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_item_save:
                logFirebaseEvent("tapSaveContactInfo");
                AppUtils.hideKeyboard(this);
                // The contact is sent only if every validation check passes.
                if (validateInput()) saveContact();
                break;

            default:
                break;
        }

        return true;
    }

    public ContactEditPresenter createEditPresenter() {
        return new ContactEditPresenter(this);
    }

    /**
     * Makes the system-message block and its divider visible in two cases: when editing the
     * contact whose position matches the first list entry, or when adding to an empty list.
     * Otherwise their visibility is left as the layout sets it.
     */
    private void showSystemMessageBlock() {
        if (isEditing) {
            if (mPresenter.isFirstPerson(contact)) {
                systemMsgLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPresenter.isContactListEmpty()) {
                systemMsgLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        InputFilter filter = InputValidator.createCharFilter(this, R.string.un_allowed_char_error);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Up is shown with a clear icon and is routed to onBackPressed, so it also asks before
            // discarding changes.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_dark);
        }

        titleSpinner = findViewById(R.id.contact_edit_title_sp);
        // Spinner position 0 corresponds to title code 1.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.titles_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        titleSpinner.setAdapter(adapter);
        firstNameField = findViewById(R.id.contact_edit_first_name_et);
        lastNameField = findViewById(R.id.contact_edit_last_name_et);
        phoneField = findViewById(R.id.contact_edit_phone_et);
        mobileField = findViewById(R.id.contact_edit_mobile_et);
        emailField = findViewById(R.id.contact_edit_email_et);
        confirmEmailField = findViewById(R.id.contact_edit_confirm_email_et);
        systemMsgLayout = findViewById(R.id.contact_system_msg);
        systemMsgSwitch = findViewById(R.id.receive_system_msg);
        divider = findViewById(R.id.divider_7);
        receiveMethodText = findViewById(R.id.receive_method);

        firstNameField.setFilters(new InputFilter[]{filter});
        lastNameField.setFilters(new InputFilter[]{filter});
    }

    private void readContactFromIntent() {
        final Intent intent = getIntent();
        contact = null;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            contact = extras.getParcelable("contact_details");
        }
    }

    private void populateFields() {

        // Add mode only sets the screen title and leaves every field empty.
        if (!isEditing) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.add_new_contact));
            }
            return;
        }
        // Title codes start at 1 and spinner positions at 0, so code 1 selects position 0 and
        // saveContact adds 1 back.
        titleSpinner.setSelection(contact.getTitle() - 1);
        firstNameField.setText(contact.getFirstName());
        lastNameField.setText(contact.getLastName());
        phoneField.setText(contact.getPhoneNumber());
        mobileField.setText(contact.getMobilePhoneNumber());
        emailField.setText(contact.getEmailAddress());
        // The confirm field is prefilled with the same address, so an unchanged email passes
        // checkEmailMatch.
        confirmEmailField.setText(contact.getEmailAddress());
        systemMsgSwitch.setChecked(contact.isReceiveSystemMessages());
        if (contact.isReceiveSystemMessages()) {
            receiveMethodText.setText(R.string.receive_system_message_and_email);
        } else {
            receiveMethodText.setText(R.string.receive_system_message_only_by_email);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(String.format("%s %s %s", getString(R.string.modify_resident), contact.getFirstName(), contact.getLastName()));
        }
    }

    private void attachListeners() {
        final Handler handler = new Handler();
        // The spinner reports its initial selection through onItemSelected after layout. Attaching
        // its listener 200 ms later keeps that first report from enabling Save.
        handler.postDelayed(this::attachSpinnerListener, 200);

        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);
        phoneField.addTextChangedListener(this);
        mobileField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);
        systemMsgSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Registers the title spinner listener; posted with a delay from {@link #attachListeners()}.
     */
    private void attachSpinnerListener() {
        titleSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Checks run in order and stop at the first failure. Both names must be non-empty, and at
     * least one of phone, mobile, email or confirm email must be filled. After that, each phone
     * field and the email pair go through InputValidator.
     */
    private boolean validateInput() {
        if (!InputValidator.checkNotEmpty(firstNameField)) return false;
        if (!InputValidator.checkNotEmpty(lastNameField)) return false;
        boolean areAllEmpty = InputValidator.isEmpty(phoneField) &&
                InputValidator.isEmpty(mobileField) &&
                InputValidator.isEmpty(emailField) &&
                InputValidator.isEmpty(confirmEmailField);
        // When all contact fields are empty, only this dialog explains the failure and nothing is
        // sent.
        if (areAllEmpty) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            dialogBuilder.setTitle(R.string.contacts_edit_error_title);
            dialogBuilder.setMessage(R.string.contacts_edit_error_message);
            dialogBuilder.setPositiveButton(R.string.ok, ContactEditActivity::onDialogOk);
            dialogBuilder.show();
            return false;
        }
        if (!InputValidator.checkPhone(phoneField)) return false;
        if (!InputValidator.checkPhone(mobileField)) return false;
        if (!InputValidator.checkEmailMatch(emailField, confirmEmailField)) return false;
        return true;
    }

    private static void onDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Save is enabled after any change since the form was loaded. Confirming the dialog leaves
        // without saving.
        if (saveMenuItem.isEnabled() || loading) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setTitle(R.string.resident_edit_dialog_title);
            builder.setMessage(R.string.resident_edit_dialog_message);
            builder.setPositiveButton(R.string.resident_edit_dialog_positive, this::onDiscardConfirmed);
            builder.setNegativeButton(R.string.resident_edit_dialog_negative, ContactEditActivity::onDiscardCancelled);
            builder.show();
        } else {
            finishEditing();
        }
    }

    private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
        finishEditing();
    }

    private static void onDiscardCancelled(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Calls the superclass's back handling directly to skip this class's confirmation. It then
     * plays the slide-to-bottom exit that matches the details screen's slide-from-top entry.
     */
    private void finishEditing() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any text change in the five watched fields enables Save.
        setSaveEnabled(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        setSaveEnabled(true);
    }

    private void setSaveEnabled(boolean enabled) {
        saveMenuItem.setEnabled(enabled);
    }

    /**
     * In add mode a fresh ContactPerson replaces the null field, so the update and broadcast paths
     * later see this object.
     */
    private void saveContact() {
        if (!isEditing) {
            //isAdding
            contact = new ContactPerson();
        }
        // Converts the zero-based spinner position back into a title code, so position 1 gives 2.
        contact.setTitle(titleSpinner.getSelectedItemPosition() + 1);
        contact.setFirstName(firstNameField.getText().toString());
        contact.setLastName(lastNameField.getText().toString());
        contact.setEmailAddress(emailField.getText().toString());
        contact.setPhoneNumber(phoneField.getText().toString());
        contact.setMobilePhoneNumber(mobileField.getText().toString());
        contact.setReceiveSystemMessages(systemMsgSwitch.isChecked());
        if (isEditing) {
            mPresenter.updateContact(contact);
        } else {
            mPresenter.addContact(contact);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        setSaveEnabled(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // do nothing
    }

    /**
     * Called after a successful update. It broadcasts the field contact, which saveContact has
     * just filled from the form, as "contact_updated" with the extra "contact_modifications", then
     * leaves the screen.
     */
    @Override
    public void showContact(ContactPerson contact) {
        broadcastContactUpdated(this.contact);
        finishEditing();
    }

    /**
     * Called after a successful add. It broadcasts "contact_added" with no extras, then leaves the
     * screen.
     */
    @Override
    public void showLoading() {
        broadcastContactAdded();
        finishEditing();
    }

    private void broadcastContactAdded() {
        final Intent intent = new Intent("contact_added");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastContactUpdated(ContactPerson contact) {
        final Intent intent = new Intent("contact_updated");
        intent.putExtra("contact_modifications", contact);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void showError(String errorMessage) {
        int errorMessageRes;
        // The switch has only a default case, so every message maps to the generic unknown-error
        // string.
        switch (errorMessage) {

            default:
                errorMessageRes = R.string.auto_arm_error_unknown;
                break;
        }
        TastyToast.makeText(this, getString(errorMessageRes), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public void startLoading() {
        ((ProgressBar) findViewById(R.id.toolbar_progress_bar)).setVisibility(View.VISIBLE);
        loading = true;
        setFieldsEnabled(false);
    }

    @Override
    public void stopLoading() {
        ((ProgressBar) findViewById(R.id.toolbar_progress_bar)).setVisibility(View.GONE);
        loading = false;
        // Re-enabling the fields also enables Save, so after a failed request the user can retry
        // without editing.
        setFieldsEnabled(true);
    }

    /**
     * Toggles the spinner, the five text fields and Save together.
     */
    private void setFieldsEnabled(boolean enabled) {
        titleSpinner.setEnabled(enabled);
        firstNameField.setEnabled(enabled);
        lastNameField.setEnabled(enabled);
        phoneField.setEnabled(enabled);
        mobileField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        saveMenuItem.setEnabled(enabled);
    }
}
