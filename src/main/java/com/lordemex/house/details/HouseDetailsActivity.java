/*
 * Shows a house's details under a collapsing header and lets the user turn auto-arm, a geofence
 * around the house, on or off. The app bar offset listener drives the header tint, image scale,
 * card margins, card color and edit menu item from one collapse ratio. Toggling the switch passes
 * through freemium, location-setting and permission checks, then through the presenter and the
 * view callbacks such as setAutoArmState into enableGeofence. That method either starts
 * GeofenceService from a stored target or geocodes the house address first. Loaded details and the
 * battery-dialog flag survive recreation through the saved state, and the push-event receiver is
 * registered only between onResume and onPause.
 */
package com.lordemex.house.details;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.house.area.GoogleMapsFragment;
import com.lordemex.house.area.HouseAreaActivity;
import com.lordemex.house.edit.HouseEditActivity;
import com.lordemex.house.geofence.GeofenceManager;
import com.lordemex.house.geofence.GeofenceService;
import com.lordemex.house.geofence.LocationUtils;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LoadingErrorView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public class HouseDetailsActivity extends MvpActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, HouseDetailsView,
        GeofenceManager.GeofenceCallback, LoadingErrorView.RetryListener {

    private CircleImageView pictureView;
    private ImageView coverImage;
    private AppBarLayout appBarLayout;
    private ViewGroup imageContainer;
    private ImageView editBadge;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewGroup contentContainer;
    private CardView cardContainer;
    private Switch autoArmSwitch;
    private TextView autoArmText;
    private TextView areaText;
    private ViewGroup areaContainer;
    private MenuItem editMenuItem;
    private LoadingErrorView loadingView;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;
    private BroadcastReceiver eventReceiver;
    private final String streetViewUrlFormat = "https://maps.googleapis.com/maps/api/streetview?size=%1$sx%2$s&location=%3$s,%4$s&fov=%5$s&key=%6$s";
    private HouseDetails houseDetails;
    private GeofenceManager geofenceManager;
    private boolean geofencePending = false;
    private boolean batteryDialogShowing = false;

    // Loading related fields;
    private ProgressDialog progressDialog;

    @Override
    public MvpPresenter createPresenter() {
        // Delegates to newPresenter, so mPresenter is always a HouseDetailsPresenter, which the
        // casts throughout this class rely on.
        return newPresenter();
    }

    public HouseDetailsPresenter newPresenter() {
        return new HouseDetailsPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both clients are kept only for refreshDashboard, which hands them to the logout helper.
        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_house_details);
        // Draw behind the status bar with dark status bar icons
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Also use dark navigation bar icons on Android 9 and later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This call replaces the flags set just above rather than adding to them, which is why
            // it repeats the layout and status bar flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        // Must run after setContentView, since it looks up views in the inflated layout.
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadingView.setOnRetryClickListener(this);
        // check if we already loaded some details to restore them
        if (savedInstanceState != null && savedInstanceState.containsKey("house_details_cache")){
            // Restoring from the cache skips the presenter load, so no network request is made
            // after a rotation.
            houseDetails = savedInstanceState.getParcelable("house_details_cache");
            boolean isDialogShown = savedInstanceState.getBoolean("house_details_battery_dialog");
            // The flag is reapplied only when the dialog was open at save time, so a rotation
            // brings it back without showing it twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDialogShown && !batteryDialogShowing){
                showBatteryDialog();
            }
            bindDetails();
        } else {
            ((HouseDetailsPresenter) mPresenter).loadAddressDetails();
        }
        // Tint, scale and recolor the header while collapsing; show the edit item when collapsed
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // Offsets run from 0 (expanded) to -scrollRange (collapsed). With a range of 400 and
            // an offset of -100, the tint ratio and the scale factor are both 0.25.
            int scrollRange = appBarLayout1.getTotalScrollRange();
            // calculate tint ratio based on vertical offset
            applyCoverTint(-verticalOffset / (float) scrollRange);
            // calculate image scale factor based on vertical offset
            float scaleFactor = verticalOffset / (float) -scrollRange;
            applyImageScale(scaleFactor);
            updateCardMargins(scaleFactor);
            blendCardColor(scaleFactor, R.color.colorSky, R.color.colorWhite);
            // Integer division halves the range, so with 400 the edit item appears once the offset
            // passes -200 and hides again above it.
            if (verticalOffset < -(scrollRange / 2)){
                setEditMenuVisible(true);
            } else {
                setEditMenuVisible(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The area row stays interactive only while auto-arm is on; this is reapplied on every
        // resume because the switch may have changed while the activity was away.
        if (autoArmSwitch.isChecked()){
            setAreaEnabled(true);
        } else {
            setAreaEnabled(false);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
                eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (houseDetails != null){
            outState.putParcelable("house_details_cache", houseDetails);
            // The battery flag is saved only together with the details, so it is lost if the
            // details never loaded.
            outState.putBoolean("house_details_battery_dialog", batteryDialogShowing);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        editMenuItem = menu.findItem(R.id.menu_item_edit);
        // set it off by default
        editMenuItem.setVisible(false);
        // Returns true for every item, including ones neither case handles.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_item_edit: {
                logFirebaseEvent("tapEditHomeInfo");
                openEditHouse();
            } break;
            case android.R.id.home:{
                onBackPressed();
            } break;
        }
        return true;
    }

    private void openEditHouse() {
        Intent intent = new Intent(this, HouseEditActivity.class);
        intent.putExtra("extra_house_details", houseDetails);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    private void initViews() {
        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_house_title);
        }
        pictureView = (CircleImageView) findViewById(R.id.house_details_picture);
        coverImage = findViewById(R.id.house_details_cover);
        appBarLayout = findViewById(R.id.app_bar);
        imageContainer = findViewById(R.id.house_details_img_container);
        editBadge = findViewById(R.id.house_details_edit_badge);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        editBadge = findViewById(R.id.house_details_edit_badge);
        contentContainer = findViewById(R.id.house_details_container);
        cardContainer = findViewById(R.id.house_card_container);
        autoArmSwitch = findViewById(R.id.house_auto_arm_sw);
        autoArmText = findViewById(R.id.house_auto_arm_tv);
        areaText = findViewById(R.id.house_area_tv);
        areaContainer = findViewById(R.id.house_area_container);
        loadingView = findViewById(R.id.house_details_loading);
        CollapsingToolbarLayout.LayoutParams params =
                (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // The window is laid out behind the status bar, so the toolbar is pushed down by the
        // status bar height to stay below it.
        params.topMargin = AppUtils.getStatusBarHeight(this);
        toolbar.setLayoutParams(params);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.house_auto_arm_sw){
            // Each branch that rejects the change sets the switch back to off. The freemium and
            // location branches detach this listener while doing so, so it does not run again.
            if (QueryPreferences.isFreemium(this)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
                builder.setTitle(R.string.warning);
                builder.setMessage(String.format(getString(R.string.freemium_message), getString(com.pedro.vlc.R.string.app_name)));
                builder.setPositiveButton(R.string.freemium_activate, this::openUpgradePage);
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
                builder.show();
                autoArmSwitch.setOnCheckedChangeListener(null);
                autoArmSwitch.setChecked(false);
                autoArmSwitch.setOnCheckedChangeListener(this);
            } else if (!LocationUtils.isLocationEnabled(this)){
                    // if location not enabled notify the user to enable it
                    LocationUtils.showLocationSettingsDialog(this);
                    autoArmSwitch.setOnCheckedChangeListener(null);
                    autoArmSwitch.setChecked(false);
                    autoArmSwitch.setOnCheckedChangeListener(this);
                    changeAutoArmState(false);
            } else if (LocationUtils.hasLocationPermission(this)){
                changeAutoArmState(isChecked);
            } else {
                // Without permission, turning the switch off does nothing here, and turning it on
                // only shows the disclosure; the switch stays on until the permission result
                // arrives.
                if (isChecked) showLocationDisclosure();
            }
        }
    }

    private void openUpgradePage(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
        // The new-task flag lets the browser open in its own task instead of stacking on this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showLocationDisclosure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.location_prominent_disclosure_dialog_title));
        builder.setMessage(getString(R.string.location_prominent_disclosure_dialog_msg));
        builder.setPositiveButton(R.string.house_location_dialog_btn, this::onDisclosureAccepted);
        builder.setNegativeButton(R.string.cancel, this::onDisclosureDeclined);
        builder.show();
    }

    private void onDisclosureAccepted(DialogInterface dialog, int which) {
        LocationUtils.requestLocationPermission(this);
        // The flag tells the permission result handler that the user asked to turn auto-arm on, so
        // a later grant finishes the change.
        geofencePending = true;
    }

    private void onDisclosureDeclined(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The listener is still attached here, so unchecking runs onCheckedChanged once more; with
        // permission still missing and isChecked false, that pass does nothing.
        autoArmSwitch.setChecked(false);
        changeAutoArmState(false);
    }

    @Override
    public void onClick(View v) {
        // The area row is clickable only while setAreaEnabled(true) has attached this listener to
        // it.
        switch (v.getId()){

            case R.id.house_details_img_container: {
                logFirebaseEvent("tapEditHomeInfo");
                openEditHouse();
            } break;

            case R.id.house_area_container: {
                // open Area
                Intent intent = new Intent(this, HouseAreaActivity.class);
                intent.putExtra("extra_house_details", this.houseDetails);
                startActivity(intent);
            } break;

        }
    }

    @Override
    public void showDetails(HouseDetails details) {
        houseDetails = details;
        bindDetails();
    }

    @Override
    public void showError(String message) {
        // Collapsing the header without animation keeps the error view visible with a fixed title
        // instead of an address.
        appBarLayout.setExpanded(false, false);
        collapsingToolbar.setTitle(getString(R.string.house_details_title));
        loadingView.showServerError(message);
    }

    @Override
    public void setAutoArmState(boolean state) {
        // Turning off also disables the area row. Turning on leaves the row to changeAutoArmState.
        if (state){
            // Turning on starts geofencing from a stored target or by geocoding the address;
            // turning off clears the enabled preference and removes the geofence.
            enableGeofence(this);
        } else {
            disableGeofence();
            setAreaEnabled(false);
        }
    }

    @Override
    public void showAutoArmError(String message) {
        // Unchecking with the listener attached runs onCheckedChanged again, which can send the
        // off state to the presenter a second time.
        autoArmSwitch.setChecked(false);
        setAreaEnabled(false);
        disableGeofence();
        logFirebaseEvent("autoArmFailed");
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void showEmptyState() {
        loadingView.showCustomError(
                getString(R.string.error_no_internet_title),
                getString(R.string.error_no_internet_message),
                R.drawable.ic_baseline_wifi_off
        );
    }

    @Override
    public void startLoading() {
        contentContainer.setVisibility(View.GONE);
        // The header is collapsed and the content hidden while loading; stopLoading reverses both.
        appBarLayout.setExpanded(false, false);
        collapsingToolbar.setTitle(getString(R.string.house_details_title));
        loadingView.showLoading(true, getString(R.string.house_details_loading));
    }

    @Override
    public void stopLoading() {
        loadingView.setLoading(false);
        appBarLayout.setExpanded(true, true);
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetry() {
        ((HouseDetailsPresenter) mPresenter).loadAddressDetails();
    }

    private void bindDetails(){
        updateTitle();
        loadImages();
        appBarLayout.setExpanded(true, true);
        // Delay the badge animation on open
        new Handler().postDelayed(this::animateEditBadge, 400);
        autoArmText.setText(getString(R.string.house_auto_arm_msg,
                getString(com.pedro.vlc.R.string.app_name), getString(com.pedro.vlc.R.string.app_name)));
        areaText.setText(getString(R.string.house_area_msg, getString(com.pedro.vlc.R.string.app_name)));
        // The listener is attached before setChecked, so if the stored state differs from the
        // switch, onCheckedChanged runs as if the user had toggled it and goes through the same
        // checks.
        autoArmSwitch.setOnCheckedChangeListener(this);
        imageContainer.setOnClickListener(this);
        autoArmSwitch.setChecked(((HouseDetailsPresenter) mPresenter).isAutoArmEnabled());
    }

    private void animateEditBadge() {
        editBadge.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private void updateTitle() {
        if (collapsingToolbar != null){
            // Expects houseDetails to be set; every caller assigns it first.
            collapsingToolbar.setTitle(houseDetails.getFullAddress());
        }
    }

    private void loadImages() {
        // Load home cover image
        loadCoverImage();
        // Load home picture
        loadPictureImage();
    }

    private void loadCoverImage() {
        coverImage.setImageResource(R.drawable.house_details_cover_map);
    }

    private void loadPictureImage() {
        pictureView.setImageResource(R.drawable.house_details_photo_home);
    }

    private void changeAutoArmState(boolean state) {
        logFirebaseEvent("changeAutoArmState", String.valueOf(state));
        // The area row is enabled even when the state is off; the off path in setAutoArmState is
        // what disables it.
        houseDetails.setModified(state);
        ((HouseDetailsPresenter) mPresenter).updateAutoArm(state);
        setAreaEnabled(true);
        // The battery dialog is offered only when turning on, and only on API 23 and later where
        // battery optimization exemptions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state) {
            showBatteryDialog();
        }
    }

    private void showBatteryDialog() {
        if (QueryPreferences.shouldBatteryDialogShow(this)){
            String packageName = getApplicationContext().getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager is treated as not exempt, so the dialog still shows.
            if (pm == null || !pm.isIgnoringBatteryOptimizations(packageName)){
                BatteryOptimizationDialog dialog = new BatteryOptimizationDialog(this);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                // Matching the parent on both axes and anchoring to the bottom makes the
                // transparent dialog rise from the screen bottom.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                // The flag is set before the delayed show so that a save during the 300 ms delay
                // still records the dialog as showing.
                batteryDialogShowing = true;
                dialog.setOnYesClickListener(view -> onBatteryAllowClicked(dialog, packageName, view));
                dialog.setOnNoClickListener(view -> onBatteryIgnoreClicked(dialog, view));
                // The cancel listener covers only back presses and outside touches; the button
                // handlers call dismiss, which does not fire it, so each handler clears the flag
                // itself.
                dialog.setOnCancelListener(this::onBatteryDialogDismissed);
                new Handler().postDelayed(dialog::show, 300);
            }
        }
    }

    private void onBatteryAllowClicked(BatteryOptimizationDialog dialog, String packageName,
                                       View view) {
        logFirebaseEvent("tapLocExclBtrySaving");
        dialog.dismiss();
        batteryDialogShowing = false;
        try {
            @SuppressLint("BatteryLife")
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The system screen needs the package URI to know which app to exempt.
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the request, the exception is only printed and the dialog
            // stays closed.
            e.printStackTrace();
        }
    }

    private void onBatteryIgnoreClicked(BatteryOptimizationDialog dialog, View view) {
        logFirebaseEvent("tapLocIgnrBtrySaving");
        dialog.dismiss();
        batteryDialogShowing = false;
        // Turning off this preference is the user's choice to stop seeing the dialog, which
        // showBatteryDialog checks before showing anything.
        QueryPreferences.setBatteryDialogShow(this, false);
    }

    private void onBatteryDialogDismissed(DialogInterface dialog) {
        logFirebaseEvent("tapLocDismBtrySaving");
        batteryDialogShowing = false;
    }

    private void setAreaEnabled(boolean state){
        if (state) {
            areaContainer.setAlpha(1.0f);
            areaContainer.setOnClickListener(this);
        } else {
            // Half alpha and no click listener mark the area row as disabled.
            areaContainer.setAlpha(0.5f);
            areaContainer.setOnClickListener(null);
        }
    }

    private void enableGeofence(Context context) {
        // An enabled preference means geofencing is already running, so nothing is repeated;
        // onHouseDetailsUpdated clears it first to force a fresh setup.
        if (QueryPreferences.isGeofenceEnabled(this)) return;
        // A zero zoom counts as no stored target, matching the 0.0f that the reset paths write.
        if (QueryPreferences.getStoredGeofenceTarget(this) != null &&
                QueryPreferences.getStoredGeofenceZoom(this) != 0.0f) {
            // Geofence target is saved
            QueryPreferences.setGeofenceEnabled(this, true);
            startService(new Intent(context, GeofenceService.class));
        } else {
            String address = getHouseAddress();
            geocodeAddressDelayed(address, new GoogleMapsFragment.LocationCallback() {
                @Override
                public void onLocationFound(LatLng location) {
                    // The zoom is derived from the found point so the map shows the default
                    // geofence radius around the house.
                    float zoomFactor = getGeofenceManager().zoomForDefaultRadius(location);
                    QueryPreferences.setGeofenceTarget(context, location);
                    QueryPreferences.setGeofenceZoom(context, zoomFactor);
                    QueryPreferences.setGeofenceEnabled(context, true);
                    QueryPreferences.setHomeTarget(context, location);
                    // Start the service
                    Intent service = new Intent(context, GeofenceService.class);
                    startService(service);
                }

                @SuppressLint("CheckResult")
                @Override
                public void onLocationError(String message) {
                    // The listener is attached, so this runs onCheckedChanged with false, which
                    // can also report auto-arm off to the presenter.
                    autoArmSwitch.setChecked(false);
                    QueryPreferences.setGeofenceEnabled(getApplicationContext(), false);
                    // Clearing the target and writing zoom 0 makes the next enable geocode again
                    // instead of reusing a failed result.
                    QueryPreferences.setGeofenceTarget(getApplicationContext(), null);
                    QueryPreferences.setGeofenceZoom(getApplicationContext(), 0.0f);
                    QueryPreferences.setHomeTarget(context, null);
                    TastyToast.makeText(context,
                            message,
                            0,
                            3);
                    logFirebaseEvent("adrsNoFindByLocAlert");
                }
            });
        }
    }

    private void disableGeofence() {
        QueryPreferences.setGeofenceEnabled(this, false);
        // The manager is created on first use, so disabling works even if no geofence was set up
        // in this activity.
        getGeofenceManager().removeGeofence();
    }

    private GeofenceManager getGeofenceManager() {
        if (geofenceManager == null) {
            geofenceManager = new GeofenceManager(this);
        }
        return geofenceManager;
    }

    private String getHouseAddress() {
        // The short address is what gets geocoded, while the title shows the full one.
        return houseDetails.getShortAddress();
    }

    // Wait before geocoding
    private void geocodeAddressDelayed(String address, GoogleMapsFragment.LocationCallback callback){
        showLoading(getString(R.string.geocoding_loading_message));
        // The Handler runs the geocode on the main looper 200 ms later, after the progress dialog
        // has been shown.
        new Handler().postDelayed(() -> geocodeAddress(address, callback), 200);
    }

    private void geocodeAddress(String address,
                                GoogleMapsFragment.LocationCallback callback){
        Geocoder geocoder = new Geocoder(this);
        try {
            // At most five candidates are requested and only the first is used; a null or empty
            // list goes to onLocationError.
            List<Address> addressList = geocoder.getFromLocationName(address,5);
            if (addressList == null || addressList.size() == 0) {
                callback.onLocationError(getString(R.string.geocoding_error_invalid_address));
                hideLoading();
                logFirebaseEvent("locNoFindByAdrsAlert");
                return;
            }
            Address location = addressList.get(0);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            callback.onLocationFound(latLng);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            logFirebaseEvent("failedToFetchAddress");
            callback.onLocationError(getString(R.string.geocoding_error_unknown));
        } finally {
            // The progress dialog is hidden whether the lookup succeeded, found nothing or threw.
            hideLoading();
        }
    }

    public void showLoading(String message){
        // Each call creates a new dialog and keeps only the latest, so hideLoading can dismiss
        // only the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setTitle(getString(R.string.loading_dialog_title));
        progressDialog.show();
    }

    public void hideLoading(){
        if (progressDialog == null) return;
        progressDialog.dismiss();
    }

    /*
        Show menu item based on collapsing position
     */
    private void setEditMenuVisible(boolean state) {
        // Before the menu is inflated or details are loaded this does nothing, so the edit item
        // cannot appear over the loading or error view.
        if (editMenuItem != null && houseDetails != null){
            editMenuItem.setVisible(state);
        }
    }

    private void applyCoverTint(float value){
        // tint the cover white as the header collapses
        coverImage.setColorFilter(Color.argb((int) (255 * value), 255, 255, 255));
    }

    private void applyImageScale(float value){
        // Scale and alpha fall together, so at factor 0.25 the picture is 75% of its size and 75%
        // opaque, and it vanishes when fully collapsed.
        imageContainer.setScaleX(1.0f - value);
        imageContainer.setScaleY(1.0f - value);
        imageContainer.setAlpha(1.0f - value);
    }

    private void updateCardMargins(float value) {
        float defaultMargin;
        // Landscape uses a wider base margin than portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            defaultMargin = getResources().getDimension(R.dimen.margin_small);
        } else {
            defaultMargin = getResources().getDimension(R.dimen.margin_x_large);
        }
        // The base margin is truncated before scaling: 16.5 px becomes 16, and at factor 0.25 that
        // gives 12 px per side.
        int currentMargin = (int) ((int) defaultMargin * (1.0f - value));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardContainer.getLayoutParams();
        params.leftMargin = currentMargin;
        params.rightMargin = currentMargin;
        cardContainer.setLayoutParams(params);
        // Elevation fades from 3 dp at full expansion to none when collapsed, alongside the
        // margins.
        cardContainer.setCardElevation(AppUtils.dpToPx(this, 3) * (1.0f - value));
    }

    private void blendCardColor(float ratio, int startColor, int endColor) {
        int rEndColor = Color.red(ContextCompat.getColor(this, startColor));
        int bEndColor = Color.blue(ContextCompat.getColor(this, startColor));
        int gEndColor = Color.green(ContextCompat.getColor(this, startColor));

        int rColor = Color.red(ContextCompat.getColor(this, endColor));
        int bColor = Color.blue(ContextCompat.getColor(this, endColor));
        int gColor = Color.green(ContextCompat.getColor(this, endColor));

        // Each channel is startColor × ratio + endColor × (1 − ratio), so at ratio 0 the card is
        // endColor (white) and at 1 startColor (sky). A 0.5 ratio between channels 200 and 100
        // gives 150.
        int r = (int) Math.abs((rEndColor * ratio) + ((1f - ratio) * rColor));
        int g = (int) Math.abs((gEndColor * ratio) + ((1f - ratio) * gColor));
        int b = (int) Math.abs((bEndColor * ratio) + ((1f - ratio) * bColor));

        cardContainer.setCardBackgroundColor(Color.rgb(r, g, b));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 101 are handled; any other code goes to the superclass
        // alone.
        if (requestCode == 101) {
            boolean foregroundLocationGranted = false;
            boolean backgroundLocationGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A denied fine-location result stops the scan, so a background grant listed
                    // after it is never counted.
                    if (grantResults[i] < 0) break;
                    foregroundLocationGranted = true;
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (grantResults[i] < 0) continue;
                    backgroundLocationGranted = true;
                    // A granted background permission also counts as foreground.
                    foregroundLocationGranted = true;
                }
            }
            // From API 29 both permissions are needed. On API 23 to 28 either one is enough, and
            // below 23 neither branch runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (foregroundLocationGranted && backgroundLocationGranted) {
                    enableGeofenceIfPending();
                } else {
                    // For example, fine location granted but background denied on API 29 ends
                    // here, resetting the switch and showing the location dialog.
                    onPermissionDenied();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (foregroundLocationGranted || backgroundLocationGranted) {
                    enableGeofenceIfPending();
                } else {
                    onPermissionDenied();
                }
            }
        }
    }

    private void enableGeofenceIfPending() {
        if (geofencePending) {
            // Only a grant that follows the disclosure's accept button turns auto-arm on; other
            // grants change nothing.
            changeAutoArmState(true);
        }
    }

    private void onPermissionDenied() {
        // The listener reruns with false; since permission is still missing that pass does nothing
        // more.
        autoArmSwitch.setChecked(false);
        autoArmSwitch.invalidate();
        LocationUtils.showLocationDialog(this);
    }

    public void onHouseDetailsUpdated(HouseDetails updated) {
        houseDetails = updated;
        bindDetails();
        // Clearing the stored target and zoom makes enableGeofence geocode the new address instead
        // of reusing the old point.
        QueryPreferences.setGeofenceTarget(this, null);
        QueryPreferences.setHomeTarget(this, null);
        QueryPreferences.setGeofenceZoom(this, 0.0f);
        if (QueryPreferences.isGeofenceEnabled(this)){
            // The enabled flag is cleared first because enableGeofence returns at once while it is
            // set.
            QueryPreferences.setGeofenceEnabled(this, false);
            enableGeofence(this);
        }
    }

    @Override
    public void onFailure() {
        // show error toast
        autoArmSwitch.setChecked(false);
        TastyToast.makeText(getApplicationContext(),
                getString(R.string.geofence_error),
                0,
                3);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    public void refreshDashboard(boolean onLogout){
        // The flag is passed through to the logout helper along with both REST clients.
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, onLogout);
    }

    {
        // The receiver is created in an instance initializer, so it exists before onResume
        // registers it.
        eventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("event_type");
                if (type.equals("userRemoved")
                        || type.equals("userRemovedUpdate")
                        || type.equals("userRemovedDelete")){
                    // Events about the user being removed log the user out everywhere.
                    refreshDashboard(true);
                }
                if (type.equals("alarm")
                        || type.equals("event")
                        || type.equals("alarm_change_event")
                        || type.equals("alarm_status_change_by_scheduler")
                        || type.equals("firmwareUpdateStep")
                        || type.equals("firmwareUpgrade")){
                    // Alarm, event and firmware pushes only mark the dashboard as needing a
                    // refresh; this screen itself does not reload.
                    LordemexRestClient.setDashboardRequireUpdate(HouseDetailsActivity.this, true);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause pairs with the registration in onResume, so events
        // are received only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                eventReceiver);
        super.onPause();
    }
}
