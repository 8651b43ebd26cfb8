/*
 * Hosts the Conrad connect screen by supplying a new ConradFragment as the initial fragment of
 * SingleFragmentActivity. It also sets up a toolbar with an up button and the connect title.
 */
package com.lordemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.lordemex.worksWith.conrad.ConradFragment;
import com.phonegap.lordemex.R;

public class ConradActivity extends SingleFragmentActivity {
    private Toolbar mToolbar;

    @Override
    protected Fragment createInitialFragment() {
        return ConradFragment.newInstance();
    }

    /**
     * Builds the explicit intent that starts this screen; it adds no extras because the fragment
     * takes no arguments.
     */
    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, ConradActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar);

        // This call must follow setContentView, which inflates the layout holding the toolbar, and
        // precede setSupportActionBar, which uses mToolbar.
        initView();

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.conrad_connect_title);
        }

    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
    }

}
