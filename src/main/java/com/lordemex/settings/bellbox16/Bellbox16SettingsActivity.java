/*
 * Hosts the bellbox settings fragment under a toolbar and owns the save action: the fragment
 * writes edits into this activity's public fields and calls markChanged, which enables the save
 * menu item. Saving goes through this activity's own Bell16SettingsPresenter, chaining the
 * bell-settings request and the accessory-setting request when both flags are set. Back navigation
 * asks for confirmation while the save item is enabled. While resumed, it also listens for local
 * push broadcasts that either log the user out or mark the dashboard for refresh.
 */
package com.lordemex.settings.bellbox16;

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
import com.sdsmdg.tastytoast.TastyToast;

public class Bellbox16SettingsActivity extends MvpActivity implements Bell16SettingsView {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;

    private boolean hasPendingChanges;
    /**
     * Created and disabled in onCreateOptionsMenu; markChanged and showError enable it,
     * startLoading disables it.
     */
    private MenuItem saveMenuItem;
    /**
     * Set by markChanged(true), which the fragment calls after an option choice; cleared in
     * onBellSettingSaved.
     */
    private boolean nameChanged = false;


    /**
     * Replaced by the fragment on a rename, so its location carries the new name into
     * saveBell16Settings.
     */
    public Accessory accessory;
    /**
     * Null until the fragment's onSettingLoaded hands over the loaded settings;
     * saveAccessorySetting sends this object.
     */
    public AccessorySetting accessorySetting;

    public String savedName = "";
    /**
     * Localized title of the chosen option, sent as the status in saveBell16Settings.
     */
    public String selectedState = "";
    /**
     * Set by the fragment on a rename and by markChanged(false); cleared by onSettingsSaved.
     */
    public boolean settingChanged = false;

    private ViewGroup rootLayout;
    private LordemexSnackbar messageBar;

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Runs only from initFragment when the container is empty, reading the accessory from the
     * extra written by newIntent.
     */
    protected Fragment createContentFragment() {
        accessory = getIntent().getParcelableExtra("com.lordemex.accessory_details");
        return Bell16SettingsFragment.newInstance(accessory);
    }

    /**
     * The extra key must match the reads in createContentFragment and onCreate.
     */
    public static Intent newIntent(Context ctx, Accessory accessory) {
        Intent intent = new Intent(ctx, Bellbox16SettingsActivity.class);
        intent.putExtra("com.lordemex.accessory_details", accessory);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added before setContentView; commit() schedules the transaction to run
        // later, by which time fragment_container from the layout below exists.
        initFragment();
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_fragment_with_toolbar);
        progressBar = findViewById(R.id.toolbar_progress_bar);

        rootLayout = findViewById(R.id.root_layout);

        findToolbar();
        // Read again because createContentFragment is skipped when a restored fragment already
        // fills the container, which would otherwise leave accessory unset.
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

    /**
     * Adds a new fragment only when none sits in fragment_container, so recreation keeps the
     * restored one and later calls from showUpdateSuccess leave the current fragment in place.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = createContentFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void findToolbar() {
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void onBackPressed() {
        // Either flag asks for confirmation before leaving. saveMenuItem is enabled by markChanged
        // or showError and disabled again by startLoading.
        if (saveMenuItem.isEnabled() || hasPendingChanges) {
            showConfirmDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message, R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
        } else {
            goBack();
        }
    }

    private void showConfirmDialog(int titleId, int messageId, int positiveTextId, int negativeTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(positiveTextId, (dialog, which) -> onDiscardClick(dialog, which));
        builder.setNegativeButton(negativeTextId, (dialog, which) -> dismissDialog(dialog, which));
        builder.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDiscardClick(DialogInterface dialog, int which) {
        goBack();
    }

    /**
     * Pops a fragment back-stack entry if there is one; otherwise the default back handling runs,
     * bypassing this class's confirmation check.
     */
    private void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void refreshDashboard(boolean isCIN) {
        AppUtils.logOutEverywhere(restClient, this, triggiClient, isCIN);
    }

    /**
     * Reads the "event_type" extra: the three user-removal types call refreshDashboard(true),
     * which runs AppUtils.logOutEverywhere, and the alarm, event and firmware types only flag the
     * dashboard for an update.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("event_type");
            if (type.equals("userRemoved") || (type.equals("userRemovedUpdate")) || (type.equals("userRemovedDelete"))) {
                refreshDashboard(true);
            }
            if (type.equals("alarm") || (type.equals("event")) || (type.equals("alarm_change_event"))
                    || (type.equals("alarm_status_change_by_scheduler"))
                    || (type.equals("firmwareUpdateStep"))
                    || (type.equals("firmwareUpgrade"))) {
                LordemexRestClient.setDashboardRequireUpdate(Bellbox16SettingsActivity.this, true);
            }
        }
    };

    @Override
    protected void onPause() {
        // Registered in onResume and unregistered here, so broadcasts are received only while the
        // activity is in the foreground.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        String REQUIRED_EVENT_KEY = "com.lordemex.events.push";
        localBroadcastManager.registerReceiver(eventReceiver, new IntentFilter(REQUIRED_EVENT_KEY));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_other_accessory_settings, menu);
        saveMenuItem = menu.findItem(R.id.menu_item_save);
        // Save starts disabled; nothing can be saved until an edit calls markChanged.
        saveMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ones not handled here.
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.menu_item_save: {
                saveSettings();
                break;
            }

            default:
                break;
        }
        return true;
    }

    /**
     * nameChanged wins: its request runs first, and onBellSettingSaved chains the
     * accessory-setting request when settingChanged is also set. Example: a rename plus an option
     * choice sets both flags, so one save sends saveBell16Settings, then saveAccessorySetting, and
     * only the second success shows the toast. With neither flag set, nothing is sent.
     */
    private void saveSettings() {
        if (nameChanged) {
            ((Bell16SettingsPresenter) mPresenter).saveBell16Settings(accessory.getDeviceId() + "", accessory.getLocation(), selectedState);
        } else if (settingChanged) {
            ((Bell16SettingsPresenter) mPresenter).saveAccessorySetting(accessory.getDeviceId() + "", accessorySetting);
        }
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    public Bell16SettingsPresenter newPresenter() {
        return new Bell16SettingsPresenter(this);
    }


    @Override
    public void onSettingsSaved() {
        // Clears only settingChanged, since this is the last step of either save path.
        settingChanged = false;
        showUpdateSuccess();
    }

    private void showUpdateSuccess() {
        TastyToast.makeText(this, getString(R.string.bell_16_setting_update_success), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
        // initFragment finds the existing fragment in the container, so the views keep the edited
        // values.
        initFragment();
    }

    @Override
    public void onBellSettingSaved() {
        // Cleared before the branch, so if the chained request then fails, the next save sends
        // only the accessory setting.
        nameChanged = false;
        if (settingChanged) {
            ((Bell16SettingsPresenter) mPresenter).saveAccessorySetting(accessory.getDeviceId() + "", accessorySetting);
        } else {
            showUpdateSuccess();
        }
    }

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // A later markChanged or showError enables it again; stopLoading does not. After an error
        // the user can save again without editing.
        saveMenuItem.setEnabled(false);
    }

    @Override
    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // The flags of the failed request stay set, so the next save resends the same request.
        saveMenuItem.setEnabled(true);
        showMessage(getString(R.string.player_unexpected_error));
    }

    @Override
    public void onAccessoryDeleted() {
        //  not needed
    }

    @Override
    public void onSettingLoaded(AccessorySetting accessorySetting) {
        //  not needed
    }

    /**
     * The camera argument picks the flag: true sets nameChanged, false sets settingChanged; each
     * is cleared only by its own successful save.
     */
    public void markChanged(boolean camera) {
        saveMenuItem.setEnabled(true);
        if (camera) {
            nameChanged = true;
        } else {
            settingChanged = true;
        }
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Replaces any visible bar with a new one on rootLayout.
     */
    private void showMessage(String message) {
        if (messageBar != null) {
            messageBar.dismiss();
        }
        messageBar = LordemexSnackbar.make(rootLayout, 0);
        messageBar.setText(message);
        messageBar.setIconVisible(true);
        messageBar.show();
    }

}
