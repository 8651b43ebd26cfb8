/*
 * Shows one contact's landline, mobile and email, hiding empty blocks, and lets the user edit the
 * contact in a nested dialog. The fragment reads the contact from its arguments in onCreate, draws
 * it in onViewCreated and onResume, and opens EditDialog from the options menu with itself as the
 * target fragment. The dialog validates the form, writes the edits into the contact read from its
 * own arguments and hands that contact back through onActivityResult. The fragment then sends it
 * through the REST client and redraws at once. On success mContact is replaced and the dialog
 * dismissed; on error the previous contact is restored and the dialog's progress bar is stopped.
 */
package com.lordemex.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.dto.contact.ContactPerson;
import com.sdsmdg.tastytoast.TastyToast;

import timber.log.Timber;

/**
 * mContact is the last contact the server accepted, and it changes only in onSuccess; mEditDialog
 * is kept so the network callbacks can dismiss the dialog or stop its progress bar.
 */
public class ContactDetailsFragment extends LordemexFragment {

    /**
     * Argument key under which newInstance stores the contact and onCreate reads it back.
     */
    private static final String ARG_CONTACT_DETAILS = "contact_details";
    private static final String TAG = "ContactDetailsFragment";
    /**
     * Request code given to EditDialog through setTargetFragment; onActivityResult acts only on
     * results that carry it.
     */
    private static final int EDIT_CONTACT_REQUEST = 1;
    private ContactPerson mContact;
    private TextView mPhoneLand;
    private TextView mPhoneMobile;
    private TextView mEmail;
    private ViewGroup mLandlineBlock;
    private ViewGroup mMobileBlock;
    private ViewGroup mEmailBlock;
    private ViewGroup mPhoneNumbersContainer;
    private Callbacks mLocalCallbacks;
    private EditDialog mEditDialog;
    private LordemexRestClient mLordemexRestClient;

    /**
     * Title codes as stored by ContactPerson.setTitle; setTitle checks the first radio button for
     * TITLE_MR and the second for every other value.
     */
    public static final int TITLE_MR = 1;

    public static final int TITLE_MRS = 2;

    /**
     * Host activity contract; updateUI sends the formatted title-plus-name string through it.
     */
    public interface Callbacks {
        void setTitle(String title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException when the host activity does not implement Callbacks,
        // so a wrong host fails at attach time.
        mLocalCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so updateUI, which calls getLocalCallbacks() without a null check,
        // must only run while the fragment is attached.
        mLocalCallbacks = null;
    }

    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    /**
     * The contact travels in the arguments bundle, so it is restored when the system re-creates
     * the fragment.
     */
    public static ContactDetailsFragment newInstance(final ContactPerson contact) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT_DETAILS, contact);

        ContactDetailsFragment fragment = new ContactDetailsFragment();
        fragment.setArguments(args);

        return  fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_details, container, false);
        initView(view);
        return view;
    }

    /**
     * Every view is bound here, before onViewCreated calls updateUI, which writes into all of
     * them.
     */
    private void initView(final View view) {
        mPhoneLand = (TextView) view.findViewById(R.id.contact_details_land);
        mPhoneMobile = (TextView) view.findViewById(R.id.contact_details_mobile);
        mEmail = (TextView) view.findViewById(R.id.contact_details_email);
        mLandlineBlock = (ViewGroup) view.findViewById(R.id.contact_details_landline_block);
        mPhoneNumbersContainer = (ViewGroup) view.findViewById(R.id.contact_details_phone_numbers_container);
        mMobileBlock = (ViewGroup) view.findViewById(R.id.contact_details_mobile_block);
        mEmailBlock = (ViewGroup) view.findViewById(R.id.dashboard_email_block);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mContact stays null, and updateUI then returns early and leaves the
        // layout as inflated.
        if (getArguments() != null) {
            mContact = (ContactPerson) getArguments().getSerializable(ARG_CONTACT_DETAILS);
        }
        // Without this call onCreateOptionsMenu is never invoked and the modify item never
        // appears.
        setHasOptionsMenu(true);
        mLordemexRestClient = LordemexRestClient.getClient(getActivity());
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUI(mContact);
    }

    /**
     * Null input is a no-op. Each block is hidden when its value is null or empty, and the phone
     * container is hidden only when both numbers are, so no empty frame is shown.
     */
    private void updateUI(final ContactPerson contactPerson) {
        if (contactPerson == null) return;
        // The numeric title code is turned into text by Utils.getTitleById and put before the name
        // string formatted from first and last name.
        getLocalCallbacks().setTitle(Utils.getTitleById(mContact.getTitle(), getActivity()) + " " + getString(R.string.contacts_name_surname, mContact.getFirstName(), mContact.getLastName()));
        mPhoneLand.setText(contactPerson.getPhoneNumber());
        mPhoneMobile.setText(contactPerson.getMobilePhoneNumber());
        mEmail.setText(contactPerson.getEmailAddress());
        showHideBlock(contactPerson.getPhoneNumber(), mLandlineBlock);
        showHideBlock(contactPerson.getMobilePhoneNumber(), mMobileBlock);
        showHideBlock(contactPerson.getEmailAddress(), mEmailBlock);

        // For example, landline "" and mobile "0712345678" keep the container visible with only
        // the mobile block shown; both null or "" hide the whole container.
        if ((contactPerson.getPhoneNumber() != null && !contactPerson.getPhoneNumber().isEmpty())
                || (contactPerson.getMobilePhoneNumber() != null && !contactPerson.getMobilePhoneNumber().isEmpty())) {
            mPhoneNumbersContainer.setVisibility(View.VISIBLE);
        } else {
            mPhoneNumbersContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Timber.d("onCreateOptionsMenu: ");
        // Inflates the contact-details menu and forces the modify item visible.
        inflater.inflate(R.menu.menu_contact_details, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_modify_contact);
        menuItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Timber.d("onOptionsItemSelected: ");

        int id = item.getItemId();

        // Opening the dialog consumes the event; any other item falls through to super.
        if (id == R.id.menu_item_modify_contact) {
            showEditDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * null and "" count as empty; the value is not trimmed, so "  " keeps the block visible.
     */
    private void showHideBlock(final String data, final ViewGroup block) {
        Timber.d("showHideBlock: ");
        if (data == null || data.isEmpty()) {
            block.setVisibility(View.GONE);
        } else {
            Timber.d("showHideBlock: data = " + data + " is not empty");
            block.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The target fragment and request code are how the dialog's cancel and save handlers reach
     * onActivityResult.
     */
    private void showEditDialog() {
        mEditDialog = EditDialog.newInstance(mContact);
        FragmentManager fm = getFragmentManager();
        mEditDialog.setTargetFragment(this, EDIT_CONTACT_REQUEST);
        mEditDialog.show(fm, null);
    }

    /**
     * Static nested, as the framework requires, so it can be re-created from its arguments alone.
     * Save shows the progress bar and leaves the dialog open; the outer fragment closes it or
     * stops the spinner once the server answers.
     */
    public static class EditDialog extends DialogFragment {

        private static final String CONTACT_DETAILS_PARAMETER = "contact_details";
        /**
         * Intent extra key that onActivityResult uses to read the edited contact back.
         */
        private static final String EXTRA_CONTACT_DETAILS = "com.lordemex.my.EditContact.data";
        private ContactPerson mContactPerson;
        private Button cancelButton;
        private Button saveButton;
        private TextInputLayout nameLayout;
        private EditText nameEdit;
        private TextInputLayout lastNameLayout;
        private EditText lastNameEdit;
        private TextInputLayout landLineLayout;
        private EditText landLineEdit;
        private TextInputLayout mobileLayout;
        private EditText mobileEdit;
        private TextInputLayout emailLayout;
        private EditText emailEdit;
        private Switch systemMessagesSwitch;
        private RadioGroup titleGroup;
        private ProgressBar mProgressBar;

        public static EditDialog newInstance(final ContactPerson contact) {
            EditDialog fragment = new EditDialog();
            Bundle args = new Bundle();
            args.putSerializable(CONTACT_DETAILS_PARAMETER, contact);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The no-title feature is requested before super.onActivityCreated, because a window
         * feature can only be requested before content is set on the window. Adjust-resize lets
         * the keyboard shrink the dialog instead of covering the fields.
         */
        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.onActivityCreated(savedInstanceState);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            // Relies on the arguments set by newInstance; there is no null check.
            mContactPerson = (ContactPerson) getArguments().getSerializable(CONTACT_DETAILS_PARAMETER);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_contact, null);
            cancelButton = (Button) view.findViewById(R.id.contact_cancel_button);
            saveButton = (Button) view.findViewById(R.id.contact_save_button);

            titleGroup = (RadioGroup) view.findViewById(R.id.title_radio_group);
            nameLayout = (TextInputLayout) view.findViewById(R.id.name_layout);
            nameEdit  = (EditText) view.findViewById(R.id.name_edit);
            lastNameLayout = (TextInputLayout) view.findViewById(R.id.lastname_layout);
            lastNameEdit = (EditText) view.findViewById(R.id.lastname_edit);
            landLineLayout = (TextInputLayout) view.findViewById(R.id.landline_layout);
            landLineEdit = (EditText) view.findViewById(R.id.landline_edit);
            mobileLayout = (TextInputLayout) view.findViewById(R.id.mobile_layout);
            mobileEdit = (EditText) view.findViewById(R.id.mobile_edit);
            emailLayout = (TextInputLayout) view.findViewById(R.id.email_layout);
            emailEdit = (EditText) view.findViewById(R.id.email_edit);
            systemMessagesSwitch = (Switch) view.findViewById(R.id.receive_system_messages);
            mProgressBar = (ProgressBar) view.findViewById(R.id.contact_dialog_loading);
            // INVISIBLE rather than GONE keeps the bar's space, so the form does not shift when
            // save shows it.
            mProgressBar.setVisibility(View.INVISIBLE);

            nameEdit.setText(mContactPerson.getFirstName());
            lastNameEdit.setText(mContactPerson.getLastName());
            landLineEdit.setText(mContactPerson.getPhoneNumber());
            mobileEdit.setText(mContactPerson.getMobilePhoneNumber());
            emailEdit.setText(mContactPerson.getEmailAddress());
            systemMessagesSwitch.setChecked(mContactPerson.isReceiveSystemMessages());
            // Uses the outer class's static setTitle to check the matching radio button.
            ContactDetailsFragment.setTitle(titleGroup, mContactPerson.getTitle());

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Reports RESULT_CANCELED (0) with no data; onActivityResult ignores it
                    // because it needs a positive code and non-null data.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    hideKeyboardFroEditViews();
                    dismiss();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Every check runs before the final return, so all field errors show at once
                    // instead of one per tap.
                    boolean hasError = false;
                    // At least one contact method must be non-blank after trimming; when all three
                    // are blank, all three layouts get the same error and the length checks are
                    // skipped.
                    if (landLineEdit.getText().toString().trim().isEmpty()
                            && mobileEdit.getText().toString().trim().isEmpty()
                            && emailEdit.getText().toString().trim().isEmpty()) {
                        landLineLayout.setError(getString(R.string.edit_contact_contact_method_error));
                        mobileLayout.setError(getString(R.string.edit_contact_contact_method_error));
                        emailLayout.setError(getString(R.string.edit_contact_contact_method_error));
                        hasError = true;
                    } else {
                        Utils.hideError(getActivity(), landLineEdit, landLineLayout);
                        Utils.hideError(getActivity(), mobileEdit, mobileLayout);
                        Utils.hideError(getActivity(), emailEdit, emailLayout);

                        // Each non-blank phone must be 4 to 18 characters after trimming: "123"
                        // (3) fails, "0123" (4) passes, a 19-character value fails.
                        if (landLineEdit.getText().toString().trim().length() > 0) {
                            if (landLineEdit.getText().toString().trim().length() > 18
                                    || landLineEdit.getText().toString().trim().length() < 4) {
                                landLineLayout.setError(getString(R.string.edit_contact_error_digits_only));
                                hasError = true;
                            } else Utils.hideError(getActivity(), landLineEdit, landLineLayout);
                        }

                        if (mobileEdit.getText().toString().trim().length() > 0) {
                            if (mobileEdit.getText().toString().trim().length() > 18
                                    || mobileEdit.getText().toString().trim().length() < 4) {
                                mobileLayout.setError(getString(R.string.edit_contact_error_digits_only));
                                hasError = true;
                            } else Utils.hideError(getActivity(), mobileEdit, mobileLayout);
                        }
                    }

                    // Sits outside the else branch, so it runs even when the contact-method error
                    // was set; an empty email skips it.
                    if (!emailEdit.getText().toString().isEmpty()) {
                        if (!Utils.isValidEmail(emailEdit.getText().toString())) {
                            Timber.d("onClick: Email is invalid " + emailEdit.getText().toString());
                            emailLayout.setError(getString(R.string.edit_contact_error_email));
                            hasError = true;
                        } else Utils.hideError(getActivity(), emailEdit, emailLayout);
                    }

                    // Both names are checked with Utils.isValidName on the untrimmed text.
                    if (!Utils.isValidName(nameEdit.getText().toString())) {
                        nameLayout.setError(getString(R.string.edit_contact_error_name));
                        hasError = true;
                    } else Utils.hideError(getActivity(), nameEdit, nameLayout);

                    if (!Utils.isValidName(lastNameEdit.getText().toString())) {
                        lastNameLayout.setError(getString(R.string.edit_contact_error_last_name));
                        hasError = true;
                    } else Utils.hideError(getActivity(), lastNameEdit, lastNameLayout);

                    // Any error returns with the contact unchanged and the dialog still open.
                    if (hasError) {
                        Timber.d("onClick: hasError = true");
                        return;
                    } else {

                        Timber.d("onClick: hasError = false");
                    }



                    // Any checked id other than mr_radio, including -1 when nothing is checked,
                    // stores TITLE_MRS.
                    int id = titleGroup.getCheckedRadioButtonId();
                    if (id == R.id.mr_radio) {
                        mContactPerson.setTitle(TITLE_MR);
                    } else mContactPerson.setTitle(TITLE_MRS);
                    // Values are stored untrimmed, so spaces around a number that passed the
                    // trimmed length check are saved as typed.
                    mContactPerson.setFirstName(nameEdit.getText().toString());
                    mContactPerson.setLastName(lastNameEdit.getText().toString());
                    mContactPerson.setPhoneNumber(landLineEdit.getText().toString());
                    mContactPerson.setMobilePhoneNumber(mobileEdit.getText().toString());
                    mContactPerson.setEmailAddress(emailEdit.getText().toString());
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_CONTACT_DETAILS, mContactPerson);
                    // A positive result code marks a saved contact for the target fragment
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, intent);
                    // The dialog stays open with the spinner showing; the outer fragment's
                    // saveContact dismisses it on success or calls stopLoading on error.
                    mProgressBar.setVisibility(View.VISIBLE);
                    hideKeyboardFroEditViews();
                }
            });

            dialogBuilder.setView(view);
            return dialogBuilder.create();
        }

        /**
         * Asks the input method to hide the keyboard for each form field's window.
         */
        private void hideKeyboardFroEditViews() {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(landLineEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.hideSoftInputFromWindow(mobileEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.hideSoftInputFromWindow(lastNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        /**
         * Called by the outer fragment when the server save fails, so the form can be edited and
         * saved again.
         */
        public void stopLoading() {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any value other than TITLE_MR checks the second child; the casts need the group's first two
     * children to be RadioButtons.
     */
    private static void setTitle(final RadioGroup editTitleGroup, int title) {
        if (title == TITLE_MR) {
            RadioButton radioButton = (RadioButton) editTitleGroup.getChildAt(0);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = (RadioButton) editTitleGroup.getChildAt(1);
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // The dialog's save sends RESULT_FIRST_USER (1) with data and passes this test; cancel
        // sends 0 with null and is ignored.
        if (requestCode == EDIT_CONTACT_REQUEST && resultCode > 0 && data != null) {
            try {
                // An extra of another type throws ClassCastException, which is caught below and
                // shown as an error toast.
                final ContactPerson contact = (ContactPerson) data.getSerializableExtra(EditDialog.EXTRA_CONTACT_DETAILS);
                // The UI is redrawn with the edits before the server answers; onError reverts it
                // by redrawing mContact.
                saveContact(contact);
                updateUI(contact);
            } catch (ClassCastException e) {
                Log.e(TAG, "onActivityResult: There is no contact details.", e);
                TastyToast.makeText(getActivity(), getString(R.string.edit_contact_error), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        }
    }

    /**
     * Applies the edit to the REST client's contact state, then sends the client's whole contact
     * list through setContactDetails. mContact still holds the previous contact until onSuccess,
     * which is what onError rolls back to.
     */
    private void saveContact(final ContactPerson contact) {
        mLordemexRestClient.updateContactDetails(contact);
        mLordemexRestClient.setContactDetails(getActivity(), mLordemexRestClient.getContacts(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                // The response can arrive after the fragment has left its activity; getActivity
                // and getString need it attached, so the callback stops here.
                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                TastyToast.makeText(getActivity(), getString(R.string.edit_contact_success), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                mContact = contact;
                hideKeyboard(getActivity());
                if (mEditDialog != null) mEditDialog.dismiss();
            }

            @Override
            public void onError(final int errorCode) {
                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                Timber.d("onError: ");
                // Undoes the early update from onActivityResult by putting the previous contact
                // back into the client state and the screen.
                mLordemexRestClient.updateContactDetails(mContact);
                updateUI(mContact);
                TastyToast.makeText(getActivity(), getString(R.string.edit_contact_error_server), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                if (mEditDialog != null) mEditDialog.stopLoading();
            }
        });
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    private static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Redraws from mContact whenever the fragment returns to the foreground, and hides any
     * keyboard the dialog left open.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard(getActivity());
        updateUI(mContact);
    }
}
