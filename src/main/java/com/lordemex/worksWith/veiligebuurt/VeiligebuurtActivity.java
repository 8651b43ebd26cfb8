/*
 * Shows a single-fragment partner screen under a toolbar with an up button and a partner title,
 * and implements the fragment's Callbacks interface. Callers open it through newIntent.
 */
package com.lordemex.worksWith.veiligebuurt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lordemex.SingleFragmentActivity;
import com.phonegap.lordemex.R;

public class VeiligebuurtActivity extends SingleFragmentActivity implements VeiligebuurtFragment.Callbacks {
    private Toolbar mToolbar;

    @Override
    protected Fragment createInitialFragment() {
        return VeiligebuurtFragment.newInstance();
    }

    /**
     * Builds an explicit intent for this activity from the given context, with no extras attached.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, VeiligebuurtActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar);
        initView();
        // initView must run first, so mToolbar holds the layout's toolbar before it becomes the
        // action bar.
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.veiligebuurt_title);
        }
    }

    /**
     * Looks the toolbar up by id in the layout set in onCreate, so it only works after
     * setContentView.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }
}
