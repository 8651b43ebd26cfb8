/*
 * Shows one contact's details. newIntent passes a serialized ContactPerson, and the same extra is
 * read twice: once to build ContactDetailsFragment and once into mContact for the
 * collapsing-toolbar title. updateUI rebuilds that title after onCreate and when a
 * CHANGE_CONTACT_REQUEST result arrives.
 */
package com.lordemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.lordemex.contacts.ContactDetailsFragment;
import com.lordemex.dto.contact.ContactPerson;
import com.phonegap.lordemex.R;

public class ContactDetailsActivity extends SingleFragmentActivity implements ContactDetailsFragment.Callbacks {
    private static final String EXTRA_CONTACT_DETAILS = "com.lordemex.contact_details";
    private static final String TAG = "ContactDetailsActivity";
    private Toolbar mToolbar;
    private CollapsingToolbarLayout mCollapsingTitle;
    private AppBarLayout mAppBar;

    ContactPerson mContact;

    @Override
    protected Fragment createInitialFragment() {
        Intent intent = getIntent();
        // Reads the intent directly rather than mContact, which onCreate assigns only after
        // super.onCreate returns.
        ContactPerson contactPerson = (ContactPerson) intent.getSerializableExtra(EXTRA_CONTACT_DETAILS);
        return ContactDetailsFragment.newInstance(contactPerson);
    }

    public static Intent newIntent(Context packageContext, ContactPerson contactPerson) {
        Intent i = new Intent(packageContext, ContactDetailsActivity.class);
        i.putExtra(EXTRA_CONTACT_DETAILS, contactPerson);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar_expandable);

        initView();

        mContact = (ContactPerson) getIntent().getSerializableExtra(EXTRA_CONTACT_DETAILS);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Runs after initView because updateUI writes to mCollapsingTitle and reads mContact; a
        // missing extra leaves mContact null, and this call then throws a NullPointerException.
        updateUI();

    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mCollapsingTitle = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mAppBar = (AppBarLayout) findViewById(R.id.my_appbar);
    }



    /**
     * The title is the display text that Utils.getTitleById gives for the contact's title code,
     * then a space, then the first and last name formatted through contacts_name_surname.
     */
    private void updateUI() {
        mCollapsingTitle.setTitle(Utils.getTitleById(mContact.getTitle(), this) + " "
                + getString(R.string.contacts_name_surname,
                mContact.getFirstName(),
                mContact.getLastName()));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so the title is rebuilt from the same mContact object
        // whatever the resultCode; the intent is not read again.
        if (requestCode == EditContactActivity.CHANGE_CONTACT_REQUEST) {
            updateUI();
        }
    }

    @Override
    public void setTitle(String title) {
        // Writes to the collapsing toolbar, the same place updateUI uses, so a later updateUI call
        // overwrites this title.
        mCollapsingTitle.setTitle(title);
    }


}
