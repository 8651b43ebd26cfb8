/*
 * Hosts ContactEditFragment for one ContactPerson that the caller passes as a serialized extra
 * through newIntent. onCreate copies the extra into mContact, and createInitialFragment hands
 * mContact to the fragment. The toolbar gets an up button and the modify_contact title.
 */
package com.lordemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import com.lordemex.contacts.ContactEditFragment;
import com.lordemex.dto.contact.ContactPerson;
import com.phonegap.lordemex.R;

public class EditContactActivity extends SingleFragmentActivity {
    private static final String EXTRA_CONTACT_EDIT = "com.lordemex.contact_edit";
    private static final String TAG = "EditContactActivity";
    /**
     * Public request code; ContactDetailsActivity compares the requestCode it receives in
     * onActivityResult with it to decide whether to rebuild its title.
     */
    public static final int CHANGE_CONTACT_REQUEST = 1;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private boolean mLoading;

    ContactPerson mContact;

    @Override
    protected Fragment createInitialFragment() {
        // mContact is assigned only in onCreate, after super.onCreate has returned.
        return ContactEditFragment.newInstance(mContact);
    }

    public static Intent newIntent(Context packageContext, ContactPerson contactPerson) {
        Intent i = new Intent(packageContext, EditContactActivity.class);
        i.putExtra(EXTRA_CONTACT_EDIT, contactPerson);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar);

        initView();

        // Uses the same key as newIntent; the cast expects the extra to hold a ContactPerson, and
        // a missing extra yields null.
        mContact = (ContactPerson) getIntent().getSerializableExtra(EXTRA_CONTACT_EDIT);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.modify_contact));
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);

    }
}
