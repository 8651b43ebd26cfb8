/*
 * Hosts the accessory settings fragment under a toolbar and handles saving. The fragment writes
 * its edits into the public accessory and setting fields here and calls enableSaving after each
 * change. The save menu item then sends setting through this activity's own presenter. The save
 * item's enabled state also serves as the unsaved-changes flag that back and up navigation check
 * before leaving. While resumed, the activity listens for local push-event broadcasts:
 * user-removal events go to AppUtils.logOutEverywhere, and alarm and firmware events mark the
 * dashboard for an update.
 */
package com.lordemex.settings.accessories;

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
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LordemexSnackbar;
import com.phonegap.lordemex.R;

public class AccessorySettingsActivity extends MvpActivity implements
        AccessorySettingsView
{
    /**
     * Builds this activity's own presenter, which is used only for saving; the fragment creates a
     * separate presenter for loading and deleting.
     */
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Reads the accessory from the launch intent and wraps it in a new fragment. Only
     * ensureFragment calls this, and only when the container holds no fragment yet.
     */
    protected Fragment buildFragment() {
        accessory = getIntent().getParcelableExtra("com.lordemex.accessory_details");
        return AccessorySettingsFragment.newInstance(accessory);
    }

    /**
     * The extra key must match the one read in buildFragment and onCreate, or accessory stays null
     * there.
     */
    public static Intent createIntent(Context context, Accessory accessory) {
        Intent intent = new Intent(context, AccessorySettingsActivity.class);
        intent.putExtra("com.lordemex.accessory_details", accessory);
        return intent;
    }

    /**
     * Replaced by the fragment after a rename; saveSettings reads the device id from it.
     */
    public Accessory accessory;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;
    private MenuItem saveMenuItem;
    /**
     * The setting sent on save. The fragment assigns it when the setting loads and writes each
     * switch change and rename into it; it stays null until then.
     */
    public AccessorySetting setting;
    private boolean hasChanges;
    private LordemexSnackbar snackbar;
    private ViewGroup rootLayout;
    /**
     * Set only by enableSaving, so saveSettings does nothing until the fragment reports a first
     * edit.
     */
    private boolean settingsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView; commit() only schedules the transaction, so the container
        // from the layout set below exists when the fragment is added.
        ensureFragment();
        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_fragment_with_toolbar);
        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        bindToolbar();

        // Read here as well because buildFragment is skipped when the fragment manager has
        // restored an existing fragment, for example after recreation.
        accessory = (Accessory) getIntent().getParcelableExtra("com.lordemex.accessory_details");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (accessory != null) {
                setActionBarTitle(accessory.getLocation());
            }
        }
    }

    /**
     * Adds a fragment only when the container is empty, so a fragment restored by the fragment
     * manager is not joined by a second copy.
     */
    private void ensureFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.fragment_container);
        if (existing == null) {
            existing = buildFragment();
            fm.beginTransaction().add(R.id.fragment_container, existing).commit();
        }
    }

    /**
     * Assumes an action bar is set; onCreate calls this only inside its null check, and
     * setActionBarTitleIfPresent is the checked variant.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void bindToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void onBackPressed() {
        // The save item is enabled after an edit (enableSaving) and after a failed save
        // (showError), so both cases ask before leaving. saveMenuItem is assigned in
        // onCreateOptionsMenu, which must have run first.
        if (saveMenuItem.isEnabled() || this.hasChanges) {
            showUnsavedChangesDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message,
                    R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
            return;
        }
        popFragmentOrExit();
    }

    /**
     * The positive button discards edits and leaves through popFragmentOrExit; the negative button
     * only closes the dialog and keeps the screen open.
     */
    private void showUnsavedChangesDialog(int titleId, int bodyId, int positiveButtonId, int negativeButtonId) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        dialogBuilder.setTitle(titleId);
        dialogBuilder.setMessage(bodyId)
                .setPositiveButton(positiveButtonId, (dialog, which) -> discardChanges(dialog, which))
                .setNegativeButton(negativeButtonId, (dialog, which) -> dismissDialog(dialog, which));
        dialogBuilder.show();
    }

    private void discardChanges(DialogInterface dialog, int which) {
        popFragmentOrExit();
    }

    /**
     * Pops a back-stack fragment if there is one, otherwise calls the framework back handling
     * directly. That skips this class's onBackPressed, so the unsaved-changes dialog does not
     * appear again.
     */
    private void popFragmentOrExit() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passes both REST clients and the isMainUser flag to AppUtils.logOutEverywhere; the push
     * receiver calls this with true on user-removal events.
     */
    public void reloadAccessory(boolean isMainUser) {
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, isMainUser);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so push events arrive only while this screen is
        // in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    /**
     * The two checks are independent; an event type that matches neither list is ignored.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");
            if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                reloadAccessory(true);
            }
            if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event") || eventType.equals("alarm_status_change_by_scheduler") || eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade")) {
                // Only sets the dashboard flag; this screen itself does not reload on these
                // events.
                LordemexRestClient.setDashboardRequireUpdate(AccessorySettingsActivity.this, true);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item starts disabled until the fragment reports an edit through enableSaving.
        getMenuInflater().inflate(R.menu.menu_other_accessory_settings, menu);
        this.saveMenuItem = menu.findItem(R.id.menu_item_save);
        this.saveMenuItem.setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation goes through onBackPressed, so it gets the same unsaved-changes check as
        // the back key. Every item returns true, including items not handled here.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_item_save:
                saveSettings();
                break;
        }

        return true;
    }

    private void saveSettings() {
        // Sends the activity's setting with the device id turned into a String by concatenation,
        // for example 1234 becomes "1234". Before enableSaving has run, this does nothing.
        if (settingsLoaded) {
            ((AccessorySettingsPresenter) mPresenter).saveSetting(accessory.getDeviceId() + "", setting);
        }
    }

    @Override
    public String getActivityName() {
        // Returns "AccessorySettingsActivity" for this class.
        return getClass().getSimpleName();
    }

    /**
     * Called by the presenter after a successful save, with the setting that was sent, so this
     * field holds the last saved state.
     */
    @Override
    public void updateSetting(AccessorySetting setting) {
        this.setting = setting;
    }


    public AccessorySettingsPresenter newPresenter() {
        return new AccessorySettingsPresenter(AccessorySettingsActivity.this);
    }

    @Override
    public void showSetting(AccessorySetting setting) {
        // nothing to do
    }

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // stopLoading does not re-enable the item. After a successful save it stays off until the
        // next edit, and back then leaves without the dialog; a failed save enables it again.
        saveMenuItem.setEnabled(false);
    }

    @Override
    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns the save item back on so the same setting can be sent again.
     */
    @Override
    public void showError() {
        saveMenuItem.setEnabled(true);
        showSnackbar(getString(R.string.player_unexpected_error));
    }

    private void showSnackbar(String message) {
        // Dismisses any snackbar still showing, so only the newest message appears.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(message);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    /**
     * Called by the fragment after every edit; the first call also unlocks saveSettings.
     */
    public void enableSaving() {
        saveMenuItem.setEnabled(true);
        settingsLoaded = true;
    }

    public void setActionBarTitleIfPresent(String name) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
        }
    }

    /**
     * Nothing to do here: the activity's presenter only saves, and the save path calls only
     * startLoading, stopLoading, updateSetting and showError.
     */
    @Override
    public void closeScreen() {

    }
}
