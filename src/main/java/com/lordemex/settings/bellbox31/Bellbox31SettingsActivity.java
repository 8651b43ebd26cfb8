/*
 * Hosts a settings fragment for the accessory passed in the launching intent and tracks which of
 * two settings objects the user has changed. markChanged enables Save and sets a per-object flag,
 * and saveSettings sends the Bellbox setting first. onBellbox31SettingSaved then starts the
 * accessory save if that object was also edited, so the two requests run one after the other. Back
 * navigation asks for confirmation while Save is enabled or edits remain. While the screen is
 * resumed, a local broadcast receiver handles push events by forcing a logout or by flagging the
 * dashboard for refresh.
 */
package com.lordemex.settings.bellbox31;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.AccessorySetting;
import com.lordemex.api.Bellbox31Setting;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpActivity;
import com.lordemex.ui.LordemexSnackbar;
import com.phonegap.lordemex.R;

/**
 * Activity for editing the settings of a Bellbox 3.1 accessory.
 */
public class Bellbox31SettingsActivity extends MvpActivity<BellboxSettingsPresenter> implements Bellbox31SettingsView {

    /**
     * Registered in onResume and unregistered in onPause, so push events are handled only while
     * this screen is in the foreground.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");

            // User-removal events pass true as the force flag, which reloadSettings hands to
            // AppUtils.logOutEverywhere.
            if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                reloadSettings(true);
            }

            // Alarm and firmware events do not change this screen; they only mark the dashboard on
            // the rest client as needing an update.
            if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event")|| eventType.equals("alarm_status_change_by_scheduler") || eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade")) {
                restClient.setDashboardRequireUpdate(Bellbox31SettingsActivity.this, true);
            }
        }
    };

    public Accessory accessory;
    /**
     * This class never assigns bellbox31Setting or accessorySetting itself, so they must be set
     * from outside before saveSettings or the save callbacks send them.
     */
    public Bellbox31Setting bellbox31Setting;
    public AccessorySetting accessorySetting;

    private ProgressBar progressBar;
    private MenuItem saveMenuItem;
    /**
     * Set to true by markChanged and cleared once every edited object is saved; it decides whether
     * back shows the dialog and whether an error re-enables Save.
     */
    private boolean editsPending;
    private ViewGroup rootLayout;
    private LordemexSnackbar messageBar;
    private Toolbar toolbar;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;

    /**
     * Together with accessoryEdited, this flag selects which save requests saveSettings and
     * onBellbox31SettingSaved issue; both can be true at once.
     */
    private boolean bellboxEdited = false;
    public String deviceLabel = "";

    public boolean accessoryEdited = false;

    // static intent helper

    public static Intent createIntent(Context context, Accessory accessory) {
        Intent intent = new Intent(context, Bellbox31SettingsActivity.class);
        // The extra key must match the one read in createFragment and onCreate.
        intent.putExtra("com.lordemex.accessory_details", accessory);
        return intent;
    }

    @Override
    public BellboxSettingsPresenter createPresenter() {
    	return newPresenter();
    }

    protected Fragment createFragment() {
        accessory = getIntent().getParcelableExtra("com.lordemex.accessory_details");
        return BellBox31SettingsFragment.newInstance(accessory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and adds a fragment only when none is in the container, so a
        // fragment restored after recreation is reused rather than duplicated.
        ensureFragment();
        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_fragment_with_toolbar);

        progressBar = findViewById(R.id.toolbar_progress_bar);
        rootLayout = findViewById(R.id.root_layout);
        bindToolbar();

        // Read again here because ensureFragment skips createFragment when a restored fragment
        // exists, which would leave accessory unset.
        accessory = getIntent().getParcelableExtra("com.lordemex.accessory_details");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            if (accessory != null) {
                setActionBarTitle(accessory.getLocation());
            }

        }

    }

    private void ensureFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = createFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void onBackPressed() {
        // saveMenuItem is assigned in onCreateOptionsMenu. The dialog appears if either check
        // holds, for example after a failed save that re-enabled Save with edits still pending.
        if (!saveMenuItem.isEnabled() && !editsPending) {
            navigateBack();
        } else {
            showEditDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message,
                    R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
        }
    }

    private void showEditDialog(int titleId, int messageId, int positiveButtonText, int negativeButtonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // Confirming leaves the screen and drops unsaved edits; the negative button only dismisses
        // the dialog and keeps the user here.
        builder.setPositiveButton(positiveButtonText, (dialog, which) -> onDiscardConfirmed(dialog, which));
        builder.setNegativeButton(negativeButtonText, (dialog, which) -> dismissDialog(dialog, which));
        builder.show();

    }

    private void onDiscardConfirmed(DialogInterface dialogInterface, int button) {
        navigateBack();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int button) {
        dialogInterface.dismiss();
    }

    private void navigateBack() {
        // Pops the fragment back stack first and finishes only when it is empty, calling super
        // directly so this class's confirmation check is not repeated.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void reloadSettings(boolean logOutForce) {
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, logOutForce);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_other_accessory_settings, menu);
        saveMenuItem = menu.findItem(R.id.menu_item_save);
        // Save starts disabled and stays so until markChanged reports an edit.
        saveMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_item_save:
                saveSettings();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so unhandled items are also reported as consumed.
        return true;
    }

    private void saveSettings() {

        // When both objects are edited, only the Bellbox save starts here. For example,
        // saveBellbox31Setting leads to onBellbox31SettingSaved, then saveAccessorySetting, then
        // onAccessorySettingSaved. The device id is turned into a string by concatenating it with
        // an empty string.
        if (bellboxEdited) {
            mPresenter.saveBellbox31Setting(accessory.getDeviceId() + "", bellbox31Setting);
        } else if (accessoryEdited) {
            mPresenter.saveAccessorySetting(accessory.getDeviceId() + "", accessorySetting);
        }
    }


    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    public BellboxSettingsPresenter newPresenter() {
        return new BellboxSettingsPresenter(this);
    }

    @Override
    public void onAccessorySettingLoaded(AccessorySetting accessorySetting) {
        
    }

    @Override
    public void onBellbox31SettingLoaded(Bellbox31Setting bellbox31Setting) {
        
    }

    @Override
    public void onBellbox31SettingSaved(Bellbox31Setting setting) {

        bellboxEdited = false;
        // editsPending stays true only while the accessory save is still outstanding, so an error
        // in that request re-enables Save in showUnexpectedError.
        editsPending = accessoryEdited;
        if (accessoryEdited) {
            mPresenter.saveAccessorySetting(accessory.getDeviceId() + "", accessorySetting);
        } else {
            refreshFragment();
        }

    }

    @Override
    public void onAccessorySettingSaved(AccessorySetting accessorySetting) {
        accessoryEdited = false;
        editsPending = false;
        refreshFragment();
    }

    /**
     * Adds a fragment only when the container holds none; an existing fragment is left as is.
     */
    private void refreshFragment() {
        ensureFragment();
    }

    @Override
    public void onSettingsEmpty() {
        
    }

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // Save is disabled during a request. stopLoading does not re-enable it; a new edit through
        // markChanged or a failed request with pending edits does.
        saveMenuItem.setEnabled(false);
    }

    @Override
    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showUnexpectedError() {
        showSnackbar(getString(R.string.player_unexpected_error));
        // The edit flags are kept after a failure, so the next Save resends whichever object was
        // not yet saved.
        if (editsPending) {
            saveMenuItem.setEnabled(true);
        }
    }

    private void showSnackbar(String message) {
        // Dismissing the previous bar keeps at most one message on screen.
        if (messageBar != null) {
            messageBar.dismiss();
        }
        messageBar = LordemexSnackbar.make(rootLayout, 0);
        messageBar.setText(message);
        messageBar.setIconVisible(true);
        messageBar.show();
    }


    /**
     * true marks the Bellbox setting as edited and false marks the accessory setting; earlier
     * flags are never cleared here, so both can accumulate.
     */
    public void markChanged(boolean bell) {
        saveMenuItem.setEnabled(true);
        editsPending = true;
        if (bell) {
            bellboxEdited = true;
        } else {
            accessoryEdited = true;

        }
    }

    public void updateTitle(String label) {
        // Unlike setActionBarTitle, this checks for a missing action bar and then does nothing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(label);
        }
    }
}
