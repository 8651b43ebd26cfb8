/*
 * Drives the Philips Hue link for a home through a Triggi account and manages three Triggi light
 * rules: presence simulation, light alarm and lights-out. Registration first fetches a partner key
 * from the Lordemex backend, then creates a Triggi account, stores the returned token and shows
 * the view a Philips link. checkTriggiAccount needs partnerKey to be set first. loadTriggiRules
 * fills the three rule fields by rule name; the getters return fresh defaults while a field is
 * null, and setRule, savePresenceSimulation and the remove methods act on those fields. Each view
 * call is guarded by isAttached, so callbacks that arrive after the view detaches only update
 * fields.
 */
package com.lordemex.worksWith.philips.hue;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PartnerDto;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiAccontDetails;
import com.lordemex.api.triggi.TriggiAccountChannel;
import com.lordemex.api.triggi.TriggiAuthenticationResponse;
import com.lordemex.api.triggi.TriggiFetcher;
import com.lordemex.api.triggi.TriggiLightAlarmRule;
import com.lordemex.api.triggi.TriggiLightRule;
import com.lordemex.api.triggi.TriggiLightsOutRule;
import com.lordemex.api.triggi.TriggiPresenceRule;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.api.triggi.TriggiRule;
import com.lordemex.residents.MvpBasePresenter;
import com.lordemex.worksWith.menu.IntegrationType;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;
import logging.core.AppLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The presenter's state is the three rule fields plus partnerKey. The has* checks treat a rule
 * whose light endpoint list is empty as if no rule were set.
 */
public class HueIntegrationPresenter extends MvpBasePresenter<PhilipsHueView> {

    private final Context appContext;
    private final LordemexRestClient lordemexRestClient;
    private final TriggiRestClient triggiRestClient;
    /**
     * While this is null, getPresenceRule builds a default rule instead of returning this field.
     */
    private TriggiPresenceRule presenceRule;
    private TriggiLightAlarmRule alarmRule;
    private TriggiLightsOutRule lightsOutRule;
    /**
     * Default times are in HH:mm form and only fill the default presence rule built in
     * getPresenceRule.
     */
    private final String defaultEveningTimeOff = "22:30";
    private final String defaultMorningTimeOn = "06:30";
    /**
     * Set by setPartnerKey, which registerTriggiAccount also calls. handleUnregisterError clears
     * it, and checkTriggiAccount refuses to run without it.
     */
    private String partnerKey;

    public HueIntegrationPresenter(Context appContext) {
        this.appContext = appContext;
        lordemexRestClient = LordemexRestClient.getClient(appContext);
        triggiRestClient = TriggiRestClient.getClient(appContext);
    }

    /**
     * Fetches the Triggi account status for partnerKey. On success it stores the account token and
     * reports the account ready; every failure goes through handleTriggiAccountError.
     */
    public void checkTriggiAccount(){
        AppLogger.log("checkTriggiAccount");
        if(isAttached()) getView().startLoading();
        // No request is made without a key. The error code 1 makes the view show the account as
        // missing rather than as a failed request.
        if(partnerKey == null){
            AppLogger.log("checkTriggiAccount: error missing partner key");
            handleTriggiAccountError(ERROR_MISSING_PARTNER_KEY);
            return;
        }
        triggiRestClient.getTriggiAccountStatus(appContext, partnerKey, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                TriggiAccontDetails triggiAccontDetails = TriggiFetcher.getTriggiAccountDetails(responseBody);
                // An unparsable status body counts as a missing token, which the view also shows
                // as the account missing.
                if (triggiAccontDetails == null){
                    AppLogger.log("checkTriggiAccount: error missing triggi token");
                    handleTriggiAccountError(ERROR_MISSING_TRIGGI_TOKEN);
                    return;
                }
                AppLogger.log("checkTriggiAccount: successfully fetched token");
                // The token is stored statically so that registerIntegration can read it back with
                // getStoredTriggiToken.
                TriggiRestClient.setTriggiToken(appContext, triggiAccontDetails.getToken());
                onTriggiAccountReady();
            }

            @Override
            public void onError(int statusCode) {
                handleTriggiAccountError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {}
        });
    }

    /**
     * Runs two chained requests: getPartnerKey on the Lordemex backend, then createTriggiAccount
     * on Triggi using that key. Success ends in onTriggiLinkReady, and any error ends in
     * handleTriggiAccountError.
     */
    public void registerTriggiAccount(){
        AppLogger.log("registerTriggiAccount");
        if(isAttached()) getView().showRegistering();
        AppLogger.log("getPartnerKey");
        // The partner is looked up by the numeric id of IntegrationType.PHILIPS, sent as a string.
        lordemexRestClient.getPartnerKey(appContext, String.valueOf(IntegrationType.PHILIPS.getId()), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                PartnerDto partner = LordemexFetcher.getPartnerKey(responseBody);
                if(partner == null){
                    AppLogger.log("getPartnerKey: ERROR_MISSING_PARTNER_KEY");
                    handleTriggiAccountError(ERROR_MISSING_PARTNER_KEY);
                    return;
                }
                // The key must be stored before the next call, because createTriggiAccount reads
                // the partnerKey field rather than a local value.
                setPartnerKey(partner.getLordemexToken());
                AppLogger.log("createTriggiAccount");
                triggiRestClient.createTriggiAccount(appContext, partnerKey, new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String responseBody) {

                        TriggiAuthenticationResponse triggiAuthenticationResponse =
                                        TriggiFetcher.getAuthenticationResponse(responseBody);
                        // A null response and a response without a token are treated the same, as
                        // ERROR_MISSING_TRIGGI_TOKEN.
                        if(triggiAuthenticationResponse == null || triggiAuthenticationResponse.getToken() == null){
                            handleTriggiAccountError(ERROR_MISSING_TRIGGI_TOKEN);
                            return;
                        }
                        TriggiRestClient.setTriggiToken(appContext, triggiAuthenticationResponse.getToken());
                        AppLogger.log("createTriggiAccount: ready to connect with token");
                        // Registration stops at showing the Philips link; registering the
                        // integration with the backend is the separate registerIntegration call.
                        onTriggiLinkReady();
                    }

                    @Override
                    public void onError(int statusCode) {
                        handleTriggiAccountError(statusCode);
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {

                    }
                });
            }

            @Override
            public void onError(int statusCode) {
                handleTriggiAccountError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    /**
     * Fetches all Triggi rules and hands them to applyTriggiRules; on error, all three rule fields
     * are cleared.
     */
    public void loadTriggiRules() {
        if(isAttached()) getView().startLoading();
        triggiRestClient.getTriggiRules(appContext,
                new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                List<TriggiRule> triggiRules
                        = TriggiFetcher.getTriggiRules(responseBody);
                // An unparsable body becomes an empty list, so the view still gets showRulesLoaded
                // and the current rule fields stay as they are.
                if(triggiRules == null) triggiRules = new ArrayList<>();
                applyTriggiRules(triggiRules);
            }

            @Override
            public void onError(int statusCode) {
                handleTriggiRulesError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {}
        });
    }

    /**
     * No delete request is sent when hasPresenceSimulation is false; the method goes straight to
     * the removed state, so the view's loading indicator is still stopped.
     */
    public void removePresenceSimulation() {
        if(isAttached()) getView().startLoading();
        if (!hasPresenceSimulation()) {
            onPresenceSimulationRemoved();
            return;
        }
        triggiRestClient.deletePresenceSimulation(appContext, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                onPresenceSimulationRemoved();
            }

            @Override
            public void onError(int statusCode) {
                showPresenceRemoveError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {}
        });
    }

    /**
     * Follows the same short-circuit as removePresenceSimulation. On error the view gets a removal
     * error carrying the current alarmRule.
     */
    public void removeLightAlarm() {
        if(isAttached()) getView().startLoading();
        if (!hasLightAlarm()) {
            onLightAlarmRemoved();
            return;
        }
        triggiRestClient.deleteTriggiLightAlarm(appContext, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                onLightAlarmRemoved();
            }

            @Override
            public void onError(int statusCode) {
                showLightAlarmSetError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    /**
     * Follows the same pattern for lights-out; the error path passes lightsOutRule to the view.
     */
    public void removeLightsOut() {
        if(isAttached()) getView().startLoading();
        if (!hasLightsOut()) {
            onLightsOutRemoved();
            return;
        }
        triggiRestClient.deleteTriggiLightsOut(appContext, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                onLightsOutRemoved();
            }

            @Override
            public void onError(int statusCode) {
                showLightsOutSetError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    private void notifyPresenceSimulationSet() {
        if(isAttached()) {
            getView().stopLoading();
            getView().showPresenceSimulationSet();
        }
    }

    /**
     * Discarding presenceRule after a failed save makes getPresenceRule return a fresh default,
     * and hasPresenceSimulation return false, until the rules are loaded again.
     */
    private void showPresenceSetError(int statusCode) {
        presenceRule = null;
        if(isAttached()) {
            getView().stopLoading();
            getView().showPresenceSimulationSetError(appContext.getString(R.string.presence_simulation_set_error, statusCode));
        }
    }

    private void onPresenceSimulationRemoved() {
        // The presence rule is dropped entirely, unlike the alarm and lights-out rules, which keep
        // their object and only lose their endpoints.
        if(hasPresenceSimulation()) presenceRule = null;
        if(isAttached()) {
            getView().stopLoading();
            getView().showPresenceSimulationRemoved();
        }
    }

    private void showPresenceRemoveError(int statusCode) {
        if(isAttached()) {
            getView().stopLoading();
            // The current rule is passed along with the message so the view can keep showing what
            // is still set.
            getView().showRuleRemoveError(appContext.getString(R.string.presence_simulation_set_error, statusCode), presenceRule);
        }
    }

    private void onLightAlarmRemoved() {
        // Clearing the endpoint list in place makes hasLightAlarm false while keeping the alarm's
        // other settings for later edits.
        if (hasLightAlarm()) alarmRule.getHueLightEndpoints().clear();
        if(isAttached()) {
            getView().stopLoading();
            getView().showLightAlarmRemoved();
        }
    }

    private void showLightAlarmSetError(int statusCode) {
        if(isAttached()) {
            getView().stopLoading();
            getView().showRuleRemoveError(appContext.getString(R.string.light_alarm_set_error, statusCode), alarmRule);
        }
    }
    private void onLightsOutRemoved() {
        // This works like onLightAlarmRemoved: emptying the endpoint list turns hasLightsOut false
        // but keeps the rule object.
        if (hasLightsOut()) lightsOutRule.getHueLightEndpoints().clear();
        if(isAttached()) {
            getView().stopLoading();
            getView().showLightsOutRemoved();
        }
    }

    private void showLightsOutSetError(int statusCode) {
        if(isAttached()) {
            getView().stopLoading();
            getView().showRuleRemoveError(appContext.getString(R.string.philips_lights_out_set_error, statusCode), lightsOutRule);
        }
    }

    /**
     * The three removals start their own requests and do not wait for each other or for the
     * backend unregister chain, so their callbacks may arrive in any order relative to
     * onIntegrationUnregistered.
     */
    public void unregisterIntegration() {
        if(isAttached()) {
            getView().showUnregistering();
        }
        removePresenceSimulation();
        removeLightAlarm();
        removeLightsOut();
        lordemexRestClient.unregisterTriggiIntegration(appContext, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                // Only after the backend has unregistered is the registered Philips channel looked
                // up on Triggi, so that it can be unregistered as well.
                triggiRestClient.fetchRegisteredPhilipsChannel(appContext, new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String responseBody) {
                        TriggiAccountChannel triggiAccountChannel
                                = TriggiFetcher.getTriggiAccountChannel(responseBody);
                        if (triggiAccountChannel == null) {
                            //no registered channel, treated as unregistered
                            onIntegrationUnregistered();
                            return;
                        }
                        // The channel is unregistered by the id returned from the lookup. A
                        // failure at any of the three steps ends in handleUnregisterError.
                        triggiRestClient.unregisterPhilipsChannel(appContext, triggiAccountChannel.get_id(),
                                new LordemexHttpHandlerListener() {
                                    @Override
                                    public void onSuccess(String responseBody) {
                                        onIntegrationUnregistered();
                                    }

                                    @Override
                                    public void onError(int statusCode) {
                                        handleUnregisterError(statusCode);
                                    }

                                    @Override
                                    public void onError(int statusCode, String errorMessage) {

                                    }
                                });
                    }

                    @Override
                    public void onError(int statusCode) {
                        handleUnregisterError(statusCode);
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {

                    }
                });
            }

            @Override
            public void onError(int statusCode) {
                handleUnregisterError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {}
        });
    }

    /**
     * A null rule, or an endpoint list that is null or empty, counts as no presence simulation.
     */
    public boolean hasPresenceSimulation() {
        return presenceRule!= null && !CollectionUtils.isEmpty(presenceRule.getHueLightEndpoints());
    }

    public boolean hasLightAlarm(){
        return alarmRule!= null && !CollectionUtils.isEmpty(alarmRule.getHueLightEndpoints());
    }

    public boolean hasLightsOut(){
        return lightsOutRule!= null && !CollectionUtils.isEmpty(lightsOutRule.getHueLightEndpoints());
    }

    /**
     * The custom codes 1 and 2 lie below every HTTP status code, so they share the
     * handleTriggiAccountError switch with real statuses without colliding.
     */
    private static final int ERROR_MISSING_PARTNER_KEY = 1;
    private static final int ERROR_MISSING_TRIGGI_TOKEN = 2;



    /**
     * The presenceRule field is sent exactly as it stands, so callers are expected to store their
     * edited rule with setRule first.
     */
    public void savePresenceSimulation() {
        if(isAttached()) getView().startLoading();
        triggiRestClient.setPresenceSiulation(appContext, presenceRule, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                notifyPresenceSimulationSet();
            }

            @Override
            public void onError(int statusCode) {
                showPresenceSetError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {

            }
        });
    }

    public String getHomeAddress() {
        return lordemexRestClient.getAddressLine();
    }

    private void onTriggiAccountReady() {
        AppLogger.log("triggiAccountSuccessful");
        if(isAttached()) {
            getView().stopLoading();
            getView().showTriggiAccountReady();
        }
    }

    /**
     * Codes 1, 2, 404 and 401 all show the account as missing. Any other code shows the error
     * string with the code, for example 500 gives the triggi_rules_error text formatted with 500.
     */
    private void handleTriggiAccountError(int errorCode) {
        AppLogger.log("triggiAccountError: " + errorCode);
        // When detached, the error is only logged.
        if(!isAttached()) return;
        getView().stopLoading();
        getView().hideRegistering();
        switch (errorCode) {
            case ERROR_MISSING_PARTNER_KEY: {
                getView().showTriggiAccountMissing();
                break;
            }
            case ERROR_MISSING_TRIGGI_TOKEN: {
                getView().showTriggiAccountMissing();
                break;
            }
            case HttpURLConnection.HTTP_NOT_FOUND: {
                getView().showTriggiAccountMissing();
                break;
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED: {
                getView().showTriggiAccountMissing();
                break;
            }
            default: {
                getView().showTriggiAccountError(appContext.getString(R.string.triggi_rules_error, errorCode));
                break;
            }
        }
    }

    /**
     * Rules are matched by exact name, and names other than the three listed are ignored. If the
     * list holds two rules with the same name, the later one wins, and a field whose name is
     * absent keeps its previous value.
     */
    private void applyTriggiRules(List<TriggiRule> triggiRules) {
        for(TriggiRule triggiRule : triggiRules) {
            if (triggiRule.getName().equals("lordemex_alarm"))
                alarmRule = triggiRule.getParams().toLightAlarm();
            if (triggiRule.getName().equals("lordemex_armed"))
                lightsOutRule = triggiRule.getParams().toLightsOut();
            if (triggiRule.getName().equals("lordemex_presence"))
                presenceRule = triggiRule.getParams().toPresenceSimulation();
        }
        if(isAttached()) {
            getView().stopLoading();
            getView().showRulesLoaded();
        }
    }

    /**
     * Clearing all three rules makes each getter hand out defaults and each has* check return
     * false.
     */
    private void handleTriggiRulesError(int statusCode) {
        presenceRule = null;
        alarmRule = null;
        lightsOutRule = null;
        if(isAttached()) {
            getView().stopLoading();
            getView().showRulesError(appContext.getString(R.string.triggi_rules_error, statusCode));
        }
    }

    /**
     * No listener is passed, so this presenter learns nothing about the outcome; the token is the
     * one saved by checkTriggiAccount or registerTriggiAccount.
     */
    public void registerIntegration() {
        AppLogger.log("registerIntegration with stored token");
        lordemexRestClient.registerPhilipsIntegration(appContext,
                TriggiRestClient.getStoredTriggiToken(appContext));
    }

    private void onTriggiLinkReady() {
        if(isAttached()) {
            getView().hideRegistering();
            getView().showPhilipsLink(TriggiRestClient.getPhilipsLinkUrl(appContext));
        }
    }

    private void onIntegrationUnregistered() {
        if(isAttached()) {
            getView().hideUnregistering();
            getView().showIntegrationUnregistered();
        }
    }

    /**
     * Resetting partnerKey here means a later checkTriggiAccount reports the partner key missing
     * until setPartnerKey is called again.
     */
    private void handleUnregisterError(int statusCode) {
        presenceRule = null;
        alarmRule = null;
        lightsOutRule = null;
        partnerKey = null;
        if(isAttached()) {
            getView().hideUnregistering();
            getView().showUnregisterError(statusCode);
        }
    }

    public void setPartnerKey(String partnerKey) {
        AppLogger.log("setPartnerKey");
        this.partnerKey = partnerKey;
    }

    public String getPartnerKey(){
        return partnerKey;
    }

    /**
     * The default is rebuilt on every call and not stored, so edits to it only persist if the
     * caller passes it to setRule. For example, with no loaded rule this returns 22:30 off, 06:30
     * on, the Europe/Amsterdam timezone, the address line as location and no endpoints.
     */
    public TriggiPresenceRule getPresenceRule() {
        String homeId = QueryPreferences.getStoredHomeId(appContext);
        if(presenceRule != null) return presenceRule;
        //default if not set
        TriggiPresenceRule defaultRule = new TriggiPresenceRule(homeId, new ArrayList<>());
        defaultRule.setEveningTimeOff(defaultEveningTimeOff);
        defaultRule.setMorningTimeOn(defaultMorningTimeOn);
        defaultRule.setTimezone("Europe/Amsterdam");
        defaultRule.setLocation(lordemexRestClient.getAddressLine());
        return defaultRule;
    }

    /**
     * The default has null endpoints, so hasLightAlarm would still be false after setRule with it.
     */
    public TriggiLightAlarmRule getLightAlarmRule() {
        String homeId = QueryPreferences.getStoredHomeId(appContext);
        if (alarmRule == null) return new TriggiLightAlarmRule(homeId, null);
        return alarmRule;
    }

    public TriggiLightsOutRule getLightsOutRule() {
        String homeId = QueryPreferences.getStoredHomeId(appContext);
        if (lightsOutRule == null) return new TriggiLightsOutRule(homeId, null);
        return lightsOutRule;
    }

    /**
     * The rule field is chosen by runtime type; any other TriggiLightRule subtype, or null, leaves
     * every field unchanged.
     */
    public void setRule(TriggiLightRule rule) {
        if (rule instanceof TriggiPresenceRule) presenceRule = (TriggiPresenceRule) rule;
        else if (rule instanceof TriggiLightAlarmRule) alarmRule = (TriggiLightAlarmRule) rule;
        else if (rule instanceof TriggiLightsOutRule) lightsOutRule = (TriggiLightsOutRule) rule;
    }

    /**
     * presenceRule is dereferenced directly, so a rule must already be set through setRule or
     * loadTriggiRules before this is called.
     */
    public void setEveningTimeOff(String evening){
        presenceRule.setEveningTimeOff(evening);
    }
    public void setMorningTimeOn(String morning){
        presenceRule.setMorningTimeOn(morning);
    }

    /**
     * Only the rules are reset here; partnerKey is kept, unlike in handleUnregisterError.
     */
    public void clearRules() {
        presenceRule = null;
        alarmRule = null;
        lightsOutRule = null;
    }
}
