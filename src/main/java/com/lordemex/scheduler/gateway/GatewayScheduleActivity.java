/*
 * Drives the gateway schedule screen: onCreate reads the gateway from the intent and builds the
 * two-tab pager for it, and the tabs report each edit through markPendingChange or
 * onSettingsChanged, which enable the save item. A save is a chain of REST calls where each
 * request starts only from the previous one's onSuccess. The chain is the schedule (after the
 * eight-events check), then siren, the optional confirmation beep, delays and the scheduler
 * preference. Any error stops the chain with a snackbar and keeps the pending flags, while
 * completion clears them and rebuilds the pager. Back asks for confirmation while changes are
 * unsaved or a request runs, and push broadcasts are handled only between onResume and onPause.
 */
package com.lordemex.scheduler.gateway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lordemex.AppUtils;
import com.lordemex.PinLockActivity;
import com.lordemex.api.ConfirmationBeep;
import com.lordemex.api.GatewayDelays;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.GatewayStatus;
import com.lordemex.api.GatewayWeekSchedule;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.SirenStatus;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.ui.LordemexSnackbar;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.lordemex.ui2.GatewayPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.phonegap.lordemex.R;

/**
 * Edits the gateway's settings (tab 0, ScheduleSettingsFragment) and its week schedule (tab 1,
 * GatewayScheduleFragment). The fragments load the models into the public fields here and edit
 * them in place; a save sends the schedule first and then the settings, and two flags track which
 * of them are pending.
 */
public class GatewayScheduleActivity extends PinLockActivity {

    /**
     * Shared models that the tabs fill and edit in place and the save requests send as they are;
     * saveChanges reads weekSchedule directly, so it must be set before a schedule change is
     * marked.
     */
    public GatewayWeekSchedule weekSchedule;
    public SirenStatus sirenStatus;
    public ConfirmationBeep confirmationBeep;
    public GatewayDelays gatewayDelays;
    /**
     * Starts as the intent's gateway; the save chain reads it to decide on the beep step and to
     * build the scheduler preference.
     */
    public GatewayDeviceDto gatewayDevice;

    private ViewPager viewPager;
    private GatewayPagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private ViewGroup rootLayout;
    private AnalyticsButton freemiumButton;
    private MenuItem saveMenuItem;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;
    /**
     * The gateway this screen was opened with; the pager is built for it.
     */
    private GatewayDeviceDto originalGateway;
    /**
     * Both flags stay set until resetState() runs after a successful save, so a failed save can be
     * retried.
     */
    private boolean settingsChanged = false;
    private boolean scheduleChanged = false;
    /**
     * True from startLoading until stopLoading; onBackPressed checks it so a plain exit is not
     * taken while a request runs.
     */
    private boolean loading;

    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent newIntent(Context context, GatewayDeviceDto gateway) {
        Intent intent = new Intent(context, GatewayScheduleActivity.class);
        // The gateway travels as a Parcelable and is read back with getParcelableExtra under the
        // same key.
        intent.putExtra("com.lordemex.gateway_details", gateway);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartplug_schedule);

        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);

        originalGateway = getIntent().getParcelableExtra("com.lordemex.gateway_details");
        gatewayDevice = originalGateway;

        // initViews must run first, because the click listener and setupPager use the views it
        // looks up.
        initViews();
        freemiumButton.setOnClickListener(this::openUpgradeUrl);
        setupPager(originalGateway);
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    private void initViews() {
        // The toolbar is made the action bar before getSupportActionBar is read; otherwise the
        // null check would skip the title and up button.
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.gateway_text);
        }

        rootLayout = findViewById(R.id.root_layout);
        tabLayout = findViewById(R.id.my_tabs);
        viewPager = findViewById(R.id.my_container);
        freemiumButton = findViewById(R.id.freemium_activate);
    }

    private void setupPager(GatewayDeviceDto gateway) {
        // Called from onCreate and again after every successful save; the tab layout is reattached
        // to each new adapter.
        pagerAdapter = new GatewayPagerAdapter(getSupportFragmentManager(), this, gateway);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    private void openUpgradeUrl(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_schedule_event, menu);
        // saveMenuItem is null until the menu is inflated, which is why every other method checks
        // it before enabling or disabling save.
        saveMenuItem = menu.findItem(R.id.menu_item_save);
        // A change marked before the menu existed keeps save enabled.
        saveMenuItem.setEnabled(settingsChanged || scheduleChanged);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                saveChanges();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * A changed schedule holding more than eight events on a day is refused with a dialog, and
     * nothing is sent.
     */
    private void saveChanges() {
        // With neither flag set the call does nothing.
        if (scheduleChanged) {
            // The check runs only for a changed schedule; a settings-only save skips it.
            if (weekSchedule.getWeekSchedule().isMoreThanEightEvents()) {
                showErrorDialog(R.string.schedule_updating, R.string.gateway_scheduler_update_reach_max_failed, R.string.ok);
                return;
            }
            saveSchedule();
        } else if (settingsChanged) {
            saveSirenStatus();
        }
    }

    /**
     * First step: the schedule. The settings follow from onScheduleSaved if they changed too.
     */
    private void saveSchedule() {
        // Loading disables save, so another tap cannot start a second chain until a callback calls
        // stopLoading.
        startLoading();
        restClient.updateGatewaySchedule(this, weekSchedule, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onScheduleSaved();
            }

            @Override
            public void onError(int statusCode) {
                // Both error variants end the same way and ignore the status code; the flags stay
                // set for a retry.
                onSaveFailed(R.string.schedule_update_error_message);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                onSaveFailed(R.string.schedule_update_error_message);
            }
        });
    }

    private void onScheduleSaved() {
        // Cleared as soon as the schedule is stored, so if a settings request then fails, a retry
        // goes straight to saveSirenStatus and does not resend the schedule.
        scheduleChanged = false;
        if (settingsChanged) {
            saveSirenStatus();
        } else {
            onSaveCompleted();
        }
    }

    /**
     * The settings are sent one after the other: siren, confirmation beep (only for the models
     * that have it), delays, and last the scheduler preference.
     */
    private void saveSirenStatus() {
        // Starts loading itself because a settings-only save reaches this method directly from
        // saveChanges.
        startLoading();
        restClient.updateSirenStatus(this, sirenStatus, new SettingsSaveListener() {
            @Override
            public void onSuccess(String response) {
                if (ScheduleSettingsFragment.isSupportedGateway(gatewayDevice)) {
                    saveConfirmationBeep();
                } else {
                    saveDelays();
                }
            }
        });
    }

    private void saveConfirmationBeep() {
        restClient.updateConfirmationBeep(this, confirmationBeep, new SettingsSaveListener() {
            @Override
            public void onSuccess(String response) {
                saveDelays();
            }
        });
    }

    private void saveDelays() {
        restClient.updateGatewayDelays(this, gatewayDelays, new SettingsSaveListener() {
            @Override
            public void onSuccess(String response) {
                saveSchedulerPreference();
            }
        });
    }

    private void saveSchedulerPreference() {
        // The preference sent is the scheduler flag currently held in gatewayDevice.
        restClient.updateGatewayPreferences(this, new GatewayStatus(gatewayDevice.getSchedulerEnabled()), new SettingsSaveListener() {
            @Override
            public void onSuccess(String response) {
                onSaveCompleted();
            }
        });
    }

    /**
     * Error handling shared by the settings requests.
     */
    private abstract class SettingsSaveListener implements LordemexHttpHandlerListener {
        /**
         * Subclasses supply only onSuccess, which starts the next request; an error ends the chain
         * at that step. Because settingsChanged is still set, the next save starts again from the
         * siren.
         */
        @Override
        public void onError(int statusCode) {
            onSaveFailed(R.string.gateway_settings_update_error_message);
        }

        @Override
        public void onError(int statusCode, String errorMessage) {
            onSaveFailed(R.string.gateway_settings_update_error_message);
        }
    }

    /**
     * Clears the flags and rebuilds the tabs, which load the stored values again.
     */
    private void onSaveCompleted() {
        // stopLoading runs first and enables save from the flags still set, and resetState then
        // clears them and disables it again.
        stopLoading();
        resetState();
        // The pager is rebuilt for originalGateway, the gateway from the intent.
        setupPager(originalGateway);
    }

    private void onSaveFailed(int messageId) {
        stopLoading();
        showMessage(getString(messageId));
    }

    private void showErrorDialog(int titleId, int messageId, int positiveTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // A static method reference that only dismisses; no action follows the error dialog.
        builder.setPositiveButton(positiveTextId, GatewayScheduleActivity::dismissDialog);
        builder.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void startLoading() {
        ((ProgressBar) findViewById(R.id.toolbar_progress_bar)).setVisibility(View.VISIBLE);
        loading = true;
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(false);
        }
    }

    /**
     * Save stays disabled after a save attempt; a failed one leaves the flags set, and the next
     * edit enables it again.
     */
    private void stopLoading() {
        ((ProgressBar) findViewById(R.id.toolbar_progress_bar)).setVisibility(View.GONE);
        loading = false;
        if (saveMenuItem != null) {
            // Save is enabled again only if a flag is still set, as after a failed request. After
            // a success, resetState disables it.
            saveMenuItem.setEnabled(settingsChanged || scheduleChanged);
        }
    }

    private void showMessage(String message) {
        LordemexSnackbar snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(message);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    /**
     * Called by the schedule tab after each edit of weekSchedule; 1 marks a schedule change.
     */
    public void markPendingChange(int type) {
        markChanged(type);
    }

    /**
     * Called by the settings tab after each edit of its models; 0 marks a settings change.
     */
    public void onSettingsChanged(int type) {
        markChanged(type);
    }

    /**
     * Any type other than 0 counts as a schedule change, so both 1 and, say, 2 set
     * scheduleChanged.
     */
    private void markChanged(int type) {
        if (type == 0) {
            settingsChanged = true;
        } else {
            scheduleChanged = true;
        }
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(true);
        }
    }

    /**
     * The user confirmed turning the scheduler on: the schedule tab is shown.
     */
    public void onSchedulerUpdateConfirmed() {
        if (viewPager != null) {
            // Index 1 is the schedule tab.
            viewPager.setCurrentItem(1);
        }
    }

    private void resetState() {
        scheduleChanged = false;
        settingsChanged = false;
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes, or a save in progress, ask for confirmation before leaving.
        if (settingsChanged || scheduleChanged || loading) {
            showConfirmDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message,
                    R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
        } else {
            exitWithAnimation();
        }
    }

    private void exitWithAnimation() {
        // Calls super directly, because this class's onBackPressed would check the flags again and
        // reopen the dialog.
        super.onBackPressed();
        // Set right after finishing so this slide-out replaces the default transition.
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    private void showConfirmDialog(int titleId, int messageId, int positiveTextId, int negativeTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // The positive button leaves without saving; the negative one only closes the dialog.
        builder.setPositiveButton(positiveTextId, this::onExitConfirmed);
        builder.setNegativeButton(negativeTextId, GatewayScheduleActivity::dismissDialog);
        builder.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Leaves through exitWithAnimation, not onBackPressed, since the flags are still set and
        // would show the dialog again.
        exitWithAnimation();
    }

    public void refreshDashboard(boolean showDialog) {
        // Hands both REST clients and the showDialog choice to AppUtils.logOutEverywhere.
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, showDialog);
    }

    @Override
    protected void onPause() {
        // Unregistered here and registered in onResume, so pushes are handled only while the
        // screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pushes without an event_type are ignored.
            String eventType = intent.getStringExtra("event_type");
            if (eventType == null) {
                return;
            }
            // A removed user is logged out everywhere.
            if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                refreshDashboard(true);
            }
            // These pushes only flag the dashboard for an update.
            if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event") || eventType.equals("alarm_status_change_by_scheduler") || eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade")) {
                // Only sets a flag for the dashboard; this screen itself does not change.
                LordemexRestClient.setDashboardRequireUpdate(GatewayScheduleActivity.this, true);
            }
        }
    };
}
