/*
 * Shows the contacts list fragment under a toolbar that carries a progress bar. The fragment
 * reports loading through onLoadingStart and onLoadingStop, which set mLoading and the bar's
 * visibility together. onSaveInstanceState stores mLoading so that onCreate can restore the bar
 * after the activity is recreated.
 */
package com.lordemex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.lordemex.contacts.ContactsFragment;
import com.phonegap.lordemex.R;

public class ContactsActivity extends SingleFragmentActivity  implements ContactsFragment.Callbacks {
    private static final String TAG = "ContactsActivity";
    private static final String STATE_LOADING = "com.lordemex.my.LOADING_STATE";
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private boolean mLoading;

    @Override
    protected Fragment createInitialFragment() {
        return ContactsFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar);

        initView();

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_contacts_title);
            // The flag is restored only on recreation and only when an action bar exists; on a
            // fresh start the bar keeps the visibility set in the layout.
            if (savedInstanceState != null) {
                mLoading = savedInstanceState.getBoolean(STATE_LOADING);
                if (mLoading) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so that a recreation in the middle of a load, such as a rotation, still shows the
        // progress bar afterwards.
        savedInstanceState.putBoolean(STATE_LOADING, mLoading);
    }

    @Override
    public void onLoadingStart() {
        // The flag and the visibility change together, so the saved state always matches what is
        // on screen.
        mLoading = true;
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingStop() {
        mLoading = false;
        mProgressBar.setVisibility(View.INVISIBLE);
    }
}
