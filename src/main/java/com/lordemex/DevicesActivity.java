/*
 * Shows the user's devices by supplying a new DevicesFragment as the initial fragment. It also
 * sets up the toolbar with an up button and the your_devices title.
 */
package com.lordemex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.lordemex.devices.DevicesFragment;
import com.phonegap.lordemex.R;

public class DevicesActivity extends SingleFragmentActivity {
    private static final String TAG = "DevicesActivity";
    private Toolbar mToolbar;

    @Override
    protected Fragment createInitialFragment() {
        return DevicesFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_with_toolbar);

        // This call must follow setContentView, because the toolbar is looked up in the layout it
        // inflates, and must come before setSupportActionBar uses mToolbar.
        initView();

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.your_devices);
        }
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
    }
}
