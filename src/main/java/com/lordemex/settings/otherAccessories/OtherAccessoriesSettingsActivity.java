/*
 * Hosts the accessory settings fragment in fragment_container and owns the toolbar Save action.
 * The fragment writes accessory, accessorySetting and nameChanged directly into public fields, and
 * calls onSettingsChanged and updateTitle. Save sends accessorySetting through this activity's own
 * presenter, which reports back through startLoading, stopLoading and onError. Back and Up ask for
 * confirmation while Save is enabled or hasPendingChanges is set. While the activity is resumed,
 * it listens for local push broadcasts: user-removal events trigger a sign-out, and several alarm
 * and firmware events mark the dashboard for update.
 */
package com.lordemex.settings.otherAccessories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

public class OtherAccessoriesSettingsActivity extends MvpActivity implements OtherAccessoriesView {

    /**
     * Read from the intent extra, and later replaced by the fragment with the object it edited
     * during a rename.
     */
    public Accessory accessory;

    /**
     * Assigned by the fragment when the setting loads and after a rename. saveSettings sends this
     * object.
     */
    public AccessorySetting accessorySetting;

    private Toolbar toolbar;

    private ProgressBar progressBar;

    private LordemexRestClient restClient;

    private TriggiRestClient triggiClient;

    private MenuItem saveMenuItem;

    /**
     * Together with an enabled Save item, this makes back navigation ask for confirmation.
     */
    private boolean hasPendingChanges;

    private ViewGroup rootLayout;

    /**
     * Set by onSettingsChanged(true). nameChanged is set by onSettingsChanged(false) and also
     * directly by the fragment.
     */
    private boolean settingChanged = false;

    public boolean nameChanged = false;


    /**
     * Registered in onResume and unregistered in onPause, so it only acts while the activity is in
     * the foreground. The three user-removal types call refreshAccessories(true), and the six
     * other listed types flag the dashboard for update.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");
            if (eventType.equals("userRemoved")
                    || eventType.equals("userRemovedUpdate")
                    || eventType.equals("userRemovedDelete")) {
                refreshAccessories(true);
            }
            if (eventType.equals("alarm") || eventType.equals("event")
                    || eventType.equals("alarm_change_event")
                    || eventType.equals("alarm_status_change_by_scheduler")
                    || eventType.equals("firmwareUpdateStep")
                    || eventType.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(OtherAccessoriesSettingsActivity.this, true);
            }
        }
    };

    @Override
    public MvpPresenter createPresenter() {
        return createAccessoryPresenter();
    }

    /**
     * Reads the accessory from the intent and passes it into the fragment's arguments.
     */
    protected Fragment createContentFragment() {
        accessory = getIntent().getParcelableExtra("com.lordemex.accessory_details");
        return AccessorySettingsFragment.newInstance(accessory);
    }

    /**
     * The extra key must match the one read in createContentFragment and onCreate.
     */
    public static Intent createIntent(Context context, Accessory accessory) {
        Intent intent = new Intent(context, OtherAccessoriesSettingsActivity.class);
        intent.putExtra("com.lordemex.accessory_details", accessory);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit() only schedules the add, so the transaction runs after setContentView below has
        // created the container.
        ensureFragment();
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_fragment_with_toolbar);
        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        bindToolbar();
        accessory = getIntent().getParcelableExtra("com.lordemex.accessory_details");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (accessory != null) {
                setToolbarTitle(accessory.getLocation());
            }
        }
    }

    private void ensureFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        // After recreation, the fragment manager already holds the restored fragment, so a second
        // one is not added.
        if (fragment == null) {
            fragment = createContentFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void bindToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void onBackPressed() {
        // Relies on saveMenuItem, which is assigned in onCreateOptionsMenu.
        if (saveMenuItem.isEnabled() || hasPendingChanges) {
            showConfirmDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message,
                    R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
        } else {
            goBack();
        }
    }

    private void showConfirmDialog(int title, int message, int positiveMsg,
                                   int negativeMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button leaves and discards the changes; the negative button keeps the user
        // on the screen.
        builder.setPositiveButton(positiveMsg, this::confirmLeave);
        builder.setNegativeButton(negativeMessage, OtherAccessoriesSettingsActivity::dismissDialog);
        builder.show();
    }


    private void confirmLeave(DialogInterface dialog, int id) {
        goBack();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int position) {
        dialogInterface.dismiss();
    }

    private void goBack() {
        // Pops a fragment back stack entry if there is one; otherwise the default back behavior
        // finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void refreshAccessories(boolean refreshDashboard) {
        // Passes both REST clients and the dashboard flag to AppUtils.logOutEverywhere.
        AppUtils.logOutEverywhere(restClient, this, triggiClient, refreshDashboard);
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
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_other_accessory_settings, menu);
        saveMenuItem = menu.findItem(R.id.menu_item_save);
        // Save starts disabled. onSettingsChanged and a failed save enable it, and startLoading
        // disables it again while a save runs.
        saveMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_item_save:
                saveSettings();
                break;
            default:
                break;
        }
        return true;
    }

    private void saveSettings() {
        ((OtherAccessoriesPresenter) mPresenter).saveAccessorySetting("" + accessory.getDeviceId(), accessorySetting);
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    public OtherAccessoriesPresenter createAccessoryPresenter() {
        return new OtherAccessoriesPresenter(this);
    }


    /**
     * For this activity's presenter, only startLoading, stopLoading and onError have an effect; the
     * other outcome callbacks here do nothing.
     */
    @Override
    public void onSettingLoaded(AccessorySetting setting) {

    }

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // Disables Save while a request runs, so the same save is not sent twice.
        saveMenuItem.setEnabled(false);
    }

    @Override
    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSaveSuccess() {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onError() {
        // Re-enables Save so that the failed save can be retried.
        saveMenuItem.setEnabled(true);
        LordemexSnackbar snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(getString(R.string.player_unexpected_error));
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    public void onSettingsChanged(boolean state) {
        // For example, a rename in the fragment calls this with false: Save becomes enabled and
        // nameChanged becomes true.
        saveMenuItem.setEnabled(true);
        if (state) {
            settingChanged = true;
        } else {
            nameChanged = true;
        }
    }

    public void updateTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
}
