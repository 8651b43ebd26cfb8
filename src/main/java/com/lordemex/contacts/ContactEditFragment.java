/*
 * Puts a contact's fields into an editable form hosted directly in the fragment and, from the save
 * menu item, starts EditContactActivity for a result. The contact arrives through the arguments
 * bundle set by newInstance, is read in onCreate and copied into the form in onViewCreated. The
 * intent built in onOptionsItemSelected carries mContact as read from the arguments, not the
 * form's current text.
 */
package com.lordemex.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.lordemex.EditContactActivity;
import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.dto.contact.ContactPerson;

/**
 * Holds the contact from the arguments and the form views bound in initView.
 */
public class ContactEditFragment extends LordemexFragment {

    /**
     * Argument key shared in value, not in constant, with ContactDetailsFragment.
     */
    private static final String ARG_CONTACT_DETAILS = "contact_details";
    private ContactPerson mContact;
    private EditText mLastNameEdit;
    private EditText mLandLineEdit;
    private EditText mMobileEdit;
    private EditText mEmailEdit;
    private Switch mReceiveSystemMessages;
    private RadioGroup mTitleRadioGroup;
    private EditText mNameEdit;

    public static ContactEditFragment newInstance(final ContactPerson contact) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT_DETAILS, contact);

        ContactEditFragment fragment = new ContactEditFragment();
        fragment.setArguments(args);

        return  fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Reuses the same form layout as ContactDetailsFragment.EditDialog, so both bind the same
        // view ids.
        View view = inflater.inflate(R.layout.fragment_edit_contact, container, false);
        initView(view);
        return view;
    }

    /**
     * Views are bound before onViewCreated fills them.
     */
    private void initView(final View view) {
        mNameEdit = (EditText) view.findViewById(R.id.name_edit);
        mLastNameEdit = (EditText) view.findViewById(R.id.lastname_edit);
        mLandLineEdit = (EditText) view.findViewById(R.id.landline_edit);
        mMobileEdit = (EditText) view.findViewById(R.id.mobile_edit);
        mEmailEdit = (EditText) view.findViewById(R.id.email_edit);
        mReceiveSystemMessages = (Switch) view.findViewById(R.id.receive_system_messages);
        mTitleRadioGroup = (RadioGroup) view.findViewById(R.id.title_radio_group);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mContact stays null, the form is left blank, and the save intent
        // carries null.
        if (getArguments() != null) {
            mContact = (ContactPerson) getArguments().getSerializable(ARG_CONTACT_DETAILS);
        }
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mContact != null) {
            mNameEdit.setText(mContact.getFirstName());
            mLastNameEdit.setText(mContact.getLastName());
            mLandLineEdit.setText(mContact.getPhoneNumber());
            mMobileEdit.setText(mContact.getMobilePhoneNumber());
            mEmailEdit.setText(mContact.getEmailAddress());
            mReceiveSystemMessages.setChecked(mContact.isReceiveSystemMessages());
            setTitle(mTitleRadioGroup, mContact.getTitle());
        }
    }

    /**
     * Same mapping as ContactDetailsFragment.setTitle: TITLE_MR checks the first child and every
     * other value the second.
     */
    private void setTitle(final RadioGroup editTitleGroup, int title) {
        if (title == ContactDetailsFragment.TITLE_MR) {
            RadioButton radioButton = (RadioButton) editTitleGroup.getChildAt(0);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = (RadioButton) editTitleGroup.getChildAt(1);
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the edit menu and forces the save item visible.
        inflater.inflate(R.menu.menu_edit_contact, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_save_contact);
        menuItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_save_contact) {
            // Request code 1 identifies this launch of EditContactActivity; selecting save
            // consumes the event.
            startActivityForResult(EditContactActivity.newIntent(getActivity(), mContact), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
