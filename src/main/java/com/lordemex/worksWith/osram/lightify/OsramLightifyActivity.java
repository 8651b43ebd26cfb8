/*
 * Lets the user connect the home to a lighting provider account and manage three light scenes:
 * presence simulation, lights off on alarm, and an alarm warning light. When a stored token
 * exists, the screen fetches the provider devices. showDevices records the app's own device ids
 * and the sunset and sunrise times, then asks for scenes. showScenes fills in each scene's id and
 * selected lights and checks its switch. Unchecking a switch deletes that scene through the
 * presenter, lights picked in the list screen arrive through onLightsSelected, and the time
 * pickers write "HH:mm" values to the daily-plan features. The shared suppressSwitchEvents flag
 * stops a disconnect from deleting scenes.
 */
package com.lordemex.worksWith.osram.lightify;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.lordemex.api.mozaiq.dto.MozaiqSceneResponse;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.worksWith.menu.IntegrationType;
import com.lordemex.worksWith.osram.list.OsramLightsListActivity;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.common.util.CollectionUtils;
import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

/**
 * Acts as its own checked-change listener for all three switches, and onCheckedChanged tells them
 * apart by view id.
 */
public class OsramLightifyActivity extends MvpActivity<OsramConnectPresenter> implements
        CompoundButton.OnCheckedChangeListener, OsramConnectView {

    /**
     * Both clients are used only by syncDashboard, when a push event reports a user removal.
     */
    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    private ProgressBar toolbarProgressBar;
    private ViewGroup connectBlock;
    private ViewGroup disconnectBlock;
    private CircularProgressButton connectButton;
    private CircularProgressButton disconnectButton;

    private Switch presenceSwitch;
    private Switch lightAlarmSwitch;
    private Switch lightsOutSwitch;

    private SingleDateAndTimePicker sunsetTimePicker;
    private SingleDateAndTimePicker sunriseTimePicker;
    private TextView sunsetTimeText;
    private TextView sunriseTimeText;
    private ViewGroup presenceSunsetButton;
    private ViewGroup presenceSunriseButton;
    /**
     * Last confirmed "HH:mm" times, read from features 1 and 2 of the daily-plan device and
     * refreshed in onTimesUpdated; showTimesError uses them to restore the pickers.
     */
    private String sunsetTimeValue;
    private String sunriseTimeValue;
    /**
     * Feature ids that the picker callbacks send with a new time to updateFeatureValue.
     */
    private String sunsetFeatureId;
    private String sunriseFeatureId;

    private ViewGroup presenceSelectLightsButton;
    private ViewGroup lightAlarmSelectLightsButton;
    private ViewGroup lightsOutSelectLightsButton;

    private TextView presenceInformation;
    private TextView presenceLocationText;
    private TextView presenceLightsText;
    private TextView lightAlarmLightsText;
    private TextView lightsOutLightsText;

    private TextView osramConnectInformation;
    private TextView osramDisconnectInformation;

    private ViewGroup presenceSettingsContainer;

    /**
     * A null scene id means the scene does not exist; deletes are skipped then, and
     * showDisconnectError sets each switch from whether its id is set.
     */
    private String presenceSceneId;
    private String alarmSceneId;
    private String lightsOutSceneId;
    /**
     * Ids of the app's own provider devices, found by title in showDevices; openLightsList passes
     * them as provider ids and excludeOwnDevices strips them from scene selections.
     */
    private String alarmDeviceId;
    private String countdownTimerDeviceId;
    private String stateCacheDeviceId;
    private String dailyPlanDeviceId;

    /**
     * Selected light ids per scene with the app's own devices removed, or null when there are
     * none.
     */
    private List<String> presenceSelectedDevices;
    private List<String> alarmSelectedDevices;
    private List<String> lightsOutSelectedDevices;

    /**
     * While true, unchecking a switch leaves the scene in place; resetAfterDisconnect sets it,
     * showDisconnected clears it a second later and showDisconnectError clears it at once.
     */
    private boolean suppressSwitchEvents;

    @Override
    public OsramConnectPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_osram_lightify);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listeners are bound before the fetch so that the switches checked later in showScenes
        // reach onCheckedChanged and reveal their sections.
        showDescriptions();
        bindListeners();
        fetchMozaiqData();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.osram_lightify_title);
        }
        toolbarProgressBar = findViewById(R.id.toolbar_progress_bar);
        connectButton = findViewById(R.id.osram_connect_button);
        disconnectButton = findViewById(R.id.osram_disconnect_button);
        connectBlock = findViewById(R.id.osram_connect_block);
        disconnectBlock = findViewById(R.id.osram_disconnect_block);
        presenceSwitch = findViewById(R.id.presence_switch);
        presenceInformation = findViewById(R.id.presence_information);
        presenceLocationText = findViewById(R.id.presence_location_text);
        presenceLightsText = findViewById(R.id.presence_lights_text);
        lightAlarmSwitch = findViewById(R.id.light_alarm_switch);
        lightAlarmLightsText = findViewById(R.id.light_alarm_select_lights_text);
        lightsOutSwitch = findViewById(R.id.lights_out_switch);
        lightsOutLightsText = findViewById(R.id.lights_out_select_lights_text);
        lightAlarmSelectLightsButton = findViewById(R.id.light_alarm_select_lights_button);
        lightsOutSelectLightsButton = findViewById(R.id.lights_out_select_lights_button);
        presenceSelectLightsButton = findViewById(R.id.presence_select_lights_button);
        presenceSettingsContainer = findViewById(R.id.presence_settings_container);
        presenceSunsetButton = findViewById(R.id.presence_sunset_button);
        presenceSunriseButton = findViewById(R.id.presence_sunrise_button);
        sunsetTimePicker = findViewById(R.id.presence_sunset_time_picker);
        sunriseTimePicker = findViewById(R.id.presence_sunrise_time_picker);
        sunsetTimeText = findViewById(R.id.presence_sunset_time);
        sunriseTimeText = findViewById(R.id.presence_sunrise_time);
        osramConnectInformation = findViewById(R.id.osram_connect_information);
        osramDisconnectInformation = findViewById(R.id.osram_disconnect_information);
        // 24-hour mode matches the "HH:mm" strings stored in the features.
        sunsetTimePicker.setIsAmPm(false);
        sunriseTimePicker.setIsAmPm(false);
        LinearLayout philipsContainer = findViewById(R.id.philips_container);
        // Layout transitions animate the sections that onCheckedChanged shows and hides.
        AppUtils.enableLayoutTransitions(philipsContainer);
        AppUtils.enableLayoutTransitions(presenceSettingsContainer);
    }

    private void showDescriptions() {
        // The presenter supplies the address shown in the location line.
        String address = mPresenter.getAddressLine();
        osramConnectInformation.setText(getString(R.string.osram_connect_description, getString(com.pedro.vlc.R.string.app_name)));
        presenceInformation.setText(getString(R.string.osram_presence_simulation_information, getString(com.pedro.vlc.R.string.app_name)));
        presenceLocationText.setText(getString(R.string.location_title, address));
        osramDisconnectInformation.setText(getString(R.string.osram_disconnect_description, getString(com.pedro.vlc.R.string.app_name)));
    }

    private void bindListeners() {
        presenceSwitch.setOnCheckedChangeListener(this);
        lightAlarmSwitch.setOnCheckedChangeListener(this);
        lightsOutSwitch.setOnCheckedChangeListener(this);

        connectButton.setOnClickListener(this::onConnectClick);
        disconnectButton.setOnClickListener(this::onDisconnectClick);

        presenceSelectLightsButton.setOnClickListener(this::onPresenceSelectLightsClick);
        lightsOutSelectLightsButton.setOnClickListener(this::onLightsOutSelectClick);
        lightAlarmSelectLightsButton.setOnClickListener(this::onAlarmLightSelectClick);

        presenceSunsetButton.setOnClickListener(this::onSunsetClick);
        presenceSunriseButton.setOnClickListener(this::onSunriseClick);
        sunsetTimePicker.addOnDateChangedListener(this::onSunsetTimeChanged);
        sunriseTimePicker.addOnDateChangedListener(this::onSunriseTimeChanged);
    }

    private void onConnectClick(View view) {
        mPresenter.requestAuthorization();
    }

    private void onDisconnectClick(View view) {
        disconnectButton.startAnimation();
        // After a 500 ms delay the disconnect and switch reset run while the button animation is
        // already playing.
        new Handler().postDelayed(this::resetAfterDisconnect, 500);
    }

    private void resetAfterDisconnect() {
        // Set before the switches are unchecked so the apply*Scene methods return early and the
        // disconnect does not delete the user's scenes.
        suppressSwitchEvents = true;
        mPresenter.disconnect();
        presenceSwitch.setChecked(false);
        lightAlarmSwitch.setChecked(false);
        lightsOutSwitch.setChecked(false);
    }

    private void onPresenceSelectLightsClick(View view) {
        openLightsList(OsramLightsListActivity.OsramSceneType.PRESENCE_SIMULATION);
    }

    private void onLightsOutSelectClick(View view) {
        openLightsList(OsramLightsListActivity.OsramSceneType.LIGHTS_OUT);
    }

    private void onAlarmLightSelectClick(View view) {
        openLightsList(OsramLightsListActivity.OsramSceneType.ALARM_LIGHT);
    }

    private void onSunsetClick(View view) {
        toggleSunsetPicker();
    }

    private void onSunriseClick(View view) {
        toggleSunrisePicker();
    }

    /**
     * Takes the picked instant's hour and minute in the device's default time zone; a pick of
     * 20:05 local time becomes "20:05". The label changes at once, but sunsetTimeValue changes
     * only in onTimesUpdated.
     */
    private void onSunsetTimeChanged(String line, Date date) {

        long inputTime = date.getTime();
        LocalDateTime ldt = Instant.ofEpochMilli(inputTime)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        int hours = ldt.getHour();
        int minutes = ldt.getMinute();

        // Locale.ENGLISH keeps the digits ASCII whatever the device language, with zero padding so
        // 7:5 becomes "07:05".
        String time = String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);

        sunsetTimeText.setText(time);
        updateFeatureValue(sunsetFeatureId, sunsetTimeText.getText().toString());
    }

    private void onSunriseTimeChanged(String line, Date date) {

        long inputTime = date.getTime();
        LocalDateTime ldt = Instant.ofEpochMilli(inputTime)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        int hours = ldt.getHour();
        int minutes = ldt.getMinute();

        String time = String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);

        sunriseTimeText.setText(time);
        updateFeatureValue(sunriseFeatureId, sunriseTimeText.getText().toString());
    }

    /**
     * Needs both stored values to be non-null "HH:mm" strings, because timeToMillis splits them on
     * ':'.
     */
    private void applyDefaultTimes() {

        sunsetTimeText.setText(sunsetTimeValue);
        sunriseTimeText.setText(sunriseTimeValue);

        Date sunsetDate = new Date();
        Date sunriseDate = new Date();

        sunsetDate.setTime(timeToMillis(sunsetTimeValue));
        sunriseDate.setTime(timeToMillis(sunriseTimeValue));

        sunsetTimePicker.setDefaultDate(sunsetDate);
        sunriseTimePicker.setDefaultDate(sunriseDate);
    }

    // Converts an "HH:mm" string to today's date at that time, in milliseconds
    private long timeToMillis(String time) {
        // Needs a ':' with numeric parts on both sides; Integer.valueOf throws
        // NumberFormatException otherwise. For example, "07:30" gives today at 07:30:00.000 local
        // time.
        String hour = time.split(":")[0];
        String minutes = time.split(":")[1];

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
        calendar.set(Calendar.MINUTE, Integer.valueOf(minutes));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    private void openLightsList(OsramLightsListActivity.OsramSceneType type) {

        Intent intent = new Intent(this, OsramLightsListActivity.class);
        // The scene type travels by its enum name; onLightsSelected parses the same form back with
        // valueOf.
        intent.putExtra("light_list_type", type.toString());

        switch (type) {
            case PRESENCE_SIMULATION: {
                intent.putExtra("scene_id", presenceSceneId);
                // A scene with no lights yet passes a null selection extra.
                intent.putStringArrayListExtra("osram_selected_devices", (ArrayList<String>) presenceSelectedDevices);
                // Each scene gets a different set of provider device ids: presence simulation gets
                // the alarm and daily-plan devices, lights out gets the alarm device only, and
                // alarm light gets the alarm, countdown and state-cache devices.
                intent.putStringArrayListExtra("mozaiq_provider_ids",
                        new ArrayList<>(Arrays.asList(alarmDeviceId, dailyPlanDeviceId)));
                break;
            }

            case LIGHTS_OUT: {
                intent.putExtra("scene_id", lightsOutSceneId);
                intent.putStringArrayListExtra("osram_selected_devices", (ArrayList<String>) lightsOutSelectedDevices);
                intent.putStringArrayListExtra("mozaiq_provider_ids", new ArrayList<>(Arrays.asList(alarmDeviceId)));
                break;
            }

            case ALARM_LIGHT: {
                intent.putExtra("scene_id", alarmSceneId);
                intent.putStringArrayListExtra("osram_selected_devices", (ArrayList<String>) alarmSelectedDevices);
                intent.putStringArrayListExtra("mozaiq_provider_ids",
                        new ArrayList<>(Arrays.asList(alarmDeviceId, countdownTimerDeviceId, stateCacheDeviceId)));
                break;
            }

            default:
                break;
        }
        startActivity(intent);
    }

    private void fetchMozaiqData() {

        // With no stored token the account counts as not connected: the connect block appears
        // after 500 ms and nothing is fetched.
        if (QueryPreferences.getStoredMozaiqToken(this) == null) {
            new Handler().postDelayed(this::showConnectBlock, 500);
            return;
        }

        // showScenes or one of the error callbacks hides the progress bar again.
        toolbarProgressBar.setVisibility(View.VISIBLE);
        mPresenter.fetchProviders();
    }

    private void showConnectBlock() {
        connectBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAuthUrl(String authLink) {
        // Opens the authorization link in an outside viewer; FLAG_ACTIVITY_NEW_TASK lets it start
        // in its own task.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(authLink));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void showLoading() {
        toolbarProgressBar.setVisibility(View.VISIBLE);
        // Besides showing progress, this callback moves setup on to the second step. The next
        // three callbacks each start the following step in the same way, ending in fetchProviders.
        mPresenter.runSecondSetupStep();
    }

    @Override
    public void showAdapterConnected() {
        mPresenter.runThirdSetupStep();
    }

    @Override
    public void showStateCacheConnected() {
        mPresenter.runFourthSetupStep();
    }

    @Override
    public void showDailyPlanConnected() {
        mPresenter.fetchProviders();
    }

    @Override
    public void showDevices(List<MozaiqDevice> deviceList) {
        for (MozaiqDevice device : deviceList) {
            // Titles are matched by substring, and a later match overwrites an earlier id. The
            // alarm device title must contain a fixed prefix followed by the stored home id.
            if (device.getTitle().contains(String.format("%s %s", "Lordemex Alarm", QueryPreferences.getStoredHomeId(this)))) {
                alarmDeviceId = device.getId();
            }
            if (device.getTitle().contains("CountdownTimer")) {
                countdownTimerDeviceId = device.getId();
            }
            if (device.getTitle().contains("StateCache")) {
                stateCacheDeviceId = device.getId();
            }
            if (device.getTitle().contains("DailyPlan")) {
                dailyPlanDeviceId = device.getId();

                // Needs at least three features: index 1 holds sunset and index 2 holds sunrise.
                // Features [x, "19:00", "07:00"] set sunset to 19:00 and sunrise to 07:00.
                if (!CollectionUtils.isEmpty(device.getFeatures()) && device.getFeatures().size() > 2) {
                    sunsetTimeValue = device.getFeatures().get(1).getValue();
                    sunriseTimeValue = device.getFeatures().get(2).getValue();
                    sunsetFeatureId = device.getFeatures().get(1).getId();
                    sunriseFeatureId = device.getFeatures().get(2).getId();
                    applyDefaultTimes();
                }
            }
        }
        // Scenes are fetched only after the device ids are known, because the bind*Scene methods
        // strip those ids from each scene's devices.
        mPresenter.fetchScenes();
    }

    @Override
    public void showScenes(List<MozaiqSceneResponse> sceneResponseList) {
        // Receiving scenes means the account is connected, so the disconnect block replaces the
        // connect block and the switches are enabled.
        toolbarProgressBar.setVisibility(View.INVISIBLE);
        connectBlock.setVisibility(View.GONE);
        disconnectBlock.setVisibility(View.VISIBLE);
        presenceSwitch.setEnabled(true);
        lightAlarmSwitch.setEnabled(true);
        lightsOutSwitch.setEnabled(true);

        // Names are matched exactly and other scenes are ignored; a scene that does not come back
        // leaves its switch as it was.
        for (MozaiqSceneResponse response : sceneResponseList) {
            switch (response.getName()) {
                case "ScenePresenceSimulation":
                    bindPresenceScene(response);
                    break;

                case "SceneAlarmOnLightsOff":
                    bindLightsOutScene(response);
                    break;

                case "SceneAlarmWarningLight":
                    bindAlarmLightScene(response);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void showSceneDeleted(OsramLightsListActivity.OsramSceneType type) {
        // Clears the id and selection so the next list opening starts a new scene; the switch
        // itself is left alone.
        switch (type) {
            case PRESENCE_SIMULATION: {
                presenceSceneId = null;
                presenceSelectedDevices = null;
                presenceLightsText.setText(R.string.no_lights_selected_title);
                break;
            }

            case LIGHTS_OUT: {
                lightsOutSceneId = null;
                lightsOutSelectedDevices = null;
                lightsOutLightsText.setText(R.string.no_lights_selected_title);
                break;
            }

            case ALARM_LIGHT: {
                alarmSceneId = null;
                alarmSelectedDevices = null;
                lightAlarmLightsText.setText(R.string.no_lights_selected_title);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void showDisconnected() {

        broadcastConnectedStatus(false);
        disconnectButton.revertAnimation();
        disconnectBlock.setVisibility(View.GONE);
        connectBlock.setVisibility(View.VISIBLE);

        presenceSwitch.setEnabled(false);
        lightAlarmSwitch.setEnabled(false);
        lightsOutSwitch.setEnabled(false);
        // The suppress flag stays set for one more second after the disconnect finishes before it
        // is cleared.
        new Handler().postDelayed(this::clearSuppressSwitchEvents, 1000);
    }

    private void clearSuppressSwitchEvents() {
        suppressSwitchEvents = false;
    }

    @Override
    public void showScenesError() {
        timber.log.Timber.d("Scenes fetch failed ");
        toolbarProgressBar.setVisibility(View.INVISIBLE);
        // The disconnect block is shown even on failure so the user can still disconnect.
        disconnectBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDevicesError() {
        timber.log.Timber.d("Providers fetch failed ");
        toolbarProgressBar.setVisibility(View.INVISIBLE);
        disconnectBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTimesError() {
        // Shows a long error toast saying the Presence Simulation time could not be updated.
        TastyToast.makeText(this, "Failed to update Presence Simulation time", TastyToast.LENGTH_LONG, TastyToast.ERROR);
        // Puts the pickers and labels back to the last confirmed times, when they were loaded.
        if (sunsetTimeValue != null && sunriseTimeValue != null) {
            applyDefaultTimes();
        }
    }

    @Override
    public void showDisconnectError() {
        disconnectButton.revertAnimation();
        // Puts each switch back to whether its scene still exists. Re-checking is harmless while
        // suppression is still on, and the flag is cleared afterwards.
        presenceSwitch.setChecked(presenceSceneId != null);
        lightAlarmSwitch.setChecked(alarmSceneId != null);
        lightsOutSwitch.setChecked(lightsOutSceneId != null);
        clearSuppressSwitchEvents();
    }

    private void bindPresenceScene(MozaiqSceneResponse response) {
        presenceSceneId = response.getId();
        presenceSelectedDevices = excludeOwnDevices(response.getDevices());
        String title = String.format(getString(R.string.lights_selected_label), presenceSelectedDevices.size());
        presenceLightsText.setText(title);
        // Checking the switch runs onCheckedChanged, which shows this scene's settings section.
        presenceSwitch.setChecked(true);
    }

    private void bindAlarmLightScene(MozaiqSceneResponse response) {
        alarmSceneId = response.getId();
        alarmSelectedDevices = excludeOwnDevices(response.getDevices());
        String title = String.format(getString(R.string.lights_selected_label), alarmSelectedDevices.size());
        lightAlarmLightsText.setText(title);
        lightAlarmSwitch.setChecked(true);
    }

    private void bindLightsOutScene(MozaiqSceneResponse response) {
        lightsOutSceneId = response.getId();
        lightsOutSelectedDevices = excludeOwnDevices(response.getDevices());
        String title = String.format(getString(R.string.lights_selected_label), lightsOutSelectedDevices.size());
        lightsOutLightsText.setText(title);
        lightsOutSwitch.setChecked(true);
    }

    // Removes the app's own Mozaiq provider devices, leaving only the lights
    private List<String> excludeOwnDevices(List<String> selectedDevices) {
        // Returns null for both an empty list and a null list, so "no lights" is always kept as
        // null.
        if (CollectionUtils.isEmpty(selectedDevices)) {
            return null;
        }
        // Removes the own-device ids in place and returns the same list: [alarmDevice, L1, L2]
        // becomes [L1, L2]. A second call on the result changes nothing.
        selectedDevices.removeAll(new ArrayList<>(Arrays.asList(alarmDeviceId, countdownTimerDeviceId, stateCacheDeviceId, dailyPlanDeviceId)));
        return selectedDevices;
    }

    /**
     * Announces the connected status, then tells the presenter to complete the connection and
     * start setup step one; the step callbacks above carry setup on from there.
     */
    public void startConnecting() {
        broadcastConnectedStatus(true);
        mPresenter.completeConnection();
        mPresenter.runFirstSetupStep();
        connectBlock.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.presence_switch:

                // Only unchecking acts on the backend by deleting the scene; checking just shows
                // the section where lights are picked.
                if (!isChecked) {
                    hideTimePickers();
                    applyPresenceScene();
                }
                updatePresenceSection();
                break;

            case R.id.light_alarm_switch:

                if (!isChecked) {
                    applyAlarmLightScene();
                }
                updateAlarmLightSection();
                break;

            case R.id.lights_out_switch:
                if (!isChecked) {
                    applyLightsOutScene();
                }
                updateLightsOutSection();
                break;
        }
    }

    private void applyPresenceScene() {
        // Scene deletion is skipped while suppression is on, and also when no scene id is set.
        if (suppressSwitchEvents) {
            return;
        }
        if (presenceSceneId != null) {
            mPresenter.deleteScene(OsramLightsListActivity.OsramSceneType.PRESENCE_SIMULATION, presenceSceneId);
        }
    }

    private void applyAlarmLightScene() {
        if (suppressSwitchEvents) {
            return;
        }
        if (alarmSceneId != null) {
            mPresenter.deleteScene(OsramLightsListActivity.OsramSceneType.ALARM_LIGHT, alarmSceneId);
        }
    }

    private void applyLightsOutScene() {
        if (suppressSwitchEvents) {
            return;
        }
        if (lightsOutSceneId != null) {
            mPresenter.deleteScene(OsramLightsListActivity.OsramSceneType.LIGHTS_OUT, lightsOutSceneId);
        }
    }

    private void updatePresenceSection() {

        // The settings container is visible only while the switch is checked.
        setGroupVisibleFor(presenceSwitch, presenceSettingsContainer);

        // With no lights selected the select button is pulsed, and the sunrise and sunset buttons
        // are dimmed to 0.4 alpha and disabled until lights exist.
        if (CollectionUtils.isEmpty(presenceSelectedDevices)) {

            scheduleGroupPulse(presenceSelectLightsButton);
            setSunriseButtonEnabled(false);
            setSunsetButtonEnabled(false);
        } else {

            setSunriseButtonEnabled(true);
            setSunsetButtonEnabled(true);
        }
    }

    private void updateAlarmLightSection() {
        setGroupVisibleFor(lightAlarmSwitch, lightAlarmSelectLightsButton);
        if (CollectionUtils.isEmpty(alarmSelectedDevices)) {
            scheduleGroupPulse(lightAlarmSelectLightsButton);
        }
    }

    private void updateLightsOutSection() {
        setGroupVisibleFor(lightsOutSwitch, lightsOutSelectLightsButton);
        if (CollectionUtils.isEmpty(lightsOutSelectedDevices)) {
            scheduleGroupPulse(lightsOutSelectLightsButton);
        }
    }

    private void scheduleGroupPulse(ViewGroup group) {
        // The pulse runs 500 ms later on the group's own message queue.
        group.postDelayed(() -> pulseGroup(group), 500);
    }

    private void pulseGroup(ViewGroup group) {
        flashGroup(group);
    }

    // Briefly toggles the pressed state to trigger the ripple/highlight
    private synchronized void flashGroup(ViewGroup group) {
        group.setPressed(true);
        group.invalidate();
        group.setPressed(false);
        group.invalidate();
    }

    /**
     * Visibility follows the switch: checked gives VISIBLE and unchecked gives GONE, so a hidden
     * section takes no space.
     */
    private void setGroupVisibleFor(Switch switcher, ViewGroup group) {

        if (switcher.isChecked()) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

    private void setSunsetButtonEnabled(boolean enable) {
        if (!enable) {
            presenceSunsetButton.setAlpha(0.4f);
            presenceSunsetButton.setEnabled(false);
        } else {
            presenceSunsetButton.setAlpha(1f);
            presenceSunsetButton.setEnabled(true);
        }
    }

    private void setSunriseButtonEnabled(boolean enable) {
        if (!enable) {
            presenceSunriseButton.setAlpha(0.4f);
            presenceSunriseButton.setEnabled(false);
        } else {
            presenceSunriseButton.setAlpha(1f);
            presenceSunriseButton.setEnabled(true);
        }
    }

    private void toggleSunrisePicker() {
        // Opening one picker closes the other, so at most one is open at a time.
        if (sunriseTimePicker.getVisibility() == View.VISIBLE) {
            sunriseTimePicker.setVisibility(View.GONE);
        } else {
            sunriseTimePicker.setVisibility(View.VISIBLE);
            sunsetTimePicker.setVisibility(View.GONE);
        }
    }

    private void toggleSunsetPicker() {
        if (sunsetTimePicker.getVisibility() == View.VISIBLE) {
            sunsetTimePicker.setVisibility(View.GONE);
        } else {
            sunsetTimePicker.setVisibility(View.VISIBLE);
            sunriseTimePicker.setVisibility(View.GONE);
        }
    }

    private void hideTimePickers() {
        sunsetTimePicker.setVisibility(View.GONE);
        sunriseTimePicker.setVisibility(View.GONE);
    }

    private void updateFeatureValue(String id, String value) {
        mPresenter.updateFeature(id, value);
    }

    @Override
    public void onTimesUpdated() {
        // Commits the labels as the confirmed times that showTimesError falls back to.
        sunsetTimeValue = sunsetTimeText.getText().toString();
        sunriseTimeValue = sunriseTimeText.getText().toString();
    }

    public void onLightsSelected(String sceneType, ArrayList<String> devices, String sceneId) {

        // sceneType must be the exact name of an OsramSceneType constant; otherwise valueOf throws
        // IllegalArgumentException.
        switch (OsramLightsListActivity.OsramSceneType.valueOf(sceneType)) {

            case PRESENCE_SIMULATION:
                if (!CollectionUtils.isEmpty(devices)) {
                    String lightsSelectedLabel = getString(R.string.lights_selected_label);
                    // The count leaves out the app's own devices: [L1, L2, alarmDevice] is shown
                    // as 2 lights.
                    presenceLightsText.setText(String.format(lightsSelectedLabel, excludeOwnDevices(devices).size()));
                    setSunriseButtonEnabled(true);
                    setSunsetButtonEnabled(true);
                } else {
                    presenceLightsText.setText(R.string.no_lights_selected_title);
                    hideTimePickers();
                    setSunsetButtonEnabled(false);
                    setSunriseButtonEnabled(false);
                }
                presenceSceneId = sceneId;
                // The list was already stripped above, so this stores that same list; if only own
                // devices were selected it is now empty and this stores null.
                presenceSelectedDevices = excludeOwnDevices(devices);
                // The label's parent view is animated to draw attention to the change.
                ViewGroup presenceGroup = (ViewGroup) presenceLightsText.getParent();
                bounceGroup(presenceGroup);
                break;


            case ALARM_LIGHT:
                if (!CollectionUtils.isEmpty(devices)) {
                    String lightsSelectedLabel = getString(R.string.lights_selected_label);
                    lightAlarmLightsText.setText(String.format(lightsSelectedLabel, excludeOwnDevices(devices).size()));
                } else {
                    lightAlarmLightsText.setText(R.string.no_lights_selected_title);
                }
                alarmSceneId = sceneId;
                alarmSelectedDevices = excludeOwnDevices(devices);
                ViewGroup ligthAlarmGroup = (ViewGroup) lightAlarmLightsText.getParent();
                bounceGroup(ligthAlarmGroup);
                break;

            case LIGHTS_OUT:
                if (!CollectionUtils.isEmpty(devices)) {
                    String lightsSelectedLabel = getString(R.string.lights_selected_label);
                    lightsOutLightsText.setText(String.format(lightsSelectedLabel, excludeOwnDevices(devices).size()));
                } else {
                    lightsOutLightsText.setText(R.string.no_lights_selected_title);
                }
                lightsOutSceneId = sceneId;
                lightsOutSelectedDevices = excludeOwnDevices(devices);
                ViewGroup lightsOutGroup = (ViewGroup) lightsOutLightsText.getParent();
                bounceGroup(lightsOutGroup);
                break;

            default:
                break;

        }
    }

    private void bounceGroup(ViewGroup group) {

        // Scales the group to 105% over 180 ms after a 300 ms delay.
        ObjectAnimator scaleX1 = ObjectAnimator.ofPropertyValuesHolder(group,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.05f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.05f));
        scaleX1.setDuration(180);
        scaleX1.setStartDelay(300);
        scaleX1.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator scaleX2 = ObjectAnimator.ofPropertyValuesHolder(group,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f));
        scaleX2.setDuration(180);
        scaleX2.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // The return to 100% over 180 ms starts only once the enlarge step has finished.
        animatorSet.play(scaleX1).before(scaleX2);

        animatorSet.start();
    }

    private void broadcastConnectedStatus(boolean isConnected) {
        Intent intent = new Intent("change_connected_status");
        intent.putExtra("broadcast_partner", IntegrationType.OSRAM.getId());
        // The connect extra is an empty string when connected and null when disconnected.
        intent.putExtra("broadcast_connect", isConnected ? "" : null);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public OsramConnectPresenter newPresenter() {
        return new OsramConnectPresenter(this);
    }

    /**
     * A user-removal event logs out everywhere, while alarm, event and firmware events mark the
     * dashboard as needing an update.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String event = intent.getStringExtra("event_type");

            if (event.equals("userRemoved") ||
                    event.equals("userRemovedUpdate") ||
                    event.equals("userRemovedDelete")) {

                syncDashboard(true);
            }

            if (event.equals("alarm") || event.equals("event") ||
                    event.equals("alarm_change_event") || event.equals("alarm_status_change_by_scheduler") ||
                    event.equals("firmwareUpdateStep") || event.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(OsramLightifyActivity.this, true);
            }
        }
    };

    @Override
    public void showError(String message) {

    }

    @Override
    public void showConnectError(int errorType) {

    }

    @Override
    public void showSceneDeleteError(OsramLightsListActivity.OsramSceneType osramSceneType) {

    }

    @Override
    public void startLoading() {
        connectButton.startAnimation();
    }

    private void stopConnectLoading() {
        connectButton.revertAnimation();
    }

    @Override
    public void stopLoading() {
        // Waits 500 ms before reverting the connect button animation.
        new Handler().postDelayed(this::stopConnectLoading, 500);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    public void syncDashboard(boolean userRemove) {
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, userRemove);
    }

    @Override
    protected void onPause() {
        // The receiver is active only between onResume and onPause, so push events are handled
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }
}
