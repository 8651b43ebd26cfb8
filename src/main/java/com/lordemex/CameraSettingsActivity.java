/*
 * Shows the settings for one camera that arrives as a parcelable intent extra. It starts with
 * CameraSettingsFragment, and when that fragment reports a camera change it swaps in
 * MotionDetectionFragment on the back stack. While the screen is in the foreground, a local
 * receiver listens for push events: user-removal events log the user out everywhere, and alarm or
 * firmware events mark the dashboard as needing a refresh.
 */
package com.lordemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.api.Camera;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.settings.camera.CameraSettingsFragment;
import com.lordemex.settings.camera.MotionDetectionFragment;
import com.phonegap.lordemex.R;

public class CameraSettingsActivity extends SingleFragmentActivity
        implements CameraSettingsFragment.HostListener {

    private Toolbar toolbar;
    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    private Camera camera;

    @Override
    protected Fragment createInitialFragment() {
        // Reads the same extra key that createIntent writes. With no extra, the camera is null and
        // the null is passed on to the fragment.
        camera = getIntent().getParcelableExtra("com.lordemex.camera_details");
        return CameraSettingsFragment.newInstance(camera);
    }

    /**
     * Building the launch intent through this method keeps the extra key in step with the two
     * reads below.
     */
    public static Intent createIntent(Context context, Camera camera) {
        Intent intent = new Intent(context, CameraSettingsActivity.class);
        intent.putExtra("com.lordemex.camera_details", camera);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        // Clears any temporary camera stored in preferences each time the activity is created.
        QueryPreferences.setTempCamera(this, null);

        setContentView(R.layout.activity_fragment_with_toolbar);
        initToolbar();

        camera = getIntent().getParcelableExtra("com.lordemex.camera_details");

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // With no camera, the action bar keeps its default title.
            if(camera != null) {
                setActionBarTitle(camera.getName());
            }
        }

        getContainerView().setBackgroundColor(this.getResources().getColor(R.color.colorSkyPanel));
    }

    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    public void onCameraChanged(Camera camera) {
        // Called through HostListener, so the fragment does not need to know how the next screen
        // is opened.
        openMotionDetection(camera);
    }

    public void openMotionDetection(Camera camera) {
        logAction("openMotionDetection");
        Fragment fragment = MotionDetectionFragment.newInstance(camera);

        // The four animations are enter, exit, pop-enter and pop-exit. Adding the transaction to
        // the back stack is what lets back return to the settings fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.fade_out,
                        R.anim.fade_in, R.anim.anim_slide_out_right)
                .addToBackStack("cameraSettings")
                .replace(R.id.fragment_container, fragment, null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // While a fragment is on the back stack, back pops it instead of finishing the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void refreshDashboard(boolean isLogout) {
        AppUtils.logOutEverywhere(lordemexClient, CameraSettingsActivity.this, triggiClient, isLogout);
    }

    /**
     * The two checks are independent, so a type that matches neither list does nothing.
     */
    private BroadcastReceiver eventReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String type = intent.getStringExtra("event_type");

            if(type.equals("userRemoved") || type.equals("userRemovedUpdate") || type.equals("userRemovedDelete")){
                refreshDashboard(true);
            }

            if(type.equals("alarm") || type.equals("event") || type.equals("alarm_change_event")
                    || type.equals("alarm_status_change_by_scheduler")
                    || type.equals("firmwareUpdateStep") || type.equals("firmwareUpgrade")){
                lordemexClient.setDashboardRequireUpdate(CameraSettingsActivity.this, true);
            }
        }
    };

    @Override
    protected void onPause() {
        // The receiver is registered in onResume and removed here, so it only runs while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    public String getScreenName() {
        return this.getClass().getSimpleName();
    }
}
