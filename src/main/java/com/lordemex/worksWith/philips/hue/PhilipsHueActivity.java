/*
 * Links the user's account to the Triggi partner service and manages three lighting rules,
 * presence simulation, light alarm and lights out, through a HueIntegrationPresenter. onCreate
 * inflates the layout and finds the views. onPostCreate then wires the listeners, fills the
 * labels, takes the partner key from the intent or the saved state, and asks the presenter to
 * check the account. The presenter answers through the view callbacks: a ready account leads to
 * registering, loading the rules and broadcasting the connection; a missing one shows the connect
 * block; loaded rules refresh all three sections. Switch changes remove rules or show settings,
 * and the time pickers write HH:mm strings into the presence rule. A local push-event receiver is
 * active only between onResume and onPause.
 */
package com.lordemex.worksWith.philips.hue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.core.AppLogger;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiLightAlarmRule;
import com.lordemex.api.triggi.TriggiLightRule;
import com.lordemex.api.triggi.TriggiLightsOutRule;
import com.lordemex.api.triggi.TriggiPresenceRule;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.resources.LordemexDateFormatter;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.CircularProgressButtonStated;
import com.lordemex.worksWith.menu.IntegrationType;
import com.lordemex.worksWith.philips.list.PhilipsLightListActivity;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.Date;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

@SuppressWarnings({"ConstantConditions", "RedundantCast"})
public class PhilipsHueActivity extends MvpActivity implements CompoundButton.OnCheckedChangeListener,
        PhilipsHueView {

    private TriggiRestClient triggiClient;

    private Switch presenceSwitch;
    private Switch lightAlarmSwitch;
    private Switch lightsOutSwitch;

    private ViewGroup lightAlarmSelectLightsButton;
    private ViewGroup lightsOutSelectLightsButton;
    private ViewGroup presenceSettingsContainer;
    private ViewGroup presenceSelectLightsButton;
    private ViewGroup presenceSunsetButton;
    private ViewGroup presenceSunriseButton;

    private TextView lightAlarmSelectLightsText;
    private TextView lightsOutSelectLightsText;
    private TextView presenceLocationText;
    private TextView presenceLightsText;
    private TextView presenceSunsetTime;
    private TextView presenceSunriseTime;

    private SingleDateAndTimePicker sunsetPicker;
    private SingleDateAndTimePicker sunrisePicker;
    private ViewGroup disconnectBlock;
    private ViewGroup connectBlock;
    private CircularProgressButtonStated disconnectButton;
    private TextView connectInformation;
    private TextView disconnectInformation;
    private TextView presenceInformation;
    private ProgressBar toolbarProgressBar;
    private CircularProgressButtonStated connectButton;

    // Handles events received from Push Notifications
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");
            // Any of the three user-removal events logs the user out everywhere through
            // updateDashboard.
            if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                updateDashboard(true);
            }
            // These events only mark the dashboard as needing an update; nothing on this screen is
            // refreshed here.
            if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event") ||
                eventType.equals("alarm_status_change_by_scheduler") || eventType.equals("firmwareUpdateStep") || eventType.equals(
                    "firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(PhilipsHueActivity.this, true);
            }
        }
    };

    private LordemexRestClient restClient;

    @Override
    public MvpPresenter createPresenter() {
        // Every cast of mPresenter to HueIntegrationPresenter in this class relies on this factory
        // returning that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two clients are kept only so that updateDashboard can pass them to the logout call.
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_philips_hue);

        // The views must be found here, before onPostCreate, because setupListeners and
        // updateLabels dereference these fields.
        setupViews();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupListeners();
        updateLabels();

        // On a fresh launch the partner key comes from the intent extra. On recreation it comes
        // from the "cached_key" entry written by onSaveInstanceState. In both cases the key is set
        // before checkTriggiAccount runs.
        if (savedInstanceState == null) {
            extractToken();
        } else {
            restoreState(savedInstanceState);
        }

        ((HueIntegrationPresenter) mPresenter).checkTriggiAccount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key is saved only when it is non-empty, so restoreState finds no entry and leaves
        // the presenter's key untouched on that path.
        if (!TextUtils.isEmpty(((HueIntegrationPresenter) mPresenter).getPartnerKey())) {
            outState.putString("cached_key", ((HueIntegrationPresenter) mPresenter).getPartnerKey());
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("cached_key")) {

            String key = savedInstanceState.getString("cached_key");
            ((HueIntegrationPresenter) mPresenter).setPartnerKey(key);
        }
    }

    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.philips_hue_title);
        }

        toolbarProgressBar = findViewById(R.id.toolbar_progress_bar);

        presenceSwitch = findViewById(R.id.presence_switch);
        lightAlarmSwitch = findViewById(R.id.light_alarm_switch);
        lightsOutSwitch = findViewById(R.id.lights_out_switch);

        lightAlarmSelectLightsButton = findViewById(R.id.light_alarm_select_lights_button);
        lightsOutSelectLightsButton = findViewById(R.id.lights_out_select_lights_button);

        presenceSettingsContainer = findViewById(R.id.presence_settings_container);
        presenceSelectLightsButton = findViewById(R.id.presence_select_lights_button);
        presenceSunsetButton = findViewById(R.id.presence_sunset_button);
        presenceSunriseButton = findViewById(R.id.presence_sunrise_button);

        lightAlarmSelectLightsText = findViewById(R.id.light_alarm_select_lights_text);
        lightsOutSelectLightsText = findViewById(R.id.lights_out_select_lights_text);

        presenceLocationText = findViewById(R.id.presence_location_text);
        presenceLightsText = findViewById(R.id.presence_lights_text);
        presenceSunsetTime = findViewById(R.id.presence_sunset_time);
        presenceSunriseTime = findViewById(R.id.presence_sunrise_time);
        sunsetPicker = findViewById(R.id.presence_sunset_time_picker);
        sunrisePicker = findViewById(R.id.presence_sunrise_time_picker);

        connectBlock = findViewById(R.id.philips_hue_connect_block);
        disconnectBlock = findViewById(R.id.philips_disconnect_block);
        disconnectButton = findViewById(R.id.philips_disconnect_button);
        connectInformation = findViewById(R.id.philips_connect_information);
        disconnectInformation = findViewById(R.id.philips_disconnect_information);
        presenceInformation = findViewById(R.id.presence_information);

        connectButton = findViewById(R.id.philips_connect_button);

        // Both pickers use 24-hour mode, which matches the %02d:%02d text written when a picker
        // changes.
        sunsetPicker.setIsAmPm(false);
        sunrisePicker.setIsAmPm(false);

        // Layout transitions animate the visibility changes that show and hide sections and
        // pickers.
        AppUtils.enableLayoutTransitions((LinearLayout) findViewById(R.id.philips_container));
        AppUtils.enableLayoutTransitions(presenceSettingsContainer);
    }

    private void setupListeners() {
        presenceSelectLightsButton.setOnClickListener(this::onPresenceLightsClicked);
        lightAlarmSelectLightsButton.setOnClickListener(this::onLightAlarmLightsClicked);
        lightsOutSelectLightsButton.setOnClickListener(this::onLightsOutLightsClicked);
        // These first sunset and sunrise listeners are replaced by setSunsetEnabled and
        // setSunriseEnabled once the rules load. The replacements also sync the pickers, or are
        // removed when the buttons are disabled.
        presenceSunsetButton.setOnClickListener(this::onSunsetButtonClicked);
        presenceSunriseButton.setOnClickListener(this::onSunriseButtonClicked);

        sunsetPicker.addOnDateChangedListener(this::onSunsetTimeChanged);
        sunrisePicker.addOnDateChangedListener(this::onSunriseTimeChanged);
        // All three switches share onCheckedChanged, which tells them apart by view id.
        presenceSwitch.setOnCheckedChangeListener(this);
        lightAlarmSwitch.setOnCheckedChangeListener(this);
        lightsOutSwitch.setOnCheckedChangeListener(this);
        connectButton.setOnClickListener(this::onConnectClicked);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logFirebaseEvent("tapDisconnectPhilips");

                ((HueIntegrationPresenter) mPresenter).unregisterIntegration();
            }
        });
    }

    private void onPresenceLightsClicked(View view) {
        openLightList(((HueIntegrationPresenter) mPresenter).getPresenceRule());
    }

    private void onLightAlarmLightsClicked(View view) {
        openLightList(((HueIntegrationPresenter) mPresenter).getLightAlarmRule());
    }

    private void onLightsOutLightsClicked(View view) {
        openLightList(((HueIntegrationPresenter) mPresenter).getLightsOutRule());
    }

    private void onSunsetButtonClicked(View view) {
        toggleSunsetPicker();
    }

    private void onSunriseButtonClicked(View view) {
        toggleSunrisePicker();
    }

    private void onSunsetTimeChanged(String picker, Date date) {
        // The picker's Date is turned into the device's local wall-clock time, so 9:05 pm becomes
        // 21 and 5 and is shown as "21:05". Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale.
        LocalDateTime time = Instant.ofEpochMilli(date.getTime())
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        int hour = time.getHour();
        int min = time.getMinute();
        presenceSunsetTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, min));
        ((HueIntegrationPresenter) mPresenter).setEveningTimeOff(presenceSunsetTime.getText().toString());
        ((HueIntegrationPresenter) mPresenter).savePresenceSimulation();
        logFirebaseEvent("setSunsetTimePhilips", "Sunset_" + String.format(Locale.ENGLISH, "%02d:%02d", hour, min));

    }

    private void onSunriseTimeChanged(String picker, Date date) {
        // Works the same way as the sunset handler, but fills the rule's morning on-time.
        LocalDateTime time = Instant.ofEpochMilli(date.getTime())
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        int hour = time.getHour();
        int min = time.getMinute();
        presenceSunriseTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, min));
        ((HueIntegrationPresenter) mPresenter).setMorningTimeOn(presenceSunriseTime.getText().toString());
        ((HueIntegrationPresenter) mPresenter).savePresenceSimulation();
        logFirebaseEvent("setSunriseTimePhilip", "Sunrise_" + String.format(Locale.ENGLISH, "%02d:%02d", hour, min));

    }

    private void onConnectClicked(View button) {
        ((HueIntegrationPresenter) mPresenter).registerTriggiAccount();
    }

    private void extractToken() {

        Bundle extras = getIntent().getExtras();

        // A missing "works_with_token" extra leaves the presenter's partner key null.
        String triggiToken = (extras.containsKey("works_with_token") ?
                extras.getString("works_with_token") :
                null);
        ((HueIntegrationPresenter) mPresenter).setPartnerKey(triggiToken);
    }

    private void updateLabels() {
        String address = ((HueIntegrationPresenter) mPresenter).getHomeAddress();

        presenceLocationText.setText(getString(R.string.location_title, address));
        // The app name is passed as the format argument of each description string.
        presenceInformation.setText(getString(R.string.philips_presence_simulation_information, getString(com.pedro.vlc.R.string.app_name)));
        disconnectInformation.setText(getString(R.string.philips_disconnect_description, getString(com.pedro.vlc.R.string.app_name)));
        connectInformation.setText(getString(R.string.philips_connect_description, getString(com.pedro.vlc.R.string.app_name)));
    }

    @Override
    public void showPhilipsLink(String link) {
        AppLogger.log("PhilipsHuePresenter from UI: onLinkReady: " + link);

        // The link opens in an external viewer, and FLAG_ACTIVITY_NEW_TASK starts it as a separate
        // task.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }

    public void onTriggiConnected() {
        AppLogger.log("PhilipsHuePresenter from UI: onTriggiConnected");

        // The connect block is hidden first. The result of the new account check arrives through
        // showTriggiAccountReady or showTriggiAccountMissing.
        connectBlock.setVisibility(View.GONE);
        ((HueIntegrationPresenter) mPresenter).checkTriggiAccount();
    }

    public void disconnectHue(boolean withReconnect) {
        ((HueIntegrationPresenter) mPresenter).unregisterIntegration();
        // With withReconnect the register request is sent right after the unregister request,
        // without waiting for the unregister outcome.
        if (withReconnect) {
            ((HueIntegrationPresenter) mPresenter).registerTriggiAccount();
        }
    }

    @Override
    public void showTriggiAccountReady() {
        ((HueIntegrationPresenter) mPresenter).registerIntegration();
        ((HueIntegrationPresenter) mPresenter).loadTriggiRules();
        // The broadcast carries the current partner key, so the key must already be set when the
        // account is reported as ready.
        broadcastConnectionStatus(true);
    }

    @Override
    public void showTriggiAccountMissing() {
        AppLogger.log("PhilipsHuePresenter from UI: triggi not connected");

        ((HueIntegrationPresenter) mPresenter).clearRules();
        ((HueIntegrationPresenter) mPresenter).setPartnerKey(null);
        disconnectBlock.setVisibility(View.GONE);

        // The connect block appears half a second after the disconnect block is hidden.
        new Handler().postDelayed(this::showConnectBlock, 500);
    }

    private void showConnectBlock() {
        connectBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTriggiAccountError(String error) {
        connectButton.stopProgress();
        TastyToast.makeText(this, error, TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    @Override
    public void showRulesLoaded() {
        // Each update*Ui call checks its switch when its rule exists. That fires onCheckedChanged,
        // which opens the section. The switches stay disabled until this point and are disabled
        // again on unregister.
        updatePresenceUi();
        updateLightAlarmUi();
        updateLightsOutUi();
        presenceSwitch.setEnabled(true);
        lightAlarmSwitch.setEnabled(true);
        lightsOutSwitch.setEnabled(true);

        disconnectBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRulesError(String warning) {
        TastyToast.makeText(this, warning, TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    private void openLightList(TriggiLightRule rule) {
        Intent intent = new Intent(this, PhilipsLightListActivity.class);
        intent.putExtra("extra_light_details", rule);
        startActivity(intent);
    }

    @Override
    public void showPresenceSimulationSetError(String info) {
        TastyToast.makeText(this, info, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    @Override
    public void showPresenceSimulationRemoved() {
        updatePresenceUi();
    }

    @Override
    public void showRuleRemoveError(String lightsCount, TriggiPresenceRule rule) {
        // Checking the switch again after a failed removal fires onCheckedChanged with true, which
        // only reopens the section and sends no new removal.
        TastyToast.makeText(this, lightsCount, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        updatePresenceUi();
        presenceSwitch.setChecked(true);
    }

    @Override
    public void showLightAlarmRemoved() {
        updateLightAlarmUi();
    }

    @Override
    public void showRuleRemoveError(String lightsCount, TriggiLightAlarmRule rule) {
        TastyToast.makeText(this, lightsCount, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        updateLightAlarmUi();
        lightAlarmSwitch.setChecked(true);
    }

    @Override
    public void showLightsOutRemoved() {
        updateLightsOutUi();
    }

    @Override
    public void showRuleRemoveError(String lightsCount, TriggiLightsOutRule rule) {
        TastyToast.makeText(this, lightsCount, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        updateLightsOutUi();
        lightsOutSwitch.setChecked(true);
    }

    @Override
    public void showPresenceSimulationSet() {
    }

    @Override
    public void showIntegrationUnregistered() {
        AppLogger.log("onDisconnected");

        // Unchecking a switch that was on fires onCheckedChanged with false, which calls the
        // matching remove method on the presenter.
        presenceSwitch.setChecked(false);
        presenceSwitch.setEnabled(false);

        lightAlarmSwitch.setChecked(false);
        lightAlarmSwitch.setEnabled(false);

        lightsOutSwitch.setChecked(false);
        lightsOutSwitch.setEnabled(false);

        disconnectBlock.setVisibility(View.GONE);
        connectBlock.setVisibility(View.VISIBLE);

        broadcastConnectionStatus(false);
    }

    @Override
    public void showUnregisterError(int error) {
        AppLogger.log("onDisconnectFailed");
        TastyToast.makeText(this, getString(R.string.philips_disconnect_error, error), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.presence_switch:

                logFirebaseEvent("setPresencePhilips", "Presence_" + String.valueOf(isChecked));

                // Turning a switch off removes that rule, while turning it on only reveals its
                // settings section.
                if (!isChecked) {
                    ((HueIntegrationPresenter) mPresenter).removePresenceSimulation();
                    hideTimePickers();
                }
                updatePresenceSettings();
                break;

            case R.id.light_alarm_switch:

                // Unlike the presence event label, this label has no underscore before the checked
                // value, and neither does the lights-out one.
                logFirebaseEvent("setLightAlarmPhilips", "LightAlarm" + String.valueOf(isChecked));

                if (!isChecked) {
                    ((HueIntegrationPresenter) mPresenter).removeLightAlarm();
                }
                updateLightAlarmSettings();
                break;

            case R.id.lights_out_switch:

                logFirebaseEvent("setLightOutPhilips", "LightOut" + String.valueOf(isChecked));

                if (!isChecked) {
                    ((HueIntegrationPresenter) mPresenter).removeLightsOut();
                }
                updateLightsOutSettings();
                break;
        }
    }

    private void updatePresenceSettings() {
        setSectionVisible(presenceSwitch, presenceSettingsContainer);

        // The sunrise and sunset buttons are usable only once a presence simulation exists.
        // Otherwise the select-lights button flashes to prompt for a light selection.
        if (((HueIntegrationPresenter) mPresenter).hasPresenceSimulation()) {
            setSunriseEnabled(true);
            setSunsetEnabled(true);
        } else {
            flashDelayed(presenceSelectLightsButton);
            setSunriseEnabled(false);
            setSunsetEnabled(false);
            hideTimePickers();
        }
    }

    private void updateLightAlarmSettings() {
        setSectionVisible(lightAlarmSwitch, lightAlarmSelectLightsButton);

        if (!((HueIntegrationPresenter) mPresenter).hasLightAlarm()) {
            flashDelayed(lightAlarmSelectLightsButton);
        }
    }

    private void updateLightsOutSettings() {
        setSectionVisible(lightsOutSwitch, lightsOutSelectLightsButton);

        if (!((HueIntegrationPresenter) mPresenter).hasLightsOut()) {
            flashDelayed(lightsOutSelectLightsButton);
        }
    }

    private void updatePresenceUi() {

        TriggiPresenceRule rule = ((HueIntegrationPresenter) mPresenter).getPresenceRule();
        if (((HueIntegrationPresenter) mPresenter).hasPresenceSimulation()) {
            // The label counts the rule's Hue light endpoints, so three endpoints give
            // lights_selected_label with 3.
            int lightsCount = rule.getHueLightEndpoints()
                    .size();

            presenceLightsText.setText(getString(R.string.lights_selected_label, lightsCount));
            presenceSunriseTime.setText(rule.getMorningTimeOn());
            presenceSunsetTime.setText(rule.getEveningTimeOff());
            setSunriseEnabled(true);
            setSunsetEnabled(true);

            presenceSwitch.setChecked(true);
            // A switch that is already checked does not fire its listener, so the settings are
            // refreshed explicitly as well.
            updatePresenceSettings();
        } else {
            presenceLightsText.setText(getString(R.string.no_lights_selected_title));
            presenceSunriseTime.setText("");
            presenceSunsetTime.setText("");
            setSunriseEnabled(false);
            setSunsetEnabled(false);
            hideTimePickers();
        }
    }

    // Works like updatePresenceUi for the light alarm rule, but has no time fields to fill.
    private void updateLightAlarmUi() {

        TriggiLightAlarmRule rule = ((HueIntegrationPresenter) mPresenter).getLightAlarmRule();
        if (((HueIntegrationPresenter) mPresenter).hasLightAlarm()) {
            lightAlarmSelectLightsText.setText(getString(R.string.lights_selected_label, rule.getHueLightEndpoints()
                    .size()));

            lightAlarmSwitch.setChecked(true);

            updateLightAlarmSettings();
        } else {
            lightAlarmSelectLightsText.setText(getString(R.string.no_lights_selected_title));
        }
    }

    // Works like updateLightAlarmUi for the lights-out rule.
    private void updateLightsOutUi() {

        TriggiLightsOutRule rule = ((HueIntegrationPresenter) mPresenter).getLightsOutRule();

        if (((HueIntegrationPresenter) mPresenter).hasLightsOut()) {
            lightsOutSelectLightsText.setText(getString(R.string.lights_selected_label, rule.getHueLightEndpoints()
                    .size()));

            lightsOutSwitch.setChecked(true);

            updateLightsOutSettings();
        } else {
            lightsOutSelectLightsText.setText(getString(R.string.no_lights_selected_title));
        }
    }

    // A disabled button is dimmed to 0.4 alpha and has no click listener.
    private void setSunriseEnabled(boolean isEnabled) {
        if (!isEnabled) {
            presenceSunriseButton.setAlpha(0.4f);
            presenceSunriseButton.setOnClickListener(null);
        } else {
            presenceSunriseButton.setAlpha(1f);
            presenceSunriseButton.setOnClickListener(this::onSunriseSettingsClicked);
        }
    }

    private void onSunriseSettingsClicked(View view) {
        toggleSunrisePicker();
        // After the toggle, both pickers get their default dates from the presence rule's stored
        // times.
        syncTimePickers();
    }

    private void setSunsetEnabled(boolean isEnabled) {
        if (!isEnabled) {
            presenceSunsetButton.setAlpha(0.4f);
            presenceSunsetButton.setOnClickListener(null);
        } else {
            presenceSunsetButton.setAlpha(1f);
            presenceSunsetButton.setOnClickListener(this::onSunsetSettingsClicked);
        }
    }

    private void onSunsetSettingsClicked(View view) {
        toggleSunsetPicker();
        syncTimePickers();
    }

    private void toggleSunrisePicker() {
        // Opening one picker closes the other, so at most one is visible.
        if (sunrisePicker.getVisibility() == View.VISIBLE) {
            sunrisePicker.setVisibility(View.GONE);
        } else {
            sunrisePicker.setVisibility(View.VISIBLE);
            sunsetPicker.setVisibility(View.GONE);
        }
    }

    private void toggleSunsetPicker() {
        if (sunsetPicker.getVisibility() == View.VISIBLE) {
            sunsetPicker.setVisibility(View.GONE);
        } else {
            sunsetPicker.setVisibility(View.VISIBLE);
            sunrisePicker.setVisibility(View.GONE);
        }
    }

    private void hideTimePickers() {
        sunsetPicker.setVisibility(View.GONE);
        sunrisePicker.setVisibility(View.GONE);
    }

    // A section is shown only while its switch is checked.
    private void setSectionVisible(Switch switchView, ViewGroup section) {
        if (switchView.isChecked()) {
            section.setVisibility(View.VISIBLE);
        } else {
            section.setVisibility(View.GONE);
        }
    }

    // Briefly shows the pressed state to draw attention to the view
    private void flashDelayed(ViewGroup view) {
        // The press feedback runs 500 ms later, on the view's message queue.
        view.postDelayed(() -> flashGroup(view), 500);
    }

    private void flashGroup(ViewGroup view) {
        pressFeedback(view);
    }

    private synchronized void pressFeedback(ViewGroup view) {
        // The pressed state is set and cleared within this one call, with an invalidate after each
        // change.
        view.setPressed(true);
        view.invalidate();
        view.setPressed(false);
        view.invalidate();
    }

    private void syncTimePickers() {
        // The stored time strings of the presence rule are parsed and turned into Date values for
        // the pickers.
        LocalDateTime sunset = LordemexDateFormatter.parseTime(((HueIntegrationPresenter) mPresenter).getPresenceRule()
                .getEveningTimeOff());
        LocalDateTime sunrise = LordemexDateFormatter.parseTime(((HueIntegrationPresenter) mPresenter).getPresenceRule()
                .getMorningTimeOn());
        Date sunsetDate = LordemexDateFormatter.toDate(sunset);
        Date sunriseDate = LordemexDateFormatter.toDate(sunrise);
        sunsetPicker.setDefaultDate(sunsetDate);
        sunrisePicker.setDefaultDate(sunriseDate);
    }

    private void broadcastConnectionStatus(boolean isConnected) {
        Intent intent = new Intent("change_connected_status");
        intent.putExtra("broadcast_partner", IntegrationType.PHILIPS.getId());
        // A connected broadcast carries the partner key and a disconnected one carries null.
        // Receivers tell the partner apart by the PHILIPS integration id.
        intent.putExtra("broadcast_connect", isConnected ? ((HueIntegrationPresenter) mPresenter).getPartnerKey() : null);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    @Override
    public void startLoading() {
        toolbarProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoading() {
        toolbarProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showRegistering() {
        connectButton.startProgress();
    }

    @Override
    public void hideRegistering() {
        connectButton.stopProgress();
    }

    @Override
    public void showUnregistering() {
        disconnectButton.startProgress();
    }

    @Override
    public void hideUnregistering() {
        disconnectButton.stopProgress();
    }

    public HueIntegrationPresenter newPresenter() {
        return new HueIntegrationPresenter(this);
    }

    public void updateDashboard(boolean hasUserRemoved) {
        AppUtils.logOutEverywhere(restClient, this, triggiClient, hasUserRemoved);
    }

    @Override
    protected void onPause() {
        // The receiver is unregistered before super.onPause, so no push events are handled while
        // the screen is paused.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    // The updated rule is stored in the presenter, and only the section that matches its runtime
    // type is refreshed.
    public void onRuleUpdated(TriggiLightRule rule) {
        ((HueIntegrationPresenter) mPresenter).setRule(rule);

        if (rule instanceof TriggiPresenceRule) {
            updatePresenceUi();
        } else if (rule instanceof TriggiLightAlarmRule) {
            updateLightAlarmUi();
        } else if (rule instanceof TriggiLightsOutRule) {
            updateLightsOutUi();
        }
    }
}
