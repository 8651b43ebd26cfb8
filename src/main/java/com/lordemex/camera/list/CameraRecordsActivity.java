/*
 * Hosts the recordings screen, with one pager page per camera and tabs to switch between them,
 * plus a shared error and freemium area. It serves as the CameraListView for CameraListPresenter
 * and as the host that RecordingsFragment uses for snackbars, sharing, downloads and opening the
 * player. onCreate sets up the clients and views, and onPostCreate reads the optional camera id
 * and asks the presenter to load. onResume loads again and remembers the current page so the
 * rebuilt pager returns to it. A local broadcast receiver, active only between onResume and
 * onPause, reacts to push events.
 */
package com.lordemex.camera.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lordemex.AppUtils;
import com.lordemex.api.Camera;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.Recording;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.camera.recordings.RecordingsFragment;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LordemexSnackbar;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.lordemex.ui2.CameraPagerAdapter;
import com.lordemex.videoplayer.media_player.LordemexMediaPlayerActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.phonegap.lordemex.R;

import java.io.File;
import java.util.List;

public class CameraRecordsActivity extends MvpActivity implements RecordingsFragment.RecordingsHost, CameraListView {

    private ViewGroup rootLayout;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private CameraPagerAdapter pagerAdapter;
    private ViewGroup errorContainer;
    private TextView errorText;
    private AnalyticsButton freemiumButton;
    private View dropShadow;
    /**
     * Records whether the shadow is currently shown, so repeated scroll callbacks don't restart
     * the same animation.
     */
    private boolean dropShadowVisible = false;

    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;
    private LordemexSnackbar messageBar;
    /**
     * Set from the launching intent; it stays null when the extra is absent, and showCameras then
     * skips the camera lookup.
     */
    private String selectedCameraId;
    /**
     * Page to restore on the next showCameras, reset to 0 once used. A saved first page (0) is
     * read as "none", so the selectedCameraId lookup decides instead.
     */
    private int pendingPageIndex = 0;

    @Override
    public MvpPresenter createPresenter() {
        // Other methods cast mPresenter to CameraListPresenter, which holds because buildPresenter
        // returns one.
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.restClient = LordemexRestClient.getClient(this);
        this.triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_cameras);
        initViews();
        setupFreemiumButton();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The camera id has to be read before loading, so that showCameras can select that
        // camera's page.
        readCameraIdExtra();
        ((CameraListPresenter) mPresenter).loadCameras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewPager != null) {
            // showCameras installs a new adapter, which puts the pager back on the first page. The
            // current page is saved here so the user returns to it. For example, if page 2 was
            // showing, pendingPageIndex becomes 2 and is restored after the reload.
            pendingPageIndex = viewPager.getCurrentItem();
        }
        if (mPresenter != null) {
            ((CameraListPresenter) mPresenter).loadCameras();
        }
        // Registered on every resume and unregistered in onPause, so push events are handled only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.recordings_title));
        }
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        tabLayout = (SmartTabLayout) findViewById(R.id.my_tabs);
        viewPager = (ViewPager) findViewById(R.id.my_container);
        // Keeps up to three camera pages alive on each side of the current one, so nearby tabs are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        errorContainer = (ViewGroup) findViewById(R.id.error_container);
        errorText = (TextView) findViewById(R.id.error_tv);
        freemiumButton = (AnalyticsButton) findViewById(R.id.freemium_activate);
        dropShadow = findViewById(R.id.dropshadow);
    }

    private void setupFreemiumButton() {
        freemiumButton.setOnClickListener(v -> openFreemiumUpgrade(v));
    }

    private void openFreemiumUpgrade(View view) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
        startActivity(intent);
    }

    private void readCameraIdExtra() {
        Bundle extras = getIntent().getExtras();
        // The id is taken only when the key is present; otherwise the field keeps its earlier
        // value.
        if (extras != null && extras.containsKey("camera_id_extra")) {
            selectedCameraId = extras.getString("camera_id_extra");
        }
    }

    @Override
    public void onNotAtTop() {
        if (!dropShadowVisible) {
            dropShadowVisible = true;
            // The pivot is set to the top edge so the scale grows downward from under the toolbar,
            // over 200 ms.
            dropShadow.setAlpha(0.7f);
            dropShadow.setPivotY(0);
            dropShadow.animate().scaleY(1).setDuration(200).start();
        }
    }

    @Override
    public void onAtTop() {
        if (dropShadowVisible) {
            dropShadowVisible = false;
            // Same top pivot so the shadow collapses back toward the toolbar.
            dropShadow.setPivotY(0);
            dropShadow.animate().scaleY(0).setDuration(200).start();
        }
    }

    @Override
    public void setLoading(boolean videoDownloadFlow) {
        // The snackbar is kept in messageBar so that onVideoShared and onVideoOpened can dismiss
        // it later. Each call replaces the earlier reference.
        messageBar = LordemexSnackbar.make(rootLayout, 0);
        // The flag picks between the downloading text and the buffering text.
        messageBar.setText(getString(videoDownloadFlow ? R.string.video_downloading : R.string.buffering_message));
        messageBar.setProgressVisible(true);
        messageBar.show();
    }

    @Override
    public void onVideoDownloaded(Recording recording, File file, String cameraModel) {
        LordemexSnackbar snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(getString(R.string.video_download_success));
        // Tapping the action opens the player with downloadOnly set to true, unlike onVideoOpened,
        // which passes false.
        snackbar.setAction(getString(R.string.video_download_open), v -> openPlayerFromClick(recording, file, cameraModel, v));
        snackbar.show();
    }

    private void openPlayerFromClick(Recording recording, File file, String cameraModel, View view) {
        openMediaPlayer(recording, file, cameraModel, true);
    }

    @Override
    public void onVideoShared(Recording recording, File file, String cameraModel) {
        // messageBar has to have been set by an earlier setLoading, since it is dismissed here
        // without a null check.
        messageBar.dismiss();
        // The authority is the package name plus ".provider" and has to match a FileProvider
        // declared for the app. The same string is used in openMediaPlayer.
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.player_share_title_rec)));
    }

    @Override
    public void onVideoOpened(Recording recording, File file, String cameraModel) {
        messageBar.dismiss();
        openMediaPlayer(recording, file, cameraModel, false);
    }

    private void openMediaPlayer(Recording recording, File file, String cameraModel, boolean downloadOnly) {
        try {
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(this, LordemexMediaPlayerActivity.class);
            intent.putExtra("recording_path_extra", fileUri);
            intent.putExtra("recording_name_extra", recording.getRecordingName());
            intent.putExtra("recording_date_extra", recording.getFormattedDate());
            intent.putExtra("recording_r_date_extra", recording.getDate());
            intent.putExtra("recording_auth_key", recording.getAuthKey());
            intent.putExtra("camera_model_extra", cameraModel);
            // Besides the recording's metadata, the player is told it was started from the
            // recordings page and whether this is a download-only open.
            intent.putExtra("started_from_recordings_page", true);
            intent.putExtra("recording_is_download_key", downloadOnly);
            intent.putExtra("camera_id_extra", recording.getCameraId());
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
        } catch (Exception e) {
            showHostMessage(getString(R.string.recordings_error_message));
        }
    }

    @Override
    public void showHostMessage(String message) {
        LordemexSnackbar snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(message);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    public CameraListPresenter buildPresenter() {
        return new CameraListPresenter(this);
    }

    @Override
    public void showCameras(List<Camera> cameras) {
        // A single camera needs no tabs, so they are hidden and the title names that camera.
        // cameras.get(0) is valid because size is exactly 1 here.
        if (cameras.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.recordings_from_title, cameras.get(0).getName()));
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.recordings_title));
            }
        }
        // Clears any earlier error or freemium state before the pages are shown.
        errorContainer.setVisibility(View.GONE);
        pagerAdapter = new CameraPagerAdapter(getSupportFragmentManager(), cameras);
        // The pager and the tabs are first unbound, then bound to the new adapter, so the tabs are
        // rebuilt from the new camera list.
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(null);
        tabLayout.setViewPager(viewPager);

        // A saved page wins over the intent's camera id. Either way the saved index is cleared, so
        // only the first showCameras after a resume uses it.
        if (pendingPageIndex > 0) {
            viewPager.setCurrentItem(pendingPageIndex);
            pendingPageIndex = 0;
        } else if (selectedCameraId != null) {
            // With no matching id the index stays 0. For example, with cameras A, B and C and
            // selectedCameraId equal to C's id, the index becomes 2 and C's page opens.
            int index = 0;
            for (Camera camera : cameras) {
                if (camera.getId().equals(selectedCameraId)) {
                    index = cameras.indexOf(camera);
                    break;
                }
            }
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void showLoadError(String errMsg) {
        // Shows the same no-cameras state as showNoCameras; the errMsg passed in is not displayed.
        tabLayout.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        freemiumButton.setVisibility(View.GONE);
        errorText.setText(R.string.no_cameras_found);
    }

    @Override
    public void showNoCameras() {
        tabLayout.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        freemiumButton.setVisibility(View.GONE);
        errorText.setText(R.string.no_cameras_found);
    }

    @Override
    public void showFreemiumMessage() {
        tabLayout.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        // This is the only error state that shows the upgrade button; the other two hide it.
        freemiumButton.setVisibility(View.VISIBLE);
        // The freemium text is formatted with the app name string resource.
        errorText.setText(getString(R.string.freemium_message, getString(com.pedro.vlc.R.string.app_name)));
    }

    public void refreshDashboard(boolean angry) {
        // Passes both REST clients and the flag straight to AppUtils.logOutEverywhere.
        AppUtils.logOutEverywhere(restClient, this, triggiClient, angry);
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast has to carry an event_type extra, because the value is compared
            // without a null check.
            String eventType = intent.getStringExtra("event_type");
            if (eventType.equals("userRemoved") ||
                    eventType.equals("userRemovedUpdate") ||
                    eventType.equals("userRemovedDelete")) {
                refreshDashboard(true);
            }

            // This is a separate if, not an else-if, but the two lists share no value, so an event
            // matches at most one group. Matching events only set a flag marking the dashboard for
            // update.
            if (eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") ||
                    eventType.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(CameraRecordsActivity.this, true);
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring the registration in onResume, so no event
        // arrives while the screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public String getActivityName() {
        // Returns the simple class name, "CameraRecordsActivity".
        return getClass().getSimpleName();
    }

}
