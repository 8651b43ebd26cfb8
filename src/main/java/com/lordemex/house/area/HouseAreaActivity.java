/*
 * Lets the user choose the geofence area around the house by panning and zooming a map, while a
 * circle image fades and a card shows the radius for the current view. onCreate calls
 * resolveAddress, which uses the targets stored in preferences or geocodes the house address on a
 * background thread, then showMap hands the point to the map fragment. When the fragment reports
 * onMapLoaded, the activity may show an intro dialog, builds the GeofenceManager and restores the
 * saved camera. From then on the camera callbacks enable saving, animate the card, update the
 * radius text and clamp the zoom. The enabled state of the save item doubles as an unsaved-changes
 * flag, which onBackPressed checks before leaving.
 */
package com.lordemex.house.area;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.PinLockActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.house.details.HouseDetails;
import com.lordemex.house.geofence.GeofenceManager;
import com.lordemex.house.geofence.GeofenceService;
import com.lordemex.ui.LoadingErrorView;
import com.google.android.gms.maps.model.LatLng;
import com.phonegap.lordemex.R;

import java.io.IOException;
import java.util.List;

public class HouseAreaActivity extends PinLockActivity
        implements CameraListener {

    /**
     * Comes from saved state or the launch intent; onCreate, reloadDetails and showMap read it, so
     * it must be set before they run.
     */
    private HouseDetails houseDetails;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;

    // Views
    private MenuItem saveItem;
    private ViewGroup container;
    private ViewGroup warningContainer;
    private LoadingErrorView loadingView;
    private ImageView geocircleImage;
    private ImageView resetButton;
    private CardView countCard;
    private TextView counterText;
    /**
     * Radius string from GeofenceManager.getRadiusText for the latest view; both counter formats
     * show it and onCameraIdle parses it as an integer.
     */
    private String radiusText;

    // Fragments
    private GoogleMapsFragment mapFragment;

    // Geofence
    private LatLng cameraTarget;
    /**
     * Clamped zoom from the last idle camera, saved with cameraTarget; cameraTarget itself is
     * written only on idle passes that needed no clamping.
     */
    private float zoom;
    /**
     * Null until onMapLoaded; every use of it has to wait for the map.
     */
    private GeofenceManager geofenceScale;

    // Animations
    private ValueAnimator countAnimator;
    /**
     * cancel() on an Animator calls onAnimationEnd after onAnimationCancel, so this flag tells the
     * end handler to skip its work and is cleared there.
     */
    private boolean animationCancelled;

    // Dialog
    private boolean dialogShowing;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is expected to carry event_type; event is dereferenced with no null
            // check.
            String event = intent.getStringExtra("event_type");
            if (event.equals("userRemoved") ||
                    event.equals("userRemovedUpdate") ||
                    event.equals("userRemovedDelete")) {
                updateDashboard(true);
            }
            if (event.equals("alarm") ||
                    event.equals("event") ||
                    event.equals("alarm_change_event") ||
                    event.equals("alarm_status_change_by_scheduler") ||
                    event.equals("firmwareUpdateStep") ||
                    event.equals("firmwareUpgrade")) {
                // For these events the dashboard is only flagged as needing an update, not
                // refreshed here.
                restClient.setDashboardRequireUpdate(HouseAreaActivity.this, true);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_house_area);

        bindViews();
        setListeners();

        // Restored state takes priority, so the house details survive recreation even if the
        // intent extras change.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("house_details_cache")) {
            houseDetails = savedInstanceState.getParcelable("house_details_cache");
        } else {
            loadHouseFromIntent();
        }

        // With no house details here, this call fails; the activity must be started with
        // extra_house_details.
        resolveAddress(houseDetails.getShortAddress());
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.house_area_title));
        }

        // Views
        geocircleImage = findViewById(R.id.house_area_geocircle);
        resetButton = findViewById(R.id.house_area_reset_btn);
        countCard = findViewById(R.id.house_area_count_container);
        counterText = findViewById(R.id.house_area_counter);
        loadingView = findViewById(R.id.house_area_loading);
        container = findViewById(R.id.house_area_container);
        warningContainer = findViewById(R.id.house_area_warning_container);
    }

    private void setListeners() {
        resetButton.setOnClickListener(this::onResetClick);
        loadingView.setOnRetryClickListener(this::reloadDetails);
    }

    private void onResetClick(View v) {
        logFirebaseEvent("tapShowHomeLocation");
        // The button shows with the map's container, before onMapLoaded; until then there is no
        // map to move.
        if (geofenceScale == null) {
            return;
        }
        // Goes back to the default-radius zoom around the fragment's target, the home point that
        // showMap passed in, animated.
        moveToZoom(getTargetZoom(), true);
    }

    private void reloadDetails() {
        resolveAddress(houseDetails.getShortAddress());
    }

    private void loadHouseFromIntent() {
        Bundle extras = getIntent().getExtras();
        houseDetails = extras != null ?
                extras.getParcelable("extra_house_details") : null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (houseDetails != null) {
            outState.putParcelable("house_details_cache", houseDetails);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_save, menu);
        saveItem = menu.findItem(R.id.menu_item_save);
        // Saving starts disabled; only camera movement turns it on.
        saveItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_item_save:
                logFirebaseEvent("tapSaveChangeHomeLoc");
                // cameraTarget and zoom are whatever the last idle pass left; GeofenceService is
                // started afterwards so that it can read the new values.
                QueryPreferences.setGeofenceTarget(this, cameraTarget);
                QueryPreferences.setGeofenceZoom(this, zoom);
                startService(new Intent(this, GeofenceService.class));
                // Disabling before onBackPressed lets the back handling skip the discard dialog
                // and finish at once.
                saveItem.setEnabled(false);

                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An enabled save item means there are unsaved camera changes, so the user has to confirm
        // discarding them.
        if (saveItem.isEnabled()) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setTitle(R.string.resident_edit_dialog_title);
            builder.setMessage(R.string.resident_edit_dialog_message);
            builder.setPositiveButton(R.string.resident_edit_dialog_positive, this::onDiscardConfirmed);
            // Cancel only closes the dialog and the user stays on the screen.
            builder.setNegativeButton(R.string.resident_edit_dialog_negative, HouseAreaActivity::dismissDialog);
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        super.onBackPressed();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void resolveAddress(String address) {
        container.setVisibility(View.GONE);
        loadingView.showLoading(true, getString(R.string.house_area_loading_message));

        // Get stored value
        LatLng shortLatLng =
                QueryPreferences.getStoredGeofenceTarget(this);
        LatLng fullLatLng =
                QueryPreferences.getStoredHomeTarget(this);

        // Geocoding is skipped only when both the geofence and home targets are stored; the map
        // then centres on the home target.
        if (shortLatLng != null && fullLatLng != null) {
            showMap(fullLatLng);
        } else {
            loadingView.setLoading(false);

            geocodeAddressDelayed(address, new GoogleMapsFragment.LocationCallback() {
                @Override
                public void onLocationFound(LatLng latLng) {
                    // A freshly geocoded point becomes both the geofence and the home target, so
                    // later launches take the stored branch.
                    QueryPreferences.setGeofenceTarget(
                            getApplicationContext(), latLng);
                    QueryPreferences.setHomeTarget(
                            getApplicationContext(), latLng);
                    showMap(latLng);
                }

                @Override
                public void onLocationError(String message) {
                    // The error shows in the loading view, whose retry button calls reloadDetails
                    // and runs this lookup again.
                    loadingView.showErrorWithIcon(message, 0);
                }
            });
        }
    }

    private void showMap(LatLng latLng) {
        container.setVisibility(View.VISIBLE);
        // The fragment comes from the layout; the point passed in becomes its target, which later
        // drives getTargetZoom and moveToZoom.
        mapFragment = (GoogleMapsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        mapFragment.showLocation(
                latLng,
                houseDetails.getAddress(),
                houseDetails.getZipCode());
    }

    private void geocodeAddressDelayed(String address,
                                       GoogleMapsFragment.LocationCallback callback) {
        // 200 ms later the lookup starts on a thread of its own, as it goes over the network;
        // geocodeAddress hands its result back to the main thread.
        new Handler().postDelayed(
                () -> new Thread(() -> geocodeAddress(address, callback)).start(),
                200);
    }

    private void geocodeAddress(String address,
                                GoogleMapsFragment.LocationCallback callback) {
        Geocoder geocoder = new Geocoder(this);

        try {
            // Asks for up to five matches and keeps the first; null or no matches count as an
            // invalid address.
            List<Address> addressList =
                    geocoder.getFromLocationName(address, 5);

            if (addressList == null || addressList.size() == 0) {
                // Results go back through runOnUiThread because the callbacks change views and
                // preferences from this background thread.
                runOnUiThread(() -> callback.onLocationError(
                        getString(R.string.geocoding_error_invalid_address)));
                return;
            }

            Address newAddress = addressList.get(0);

            LatLng latLng = new LatLng(
                    newAddress.getLatitude(),
                    newAddress.getLongitude());
            runOnUiThread(() -> callback.onLocationFound(latLng));
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> callback.onLocationError(
                    getString(R.string.geocoding_error_unknown)));
        }
    }

    @Override
    public void onMapLoaded() {
        // geofenceScale must exist before restoreCamera and before the first camera event, since
        // both use it to compute radii.
        loadingView.setLoading(false);
        showGeofenceDialog();
        geofenceScale = new GeofenceManager(this);

        // The circle pulses now only when no intro dialog is due; otherwise its buttons start the
        // pulse.
        if (!dialogShowing) {
            pulseGeocircle();
        }

        restoreCamera();

        // Moving the camera in code also fires onCameraStarted, which enables saving, so this
        // check runs 100 ms later to turn saving off again.
        new Handler().postDelayed(this::disableSaveOnLoad, 100);
    }

    private void disableSaveOnLoad() {
        saveItem.setEnabled(false);
    }

    private void showGeofenceDialog() {
        if (QueryPreferences.shouldGeofenceDialogShow(this)) {
            dialogShowing = true;
            HouseAreaDialog dialog =
                    new HouseAreaDialog(this);
            dialog.setYesListener(v -> onGeofenceConfirm(dialog, v));
            dialog.setNoListener(v -> onGeofenceHide(dialog, v));
            // The dialog appears 200 ms after the map loads; its listeners are set first because
            // the dialog reads them when it is created.
            new Handler().postDelayed(dialog::show, 200);
        } else {
            dialogShowing = false;
        }
    }

    private void onGeofenceConfirm(HouseAreaDialog dialog, View v) {
        logFirebaseEvent("tapOkHomeZoneAlert");
        pulseGeocircle();
        dialog.dismiss();

        new Handler().postDelayed(this::disableSaveOnConfirm, 100);
    }

    private void disableSaveOnConfirm() {
        saveItem.setEnabled(false);
    }

    private void onGeofenceHide(HouseAreaDialog dialog, View v) {
        logFirebaseEvent("tapHideHomeZoneAlert");
        pulseGeocircle();
        dialog.dismiss();

        // Only the hide button clears this preference; confirming leaves it unchanged.
        QueryPreferences.setGeofenceDialogShow(this, false);

        new Handler().postDelayed(this::disableSaveOnHide, 100);
    }

    private void disableSaveOnHide() {
        saveItem.setEnabled(false);
    }

    private void restoreCamera() {
        LatLng shortTarget =
                QueryPreferences.getStoredGeofenceTarget(this);
        float storedZoom =
                QueryPreferences.getStoredGeofenceZoom(this);

        // A stored target with a positive zoom restores the saved view; otherwise the camera goes
        // to the default-radius zoom around the home point.
        if (shortTarget != null && storedZoom > 0) {
            moveCameraTo(shortTarget, storedZoom, false);
        } else {
            moveToZoom(getTargetZoom(), false);
        }

        updateRadiusText();
    }

    @Override
    public void onCameraStarted() {
        timber.log.Timber.d("camera started");

        // The menu may not be created yet, so saveItem can still be null.
        if (saveItem != null) {
            saveItem.setEnabled(true);
        }

        fadeGeocircle(false);
        animateCardExpand();

        // Stops a pending card collapse, whose 1500 ms start delay may not have run out yet.
        if (countAnimator != null) {
            countAnimator.cancel();
        }
    }

    @Override
    public void onCameraMoving(LatLng target, float zoom) {
        timber.log.Timber.d("camera is moving");
        // Recomputed on every move so the expanded card tracks the radius live.
        radiusText = geofenceScale.getRadiusText(target, zoom);
        updateRadiusText();
    }

    @Override
    public void onCameraIdle(LatLng target, float zoom) {
        timber.log.Timber.d("camera ended");
        fadeGeocircle(true);
        countAnimator = animateCardCollapse();
        // A zoom outside the allowed range is replaced by the nearest bound.
        this.zoom = clampZoom(zoom, target);

        if (this.zoom != zoom) {
            // The corrective animated move fires another start, move and idle cycle; that idle
            // pass falls into the else branch and records the target.
            moveCameraTo(target, this.zoom, true);
        } else {
            // Show warning
            int radiusInt =
                    Integer.valueOf(radiusText);
            // Radii below 500 show the warning; for example "420" shows it and "750" hides it.
            boolean shouldShow =
                    radiusInt < 500;
            setWarningVisible(shouldShow);

            cameraTarget = target;
            // Recomputed at the clamped zoom so that the collapsed card shows the final radius.
            radiusText = geofenceScale.getRadiusText(cameraTarget, this.zoom);
        }
    }

    private float clampZoom(float zoom, LatLng target) {
        float min = geofenceScale.zoomForRadius(
                250,
                target
        );
        float max = geofenceScale.zoomForRadius(
                2000,
                target
        );

        // With max holding the zoom for radius 2000 and min the zoom for radius 250, the result is
        // kept between them: for example, with max 13 and min 16, 12 gives 13, 17 gives 16 and
        // 14.5 stays.
        if (zoom < max) {
            return max;
        } else if (zoom > min) {
            return min;
        } else {
            return zoom;
        }
    }

    private void animateCardExpand() {
        int dp = AppUtils.dpToPx(this, 180);

        ValueAnimator widthAnimator = ValueAnimator.ofInt(countCard.getWidth(), dp);
        widthAnimator.addUpdateListener(this::applyExpandWidth);
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                countCard.setCardElevation(AppUtils.dpToPx(getApplicationContext(), 14));
            }
        });
        widthAnimator.setDuration(200);

        // The animator is built either way but only started when the card is not already 180 dp
        // wide.
        if (countCard.getWidth() != dp) {
            widthAnimator.start();
        }
    }

    private void applyExpandWidth(ValueAnimator animator) {
        int value = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams params = countCard.getLayoutParams();
        params.width = value;
        countCard.setLayoutParams(params);
    }

    private ValueAnimator animateCardCollapse() {
        int dp = AppUtils.dpToPx(this, 60);

        ValueAnimator widthAnimator = ValueAnimator.ofInt(countCard.getWidth(), dp);
        widthAnimator.addUpdateListener(this::applyCollapseWidth);
        widthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animationCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The shorter "m" text and the lower elevation are applied only when the collapse
                // ran to the end.
                if (!animationCancelled) {
                    updateCounterText();
                    countCard.setCardElevation(AppUtils.dpToPx(getApplicationContext(), 4));
                }
                animationCancelled = false;
            }
        });
        widthAnimator.setDuration(200);
        // The card stays wide for 1500 ms after the camera stops; a new camera start cancels the
        // collapse before it begins.
        widthAnimator.setStartDelay(1500);
        widthAnimator.start();
        return widthAnimator;
    }

    private void applyCollapseWidth(ValueAnimator animator) {
        int width = (Integer) animator.getAnimatedValue();
        ViewGroup.LayoutParams params = countCard.getLayoutParams();
        params.width = width;
        countCard.setLayoutParams(params);
    }

    private void setWarningVisible(boolean visible) {
        // Scaling from the left edge makes the warning grow and shrink vertically without shifting
        // sideways.
        warningContainer.setPivotX(0);
        warningContainer
                .animate()
                .setDuration(150)
                .scaleY(visible ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The view is made visible at the start of a show and hidden only after a
                        // hide finishes, so both animations can be seen.
                        if (visible) {
                            warningContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationStart(animation);
                        if (!visible) {
                            warningContainer.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    private void fadeGeocircle(boolean fade) {
        geocircleImage
                .animate()
                .setDuration(200)
                .alpha(fade ? 1 : 0.3f)
                .start();
    }

    private void pulseGeocircle() {
        // Starting from 0.4 alpha and animating to full opacity and scale 1 gives a single pulse.
        geocircleImage.setAlpha(0.4f);
        geocircleImage
                .animate()
                .setDuration(300)
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .start();
    }

    private float getTargetZoom() {
        LatLng target = mapFragment.getTarget();
        return geofenceScale.zoomForDefaultRadius(target);
    }

    private void moveToZoom(float zoom, boolean animate) {
        LatLng target = mapFragment.getTarget();
        // radiusText is set before the move so the text is already correct when restoreCamera or
        // the reset button shows it.
        radiusText = geofenceScale.getRadiusText(target, zoom);
        mapFragment.moveCamera(target, zoom, animate);
    }

    private void moveCameraTo(LatLng target, float zoom, boolean animate) {
        radiusText = geofenceScale.getRadiusText(target, zoom);
        mapFragment.moveCamera(target, zoom, animate);
    }

    private void updateRadiusText() {
        // Used during movement, while the card is wide; for example "750" shows as "Radius: 750
        // meters".
        counterText.setText(String.format("Radius: %s meters", radiusText));
    }

    private void updateCounterText() {
        // Used after the collapse, while the card is narrow; the same "750" shows as "750 m".
        counterText.setText(String.format("%s m", radiusText));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so push events are handled
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    public void updateDashboard(boolean require) {
        AppUtils.logOutEverywhere(restClient, this, triggiClient, require);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }
}
