/*
 * Shows PinFragment under a toolbar, configured by the fullscreen and force-set flags that
 * newIntent stores as extras. createInitialFragment reads both flags and keeps the force flag in
 * mForceSetPin for onBackPressed. When that flag is set, back returns RESULT_CANCELED through
 * sendResult instead of running the default back handling.
 */
package com.lordemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.lordemex.pincode.PinFragment;
import com.phonegap.lordemex.R;

import timber.log.Timber;

public class PinCodeActivity extends SingleFragmentActivity implements PinFragment.Callbacks {

    public static final int PINCODE_REQUEST = 55;
    private static final String EXTRA_FULLSCREEN = "com.lordemex.fullscreen";
    private static final String EXTRA_FORCE_SET_PIN = "com.lordemex.force";

    private Toolbar mToolbar;
    private ViewGroup mRootView;
    private boolean mForceSetPin;

    @Override
    protected Fragment createInitialFragment() {
        boolean isFullScreen = getIntent().getBooleanExtra(EXTRA_FULLSCREEN, false);
        // mForceSetPin is only assigned here, so it reads false until createInitialFragment has run.
        // Both the log in onCreate and onBackPressed depend on this.
        mForceSetPin = getIntent().getBooleanExtra(EXTRA_FORCE_SET_PIN, false);
        return PinFragment.newInstance(isFullScreen, mForceSetPin);
    }

    public static Intent newIntent(Context context, boolean fullscreen, boolean forceSetPin) {
        Intent intent = new Intent(context, PinCodeActivity.class);
        intent.putExtra(EXTRA_FULLSCREEN, fullscreen);
        intent.putExtra(EXTRA_FORCE_SET_PIN, forceSetPin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar);
        initView();
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The extra right padding comes from the pincode_toolbar_padding_right dimension and
            // is applied only when a support action bar exists.
            mToolbar.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.pincode_toolbar_padding_right), 0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_passcode_title);
        }

        // Needs mRootView, so initView must run before this call.
        Utils.fetchNavigationBar(this, mRootView);
        Timber.d("onCreate: mForceSetPin " + mForceSetPin);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        mRootView = (ViewGroup) findViewById(R.id.root_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows a menu that has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The early return skips super.onBackPressed, so the default back handling never runs in
        // this mode.
        if (mForceSetPin) {
            sendResult(RESULT_CANCELED);
            return;
        }
        super.onBackPressed();
    }
}
