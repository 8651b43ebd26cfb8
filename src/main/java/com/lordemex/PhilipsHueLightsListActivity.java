/*
 * Hosts PhilipsHueLightsListFragment for picking lights, seeded with the IDs passed to newIntent,
 * and hands the fragment's selection back to the caller. Both the Apply button and the fragment,
 * through its Callbacks, can call sendResult. That method puts the selected endpoints under
 * EXTRA_NEW_SELECTED_LIGHTS_LIST and returns them with RESULT_OK. Back and the toolbar home button
 * cancel with an empty Intent, unless the fragment intercepts back or the fragment back stack has
 * entries to pop.
 */
package com.lordemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;

import com.lordemex.worksWith.philips.PhilipsHueLightsListFragment;
import com.phonegap.lordemex.R;

import java.util.ArrayList;

import timber.log.Timber;

public class PhilipsHueLightsListActivity extends SingleFragmentActivity
        implements PhilipsHueLightsListFragment.Callbacks {

    public static final int PRESENCE_SIMULATION_UNITS_REQUEST = 1;
    public static final int LIGHT_ALARM_UNITS_REQUEST = 2;
    public static final int LIGHTS_OUT_UNITS_REQUEST = 3;
    /**
     * Input extra holding the light IDs already chosen, read in createInitialFragment and passed
     * to the fragment.
     */
    public static final String EXTRA_ALREADY_SELECTED_LIGHTS_LIST = "extra_already_selected_lights_list";
    /**
     * Output extra that the caller reads from the result Intent.
     */
    public static final String EXTRA_NEW_SELECTED_LIGHTS_LIST = "extra_new_selected_lights_list";

    private Toolbar mToolbar;

    @Override
    protected Fragment createInitialFragment() {
        // Null when the extra was never set, for example when the activity is started without
        // newIntent; the fragment receives the value unchanged.
        ArrayList<String> alreadySelectedLights = getIntent().getStringArrayListExtra(EXTRA_ALREADY_SELECTED_LIGHTS_LIST);
        return PhilipsHueLightsListFragment.newInstance(alreadySelectedLights);
    }

    public static Intent newIntent(Context context, ArrayList<String> alreadySelectedLights) {
        Intent intent = new Intent(context, PhilipsHueLightsListActivity.class);
        intent.putStringArrayListExtra(EXTRA_ALREADY_SELECTED_LIGHTS_LIST, alreadySelectedLights);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_philips_hue_lights_list);
        initView();

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.select_lights_title);
        }

        ((Button) findViewById(R.id.apply_button)).setOnClickListener(v -> sendResult());
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
    }

    @Override
    public void sendResult() {
        Timber.d("sendResult: ");
        // If the hosted fragment is of any other type, nothing is sent and the activity stays
        // open.
        if (getFragment() instanceof PhilipsHueLightsListFragment) {
            ArrayList<String> selectedLights = ((PhilipsHueLightsListFragment)getFragment()).getSelectedEndpoints();

            Intent intent = new Intent();
            intent.putStringArrayListExtra(EXTRA_NEW_SELECTED_LIGHTS_LIST, selectedLights);
            sendResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment can claim the back press. Only when it does not does the activity cancel
        // and then run the default back handling.
        if (getFragment() instanceof LordemexFragment && ((LordemexFragment) getFragment()).isInterceptBackButton()) {
            ((LordemexFragment) getFragment()).onBackButtonClicked();
        } else {
            sendResult(RESULT_CANCELED, new Intent());
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home first unwinds fragments pushed onto the back stack, one per press; once the
                // stack is empty it cancels the same way back does.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    sendResult(RESULT_CANCELED, new Intent());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
