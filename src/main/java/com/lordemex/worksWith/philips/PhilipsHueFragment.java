/*
 * Settings screen for three light rules kept on a remote rules service: presence simulation, light
 * alarm and lights out. onCreate checks the account; on success it stores the token, registers the
 * integration, fetches the lights only to store a channel id, and fetches the rules, which
 * fetchRules sorts by name into three rule fields. updateUI then drives every switch, row and
 * label from those fields. Tapping a lights row fetches the lights again. On success it opens the
 * light picker for a result, and the result becomes a new rule that is sent to the server. On a
 * 400 it records which picker was wanted in mLightRequestedFor, sets mRequestingPhilipsAccount and
 * opens the browser login, so onResume can replay the request. Turning a switch off sends a
 * delete, and each network callback returns early once the fragment is no longer added.
 */
package com.lordemex.worksWith.philips;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lordemex.LordemexFragment;
import com.lordemex.PhilipsHueLightsListActivity;
import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.Integration;
import com.lordemex.api.PhilipsLightItem;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.TriggiAccontDetails;
import com.lordemex.api.TriggiFetcher;
import com.lordemex.api.TriggiLightAlarmRule;
import com.lordemex.api.TriggiLightRule;
import com.lordemex.api.TriggiLightsOutRule;
import com.lordemex.api.TriggiPresenceRule;
import com.lordemex.api.TriggiRestClient;
import com.lordemex.api.TriggiRule;
import com.lordemex.ui.CircularProgressButtonStated;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * The fragment is its own listener for all three switches; onCheckedChanged tells them apart by
 * view id.
 */
public class PhilipsHueFragment extends LordemexFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Passed to startActivityForResult by the requestLightsFor* methods and matched again in
     * onActivityResult to pick which rule type is built from the returned light ids.
     */
    public static final int PRESENCE_SIMULATION_LIGHTS_REQUEST_CODE = 1;
    public static final int ALARM_SIMULATION_LIGHTS_REQUEST_CODE = 2;
    public static final int LIGHTS_OUT_SIMULATION_LIGHTS_REQUEST_CODE = 3;

    /**
     * The timezone for Presence Simulation
     */
    private static final String PRESENCE_TIMEZONE = "Europe/Amsterdam";
    /**
     * Obtained in onCreate; all rule, light and account requests go through it, and it also keeps
     * its own copy of the presence rule through setPresenceRule.
     */
    private TriggiRestClient mTriggiRestClient;
    /**
     * The callback interface that are provided by activity which hosts our fragment
     */
    private Callbacks mLocalCallbacks;
    private Switch mPresenceSwitch;
    private Switch mLightAlarmSwitch;
    private Switch mLightsOutSwitch;
    private ViewGroup mLightAlarmLightsButton;
    private ViewGroup mLightsOutLightsButton;
    private TextView mLightAlarmLightsText;
    private TextView mLightsOutLightsText;
    private ImageView mPresenceSunsetIcon;
    private ImageView mPresenceSunriseIcon;
    private ViewGroup mPresenceSimulationSettingsContainer;
    private ViewGroup mPresenceLightsButton;
    private ViewGroup mPresenceSunsetButton;
    private ViewGroup mPresenceSunriseButton;
    private TextView mPresenceLocationText;
    private TextView mPresenceLightsText;
    private TextView mPresenceSunsetTimeText;
    private TextView mPresenceSunriseTimeText;
    private TextView mPresenceSunsetText;
    private TextView mPresenceSunriseText;
    private SingleDateAndTimePicker mPresenceSunsetTimePicker;
    private SingleDateAndTimePicker mPresenceSunriseTimePicker;
    private ViewGroup mPhilipsHueDisconnectBlock;
    private CircularProgressButtonStated mPhilipsHueDisconnectButton;
    private TextView mDisconnectInformation;
    private TextView mPresenceInformation;

    /**
     * Set only when a light fetch for a specific rule gets a 400, so onResume knows which picker
     * to reopen after the browser login; it is cleared once replayed or when the login did not
     * succeed.
     */
    private LightRequestFor mLightRequestedFor = null;

    /**
     * Set when the user is sent to the browser for a Philips login.
     * This flag gets checked on onResume()
     */
    private boolean mRequestingPhilipsAccount = false;

    /**
     * Replaced by each successful rules fetch and read by unregisterTriggiIntegration(Context). It
     * may become null when the parser returns null, which is why its readers check for null.
     */
    private List<TriggiRule> mTriggiRules = new ArrayList<>();

    /**
     * Null means no rule is known. A rule with a non-empty endpoint list turns its switch on in
     * updateUI, and a rule whose endpoint list is null is treated as unfinished and dropped in
     * onResume and onActivityResult.
     */
    private TriggiLightAlarmRule mLightAlarmRule;
    private TriggiPresenceRule mPresenceRule;
    private TriggiLightsOutRule mLightsOutRule;
    /**
     * Supplies the address line shown and sent with the presence rule, and registers or
     * unregisters the integration.
     */
    private LordemexRestClient mLordemexRestClient;

    /**
     * The host is kept only when it implements Callbacks; otherwise mLocalCallbacks stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof Callbacks) {
            mLocalCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it is no longer attached to.
        mLocalCallbacks = null;
    }

    /**
     *
     * @return The activity which host this fragment and implements {@link Callbacks}
     */
    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static PhilipsHueFragment newInstance() {
        Bundle args = new Bundle();

        PhilipsHueFragment fragment = new PhilipsHueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_philips_hue, container, false);

        // Binds every view field here, since onViewCreated and updateUI dereference them without
        // null checks.
        initView(v);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both texts take the app name as a format argument of their string resources.
        mPresenceInformation.setText(getString(R.string.presence_simulation_information, getString(R.string.app_name)));
        mDisconnectInformation.setText(getString(R.string.disconnect_description, getString(R.string.app_name)));

        // Each lights row passes its rule name; getPhilipsLights opens the matching picker only
        // after the lights fetch succeeds.
        mLightAlarmLightsButton.setOnClickListener(v -> {
            getPhilipsLights("lordemex_alarm");
        });

        mLightsOutLightsButton.setOnClickListener(v -> {
            getPhilipsLights("lordemex_armed");
        });

        mPresenceLightsButton.setOnClickListener(v -> {
            getPhilipsLights("lordemex_presence");
        });

        // These listeners are replaced by enableSunsetRow and enableSunriseRow each time
        // displayPresenceLightSetting runs.
        mPresenceSunsetButton.setOnClickListener(v-> toggleSunsetTimePicker());
        mPresenceSunriseButton.setOnClickListener(v -> toggleSunriseTimePicker());

        // Formats the picked time as zero-padded 24-hour text, so 7:05 becomes "07:05". The text
        // must be set before updatePresenceSimulationTime, because that method reads the text
        // views rather than the picker.
        mPresenceSunsetTimePicker.addOnDateChangedListener((displayed, date) -> {

            DateTime time = new DateTime(date.getTime());

            int hour = time.getHourOfDay();
            int minute = time.getMinuteOfHour();
            mPresenceSunsetTimeText.setText(String.format("%02d:%02d", hour, minute));
            updatePresenceSimulationTime();
        });

        mPresenceSunriseTimePicker.addOnDateChangedListener((displayed, date) -> {
            DateTime time = new DateTime(date.getTime());

            int hour = time.getHourOfDay();
            int minute = time.getMinuteOfHour();
            mPresenceSunriseTimeText.setText(String.format("%02d:%02d", hour, minute));
            updatePresenceSimulationTime();
        });

        mPhilipsHueDisconnectButton.setOnClickListener(v -> {
            handleDisconnect();
        });

        // 24-hour display matches the "HH:mm" strings stored in the presence rule.
        mPresenceSunsetTimePicker.setIsAmPm(false);
        mPresenceSunriseTimePicker.setIsAmPm(false);

        // Registered only now, so no listener fires while the views are being set up.
        mPresenceSwitch.setOnCheckedChangeListener(this);
        mLightAlarmSwitch.setOnCheckedChangeListener(this);
        mLightsOutSwitch.setOnCheckedChangeListener(this);

        // The same address line goes into new presence rules in onActivityResult.
        String addressLine = mLordemexRestClient.getAddressLine();

        mPresenceLocationText.setText(getString(R.string.location_title, addressLine));
    }

    /**
     * Looks up every view field from the inflated layout and turns on layout transitions, so later
     * visibility changes in these containers animate.
     */
    private void initView(View v) {
        mPresenceSwitch = v.findViewById(R.id.presence_switch);
        mLightAlarmSwitch = v.findViewById(R.id.light_alarm_switch);
        mLightsOutSwitch = v.findViewById(R.id.lights_out_switch);

        mLightAlarmLightsButton = v.findViewById(R.id.light_alarm_select_lights_button);
        mLightsOutLightsButton = v.findViewById(R.id.lights_out_select_lights_button);

        mLightAlarmLightsText = v.findViewById(R.id.light_alarm_select_lights_text);
        mLightsOutLightsText = v.findViewById(R.id.lights_out_select_lights_text);

        mPresenceSunsetIcon = v.findViewById(R.id.presence_sunset_icon);
        mPresenceSunriseIcon = v.findViewById(R.id.presence_sunrise_icon);

        mPresenceSimulationSettingsContainer = v.findViewById(R.id.presence_settings_container);
        mPresenceLightsButton = v.findViewById(R.id.presence_select_lights_button);
        mPresenceSunsetButton = v.findViewById(R.id.presence_sunset_button);
        mPresenceSunriseButton = v.findViewById(R.id.presence_sunrise_button);

        mPresenceLocationText = v.findViewById(R.id.presence_location_text);
        mPresenceLightsText = v.findViewById(R.id.presence_lights_text);
        mPresenceSunsetTimeText = v.findViewById(R.id.presence_sunset_time);
        mPresenceSunriseTimeText = v.findViewById(R.id.presence_sunrise_time);
        mPresenceSunsetText = v.findViewById(R.id.presence_sunset_text);
        mPresenceSunriseText = v.findViewById(R.id.presence_sunrise_text);

        mPresenceSunsetTimePicker = v.findViewById(R.id.presence_sunset_time_picker);
        mPresenceSunriseTimePicker = v.findViewById(R.id.presence_sunrise_time_picker);

        mPhilipsHueDisconnectBlock = v.findViewById(R.id.philips_hue_disconnect_block);
        mPhilipsHueDisconnectButton = v.findViewById(R.id.philips_hue_disconnect_button);

        mDisconnectInformation = v.findViewById(R.id.philips_hue_disconnect_information);
        mPresenceInformation = v.findViewById(R.id.presence_information);

        // progressContainer is kept only long enough to enable its transitions.
        final LinearLayout progressContainer = v.findViewById(R.id.progress_container);
        Utils.enableLayoutTransitions(progressContainer);
        Utils.enableLayoutTransitions(mPresenceSimulationSettingsContainer);
    }

    /**
     * Called to do initial creation of a fragment. This is called after onAttach() and before onCreateView().
     * Note that this can be called while the fragment's activity is still in the process of being created.
     * As such, you can not rely on things like the activity's content view hierarchy being initialized at this point
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both clients must exist before checkTriggiAccount, whose callbacks use them.
        mTriggiRestClient = TriggiRestClient.getClient(getContext());
        mLordemexRestClient = LordemexRestClient.getClient(getContext());
        checkTriggiAccount();
    }

    /**
     * Rebuilds the whole screen from the three rule fields and the stored link state; call it
     * after any change to those fields.
     */
    private void updateUI() {

        // Network callbacks can arrive after the fragment has been removed, when getString and
        // getContext would fail.
        if (!isAdded()) {
            Timber.d("updateUI() The fragment was detached.");
            return;
        }

        // setChecked fires onCheckedChanged when the state actually changes, so a switch turned
        // off here also sends that rule's delete request.
        mLightAlarmSwitch.setChecked(mLightAlarmRule != null && mLightAlarmRule.getHueLightEndpoints().size() > 0);
        mLightsOutSwitch.setChecked(mLightsOutRule != null && mLightsOutRule.getHueLightEndpoints().size() > 0);
        mPresenceSwitch.setChecked(mPresenceRule != null && mPresenceRule.getHueLightEndpoints().size() > 0);

        if (mPresenceRule != null) {
            // The text views are filled before the pickers, because updatePresenceSimulationTime
            // compares these texts with the rule.
            mPresenceSunsetTimeText.setText(mPresenceRule.getEveningTimeOff());
            mPresenceSunriseTimeText.setText(mPresenceRule.getMorningTimeOn());

            // Parsing "06:30" with this pattern gives a millis-of-day of 23,400,000, or 6.5 hours.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("HH:mm");

            DateTime eveningTimeOffDateTime = DateTime.parse(mPresenceRule.getEveningTimeOff(), dateTimeFormatter);
            DateTime morningTimeOnDateTime = DateTime.parse(mPresenceRule.getMorningTimeOn(), dateTimeFormatter);

            // Today's midnight is taken in the device's default zone, which the pickers display in.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date eveningTimeOffDate = new Date();
            Date morningTimeOnDate = new Date();
            // Adds the parsed time's millis of day to today's midnight. "22:30" gives
            // 81,000,000 ms, which is 22.5 hours past midnight.
            eveningTimeOffDate.setTime(calendar.getTime().getTime() + eveningTimeOffDateTime.getMillisOfDay());
            morningTimeOnDate.setTime(calendar.getTime().getTime() + morningTimeOnDateTime.getMillisOfDay());

            // Places each picker on today's date at the rule's time, so it opens at the stored
            // value.
            mPresenceSunsetTimePicker.setDefaultDate(eveningTimeOffDate);
            mPresenceSunriseTimePicker.setDefaultDate(morningTimeOnDate);

        }

        // Shows or hides the disconnect block for the current link state and puts back the icon
        // that handleDisconnect removes.
        expandDisconnectButton();

        // The display methods set row visibility first; the label updates after them may then
        // animate the rows whose text changed.
        displayPresenceLightSetting();
        displayLightAlarmSetting();
        displayLightOutSetting();
        updateLightPickerRow(mPresenceRule, mPresenceLightsText);
        updateLightPickerRow(mLightAlarmRule, mLightAlarmLightsText);
        updateLightPickerRow(mLightsOutRule, mLightsOutLightsText);
    }

    /**
     * Reads the stored link flag, not the server, so it reflects whatever the last account call
     * saved.
     */
    private void expandDisconnectButton() {

        boolean isLinkedToPhilips = TriggiRestClient.isAlreadyLikedToPhilips(getContext());

        /*Handle visibility at fragment layout level*/
        mPhilipsHueDisconnectBlock.setVisibility(isLinkedToPhilips ? View.VISIBLE : View.GONE);

        /*Restore the drawable that handleDisconnect() clears*/
        mPhilipsHueDisconnectButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_clear), null, null, null);
        mPhilipsHueDisconnectButton.expand();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        switch (compoundButton.getId()) {
            case R.id.presence_switch:
                if (!b) {
                    collapsePresenceTimePickers();
                    disablePresenceSimulation();
                }
                displayPresenceLightSetting();
                break;

            case R.id.light_alarm_switch:
                if (!b) {
                    disableLightAlarm();
                }
                displayLightAlarmSetting();
                break;

            case R.id.lights_out_switch:
                if (!b) {
                    disableLigtsOut();
                }
                displayLightOutSetting();
                break;
        }
    }

    /**
     * Sunrise and sunset rows are usable only when the presence rule has at least one light.
     * Otherwise they are greyed out and the lights row ripples to point at the missing step.
     */
    private void displayPresenceLightSetting() {
        displayLightSetting(mPresenceSwitch, mPresenceSimulationSettingsContainer);
        if (mPresenceRule != null && mPresenceRule.getHueLightEndpoints() != null && mPresenceRule.getHueLightEndpoints().size() != 0) {
            enableSunriseRow(true);
            enableSunsetRow(true);

        } else {
            animateLightRowRipple(mPresenceLightsButton);
            enableSunriseRow(false);
            enableSunsetRow(false);
        }
    }

    /**
     * A rule that is null or has no lights makes the lights row ripple; the switch alone still
     * decides visibility.
     */
    private void displayLightAlarmSetting() {
        displayLightSetting(mLightAlarmSwitch, mLightAlarmLightsButton);
        if (mLightAlarmRule == null || mLightAlarmRule.getHueLightEndpoints() == null || mLightAlarmRule.getHueLightEndpoints().size() == 0) {
            animateLightRowRipple(mLightAlarmLightsButton);
        }
    }

    private void displayLightOutSetting() {
        displayLightSetting(mLightsOutSwitch, mLightsOutLightsButton);
        if (mLightsOutRule == null || mLightsOutRule.getHueLightEndpoints() == null || mLightsOutRule.getHueLightEndpoints().size() == 0) {
            animateLightRowRipple(mLightsOutLightsButton);
        }
    }

    /**
     * Posted on the button's own queue, so the ripple runs later on the UI thread even if the row
     * was just made visible.
     */
    private void animateLightRowRipple(ViewGroup button) {
        /* Show the ripple after a short delay */
        button.postDelayed(() -> createRipple(button), 500);
    }

    /**
     * Pressing and releasing at once plays the background's pressed-state ripple a single time
     * without a real touch.
     */
    private synchronized void createRipple(ViewGroup button) {
        //ripple
        button.setPressed(true);
        button.invalidate();
        button.setPressed(false);
        button.invalidate();
    }

    /**
     * GONE also removes the row from layout, so the container's layout transition animates the
     * collapse.
     */
    private void displayLightSetting(final Switch sw, final ViewGroup targetViewGroup) {

        //display/conceal the dropdown
        if (sw.isChecked()) {
            targetViewGroup.setVisibility(View.VISIBLE);
        } else {
            targetViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set before leaving, because onResume is the only place that learns whether the
     * login worked. FLAG_ACTIVITY_NEW_TASK opens the browser in its own task.
     */
    private void requestPhilipsAuthentication() {

        mRequestingPhilipsAccount = true;

        String url = TriggiRestClient.getPhilipsLinkUrl(getContext());
        Timber.d("Philips URL: " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Matches exact rule names; a name that appears twice leaves the later rule in the field, and
     * a rule type absent from the list keeps its previous value.
     */
    private void fetchRules(final List<TriggiRule> rules) {


        for (final TriggiRule rule : rules) {

            if(rule.getName().equals("lordemex_alarm")) {
                mLightAlarmRule = rule.getParams().toLightAlarm();
            }

            if(rule.getName().equals("lordemex_armed")) {
                mLightsOutRule = rule.getParams().toLightsOut();
            }

            if(rule.getName().equals("lordemex_presence")) {
                // Receives the freshly parsed rule assigned on the line before.
                mPresenceRule = rule.getParams().toPresenceSimulation();
                mTriggiRestClient.setPresenceRule(mPresenceRule);
            }
        }
    }

    /**
     * At most one time picker is open at a time: opening one hides the other, and tapping an open
     * one closes it.
     */
    private void toggleSunriseTimePicker() {

        if (mPresenceSunriseTimePicker.getVisibility() == View.VISIBLE) {
            mPresenceSunriseTimePicker.setVisibility(View.GONE);
        }

        else {
            mPresenceSunriseTimePicker.setVisibility(View.VISIBLE);
            mPresenceSunsetTimePicker.setVisibility(View.GONE);
        }
    }

    private void toggleSunsetTimePicker() {

        if (mPresenceSunsetTimePicker.getVisibility() == View.VISIBLE) {
            mPresenceSunsetTimePicker.setVisibility(View.GONE);
        }

        else {
            mPresenceSunsetTimePicker.setVisibility(View.VISIBLE);
            mPresenceSunriseTimePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Called when presence is switched off, so no picker stays open over hidden settings.
     */
    private void collapsePresenceTimePickers() {
        mPresenceSunsetTimePicker.setVisibility(View.GONE);
        mPresenceSunriseTimePicker.setVisibility(View.GONE);
    }

    /**
     * Sends the presence rule only when the displayed times differ from it. If the rule says
     * "22:30" and the picker moves to 23:00, the text "23:00" differs, so both times are copied
     * into the rule and sent; unchanged times or a null rule send nothing.
     */
    private void updatePresenceSimulationTime() {

        String currentEveningTimeOffText = mPresenceSunsetTimeText.getText().toString();
        String currentMorningTimeOnText = mPresenceSunriseTimeText.getText().toString();

        boolean timeUpdated = mPresenceRule != null && (!mPresenceRule.getEveningTimeOff().equals(currentEveningTimeOffText) || !mPresenceRule.getMorningTimeOn().equals(currentMorningTimeOnText));

        if(timeUpdated) {
            mPresenceRule.setEveningTimeOff(mPresenceSunsetTimeText.getText().toString());
            mPresenceRule.setMorningTimeOn(mPresenceSunriseTimeText.getText().toString());
            enablePresenceSimulation(mPresenceRule);
        }
    }

    /**
     * Collapses the button and clears its icon; expandDisconnectButton restores both when updateUI
     * runs after the unlink. The first unregister call only informs the backend when no rules are
     * active, and the second unlinks the account.
     */
    public void handleDisconnect() {

        mPhilipsHueDisconnectButton.collapse();

        mPhilipsHueDisconnectButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        unregisterTriggiIntegration(getActivity());
        unregisterTriggiIntegration();
    }

    /**
     * Sets the row label to "no lights" or to the light count. The parent row animates only when a
     * non-empty label changes, so the first fill of an empty label does not animate; the cast
     * requires the label's parent to be a ViewGroup.
     */
    private void updateLightPickerRow(TriggiLightRule rule, TextView button) {

        String lightsSelectedText = getString(R.string.no_lights_selected_title);

        if(rule != null && rule.getHueLightEndpoints() != null && rule.getHueLightEndpoints().size() > 0) {
            lightsSelectedText = getString(R.string.lights_selected_label, rule.getHueLightEndpoints().size());
        }

        if(!TextUtils.isEmpty(button.getText()) && !TextUtils.equals(button.getText(), lightsSelectedText)) {
            animateLightRow((ViewGroup) button.getParent());
        }

        button.setText(lightsSelectedText);
    }

    /**
     * The disabled state removes the click listener and the background, so the row neither reacts
     * nor shows touch feedback. The enabled listener toggles the picker and pushes any time
     * change.
     */
    private void enableSunriseRow(boolean enable) {


        if(!enable) {
            mPresenceSunriseIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_sunrise_disabled));
            mPresenceSunriseText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDisabled));
            mPresenceSunriseTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDisabled));
            mPresenceSunriseButton.setOnClickListener(null);
            mPresenceSunriseButton.setBackground(null);
        }

        else {
            mPresenceSunriseIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_sunrise));
            mPresenceSunriseText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBrownDark));
            mPresenceSunriseTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOrange));
            mPresenceSunriseButton.setOnClickListener(view -> {
                toggleSunriseTimePicker();
                updatePresenceSimulationTime();
            });

            setSelectableItemBackground(mPresenceSunriseButton);
        }
    }

    private void enableSunsetRow(boolean enable) {

        if(!enable) {
            mPresenceSunsetIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_sunset_disabled));
            mPresenceSunsetText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDisabled));
            mPresenceSunsetTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDisabled));
            mPresenceSunsetButton.setOnClickListener(null);
            mPresenceSunsetButton.setBackground(null);

        }

        else {
            mPresenceSunsetIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_sunset));
            mPresenceSunsetText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBrownDark));
            mPresenceSunsetTimeText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOrange));
            mPresenceSunsetButton.setOnClickListener(view -> {
                toggleSunsetTimePicker();
                updatePresenceSimulationTime();
            });

            setSelectableItemBackground(mPresenceSunsetButton);
        }
    }

    /**
     * Reads the theme's selectableItemBackground so the row gets the standard touch feedback. The
     * TypedArray is recycled as soon as the drawable is read.
     */
    private void setSelectableItemBackground(ViewGroup viewGroup) {
        //get selectableItemBackground drawable
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();

        viewGroup.setBackground(drawableFromTheme);
    }

    /**
     * Grows the row to 105% over 180 ms after a 300 ms delay, then shrinks it back over another
     * 180 ms, for 660 ms in all.
     */
    private void animateLightRow(final ViewGroup viewGroup) {
        ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(viewGroup,
                PropertyValuesHolder.ofFloat("scaleX", 1.05f),
                PropertyValuesHolder.ofFloat("scaleY", 1.05f));
        scaleUp.setDuration(180);
        scaleUp.setStartDelay(300);
        scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(viewGroup,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f));
        scaleDown.setDuration(180);
        scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.play(scaleUp).before(scaleDown);

        scaleSet.start();
    }

    /**
     * Acts only when returning from the browser login. If the account is still unlinked and a
     * light request was pending, incomplete rules are dropped and the screen is rebuilt. Otherwise
     * the disconnect block is refreshed and any pending picker request is replayed through
     * getPhilipsLights.
     */
    @Override
    public void onResume() {

        super.onResume();

        Timber.d("onResume: mRequestingPhilipsAccount = " + mRequestingPhilipsAccount);
        if (mRequestingPhilipsAccount) {

            mRequestingPhilipsAccount = false;

            boolean isLinkedToPhilips =  TriggiRestClient.isAlreadyLikedToPhilips(getContext());

            // Without a pending request this falls through to expandDisconnectButton, which hides
            // the block again when the account is still unlinked.
            if(!isLinkedToPhilips && mLightRequestedFor != null) {
                Timber.d("Returned without successful Philips login, reset state.");
                mLightRequestedFor = null;

                /*If we go to philips login from Lights selector and return without successful login, set rules as null*/
                if(mLightAlarmRule != null && mLightAlarmRule.getHueLightEndpoints() == null) {
                    mLightAlarmRule = null;
                }

                if(mPresenceRule != null && mPresenceRule.getHueLightEndpoints() == null) {
                    mPresenceRule = null;
                }

                if(mLightsOutRule != null && mLightsOutRule.getHueLightEndpoints() == null) {
                    mLightsOutRule = null;
                }

                updateUI();
                return;
            }

            expandDisconnectButton();

            if(mLightRequestedFor == null) {
                return;
            }

            switch (mLightRequestedFor) {
                case LIGHT_ALARM:
                    getPhilipsLights("lordemex_alarm");
                    mLightRequestedFor = null;
                    break;

                case PRESENCE_SIMULATION:
                    getPhilipsLights("lordemex_presence");
                    mLightRequestedFor = null;
                    break;

                case LIGHTS_OUT:
                    getPhilipsLights("lordemex_armed");
                    mLightRequestedFor = null;
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("onActivityResult: resultCode = " + resultCode);

        if (resultCode != Activity.RESULT_OK) {

            Timber.d("onActivityResult: ");

            if(mLightAlarmRule != null && mLightAlarmRule.getHueLightEndpoints() == null) {
                mLightAlarmRule = null;
            }

            if(mPresenceRule != null && mPresenceRule.getHueLightEndpoints() == null) {
                mPresenceRule = null;
            }

            return;
        }

        if (requestCode == ALARM_SIMULATION_LIGHTS_REQUEST_CODE) {
            ArrayList<String> markedIds = data.getStringArrayListExtra(
                    "extra_new_selected_lights_list");

            if (markedIds != null) {
                final String homeId = mTriggiRestClient.getHomeId(getContext());
                mLightAlarmRule = new TriggiLightAlarmRule(homeId, markedIds);
                enableLightAlarm(mLightAlarmRule);
            }
        }

        if (requestCode == LIGHTS_OUT_SIMULATION_LIGHTS_REQUEST_CODE) {
            ArrayList<String> markedIds = data.getStringArrayListExtra(
                "extra_new_selected_lights_list");

            if (markedIds != null) {
                final String homeId = mTriggiRestClient.getHomeId(getContext());
                mLightsOutRule = new TriggiLightsOutRule(homeId, markedIds);
                enableLightsOut(mLightsOutRule);
            }
        }

        if (requestCode == PRESENCE_SIMULATION_LIGHTS_REQUEST_CODE) {

            ArrayList<String> markedIds = data.getStringArrayListExtra(
                    "extra_new_selected_lights_list");

            if (markedIds != null) {
                final String homeId = mTriggiRestClient.getHomeId(getContext());
                String addressLine = mLordemexRestClient.getAddressLine();
                // New presence rules start at "22:30" and "06:30" in the fixed zone; the user
                // changes these later through the time pickers.
                mPresenceRule = new TriggiPresenceRule(homeId, null, addressLine, PRESENCE_TIMEZONE, "22:30", "06:30");
                mPresenceRule.setHueLightEndpoints(markedIds);
                enablePresenceSimulation(mPresenceRule);
            }
        }
    }

    /**
     * On success the account details and token are stored and the integration registered. Then
     * getPhilipsLights(null) runs only to store the channel id, and getTriggiRules loads the
     * rules. Both requests run at once, so either may answer first.
     */
    private void checkTriggiAccount() {

        mTriggiRestClient.getTriggiAccountStatus(getContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                Timber.d("checkTriggiAccount Success.");
                final TriggiAccontDetails triggiAccontDetails = TriggiFetcher.getTriggiAccountDetails(response);
                if (triggiAccontDetails != null) {
                    mTriggiRestClient.setTriggiAccountDetails(triggiAccontDetails);
                    TriggiRestClient.setTriggiToken(getContext(), triggiAccontDetails.getToken());
                    registerTriggiIntegration(getContext(), triggiAccontDetails.getToken());
                }

                getPhilipsLights(null);
                getTriggiRules();
            }

            @Override
            public void onError(int errorCode) {

                if (!isAdded()) {
                    return;
                }

                Timber.d("checkTriggiAccount onError: " + errorCode);

                /* On 404 the stored token is cleared */
                if (errorCode == 404) {
                    TriggiRestClient.setTriggiToken(getContext(), null);
                }

                else {
                    TastyToast.makeText(getContext(), getString(R.string.triggi_rules_error, errorCode), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }
        });
    }

    /**
     * With requestedFor null the call only refreshes the stored channel id; with a rule name it
     * also opens that rule's picker. Only a 400 is handled on error: the channel id is cleared,
     * the wanted picker is remembered and the login opens. The startup call with null returns
     * before the login, and other codes are ignored.
     */
    private void getPhilipsLights(final String requestedFor) {

        mTriggiRestClient.getPhilipsLights(getContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                List<PhilipsLightItem> lights = TriggiFetcher.getPhilipsLights(response);

                // The channel account comes from the first light alone; an empty list leaves the
                // stored channel id untouched.
                if(lights != null && !lights.isEmpty() && lights.get(0) != null) {
                    String channelAccount = lights.get(0).getChannelAccount();
                    QueryPreferences.setPhilipsChannelId(getContext(), channelAccount);
                }

                if(requestedFor == null) {
                    return;
                }

                // These names must match the rule names read in fetchRules and passed by the click
                // handlers. "lordemex_armed" is the lights-out rule.
                switch (requestedFor) {
                    case "lordemex_alarm":
                        requestLightsForLightAlarm();
                        break;

                    case "lordemex_presence":
                        requestLightsForPresenceSimulation();
                        break;

                    case "lordemex_armed":
                        requestLightsForLightsOut();
                        break;
                }
            }

            @Override
            public void onError(int errorCode) {

                if (!isAdded()) {
                    return;
                }

                if (errorCode == 400) {
                    QueryPreferences.setPhilipsChannelId(getContext(), null);

                    if(requestedFor == null) {
                        return;
                    }

                    switch (requestedFor) {
                        case "lordemex_alarm":
                            mLightRequestedFor = LightRequestFor.LIGHT_ALARM;
                            break;

                        case "lordemex_presence":
                            mLightRequestedFor = LightRequestFor.PRESENCE_SIMULATION;
                            break;

                        case "lordemex_armed":
                            mLightRequestedFor = LightRequestFor.LIGHTS_OUT;
                            break;
                    }
                    requestPhilipsAuthentication();
                }
            }
        });
    }

    /**
     * On success the rule is stored in the client and the whole screen rebuilt, with a toast only
     * when the rule has lights. The integration is registered again when its stored id is 0. On
     * error the presence rule is dropped and the screen rebuilt.
     */
    private void enablePresenceSimulation(final TriggiPresenceRule rule) {
        mTriggiRestClient.setPresenceSiulation(getActivity(), rule, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                mTriggiRestClient.setPresenceRule(rule);
                updateUI();

                if(rule.getHueLightEndpoints().size() > 0) {
                    TastyToast.makeText(getActivity(), getString(R.string.presence_simulation_set_successfully), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                }

                int integrationId = Integration.getTriggiIntegrationId(getContext());
                if (integrationId == 0) {
                    registerTriggiIntegration(getContext(), TriggiRestClient.getStoredTriggiToken(getContext()));
                }
            }

            @Override
            public void onError(final int errorCode) {

                if (!isAdded()) {
                    return;
                }

                mPresenceRule = null;
                updateUI();
                TastyToast.makeText(getContext(), getString(R.string.presence_simulation_set_error, errorCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        });
    }

    /**
     * Success refreshes only the lights label, not the switch. An error drops the alarm rule so
     * the label shows no lights again.
     */
    private void enableLightAlarm(final TriggiLightAlarmRule rule) {
        mTriggiRestClient.setTriggiLightAlarm(getContext(), rule, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                updateLightPickerRow(mLightAlarmRule, mLightAlarmLightsText);

                if(rule.getHueLightEndpoints().size() > 0) {
                    TastyToast.makeText(getContext(), getString(R.string.light_alarm_set_successfully), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                }

                int integrationId = Integration.getTriggiIntegrationId(getContext());
                if (integrationId == 0) {
                    registerTriggiIntegration(getContext(), TriggiRestClient.getStoredTriggiToken(getContext()));
                }
            }

            @Override
            public void onError(final int errorCode) {

                if (!isAdded()) {
                    return;
                }

                mLightAlarmRule = null;

                updateLightPickerRow(mLightAlarmRule, mLightAlarmLightsText);

                TastyToast.makeText(getContext(), getString(R.string.light_alarm_set_error, errorCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        });
    }

    /**
     * Mirrors enableLightAlarm for the lights-out rule and its label.
     */
    private void enableLightsOut(final TriggiLightsOutRule rule) {
        mTriggiRestClient.setTriggiLightsOut(getContext(), rule, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                updateLightPickerRow(mLightsOutRule, mLightsOutLightsText);

                if(rule.getHueLightEndpoints().size() > 0) {
                    TastyToast.makeText(getContext(), getString(R.string.lights_out_rule_set_successfully), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                }

                int integrationId = Integration.getTriggiIntegrationId(getContext());
                if (integrationId == 0) {
                    registerTriggiIntegration(getContext(), TriggiRestClient.getStoredTriggiToken(getContext()));
                }
            }

            @Override
            public void onError(final int errorCode) {

                if (!isAdded()) {
                    return;
                }

                mLightsOutRule = null;

                updateLightPickerRow(mLightsOutRule, mLightsOutLightsText);

                TastyToast.makeText(getContext(), getString(R.string.philips_lights_out_set_error, errorCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        });
    }

    /**
     * Only a successful delete clears the field; an error is logged and the field keeps its rule.
     * The client also gets an empty TriggiPresenceRule in place of its stored one.
     */
    private void disablePresenceSimulation() {
        mTriggiRestClient.deletePresenceSimulation(getContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                mPresenceRule =  null;
                mTriggiRestClient.setPresenceRule(new TriggiPresenceRule());
                updateUI();
            }

            @Override
            public void onError(final int errorCode) {
                Timber.d("onError: Presence simulation was deleted before");
            }
        });
    }

    /**
     * On error the alarm rule stays in memory although its switch is already off.
     */
    private void disableLightAlarm() {
        mTriggiRestClient.deleteTriggiLightAlarm(getContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                Timber.d("onSuccess: Light alarm deleted");

                mLightAlarmRule = null;
                updateUI();
            }

            @Override
            public void onError(final int errorCode) {
                Timber.d("onError: Light alarm  did not deleted");
            }
        });
    }

    /**
     * Same pattern as disableLightAlarm for the lights-out rule.
     */
    private void disableLigtsOut() {
        mTriggiRestClient.deleteTriggiLightsOut(getContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                Timber.d("onSuccess: Lights Out deleted");
                mLightsOutRule =  null;
                updateUI();
            }

            @Override
            public void onError(final int errorCode) {
                Timber.d("onError: Lights Out did not deleted");
            }
        });
    }

    /**
     * Sends the rule's current lights to the picker as its preselection, or an empty list when
     * there are none. The cast requires the stored list to be an ArrayList.
     */
    private void requestLightsForLightAlarm() {
        ArrayList<String> selectedLights = new ArrayList<>();
        if (mLightAlarmRule != null && mLightAlarmRule.getHueLightEndpoints() != null &&
                mLightAlarmRule.getHueLightEndpoints().size() > 0) {
            selectedLights = (ArrayList<String>) mLightAlarmRule.getHueLightEndpoints();
        }

        Intent intent = PhilipsHueLightsListActivity.newIntent(getContext(), selectedLights);

        startActivityForResult(intent, ALARM_SIMULATION_LIGHTS_REQUEST_CODE);
    }

    private void requestLightsForLightsOut() {
        ArrayList<String> selectedLights = new ArrayList<>();
        if (mLightsOutRule != null && mLightsOutRule.getHueLightEndpoints() != null &&
                mLightsOutRule.getHueLightEndpoints().size() > 0) {
            selectedLights = (ArrayList<String>) mLightsOutRule.getHueLightEndpoints();
        }

        Intent intent = PhilipsHueLightsListActivity.newIntent(getContext(), selectedLights);

        startActivityForResult(intent, LIGHTS_OUT_SIMULATION_LIGHTS_REQUEST_CODE);
    }

    private void requestLightsForPresenceSimulation() {
        ArrayList<String> selectedLights = new ArrayList<>();
        if (mPresenceRule != null && mPresenceRule.getHueLightEndpoints() != null &&
                mPresenceRule.getHueLightEndpoints().size() > 0) {
            selectedLights = (ArrayList<String>) mPresenceRule.getHueLightEndpoints();
        }

        Intent intent = PhilipsHueLightsListActivity.newIntent(getContext(), selectedLights);

        startActivityForResult(intent, PRESENCE_SIMULATION_LIGHTS_REQUEST_CODE);
    }

    /**
     * Which picker to reopen in onResume once the browser login succeeds.
     */
    enum LightRequestFor {
        PRESENCE_SIMULATION,
        LIGHT_ALARM,
        LIGHTS_OUT
    }

    private void registerTriggiIntegration(Context context, final String triggiToken) {
        mLordemexRestClient.registerTriggiIntegration(context, triggiToken);
    }

    /**
     * Leaves the integration registered while isAnyEnecoRulesActive reports true for the last
     * fetched rule list.
     */
    private void unregisterTriggiIntegration(Context context) {

        if (TriggiRestClient.isAnyEnecoRulesActive(mTriggiRules)) {
            return;
        }

        mLordemexRestClient.unregisterTriggiIntegration(context);
    }

    /**
     * Unlinks the account for the stored channel id. Success clears all three rules, the token and
     * the channel id, so updateUI hides the disconnect block. An error only logs and rebuilds the
     * screen, which restores the collapsed button.
     */
    public void unregisterTriggiIntegration() {

        String channelId = QueryPreferences.getPhilipsChannelId(getContext());
        mTriggiRestClient.unlinkTriggiAccount(getContext(),channelId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                mLightAlarmRule =  null;
                mPresenceRule = null;
                mLightsOutRule = null;

                /*The account was unlinked from philips.*/
                TriggiRestClient.setTriggiToken(getContext(), null);
                QueryPreferences.setPhilipsChannelId(getContext(), null);

                updateUI();
            }

            @Override
            public void onError(int errorCode) {
                Timber.d("Triggi account can not be deleted. code = " + errorCode);
                updateUI();
            }
        });
    }


    /**
     * Success replaces the rule list, fills the three fields and rebuilds the screen. An error
     * clears the presence and alarm rules, empties the list and shows a toast without calling
     * updateUI.
     */
    private void getTriggiRules() {

        mTriggiRestClient.getTriggiRules(getContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {

                if (!isAdded()) {
                    return;
                }

                mTriggiRules = TriggiFetcher.getTriggiRules(response);
                if (mTriggiRules != null) {
                    fetchRules(mTriggiRules);
                }
                updateUI();
            }

            @Override
            public void onError(final int errorCode) {

                if (!isAdded()) {
                    return;
                }

                Timber.d("getTriggiRules onError");
                mPresenceRule = null;
                mLightAlarmRule = null;
                if(mTriggiRules != null) {
                    mTriggiRules.clear();
                }
                TastyToast.makeText(getContext(), getString(R.string.authenticate_error), TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        });
    }

    /**
     * Interface should be implemented by the hosting activity to get proper callbacks
     */
    public interface Callbacks {

    }
}
