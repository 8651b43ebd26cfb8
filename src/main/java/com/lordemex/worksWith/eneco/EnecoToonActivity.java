/*
 * Runs the screen that links the home to a thermostat partner account and switches three presence
 * rules (away, asleep, home) on or off. The activity is the view for an EnecoToonPresenter: user
 * actions (connect, disconnect, rule switches) go to the presenter, and the presenter answers
 * through the EnecoToonView callbacks that move spinners, blocks and switches. The partner key
 * lives in the presenter. It is seeded from the launching intent on first creation or from saved
 * state after recreation, and then the account check starts. Thermostat items handed back by the
 * presenter are kept here so that a rule switched on is built for every known thermostat.
 * Connection changes go out as a local broadcast, and a push-event receiver is registered only
 * while the activity is resumed.
 */
package com.lordemex.worksWith.eneco;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.EnecoThermostatItem;
import com.lordemex.api.EnecoThermostatState;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.api.triggi.TriggiToonRule;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.CircularProgressButtonStated;
import com.lordemex.worksWith.menu.IntegrationType;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;
import logging.core.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class EnecoToonActivity extends MvpActivity implements EnecoToonView {

    private ProgressBar toolbarProgressBar;
    private CircularProgressButtonStated connectButton;
    private CircularProgressButtonStated disconnectButton;
    private ViewGroup connectBlock;
    private ViewGroup disconnectBlock;
    private EnecoToonRuleView awayRuleView;
    private EnecoToonRuleView asleepRuleView;
    private EnecoToonRuleView homeRuleView;
    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;
    /**
     * Replaced as a whole by showThermostats. It starts empty, so a rule sent before devices
     * arrive carries no thermostat ids or endpoints.
     */
    private List<EnecoThermostatItem> thermostatItems = new ArrayList<>();

    /**
     * Every cast of mPresenter to EnecoToonPresenter in this class holds only while this returns
     * that type.
     */
    @Override public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both clients are kept for resetConnections and for the push receiver's dashboard flag.
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_eneco_toon);
        // Must follow setContentView, because initViews looks up views in the inflated layout.
        initViews();
    }

    @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Listeners are bound here rather than in onCreate, once initViews has filled every view
        // field.
        bindListeners();
        // A null bundle means a fresh start, so the key comes from the intent extras. After
        // recreation the cached key is restored instead. In both cases the account check below
        // then runs.
        if (savedInstanceState == null) {
            connectWithIntentToken();
        } else {
            restoreCache(savedInstanceState);
        }
        ((EnecoToonPresenter) mPresenter).checkTriggiAccount();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is cached only when non-empty, so restoreCache finds no entry and leaves
        // setPartnerKey uncalled when nothing was known.
        if (!TextUtils.isEmpty(((EnecoToonPresenter) mPresenter).getPartnerKey())) {
            outState.putString("eneco_toon_key_cache", ((EnecoToonPresenter) mPresenter).getPartnerKey());
        }
    }

    private void restoreCache(@NonNull Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("eneco_toon_key_cache")) {
            ((EnecoToonPresenter) mPresenter).setPartnerKey(savedInstanceState.getString("eneco_toon_key_cache"));
        }
    }

    private void connectWithIntentToken() {
        Bundle extras = getIntent().getExtras();
        // An intent without the token extra sets a null partner key.
        String token = extras.containsKey("works_with_token")
                ? extras.getString("works_with_token") : null;
        ((EnecoToonPresenter) mPresenter).setPartnerKey(token);
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.eneco_toon_title);
        }
        toolbarProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        connectButton = (CircularProgressButtonStated) findViewById(R.id.eneco_toon_connect_button);
        disconnectButton = (CircularProgressButtonStated) findViewById(R.id.eneco_toon_disconnect_button);
        connectBlock = (ViewGroup) findViewById(R.id.eneco_toon_connect_block);
        disconnectBlock = (ViewGroup) findViewById(R.id.eneco_toon_disconnect_block);
        awayRuleView = (EnecoToonRuleView) findViewById(R.id.enecoAwayView);
        asleepRuleView = (EnecoToonRuleView) findViewById(R.id.enecoAsleepView);
        homeRuleView = (EnecoToonRuleView) findViewById(R.id.enecoHomeView);

        TextView connectDescription = (TextView) findViewById(R.id.eneco_toon_connect_information);
        // The description string takes the app name as its format argument.
        connectDescription.setText(getString(R.string.eneco_connect_description,
                getString(com.pedro.vlc.R.string.app_name)));

        AppUtils.enableLayoutTransitions((LinearLayout) findViewById(R.id.eneco_toon_container));
    }

    private void bindListeners() {
        // Each rule switch maps to its own apply method. These callbacks fire only after
        // showThermostatStates enables the rule views, since only then is the switch listener
        // attached.
        awayRuleView.setCallbacks(this::applyAwayRule);
        asleepRuleView.setCallbacks(this::applyAsleepRule);
        homeRuleView.setCallbacks(this::applyHomeRule);
        connectButton.setOnClickListener(this::onConnectClicked);
        disconnectButton.setOnClickListener(this::onDisconnectClicked);
    }

    /**
     * Switching on sends the rule and shows the temperature at once; switching off asks for
     * deletion and hides it. If the request fails, the error callbacks reset the switch from the
     * presenter's stored rule.
     */
    private void applyAwayRule(Boolean isChecked) {
        logFirebaseEvent("changeEnecoRule", "way_" + isChecked);
        if (isChecked) {
            sendRule("lordemex_toon_away");
            awayRuleView.setTemperatureVisible(true);
        } else {
            deactivateRule("lordemex_toon_away");
            awayRuleView.setTemperatureVisible(false);
        }
    }

    /**
     * Same flow as applyAwayRule, for the asleep rule identifier.
     */
    private void applyAsleepRule(Boolean isChecked) {
        logFirebaseEvent("changeEnecoRule", "asleep_" + isChecked);
        if (isChecked) {
            sendRule("lordemex_toon_asleep");
            asleepRuleView.setTemperatureVisible(true);
        } else {
            deactivateRule("lordemex_toon_asleep");
            asleepRuleView.setTemperatureVisible(false);
        }
    }

    /**
     * Same flow as applyAwayRule, for the home rule identifier.
     */
    private void applyHomeRule(Boolean isChecked) {
        logFirebaseEvent("changeEnecoRule", "home_" + isChecked);
        if (isChecked) {
            sendRule("lordemex_toon_home");
            homeRuleView.setTemperatureVisible(true);
        } else {
            deactivateRule("lordemex_toon_home");
            homeRuleView.setTemperatureVisible(false);
        }
    }

    private void onConnectClicked(View view) {
        logFirebaseEvent("tapConnectEnecoBtn");
        // Freemium accounts get the upgrade dialog and never reach registration.
        if (QueryPreferences.isFreemium(this)) {
            showFreemiumDialog();
        } else {
            ((EnecoToonPresenter) mPresenter).registerTriggiAccount();
        }
    }

    private void onDisconnectClicked(View view) {
        logFirebaseEvent("tapDisconnecEnecoBtn");
        ((EnecoToonPresenter) mPresenter).unregisterIntegration();
    }

    /**
     * Builds one rule for all known thermostats. The two lists run in parallel: thermostats A
     * (endpoint e1) and B (endpoint e2) give ids [A, B] and endpoints [e1, e2], so position i in
     * each list is the same device.
     */
    private void sendRule(String ruleIdentifier) {
        List<String> thermostatIds = new ArrayList<>();
        List<String> endpoints = new ArrayList<>();
        String storedHomeId = QueryPreferences.getStoredHomeId(this);

        for (EnecoThermostatItem item : thermostatItems) {
            thermostatIds.add(item.get_id());
            endpoints.add(item.getEndpoint());
        }
        TriggiToonRule rule = new TriggiToonRule(storedHomeId, endpoints, thermostatIds, ruleIdentifier);

        ((EnecoToonPresenter) mPresenter).setToonRule(rule);
    }

    private void deactivateRule(String ruleIdentifier) {
        ((EnecoToonPresenter) mPresenter).deleteToonRule(ruleIdentifier);
    }

    /**
     * After the account is confirmed, the integration is registered and the rules are loaded.
     * Connected listeners are then told, with the current partner key as the code.
     */
    @Override public void onAccountConnected() {
        ((EnecoToonPresenter) mPresenter).registerIntegration();
        ((EnecoToonPresenter) mPresenter).loadTriggiRules();
        broadcastConnectionStatus(true);
    }

    /**
     * Clears the partner key and hides the disconnect block. The connect block is shown 500 ms
     * later through a Handler on the calling thread's looper.
     */
    @Override public void showTriggiError() {
        AppLogger.debug("EnecoToonPresenter from UI: triggi not connected");
        ((EnecoToonPresenter) mPresenter).setPartnerKey(null);
        disconnectBlock.setVisibility(View.GONE);
        new Handler().postDelayed(this::showConnectBlock, 500);
    }

    private void showConnectBlock() {
        connectBlock.setVisibility(View.VISIBLE);
    }

    @Override public void showEnecoToonLink(String link) {
        AppLogger.debug("EnecoToonPresenter from UI: onLinkReady: " +  link);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Opens the link in whatever app handles ACTION_VIEW for its URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Hides the connect block and runs the account check again. The presenter then reports the
     * outcome through the view callbacks.
     */
    public void onTriggiConnected() {
        AppLogger.debug("EnecoToonPresenter from UI: onTriggiConnected");
        connectBlock.setVisibility(View.GONE);
        ((EnecoToonPresenter) mPresenter).checkTriggiAccount();
    }

    @Override public void showErrorMessage(String string) {
        // Stops the connect spinner so that a failed registration does not leave it running.
        connectButton.stopProgress();
        TastyToast.makeText(this, string, TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    /**
     * Switches are synced to the presenter's stored rules before the devices load. The device load
     * then leads to showThermostats and showThermostatStates.
     */
    @Override public void showRules() {
        updateAwayRule();
        updateAsleepRule();
        updateHomeRule();
        ((EnecoToonPresenter) mPresenter).loadEnecoDevices();
    }

    @Override public void showThermostats(List<EnecoThermostatItem> thermostatItems) {
        // The list is kept as given, not copied; sendRule reads it later.
        this.thermostatItems = thermostatItems;
    }

    @Override public void showThermostatStates(List<EnecoThermostatState> thermostatStates) {
        // Enabling the rule views attaches their switch listeners, so user toggles reach the apply
        // methods only from this point on.
        awayRuleView.setRuleEnabled(true);
        asleepRuleView.setRuleEnabled(true);
        homeRuleView.setRuleEnabled(true);
        disconnectBlock.setVisibility(View.VISIBLE);
        // The temperatures come from fixed positions 3, 2 and 1, so the list must hold at least
        // four entries. Position 0 is not read. Each value is formatted into
        // eneco_toon_temperature together with the rule's display name.
        double awayTemperature = thermostatStates.get(3).getFloatTemperature();
        double asleepTemperature = thermostatStates.get(2).getFloatTemperature();
        double homeTemperature = thermostatStates.get(1).getFloatTemperature();
        awayRuleView.setTemperature(getString(R.string.eneco_toon_temperature,
                getString(R.string.eneco_rule_away_name), awayTemperature));
        asleepRuleView.setTemperature(getString(R.string.eneco_toon_temperature,
                getString(R.string.eneco_rule_asleep_name), asleepTemperature));
        homeRuleView.setTemperature(getString(R.string.eneco_toon_temperature,
                getString(R.string.eneco_rule_home_name), homeTemperature));
    }

    /**
     * Reverts the optimistic toggle: each switch and temperature area is set back from whether the
     * presenter still holds that rule.
     */
    @Override public void showRuleErrorMessage(int errorCode, String message) {
        TastyToast.makeText(this, getString(R.string.eneco_rule_error_message, message, errorCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        updateAsleepRule();
        updateAwayRule();
        updateHomeRule();
    }

    /**
     * Same revert as showRuleErrorMessage, after a failed deletion.
     */
    @Override public void showRuleDeleteError(int errorCode, String message) {
        TastyToast.makeText(this, getString(R.string.eneco_rule_deactivate_error_message, message, errorCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        updateAsleepRule();
        updateAwayRule();
        updateHomeRule();
    }

    /**
     * Resets the switches from the presenter's rules, swaps back to the connect block and
     * broadcasts the disconnect with a null code.
     */
    @Override public void showUnregistered() {
        AppLogger.debug("onDisconnected");
        updateAwayRule();
        updateAsleepRule();
        updateHomeRule();
        disconnectBlock.setVisibility(View.GONE);
        connectBlock.setVisibility(View.VISIBLE);
        broadcastConnectionStatus(false);
    }

    @Override public void showUnregisterError(int responseCode) {
        AppLogger.debug("onDisconnectFailed");
        TastyToast.makeText(this, getString(R.string.eneco_disconnect_error, responseCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    /**
     * The code is the partner key only when connecting and null otherwise. Receivers tell the
     * integration apart by the ENECO_TOON id in the partner extra.
     */
    private void broadcastConnectionStatus(final boolean isConnect) {
        String connectionCode = null;
        if (isConnect) {
            connectionCode = ((EnecoToonPresenter) mPresenter).getPartnerKey();
        }
        Intent intent = new Intent("change_connected_status");
        intent.putExtra("broadcast_partner", IntegrationType.ENECO_TOON.getId());
        intent.putExtra("broadcast_connect", connectionCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The connect button's spinner runs for registration and the disconnect button's spinner for
     * unregistration. Each start below has a matching stop.
     */
    @Override public void showRegistering() {
        connectButton.startProgress();
    }

    @Override public void dismissProgress() {
        connectButton.stopProgress();
    }

    @Override public void showUnregistering() {
        disconnectButton.startProgress();
    }

    @Override public void hideUnregistering() {
        disconnectButton.stopProgress();
    }

    @Override public void showErrorCode(int status) {
    }

    /**
     * The toolbar spinner marks background loading and is separate from the button spinners.
     */
    @Override public void startLoading() {
        toolbarProgressBar.setVisibility(View.VISIBLE);
    }

    @Override public void stopLoading() {
        toolbarProgressBar.setVisibility(View.GONE);
    }

    @Override public void showRulesError(String message) {
    }

    /**
     * Presence of a stored away rule decides both the switch state and whether the temperature
     * shows. The other two update methods do the same for asleep and home.
     */
    private void updateAwayRule() {
        if (((EnecoToonPresenter) mPresenter).getAwayRule() != null) {
            awayRuleView.setRuleChecked(true);
            awayRuleView.setTemperatureVisible(true);
        } else {
            awayRuleView.setRuleChecked(false);
            awayRuleView.setTemperatureVisible(false);
        }
    }

    private void updateAsleepRule() {
        if (((EnecoToonPresenter) mPresenter).getAsleepRule() != null) {
            asleepRuleView.setRuleChecked(true);
            asleepRuleView.setTemperatureVisible(true);
        } else {
            asleepRuleView.setRuleChecked(false);
            asleepRuleView.setTemperatureVisible(false);
        }
    }

    private void updateHomeRule() {
        if (((EnecoToonPresenter) mPresenter).getHomeRule() != null) {
            homeRuleView.setRuleChecked(true);
            homeRuleView.setTemperatureVisible(true);
        } else {
            homeRuleView.setRuleChecked(false);
            homeRuleView.setTemperatureVisible(false);
        }
    }

    private void showFreemiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EnecoToonActivity.this, R.style.CustomDialogTheme);
        builder.setTitle(R.string.warning);
        // The message is formatted with the app name as its argument.
        builder.setMessage(String.format(getString(R.string.freemium_message), getString(com.pedro.vlc.R.string.app_name)));
        // The positive button opens the upgrade page, and the negative button only dismisses the
        // dialog.
        builder.setPositiveButton(R.string.freemium_activate, this::openUpgradePage);
        builder.setNegativeButton(R.string.cancel, EnecoToonActivity::dismissDialog);
        builder.show();
    }

    private void openUpgradePage(DialogInterface dialog, int which) {
        // The upgrade address comes from a string resource and opens in an external viewer.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Static because it needs nothing but the dialog passed in.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public void resetConnections(boolean shouldRelogin) {
        // Logs out through both REST clients. The flag is passed on to control re-login.
        AppUtils.logOutEverywhere(lordemexClient, EnecoToonActivity.this, triggiClient, shouldRelogin);
    }

    /**
     * Unregistering in onPause pairs with registering in onResume, so push events reach only a
     * resumed activity.
     */
    @Override protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    /**
     * The two checks are independent. User-removed events force a logout with re-login, and the
     * listed alarm and firmware events only mark the dashboard for a refresh.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event_type = intent.getStringExtra("event_type");
            if (event_type.equals("userRemoved") || event_type.equals("userRemovedUpdate") || event_type.equals("userRemovedDelete")) {
                resetConnections(true);
            }
            if (event_type.equals("alarm") || event_type.equals("event") || event_type.equals("alarm_change_event") || event_type.equals("alarm_status_change_by_scheduler") || event_type.equals("firmwareUpdateStep") || event_type.equals("firmwareUpgrade"))
                lordemexClient.setDashboardRequireUpdate(EnecoToonActivity.this, true);
        }
    };

    @Override
    public String getActivityName() {
        // Returns the runtime class's simple name, so a subclass reports its own name.
        return this.getClass().getSimpleName();
    }

    /**
     * Each call builds a new presenter bound to this activity as its view.
     */
    public EnecoToonPresenter newPresenter() {
        return new EnecoToonPresenter(this);
    }
}
