/*
 * Lets the user turn three thermostat rules (away, asleep, home) on or off through a remote rule
 * service, and unlink the connected thermostat account. On creation the fragment checks the
 * account status; on success it stores the token, then loads the device list and the existing
 * rules, which fill the three rule fields that updateUI turns into switch states. Turning a switch
 * on builds a rule from the cached thermostat list, fetching devices first when that list is
 * empty. If the device request answers 400, the user is sent to a browser to link the account, and
 * onResume continues the pending rule afterwards. Every network callback returns early once the
 * fragment is no longer added.
 */
package com.lordemex.worksWith.eneco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.EnecoThermostatDetails;
import com.lordemex.api.EnecoThermostatItem;
import com.lordemex.api.EnecoThermostatState;
import com.lordemex.api.Integration;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.TriggiAccontDetails;
import com.lordemex.api.TriggiFetcher;
import com.lordemex.api.TriggiRestClient;
import com.lordemex.api.TriggiRule;
import com.lordemex.api.TriggiToonRule;
import com.lordemex.ui.CircularProgressButtonStated;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 */
public class EnecoToonFragment extends LordemexFragment {

    /**
     * Set in onAttach by casting the host activity, so a host that does not implement Callbacks
     * fails with ClassCastException on attach; cleared again in onDetach.
     */
    private EnecoToonFragment.Callbacks mLocalCallbacks;
    /**
     * Each rule view reports its switch changes through the callbacks installed in onViewCreated.
     */
    private EnecoToonRuleView mAwayView;
    private EnecoToonRuleView mAsleepView;
    private EnecoToonRuleView mHomeView;
    private ViewGroup mEnecoToonDisconnectBlock;
    private CircularProgressButtonStated mEnecoToonDisconnectButton;

    /**
     * Cached thermostats used to build rules; when it is empty, enableEnecoRule fetches devices
     * first. It is replaced by the parser result, which may be null, so every reader checks for
     * null as well as empty.
     */
    private List<EnecoThermostatItem> mEnecoThermostatItems = new ArrayList<>();
    /**
     * Name of the rule waiting for account linking. It is set just before the linking page opens
     * after a 400 answer, and consumed and reset in onResume.
     */
    private String mThermostatsRequestedFor = null;
    /**
     * True only between launching the account link URL and the next onResume, so that onResume can
     * tell a return from the browser apart from an ordinary resume.
     */
    private boolean mRequestingEnecoAccount = false;

    /**
     * A non-null field means that rule is active on the server; updateUI shows the matching switch
     * as enabled exactly when its field is non-null.
     */
    private TriggiToonRule mAwayRule;
    private TriggiToonRule mAsleepRule;
    private TriggiToonRule mHomeRule;

    private TriggiRestClient mTriggiRestClient;
    private LordemexRestClient mLordemexRestClient;
    /**
     * All rules returned by the service, not just the three thermostat rules.
     * unregisterTriggiIntegration reads it to decide whether the integration must be kept. It can
     * become null if the parser returns null.
     */
    private List<TriggiRule> mTriggiRules = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLocalCallbacks = (EnecoToonFragment.Callbacks)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLocalCallbacks = null;
    }

    public EnecoToonFragment.Callbacks getLocalCallbacks() { return mLocalCallbacks; }

    public EnecoToonFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument bundle; all state is loaded from the network in
     * onCreate.
     */
    public static EnecoToonFragment newInstance() {
        Bundle arguments = new Bundle();
        EnecoToonFragment fragment = new EnecoToonFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_eneco_toon, container, false);

        initView(view);

        return view;
    }

    /**
     * The casts assume the layout declares these ids with these view types; a missing id leaves
     * the field null and breaks onViewCreated.
     */
    private void initView(View view){
        mAwayView = (EnecoToonRuleView)view.findViewById(R.id.enecoAwayView);
        mAsleepView = (EnecoToonRuleView)view.findViewById(R.id.enecoAsleepView);
        mHomeView = (EnecoToonRuleView)view.findViewById(R.id.enecoHomeView);
        mEnecoToonDisconnectBlock = (ViewGroup)view.findViewById(R.id.eneco_toon_disconnect_block);
        mEnecoToonDisconnectButton = (CircularProgressButtonStated)view.findViewById(R.id.eneco_toon_disconnect_button);
    }

    /**
     * Both clients must be obtained before checkTriggiAccount, because that call and everything it
     * chains into use mTriggiRestClient.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTriggiRestClient = TriggiRestClient.getClient(getActivity());
        mLordemexRestClient = LordemexRestClient.getClient(getActivity());
        checkTriggiAccount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a freemium account, switching on shows the upgrade dialog and flips the switch back
        // off without sending any request. Switching off always deletes the rule.
        mAwayView.setCallbacks(new EnecoToonRuleView.EnecoToonRuleViewCallbacks() {
            @Override
            public void onSwitchChanged(Boolean value) {
                if (value){
                    if (QueryPreferences.isFreemium(getActivity())) {
                        showFreemiumMessage();
                        mAwayView.setRuleEnabled(false);
                        return;
                    }
                    enableEnecoRule("lordemex_toon_away");
                } else {
                    disableEnecoRule("lordemex_toon_away");
                }
            }
       });

        // Same flow as the away switch, for the asleep rule name.
        mAsleepView.setCallbacks(new EnecoToonRuleView.EnecoToonRuleViewCallbacks() {
            @Override
            public void onSwitchChanged(Boolean value) {
                if (value){
                    if (QueryPreferences.isFreemium(getActivity())) {
                        showFreemiumMessage();
                        mAsleepView.setRuleEnabled(false);
                        return;
                    }
                    enableEnecoRule("lordemex_toon_asleep");
                } else {
                    disableEnecoRule("lordemex_toon_asleep");
                }
            }
        });

        // Same flow as the away switch, for the home rule name.
        mHomeView.setCallbacks(new EnecoToonRuleView.EnecoToonRuleViewCallbacks() {
            @Override
            public void onSwitchChanged(Boolean value) {
                if (value){
                    if (QueryPreferences.isFreemium(getActivity())) {
                        showFreemiumMessage();
                        mHomeView.setRuleEnabled(false);
                        return;
                    }
                    enableEnecoRule("lordemex_toon_home");
                } else {
                    disableEnecoRule("lordemex_toon_home");
                }
            }
        });

        mEnecoToonDisconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect();
            }
        });
    }

    /**
     * Collapses the button and removes its icon while the requests run; the next updateUI restores
     * the icon and expands it again. The integration is unregistered before unlinking, unless the
     * cached rules make unregisterTriggiIntegration return early.
     */
    public void disconnect(){
        mEnecoToonDisconnectButton.collapse();
        mEnecoToonDisconnectButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        unregisterTriggiIntegration(getActivity());
        unlinkFromToon();
    }

    /**
     * On success it clears the stored channel id, the three rule fields, the thermostat cache and
     * the temperature texts. updateUI then hides the disconnect block if isAlreadyLikedToEneco now
     * reports false. On error it only refreshes the UI, leaving all state unchanged.
     */
    public void unlinkFromToon(){

        String channelId = QueryPreferences.getEnecoChannelId(getActivity());

        mTriggiRestClient.unlinkTriggiAccount(getActivity(), channelId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                if(!isAdded()) {
                    return;
                }

                QueryPreferences.setEnecoChannelId(getActivity(), null);

                mAwayRule = null;
                mHomeRule = null;
                mAsleepRule = null;
                if (mEnecoThermostatItems != null) {
                    mEnecoThermostatItems.clear();
                }

                mAwayView.setTemperatureText(null, true);
                mHomeView.setTemperatureText(null, true);
                mAsleepView.setTemperatureText(null, true);

                updateUI();
            }

            @Override
            public void onError(final int statusCode) {
                if(!isAdded()) {
                    return;
                }

                updateUI();
            }
        });
    }

    /**
     * Builds two parallel lists from the cached thermostats, holding the id and the endpoint at
     * the same index. For example, thermostats A at endpoint e1 and B at endpoint e2 give
     * thermostats [A, B] and endPoints [e1, e2]. When the cache is empty, it hands the rule name
     * to requestEnecoDevices, which calls back into this method once devices are loaded.
     */
    private void enableEnecoRule(final String ruleName){

        List<String> endPoints = new ArrayList<>();
        List<String> thermostats = new ArrayList<>();
        final String homeId = mTriggiRestClient.getHomeId(getActivity());

        if(mEnecoThermostatItems == null || mEnecoThermostatItems.isEmpty()){
            Timber.d("enableEnecoRule: mEnecoThermostatItems is null");
            requestEnecoDevices(ruleName);
            return;
        }

        for(EnecoThermostatItem item : mEnecoThermostatItems){

            String id = item.get_id();
            String point = item.getEndpoint();
            thermostats.add(id);
            endPoints.add(point);
        }

        final TriggiToonRule rule = new TriggiToonRule(homeId, endPoints, thermostats, ruleName);

        mTriggiRestClient.setToonRule(getActivity(), rule, ruleName, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                if(!isAdded()) {
                    return;
                }

                // Stores the sent rule in the matching field so the switch stays on. An unknown
                // name returns here, so neither updateUI nor the success toast runs.
                switch(ruleName){

                    case "lordemex_toon_home":
                        mHomeRule = rule;
                        break;

                    case "lordemex_toon_away":
                        mAwayRule = rule;
                        break;

                    case "lordemex_toon_asleep":
                        mAsleepRule = rule;
                        break;

                    default:
                        return;
                }

                // Registration only happens while the stored integration id is 0; any other value
                // counts as already registered.
                int philipsHueIntegrationId = Integration.getTriggiIntegrationId(getActivity());

                if (philipsHueIntegrationId == 0){
                    String token = TriggiRestClient.getStoredTriggiToken(getActivity());
                    registerTriggiIntegration(getActivity(), token);
                }

                updateUI();

                TastyToast.makeText(getActivity(), getString(R.string.eneco_rule_success_message, rule.getLocalizedName(getActivity())), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            }

            @Override
            public void onError(final int statusCode) {
                if(!isAdded()) {
                    return;
                }

                // The rule field was not set, so updateUI puts the switch back to its previous
                // state, for example off when the rule was null before.
                updateUI();
                TastyToast.makeText(getActivity(), getString(R.string.eneco_rule_error_message, rule.getLocalizedName(getActivity()), statusCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        });
    }

    /**
     * The positive button opens the upgrade URL from resources in a new task; the negative button
     * just closes the dialog.
     */
    private void showFreemiumMessage(){
        new MaterialStyledDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setDescription(getString(R.string.freemium_message, getString(R.string.app_name)))
                .setPositiveText(R.string.freemium_activate)
                .setNegativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorOrange)
                .withDarkerOverlay(true)
                .withDialogAnimation(true)
                .show();
    }

    /**
     * The display name is looked up before the delete request, because clearRule nulls the field
     * on success; looking it up afterwards would return an empty string.
     */
    private void disableEnecoRule(final String ruleName){

        final String name = getLocalizedNameByRuleName(ruleName);

        mTriggiRestClient.deleteToonRule(getActivity(), ruleName, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                if(!isAdded()) {
                    return;
                }

                clearRule(ruleName);
                updateUI();
                TastyToast.makeText(getActivity(), getString(R.string.eneco_rule_deactivate_success_message, name), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
            }

            @Override
            public void onError(final int statusCode) {
                if(!isAdded()) {
                    return;
                }

                // The rule field stays set on error, so updateUI turns the switch back on.
                updateUI();
                TastyToast.makeText(getActivity(), getString(R.string.eneco_rule_deactivate_error_message, name, statusCode), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        });
    }

    /**
     * Returns an empty string when the matching field is null, for example when switching off a
     * rule that was never loaded, so the toast shows no name.
     */
    private String getLocalizedNameByRuleName(String ruleName){
        return getRuleByName(ruleName) != null ? getRuleByName(ruleName).getLocalizedName(getActivity()) : "";
    }

    /**
     * Null or empty names return null before the switch, since a switch on a null String throws
     * NullPointerException.
     */
    private TriggiToonRule getRuleByName(String ruleName){
        if(ruleName == null || ruleName.isEmpty()){
            return null;
        }

        switch(ruleName){

            case "lordemex_toon_home":
                return mHomeRule;

            case "lordemex_toon_away":
                return mAwayRule;

            case "lordemex_toon_asleep":
                return mAsleepRule;

            default:
                break;
        }
        return null;
    }

    /**
     * Unknown names are ignored. A null name throws NullPointerException, because switch on a
     * String dereferences it; current callers always pass one of the three constants.
     */
    private void clearRule(String ruleName){
        switch(ruleName){

            case "lordemex_toon_home":
                mHomeRule = null;
                break;

            case "lordemex_toon_away":
                mAwayRule = null;
                break;

            case "lordemex_toon_asleep":
                mAsleepRule = null;
                break;

            default:
                break;
        }
    }

    /**
     * Shows the disconnect block only while an account is linked. It always restores the button
     * icon and expands the button, which undoes the collapse done in disconnect. Switch states are
     * derived only from the rule fields.
     */
    private void updateUI(){

        if(!isAdded()) {
            Timber.d("updateUI() The fragment was detached.");
            return;
        }

        if(TriggiRestClient.isAlreadyLikedToEneco(getActivity())){
            mEnecoToonDisconnectBlock.setVisibility(View.VISIBLE);
        } else {
            mEnecoToonDisconnectBlock.setVisibility(View.GONE);
        }
        mEnecoToonDisconnectButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_clear), null, null, null);
        mEnecoToonDisconnectButton.expand();

        mAwayView.setRuleEnabled(mAwayRule != null);
        mHomeView.setRuleEnabled(mHomeRule != null);
        mAsleepView.setRuleEnabled(mAsleepRule != null);
    }

    /**
     * enableRule is null when the call only loads data, as from checkTriggiAccount. Otherwise it
     * names the rule to enable once devices are known.
     */
    private void requestEnecoDevices(final String enableRule){

        mTriggiRestClient.getEnecoDevices(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                if(!isAdded()) {
                    return;
                }

                mEnecoThermostatItems = TriggiFetcher.getEnecoThermostats(response);

                if(mEnecoThermostatItems == null || mEnecoThermostatItems.isEmpty()) {
                    // With an empty or null result, the channel id is not stored, no details are
                    // fetched and no pending rule is enabled. The switches are refreshed.
                    updateUI();
                    return;
                }

                // Only the first device supplies the stored channel id and the endpoint used for
                // the temperature details.
                if(mEnecoThermostatItems.get(0) != null){

                    // Only the first Eneco device is used
                    String channel = mEnecoThermostatItems.get(0).getChannelAccount();
                    String deviceEndpoint = mEnecoThermostatItems.get(0).getEndpoint();

                    QueryPreferences.setEnecoChannelId(getActivity(), channel);

                    requestThermostatDetails(deviceEndpoint);
                }

                // The cache is non-empty at this point, so enableEnecoRule sends the rule instead
                // of fetching devices again.
                if(enableRule != null){
                    enableEnecoRule(enableRule);
                }
            }

            @Override
            public void onError(final int statusCode) {
                if(!isAdded()) {
                    return;
                }

                // A 400 answer is treated as no linked account, and the channel id is cleared. If
                // a rule was pending, it is remembered and the linking page opens. Any other
                // status only refreshes the UI.
                if(statusCode == 400) {
                    QueryPreferences.setEnecoChannelId(getActivity(), null);

                    if(enableRule != null) {
                        mThermostatsRequestedFor = enableRule;
                        reuquestEnecoAuthentication();
                    }
                }
                updateUI();
            }
        });
    }

    /**
     * Reads the state list of the first details entry and maps index 3 to away, index 2 to asleep
     * and index 1 to home; index 0 is not used. The list must hold at least four states, or get
     * throws IndexOutOfBoundsException. For example, 16.0 at index 3 is formatted with the away
     * name into the away view's text.
     */
    private void requestThermostatDetails(String deviceEndpoint){

        mTriggiRestClient.getEnecoDeviceDetails(getActivity(), deviceEndpoint, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                if(!isAdded()) {
                    return;
                }

                List<EnecoThermostatDetails> enecoThermostatDetails = TriggiFetcher.getEnecoThermostatDetails(response);

                if(enecoThermostatDetails == null || enecoThermostatDetails.isEmpty()){
                    return;
                }

                if(enecoThermostatDetails.get(0) != null){

                    List<EnecoThermostatState> states = enecoThermostatDetails.get(0).getThermostatStates().getState();
                    double awayTemperature = states.get(3).getFloatTemperature();
                    double asleepTemperature = states.get(2).getFloatTemperature();
                    double homeTemperature = states.get(1).getFloatTemperature();

                    String awayText = getString(R.string.eneco_toon_temperature, getString(R.string.eneco_rule_away_name), awayTemperature);
                    String asleepText = getString(R.string.eneco_toon_temperature, getString(R.string.eneco_rule_asleep_name), asleepTemperature);
                    String homeText = getString(R.string.eneco_toon_temperature, getString(R.string.eneco_rule_home_name), homeTemperature);

                    mAwayView.setTemperatureText(awayText, true);
                    mAsleepView.setTemperatureText(asleepText, true);
                    mHomeView.setTemperatureText(homeText, true);
                }
            }

            // On error the temperature texts keep whatever they showed before.
            @Override
            public void onError(final int statusCode) {
                if(!isAdded()) {
                    return;
                }

            }
        });
    }

    /**
     * The flag is set before the browser starts, so the onResume that follows the user's return
     * knows to check the linking result.
     */
    private void reuquestEnecoAuthentication(){
        mRequestingEnecoAccount = true;
        String accountLinkUrl = mTriggiRestClient.getEnecoLinkUrl(getActivity());

        Timber.d("Eneco URL: " + accountLinkUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(accountLinkUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The flag is false on the first resume, so only a resume after the linking page does anything
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mRequestingEnecoAccount){

            mRequestingEnecoAccount = false;

            // If the account is still not linked and a rule was pending, the linking is treated as
            // cancelled: the pending rule is dropped and the switches are refreshed.
            if (!TriggiRestClient.isAlreadyLikedToEneco(getActivity()) && mThermostatsRequestedFor != null){

                // If user cancel linking process, eneco aucount is not linked!
                // Reset state
                Timber.d("Returned without successful Eneco login, reset state.");
                mThermostatsRequestedFor = null;
                updateUI();
                return;
            }
            // When linked, the devices are reloaded with the pending rule, so the chain
            // requestEnecoDevices, then enableEnecoRule, finally sends the rule the user switched
            // on. If no rule was pending, the devices are only reloaded.
            requestEnecoDevices(mThermostatsRequestedFor);
            mThermostatsRequestedFor = null;
        }
    }

    /**
     * On success with parsable details it stores the details and the token, then starts the device
     * and rule requests, whose answers can arrive in any order. If parsing yields null, nothing
     * further happens. A 404 means no account, so the token and channel id are cleared; other
     * errors show a toast.
     */
    private void checkTriggiAccount(){
        mTriggiRestClient.getTriggiAccountStatus(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                if(!isAdded()) {
                    return;
                }

                Timber.d("checkTriggiAccount Success.");

                TriggiAccontDetails triggiAccontDetails =  TriggiFetcher.getTriggiAccountDetails(response);

                if (triggiAccontDetails != null) {
                    mTriggiRestClient.setTriggiAccountDetails(triggiAccontDetails);
                    TriggiRestClient.setTriggiToken(getActivity(), triggiAccontDetails.getToken());

                    requestEnecoDevices(null);
                    getTriggiRules();
                }
            }

            @Override
            public void onError(int statusCode) {
                if(!isAdded()) {
                    return;
                }

                Timber.d("checkTriggiAccount onError: " + statusCode);
                if (statusCode == 404){
                    TriggiRestClient.setTriggiToken(getActivity(), null);
                    QueryPreferences.setEnecoChannelId(getActivity(), null);
                    updateUI();
                } else {
                    TastyToast.makeText(getActivity(), getString(R.string.triggi_rules_error, statusCode), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            }
        });
    }

    /**
     * Delegates to the backend client with the stored service token.
     */
    private void registerTriggiIntegration(final Context context, String triggiToken){
        mLordemexRestClient.registerTriggiIntegration(context, triggiToken);
    }

    /**
     * Returns without unregistering when isAnyPhilipsRulesActive reports true for the cached rule
     * list.
     */
    private void unregisterTriggiIntegration(final Context context){

       if(TriggiRestClient.isAnyPhilipsRulesActive(mTriggiRules)){
           return;
       }

       mLordemexRestClient.unregisterTriggiIntegration(context);
    }

    /**
     * On success the cached list is replaced and the three rule fields are filled from it. On
     * error all rule fields and the cache are cleared, so every switch shows off.
     */
    private void getTriggiRules(){
        mTriggiRestClient.getTriggiRules(getActivity(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(final String response) {
                if(!isAdded()) {
                    return;
                }

                mTriggiRules = TriggiFetcher.getTriggiRules(response);
                if (mTriggiRules != null) {
                    fetchRules(mTriggiRules);
                }
                updateUI();
            }

            @Override
            public void onError(final int statusCode) {
                if(!isAdded()) {
                    return;
                }

                Timber.d("getTriggiRules onError");

                mAwayRule = null;
                mAsleepRule = null;
                mHomeRule = null;
                if (mTriggiRules != null) {
                    mTriggiRules.clear();
                }
                updateUI();

                TastyToast.makeText(getActivity(), getString(R.string.authenticate_error), TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        });
    }

    /**
     * Matches rules by exact name; if a name appears more than once, the later entry wins. Fields
     * whose name is absent from the list keep their previous value. Each converted rule is given
     * the server's rule name so that it can be looked up and deleted later.
     */
    private void fetchRules(List<TriggiRule> rules){

        for(TriggiRule triggiRule : rules){

            if(triggiRule.getName().equals("lordemex_toon_away")){

                mAwayRule = triggiRule.getParams().toEnecoToonRule();
                mAwayRule.setRuleName(triggiRule.getName());
            }

            if(triggiRule.getName().equals("lordemex_toon_home")){

                mHomeRule = triggiRule.getParams().toEnecoToonRule();
                mHomeRule.setRuleName(triggiRule.getName());
            }

            if(triggiRule.getName().equals("lordemex_toon_asleep")){

                mAsleepRule = triggiRule.getParams().toEnecoToonRule();
                mAsleepRule.setRuleName(triggiRule.getName());
            }
        }
    }

    /**
     * Has no methods; onAttach only requires the host activity to implement it.
     */
    public interface Callbacks {
    }
}
