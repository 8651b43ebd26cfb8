/*
 * Edits a smart plug's settings and weekly schedule in a tabbed pager and saves them through a
 * ScheduleSavePresenter. markChanged sets a per-kind flag and enables the Save item. saveChanges
 * validates a changed schedule and sends it first; the presenter then calls onScheduleSaved, which
 * saves the plug, and onPlugSaved clears the flags and rebuilds the pager. startLoading and
 * stopLoading keep Save and the loading flag in step with requests, and back navigation asks for
 * confirmation while changes or a request are pending. A local broadcast receiver, active between
 * onResume and onPause, reacts to pushed events.
 */
package com.lordemex.scheduler.smartplug;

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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.WeekSchedule;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.lordemex.ui.LordemexSnackbar;
import com.lordemex.ui2.SmartPlugPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.phonegap.lordemex.R;

public class SmartPlugScheduleActivity extends MvpActivity<ScheduleSavePresenter> implements ScheduleEditView {


    private ViewPager viewPager;
    private SmartPlugPagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private ViewGroup rootLayout;
    private AnalyticsButton freemiumButton;

    private ViewGroup errorContainer;
    private TextView errorText;
    private MenuItem saveMenuItem;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;
    /**
     * Plug read from the launching intent; it titles the toolbar, supplies the id for schedule
     * saves and rebuilds the pager after each save.
     */
    private SmartPlug originalPlug;
    /**
     * Plug sent by savePlug; it must be non-null before saveChanges runs with a schedule change,
     * since its settings are written there.
     */
    public SmartPlug editedPlug;
    /**
     * Schedule that saveChanges validates and sends; this class only reads it.
     */
    public WeekSchedule weekSchedule;
    private final int pollIntervalSeconds = 10 * 60;
    /**
     * Pending-change flags: settingsChanged covers plug settings and scheduleChanged the week
     * schedule. Together they decide whether Save is enabled, and resetState clears both after a
     * successful save.
     */
    private boolean settingsChanged = false;
    private boolean scheduleChanged = false;
    /**
     * True between startLoading and stopLoading; onBackPressed reads it to ask for confirmation
     * while a request runs.
     */
    private boolean loading;

    public ScheduleSavePresenter buildPresenter() {
        return new ScheduleSavePresenter(this);
    }

    @Override
    public ScheduleSavePresenter createPresenter() {
        return buildPresenter();
    }


    /**
     * The extra key must match the one read in onCreate, or originalPlug will be null there.
     */
    public static Intent createIntent(Context context, SmartPlug plug) {
        Intent intent = new Intent(context, SmartPlugScheduleActivity.class);
        intent.putExtra("com.lordemex.smartplug_details", plug);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartplug_schedule);

        restClient = LordemexRestClient.getClient(SmartPlugScheduleActivity.this);
        triggiRestClient = TriggiRestClient.getClient(SmartPlugScheduleActivity.this);

        // Must be read before initViews, which uses the plug's name for the toolbar title.
        originalPlug = getIntent().getParcelableExtra("com.lordemex.smartplug_details");

        // initViews has to run before setupListeners and setupPager, because both use views it
        // looks up.
        initViews();
        setupListeners();
        setupPager(originalPlug);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(originalPlug.getName());
        }

        rootLayout = findViewById(R.id.root_layout);
        tabLayout = findViewById(R.id.my_tabs);
        viewPager = findViewById(R.id.my_container);

        errorContainer = findViewById(R.id.error_container);
        errorText = findViewById(R.id.error_tv);
        freemiumButton = findViewById(R.id.freemium_activate);

    }

    private void setupPager(SmartPlug plug) {
        // Each call builds a new adapter from the given plug and reattaches the tabs to the pager.
        pagerAdapter = new SmartPlugPagerAdapter(getSupportFragmentManager(), this, plug);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }


    private void setupListeners() {
        freemiumButton.setOnClickListener(this::openUpgradeUrl);
    }


    private void openUpgradeUrl(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_schedule_event, menu);
        // Kept so markChanged, resetState and the loading methods can toggle Save later; it stays
        // null until this menu exists.
        saveMenuItem = menu.findItem(R.id.menu_item_save);
        if (!settingsChanged && !scheduleChanged) {
            saveMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_save: {
                saveChanges();
                break;
            }

            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }

        return true;
    }

    /***
     *  Save current changes but validate first
     */
    private void saveChanges() {
        logFirebaseEvent("tapSaveSPlugChanges");
        if (scheduleChanged) {
            // A schedule over the event limit is rejected with a dialog and nothing is sent,
            // leaving the flags and Save as they were.
            if (weekSchedule.getWeekSchedule().isMoreThanEightEvents()) {
                showErrorDialog(R.string.schedule_updating, R.string.gateway_scheduler_update_reach_max_failed, R.string.ok);
                return;
            } else if (weekSchedule.getWeekSchedule().isScheduleEmpty()) {
                editedPlug.getSettings().setSchedulerOn(false);
                settingsChanged = true;
            } else {
                editedPlug.getSettings().setSchedulerOn(true);
                settingsChanged = true;
            }
        }

        // save the schedule first; the plug settings follow once the schedule is stored
        if (scheduleChanged) {
            if (weekSchedule != null) {
                mPresenter.saveSchedule(weekSchedule, "" + originalPlug.getId());
            }
        } else if (settingsChanged) {
            mPresenter.savePlug(editedPlug);
        }
    }


    private void showErrorDialog(int titleId, int messageId, int positiveTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // The single dialog button is set as the negative button and only dismisses.
        builder.setNegativeButton(positiveTextId, SmartPlugScheduleActivity::dismissErrorDialog);
        builder.show();
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void startLoading() {
        ((ProgressBar) findViewById(R.id.toolbar_progress_bar)).setVisibility(View.VISIBLE);
        loading = true;
        // Save is disabled for the length of a request so the same changes are not sent twice at
        // once.
        saveMenuItem.setEnabled(false);
    }

    @Override
    public void stopLoading() {
        ((ProgressBar) findViewById(R.id.toolbar_progress_bar)).setVisibility(View.GONE);
        loading = false;
        // Save stays enabled while changes are still pending, so a failed save can be retried.
        saveMenuItem.setEnabled(settingsChanged || scheduleChanged);
    }

    @Override
    public void onScheduleSaved() {
        // A schedule save only starts from saveChanges after it has set settingsChanged, so this
        // chains into savePlug, and the flags are cleared once that plug save finishes. If the
        // plug save then fails, both flags stay set and a retry sends the schedule again.
        if (originalPlug != null) {
            if (settingsChanged) {
                mPresenter.savePlug(editedPlug);
            } else {
                resetState();
                setupPager(originalPlug);
            }
        }
    }

    @Override
    public void onPlugSaved() {
        // Reached after a plug save succeeds, whether it followed a schedule save or ran alone.
        if(originalPlug!=null) {
            resetState();
            setupPager(originalPlug);
        }
    }


    @Override
    public void onBackPressed() {
        // An enabled Save stands for unsaved changes, so leaving then, or while a request runs,
        // asks for confirmation first.
        if (saveMenuItem.isEnabled() || loading) {
            showConfirmDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message,
                    R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
        } else {
            exitWithAnimation();
        }
    }

    private void exitWithAnimation() {
        // Calls the superclass back handling directly, since this class's onBackPressed would show
        // the dialog again.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }


    private void showConfirmDialog(int titleId, int messageId, int positiveTextId, int negativeTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // Confirming discards pending changes and leaves the screen; the other button only closes
        // the dialog.
        builder.setPositiveButton(positiveTextId, SmartPlugScheduleActivity.this::onExitConfirmed);
        builder.setNegativeButton(negativeTextId, SmartPlugScheduleActivity::dismissConfirmDialog);
        builder.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitWithAnimation();
    }

    private static void dismissConfirmDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showMessage(String message) {
        LordemexSnackbar snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(message);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    /**
     * If the options menu does not exist yet, the flags decide its state once it is created. Any
     * call enables save, even with no real difference from the stored plug.
     */
    public void markChanged(int type) {
        // Save stays enabled until resetState runs after a successful save; startLoading only
        // disables it for the length of a request.
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(true);
        }
        // 0 marks a settings change, any other type a schedule change
        if (type == 0) {
            settingsChanged = true;
        } else {
            scheduleChanged = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setTitleText(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    public void showSecondTab() {
        if(viewPager!=null){
            // Switches to index 1, the second page; does nothing before initViews has found the
            // pager.
            viewPager.setCurrentItem(1);
        }
    }

    private void resetState() {
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(false);
        }
        scheduleChanged = false;
        settingsChanged = false;
    }

    public void refreshDashboard(boolean checkOfflineUpdated) {
        // Hands both REST clients and the flag to AppUtils.logOutEverywhere.
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, checkOfflineUpdated);
    }

    @Override
    protected void onPause() {
        // Unregistering here and registering in onResume limits push handling to the time the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    /**
     * Handles pushes sent on the local broadcast action registered in onResume, keyed by the
     * event_type extra.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");
            // The three user-removal event types call refreshDashboard with true.
            if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                refreshDashboard(true);
            }
            // Alarm, event, scheduler and firmware pushes only flag the dashboard for an update;
            // unlisted types are ignored.
            if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event") || eventType.equals("alarm_status_change_by_scheduler") || eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(SmartPlugScheduleActivity.this, true);
            }
        }
    };
}
