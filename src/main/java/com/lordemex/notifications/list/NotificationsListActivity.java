/*
 * Screen that lists notifications through a NotificationsPresenter and opens their details in a
 * dialog. On a fresh start it asks the presenter for the account status, and onRequestFinished
 * selects the ALL filter and loads notifications. A loaded page arrives in showNotifications,
 * which builds or refills the adapter; the endless scroll listener calls loadMore for further
 * pages, which arrive in appendNotifications. The list, details cache, filter and paging offset
 * are saved with the instance state and restored in onPostCreate instead of reloading. Recording
 * playback, download and error results go to the details dialog while it is attached, and
 * otherwise to a snackbar.
 */
package com.lordemex.notifications.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.AlarmDetails;
import com.lordemex.api.AlarmLogInformation;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.Recording;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.camera.RecordingListener;
import com.lordemex.notifications.NotificationType;
import com.lordemex.notifications.NotificationsPresenter;
import com.lordemex.notifications.NotificationsView;
import com.lordemex.notifications.details.NoticeDetailsDialog;
import com.lordemex.notifications.details.NotificationDetailsLoader;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LordemexSnackbar;
import com.lordemex.ui.LoadingErrorView;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.lordemex.videoplayer.media_player.LordemexMediaPlayerActivity;
import com.phonegap.lordemex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsListActivity extends MvpActivity
        implements RecordingListener, NotificationsView, NotificationDetailsLoader, NotificationClickListener {

    private ViewGroup rootLayout;
    private Spinner filterSpinner;
    private RecyclerView notificationsList;
    private ViewGroup freemiumContainer;
    private TextView freemiumText;
    private AnalyticsButton freemiumActivateButton;
    private LoadingErrorView loadingView;

    /**
     * Current filter; null until a spinner selection, a restore or onRequestFinished sets it.
     * Its code also keys the stored last-seen date.
     */
    private NotificationType filter;
    private NotificationsAdapter notificationsAdapter;
    /**
     * The latest full page; the adapter is created with this same list object. It is null until
     * the first load or restore, which onSaveInstanceState checks.
     */
    private List<AlarmLogInformation> notifications;
    private EndlessScrollListener scrollListener;
    private LordemexSnackbar snackbar;

    private NoticeDetailsDialog detailsDialog;
    /**
     * Details keyed by notification id as a string, filled by showNotificationDetails so that a
     * reopened dialog starts with them.
     */
    private HashMap<String, AlarmDetails> detailsCache = new HashMap<>();

    /**
     * Both clients are used only for logging out in handleUserRemoval.
     */
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;

    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_notifications);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listeners are attached here, after onCreate has looked up every view they use.
        setupListeners();
        // if there is not cache, load
        if (savedInstanceState != null
                && savedInstanceState.containsKey("notifications_cache")) {
            filter = (NotificationType) savedInstanceState.getSerializable("filter_cache");
            notifications = savedInstanceState.getParcelableArrayList("notifications_cache");
            detailsCache = (HashMap) savedInstanceState.getSerializable("details_cache");
            ((NotificationsPresenter) mPresenter).setOffset(savedInstanceState.getInt("index_cache"));
            setupList();
        } else {
            ((NotificationsPresenter) mPresenter).loadAccountStatus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (notifications != null) {
            // putParcelableArrayList takes an ArrayList, so the list is cast to one.
            outState.putParcelableArrayList("notifications_cache", (ArrayList) notifications);
            outState.putSerializable("details_cache", detailsCache);
            outState.putSerializable("filter_cache", filter);
            outState.putInt("index_cache", ((NotificationsPresenter) mPresenter).getOffset());
        }
    }

    private void initViews() {
        setSupportActionBar(findViewById(R.id.toolbar));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }
        filterSpinner = findViewById(R.id.toolbar_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter =
                ArrayAdapter.createFromResource(this, R.array.notification_filters_array, R.layout.notification_spinner_title_item);
        spinnerAdapter.setDropDownViewResource(R.layout.notification_spinner_row_item);
        filterSpinner.setAdapter(spinnerAdapter);
        // Position 0 is NOTIFICATIONS_ALL, the same filter onRequestFinished sets.
        filterSpinner.setSelection(0);
        rootLayout = findViewById(R.id.root_layout);
        notificationsList = findViewById(R.id.notifications_list);
        loadingView = findViewById(R.id.loading_view);
        freemiumContainer = findViewById(R.id.freemium_container);
        freemiumText = findViewById(R.id.freemium_tv);
        freemiumActivateButton = findViewById(R.id.freemium_activate);
    }

    private void setupListeners() {
        // A near-end scroll leads to loadMore through the listener's delayed callback.
        scrollListener = new EndlessScrollListener(this::loadMore);
        notificationsList.addOnScrollListener(scrollListener);
        loadingView.setOnRetryClickListener(this::onRetry);
        freemiumActivateButton.setOnClickListener(this::onUpgradeClick);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                logFirebaseEvent("tapNotifFilterBtn");
                NotificationType type = null;
                // Positions follow the order of notification_filters_array; any other position
                // leaves type null, and nothing reloads.
                switch (position) {
                    case 0:
                        type = NotificationType.NOTIFICATIONS_ALL;
                        logFirebaseEvent("changeNotifFilter", "ALL");
                        break;
                    case 1:
                        type = NotificationType.NOTIFICATIONS_ALARM_ON;
                        logFirebaseEvent("changeNotifFilter", "ALARMON");
                        break;
                    case 2:
                        type = NotificationType.NOTIFICATIONS_ALARM_PARTIALLY_ON;
                        logFirebaseEvent("changeNotifFilter", "ALARMPARTIAL");
                        break;
                    case 3:
                        type = NotificationType.NOTIFICATIONS_ALARM_OFF;
                        logFirebaseEvent("changeNotifFilter", "ALARMOFF");
                        break;
                }
                // Reloads only when the filter actually changes and the adapter exists; before the
                // first page is shown, selections are ignored. It clears the pending flag so
                // scrolling under the new filter can request pages again, restores the footer, and
                // resets the offset before loading.
                if (type != null && type != filter && notificationsAdapter != null) {
                    scrollListener.onRefreshDone();
                    notificationsAdapter.setHasMore(true);
                    filter = type;
                    ((NotificationsPresenter) mPresenter).resetOffset();
                    ((NotificationsPresenter) mPresenter).loadNotifications(filter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing to do
            }
        });
    }

    /**
     * The presenter tracks the offset, so each call fetches the next page for the current filter.
     */
    private void loadMore() {
        ((NotificationsPresenter) mPresenter).loadNotifications(filter);
    }

    private void onRetry() {
        ((NotificationsPresenter) mPresenter).loadNotifications(filter);
    }

    private void onUpgradeClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url))));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow behaves like the back button.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        // The first call creates the adapter around the notifications list and sets up the layout
        // manager, divider and slide-up layout animation. Later calls scroll to the top, replace
        // the adapter's contents and replay the animation.
        if (notificationsAdapter == null) {
            notificationsAdapter = new NotificationsAdapter(notifications, filter, this);
            notificationsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            notificationsList.setAdapter(notificationsAdapter);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
            notificationsList.addItemDecoration(itemDecoration);

            LayoutAnimationController animationController =
                    AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_up);
            notificationsList.setLayoutAnimation(animationController);

        } else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) notificationsList.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
            notificationsAdapter.replaceItems(notifications, filter);
            notificationsList.scheduleLayoutAnimation();
        }
    }

    public NotificationsPresenter buildPresenter() {
        Log.d("deleteme", "createPresenter: ");
        return new NotificationsPresenter(this);
    }

    @Override
    public void startLoading() {
        freemiumContainer.setVisibility(View.GONE);
        // The freemium panel is hidden while a load runs, so only the loading view is shown.
        loadingView.showLoading(true, getString(R.string.get_notifications_loading));
    }

    @Override
    public void stopLoading() {
        loadingView.setLoading(false);
    }

    @Override
    public void showNotifications(List<AlarmLogInformation> notifications) {
        this.notifications = notifications;
        setupList();
        // After the next layout, the first entry's date is stored as last-seen for the current
        // filter. Rows bound in that layout still compare against the previous date. The listener
        // removes itself, so this happens once per page. It needs a non-empty list and a set
        // filter.
        notificationsList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        QueryPreferences.setNotificationLastSeenDate(
                                getApplicationContext(),
                                String.valueOf(filter.getCode()),
                                NotificationsListActivity.this.notifications.get(0).getDate());
                        notificationsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    public void appendNotifications(List<AlarmLogInformation> notifications) {
        notificationsAdapter.appendItems(notifications);
        // The pending flag is cleared only after the items are added, so the scroll listener can
        // request the following page.
        scrollListener.onRefreshDone();
    }

    @Override
    public void showEndOfList() {
        if (notificationsAdapter != null) {
            // Clearing the items also drops the list rows from view before the error is shown in
            // the loading view.
            notificationsAdapter.clearItems();
        }
        loadingView.showCustomError(getString(R.string.error_no_internet_title),
                getString(R.string.error_no_internet_message), R.drawable.ic_baseline_wifi_off);
    }

    @Override
    public void showErrorMessage(String message) {
        if (notificationsAdapter != null) {
            notificationsAdapter.clearItems();
        }
        loadingView.showServerError(message);
    }

    @Override
    public void showFreemiumLimit() {
        if (notificationsAdapter != null) {
            notificationsAdapter.clearItems();
        }
        // The message is formatted with the app_name string taken from the com.pedro.vlc R class.
        freemiumText.setText(getString(R.string.freemium_message, getString(com.pedro.vlc.R.string.app_name)));
        freemiumContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotificationClick(AlarmLogInformation notification) {
        // Passes cached details for this id, or null when none have been loaded yet.
        detailsDialog = NoticeDetailsDialog.newInstance(notification,
                detailsCache.get(String.valueOf(notification.getId())));
        detailsDialog.show(getSupportFragmentManager(), NoticeDetailsDialog.class.getSimpleName());
    }

    @Override
    public void requestDetails(String notificationId) {
        // Requests with an empty id, or made while no presenter exists, are dropped.
        if (!TextUtils.isEmpty(notificationId) && mPresenter != null) {
            ((NotificationsPresenter) mPresenter).loadNotificationDetails(notificationId);
        }
    }

    @Override
    public void showNoMoreNotifications() {
        // Removes the loading footer, so no further row stands for more pages.
        notificationsAdapter.setHasMore(false);
    }

    @Override
    public void showNotificationDetails(String id, AlarmDetails details) {
        // Details reach the dialog only while it is attached, but they are cached either way, so
        // reopening shows them.
        if (detailsDialog != null && detailsDialog.isAdded()) {
            detailsDialog.showDetails(details);
        }
        detailsCache.put(id, details);
    }

    @Override
    public void showDetailsError(String error) {
        if (detailsDialog != null && detailsDialog.isAdded()) {
            detailsDialog.showError(error);
        }
    }

    @Override
    public void showNoDetails() {
        if (detailsDialog != null && detailsDialog.isAdded()) {
            detailsDialog.showNoDetails();
        }
    }

    @Override
    public void playRecording(Recording recording) {
        ((NotificationsPresenter) mPresenter).playRecording(recording);
    }

    @Override
    public void requestDownloadVideo(Recording recording) {
        logFirebaseEvent("downloadVideoEvent");
        ((NotificationsPresenter) mPresenter).downloadRecording(recording);
    }

    @Override
    public void showRecordingStatus(boolean isDownloading) {
        if (detailsDialog != null && detailsDialog.isAdded()) {
            detailsDialog.showBuffering(isDownloading);
        } else {
            // Kept in a field so showRecordingPlayback can dismiss this buffering snackbar later.
            snackbar = LordemexSnackbar.make(rootLayout, 0);
            snackbar.setText(getString(isDownloading ? R.string.video_downloading : R.string.buffering_message));
            snackbar.setProgressVisible(true);
            snackbar.show();
        }
    }

    @Override
    public void showRecordingPlayback(Recording recording, File file) {
        // Buffering feedback is closed wherever it was shown before the player starts.
        if (detailsDialog != null && detailsDialog.isAdded()) {
            detailsDialog.dismissBuffering();
        } else if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        playRecording(recording, file);
    }

    @Override
    public void showRecordingDownload(Recording recording, File file) {
        if (detailsDialog != null && detailsDialog.isAdded()) {
            detailsDialog.showDownloadSuccess(recording, file);
        } else {
            LordemexSnackbar successSnackbar = LordemexSnackbar.make(rootLayout, 0);
            successSnackbar.setText(getString(R.string.video_download_success));
            successSnackbar.setAction(getString(R.string.video_download_open),
                    view -> openDownloadedRecording(recording, file, view));
            successSnackbar.show();
        }
    }

    private void openDownloadedRecording(Recording recording, File file, View view) {
        playRecording(recording, file);
    }

    @Override
    public void showRecordingError(String error) {
        if (detailsDialog != null && detailsDialog.isAdded()) {
            detailsDialog.showDownloadError(error);
        } else {
            LordemexSnackbar errorSnackbar = LordemexSnackbar.make(rootLayout, 0);
            errorSnackbar.setText(error);
            errorSnackbar.setIconVisible(true);
            errorSnackbar.show();
        }
    }

    @Override
    public void onRequestFinished() {
        // Set before loading so showNotifications and the adapter have a filter code for the
        // last-seen date.
        filter = NotificationType.NOTIFICATIONS_ALL;
        ((NotificationsPresenter) mPresenter).loadNotifications(NotificationType.NOTIFICATIONS_ALL);
    }

    public void handleUserRemoval(boolean showSnack) {
        // Logs out through both clients and shows a snackbar when showSnack is true.
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, showSnack);
    }

    public void playRecording(Recording recording, File file) {
        try {
            // The FileProvider authority is the package name plus ".provider"; if getUriForFile or
            // the launch throws, the catch below reports a playback error through the dialog or a
            // snackbar.
            Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(this, LordemexMediaPlayerActivity.class);
            intent.putExtra("recording_path_extra", uriForFile);
            intent.putExtra("recording_name_extra", recording.getRecordingName());
            intent.putExtra("recording_date_extra", recording.getFormattedDate());
            intent.putExtra("recording_r_date_extra", recording.getDate());
            intent.putExtra("recording_auth_key", recording.getAuthKey());
            intent.putExtra("camera_id_extra", recording.getCameraId());
            intent.putExtra("started_from_recordings_page", false);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);

        } catch (Exception fileUriException) {
            showRecordingError(getString(R.string.recordings_error_message));
        }
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // User-removal events log the user out; alarm, event and firmware events mark the
            // dashboard as needing an update.
            String eventType = intent.getStringExtra("event_type");
            if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                handleUserRemoval(true);
            }
            if (eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") ||
                    eventType.equals("firmwareUpgrade")
            ) {
                LordemexRestClient.setDashboardRequireUpdate(NotificationsListActivity.this, true);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so push events are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public String getActivityName() {
        // Reports the runtime class's simple name.
        return getClass().getSimpleName();
    }
}
