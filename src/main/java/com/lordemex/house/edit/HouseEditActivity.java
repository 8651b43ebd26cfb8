/*
 * Edit screen for a home address that keeps the form fields, a map and a HouseDetails object in
 * step. It reads the details from the launching Intent, fills the fields, then geocodes the short
 * address through HouseEditPresenter to centre the map. The save button's label acts as a state:
 * after a text edit the button re-geocodes, after a map-side address change it copies that address
 * into the fields, and otherwise it validates and saves. A successful save broadcasts the updated
 * details locally and closes the screen. Push events received while the screen is resumed can
 * trigger a log-out or set a dashboard update flag.
 */
package com.lordemex.house.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.helper.DialogHelper;
import com.lordemex.house.area.GoogleMapsFragment;
import com.lordemex.house.details.HouseDetails;
import com.lordemex.house.geofence.GeofenceManager;
import com.lordemex.resources.InputValidator;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.google.android.gms.maps.model.LatLng;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

public class HouseEditActivity extends MvpActivity implements
        TextWatcher,
        HouseEditCallback,
        HouseEditView {

    private ProgressBar progressBar;

    private EditText addressField;

    private EditText zipField;

    private EditText cityField;

    private Button saveButton;

    /**
     * Working copy shared by the fields, geocoding and save; it is filled from the Intent and
     * overwritten by field copies and by onAddressFound.
     */
    private HouseDetails houseDetails;
    private GoogleMapsFragment mapFragment;
    private GeofenceManager geofenceHelper;
    /**
     * Holds the radius text computed in drawGeofence.
     */
    private String geofenceStatus;

    //restClient instance from Lordemex api
    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;

    @Override
    public MvpPresenter createPresenter() {
        return createHouseEditPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_house_edit_with_map);
        bindViews();
        // Fields are filled here, before onPostCreate attaches the text listeners, so the initial
        // setText calls do not flip the save button into its map-update state.
        readHouseDetails();
        fillFields();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        attachListeners();
        geocodeAddress();
    }

    public HouseEditPresenter createHouseEditPresenter() {
        return new HouseEditPresenter(this);
    }

    private void bindViews() {
        InputFilter filter = InputValidator.createCharFilter(this, R.string.un_allowed_char_error);
        //Load toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_dark);
            getSupportActionBar().setTitle(getString(R.string.house_edit_title));
        }

        progressBar = findViewById(R.id.toolbar_progress_bar);
        addressField = findViewById(R.id.home_edit_address_et);
        zipField = findViewById(R.id.home_edit_zip_et);
        cityField = findViewById(R.id.home_edit_city_et);
        saveButton = findViewById(R.id.home_edit_save_btn);
        addressField.setFilters(new InputFilter[]{filter});
        cityField.setFilters(new InputFilter[]{filter});
    }

    private void readHouseDetails() {
        Bundle extras = getIntent().getExtras();
        // The screen must be launched with a HouseDetails under this key, because fillFields and
        // geocodeAddress read it without a null check.
        houseDetails = extras != null ? (HouseDetails) extras.getParcelable("extra_house_details") : null;
    }

    /**
     * Geocodes the address and city joined by a comma, without the zip code; the result comes back
     * through showLocation or showAddressNotFound.
     */
    private void geocodeAddress() {
        ((HouseEditPresenter) mPresenter).geocodeAddress(houseDetails.getShortAddress(), this);
    }

    @Override
    public void showLocation(LatLng location) {
        moveMapTo(location);
    }

    private void moveMapTo(LatLng location) {
        // mapFragment is first assigned here, so the geofence methods depend on a location having
        // been shown before they run.
        mapFragment = (GoogleMapsFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment != null) mapFragment.showLocation(location, houseDetails.getAddress(), houseDetails.getZipCode());
    }

    @Override
    public void showAddressNotFound() {
        DialogHelper.showDialog(this, getString(R.string.wrong_address),
                getString(R.string.location_not_found_according_address), getString(R.string.ok));
    }

    private void fillFields() {
        addressField.setText(houseDetails.getAddress());
        zipField.setText(houseDetails.getZipCode());
        cityField.setText(houseDetails.getCity());
    }

    private void attachListeners() {
        addressField.addTextChangedListener(this);
        zipField.addTextChangedListener(this);
        cityField.addTextChangedListener(this);
        saveButton.setOnClickListener(this::onSaveClicked);
    }

    private void onSaveClicked(View v) {
        AppUtils.hideKeyboard(HouseEditActivity.this);
        // Branches on the button's current label, compared with the localized strings; e.g. the
        // label set by onAddressFound selects this first branch.
        if (saveButton.getText().toString().equals(getString(R.string.location_changed_update_address))) {
            //Log: update address text
            logFirebaseEvent("tapUpdateAddressText");
            // restoreFields re-triggers afterTextChanged, which sets the map-update label; setting
            // confirm_address afterwards is what leaves the button in the save state.
            restoreFields();
            saveButton.setText(getString(R.string.confirm_address));
        } else if (saveButton.getText().toString().equals(getString(R.string.address_changed_update_map))) {
            //Log: update map location
            logFirebaseEvent("tapUpdateMapLocation");
            // Typed values go into houseDetails before geocoding, because geocodeAddress reads the
            // short address from it.
            houseDetails.setAddress(addressField.getText().toString());
            houseDetails.setZipCode(zipField.getText().toString());
            houseDetails.setCity(cityField.getText().toString());
            geocodeAddress();
            saveButton.setText(getString(R.string.confirm_address));
        } else {
            // Validation runs only on this final branch; the re-geocode and restore branches
            // accept empty fields.
            if (areFieldsValid()) {
                //Log: save home address
                logFirebaseEvent("tapSaveNewHomeInfo");
                saveHouseDetails();
            }
        }
    }

    private void saveHouseDetails() {
        houseDetails.setAddress(addressField.getText().toString());
        houseDetails.setZipCode(zipField.getText().toString());
        houseDetails.setCity(cityField.getText().toString());
        ((HouseEditPresenter) mPresenter).saveHouseDetails(houseDetails);
    }

    /**
     * Copies houseDetails back into the fields; after onAddressFound, this shows the geocoded
     * street, zip and city.
     */
    private void restoreFields() {
        addressField.setText(houseDetails.getAddress());
        zipField.setText(houseDetails.getZipCode());
        cityField.setText(houseDetails.getCity());
    }

    @Override
    public void onBackPressed() {
        // An enabled save button is taken to mean unsaved changes, so leaving asks for
        // confirmation first.
        if (saveButton.isEnabled()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HouseEditActivity.this,
                    R.style.CustomDialogTheme);
            dialogBuilder.setTitle(R.string.resident_edit_dialog_title);
            dialogBuilder.setMessage(R.string.resident_edit_dialog_message);
            dialogBuilder.setPositiveButton(R.string.resident_edit_dialog_positive, (dialog, which) -> onLeaveConfirmed(dialog, which));
            dialogBuilder.setNegativeButton(R.string.resident_edit_dialog_negative, (dialog, which) -> onLeaveCancelled(dialog, which));
            dialogBuilder.show();
        } else {
            exitActivity();
        }
    }

    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        exitActivity();
    }

    private static void onLeaveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void exitActivity() {
        // Calls the superclass directly so this class's confirmation override is skipped.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in any of the three fields switches the button to the map-update label and
        // enables it.
        saveButton.setText(getString(R.string.address_changed_update_map));
        setSaveEnabled(true);
    }

    private boolean areFieldsValid() {
        // Stops at the first empty field, so later fields are not checked once one fails.
        if (!InputValidator.checkNotEmpty(addressField)) return false;
        if (!InputValidator.checkNotEmpty(zipField)) return false;
        if (!InputValidator.checkNotEmpty(cityField)) return false;
        return true;
    }

    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // stopLoading re-enables the button after a save attempt, so a failed save can be retried.
        saveButton.setEnabled(false);
    }

    @Override
    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
        saveButton.setEnabled(true);
    }

    @Override
    public void onSaveSuccess() {
        // The broadcast carries houseDetails, which saveHouseDetails filled from the fields just
        // before the request.
        broadcastDetailsUpdate(houseDetails);
        exitActivity();
    }

    private void broadcastDetailsUpdate(HouseDetails details) {
        Intent homeDetailsUpdateIntent = new Intent("house_details_updated");
        // Receivers read the details under this extra key on the house_details_updated action.
        homeDetailsUpdateIntent.putExtra("house_details_modifications", details);
        LocalBroadcastManager.getInstance(this).sendBroadcast(homeDetailsUpdateIntent);
    }

    @Override
    public void showError(String message) {
        TastyToast.makeText(this, message, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onGeofenceReady() {
        // A new manager is created on each call; the radius and the drawing both use the map
        // fragment's current target.
        geofenceHelper = new GeofenceManager(this);
        updateGeofenceRadius();
    }

    private void updateGeofenceRadius() {
        float radius = computeGeofenceRadius();
        drawGeofence(radius, false);
    }

    private float computeGeofenceRadius() {
        LatLng location = mapFragment.getTarget();
        // The radius comes from zoomForDefaultRadius at the current target, and drawGeofence draws
        // it without the wiggle animation.
        return geofenceHelper.zoomForDefaultRadius(location);
    }

    private void drawGeofence(float radius, boolean wiggle) {
        LatLng location = mapFragment.getTarget();
        geofenceStatus = geofenceHelper.getRadiusText(location, radius);
        mapFragment.drawGeofence(location, radius, wiggle);
    }

    @Override
    public void onAddressFound(Address address) {
        // Builds the street followed by the house number; e.g. "Main St" and "5" give "Main St 5".
        // A missing house number leaves "Main St " with a trailing space, and when both are
        // missing the result is a single space.
        String fullAddress = "";
        if (address.getThoroughfare() != null) fullAddress += address.getThoroughfare();
        fullAddress += " ";
        if (address.getSubThoroughfare() != null) fullAddress += address.getSubThoroughfare();

        // Only houseDetails changes here; the fields keep the typed text until the button's
        // restore branch copies these values in.
        houseDetails.setAddress(fullAddress);
        houseDetails.setZipCode(address.getPostalCode());
        houseDetails.setCity(address.getLocality());

        saveButton.setText(getString(R.string.location_changed_update_address));
        saveButton.setEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so push events are handled only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");

            // Any user-removal event leads to a log-out through refreshDashboard, with fromPush
            // set.
            if (eventType.equals("userRemoved") || eventType
                    .equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                refreshDashboard(true);
            }

            if ((eventType.equals("alarm") || eventType.equals("event") || eventType
                    .equals("alarm_change_event") || eventType
                    .equals("alarm_status_change_by_scheduler")) || (
                    eventType.equals("firmwareUpdateStep") || eventType
                            .equals("firmwareUpgrade"))) {
                // Alarm, status and firmware events only flag the dashboard for an update; this
                // screen itself does not reload.
                LordemexRestClient.setDashboardRequireUpdate(HouseEditActivity.this, true);
            }
        }
    };

    public void refreshDashboard(boolean fromPush) {
        // Delegates to AppUtils.logOutEverywhere with both REST clients and the push flag.
        AppUtils.logOutEverywhere(restClient, HouseEditActivity.this, triggiClient, fromPush);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }
}
