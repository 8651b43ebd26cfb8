/*
 * Connects the app to a rule service and a thermostat account, and keeps the three named rules in
 * step with that service. Each public action shows progress on the view and starts an asynchronous
 * call on lordemexClient or triggiClient, and the listener reports the result back through a
 * private helper. Registration runs in a fixed chain: fetch the partner key, create the account
 * and store its token, then show the link URL; registerIntegration later sends the stored token.
 * checkTriggiAccount needs partnerKey set first. Loading devices runs in two steps, fetching the
 * device details only for the first thermostat found.
 */
package com.lordemex.worksWith.eneco;

import android.content.Context;

import logging.core.AppLogger;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.EnecoThermostatDetails;
import com.lordemex.api.EnecoThermostatItem;
import com.lordemex.api.EnecoThermostatState;
import com.lordemex.api.PartnerDto;
import com.lordemex.api.triggi.TriggiAccontDetails;
import com.lordemex.api.triggi.TriggiAccountChannel;
import com.lordemex.api.triggi.TriggiAuthenticationResponse;
import com.lordemex.api.triggi.TriggiFetcher;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.api.triggi.TriggiRule;
import com.lordemex.api.triggi.TriggiToonRule;
import com.lordemex.residents.MvpBasePresenter;
import com.lordemex.worksWith.menu.IntegrationType;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;

import java.util.Collections;
import java.util.List;

/**
 * Presenter for the Eneco Toon integration through Triggi. It holds at most one rule for each
 * name: "lordemex_toon_away", "lordemex_toon_home" and "lordemex_toon_asleep". A null field means no
 * such rule is known. Most view calls check isAttached, because a response can arrive after the
 * view is gone.
 */
public class EnecoToonPresenter extends MvpBasePresenter<EnecoToonView> {

    /**
     * These fields are filled by applyTriggiRules and by a successful setToonRule. They are set to
     * null by a successful delete, clearRules, handleRulesLoadError and onUnregistered.
     */
    private TriggiToonRule awayRule;
    private TriggiToonRule homeRule;
    private TriggiToonRule asleepRule;

    private Context context;
    /**
     * Read by checkTriggiAccount and createTriggiAccount. It is set through setPartnerKey or by
     * registerTriggiAccount after the key is fetched, and set to null by onUnregisterError.
     */
    private String partnerKey;
    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    public EnecoToonPresenter(Context context) {
        this.context = context;
        lordemexClient = LordemexRestClient.getClient(context);
        triggiClient = TriggiRestClient.getClient(context);
    }

    /**
     * Needs partnerKey to be set. On success the returned token is stored before the view hears of
     * it, so later work that reads the stored token finds it.
     */
    public void checkTriggiAccount() {
        AppLogger.log("checkTriggiAccount");

        if (isAttached()) {
            getView().startLoading();
        }

        if (partnerKey == null) {
            AppLogger.log("checkTriggiAccount: error missing partner key");
            // Code 1 is an internal code, not an HTTP status, so no request is sent.
            // handleTriggiAccountError shows the generic account error for it.
            handleTriggiAccountError(1);
            return;
        }

        triggiClient.getTriggiAccountStatus(context, partnerKey, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseString) {
                TriggiAccontDetails triggiAccontDetails = TriggiFetcher.getTriggiAccountDetails(responseString);
                if (triggiAccontDetails == null) {
                    AppLogger.log("checkTriggiAccount: error missing triggi token");
                    handleTriggiAccountError(2);
                    return;
                }

                AppLogger.log("checkTriggiAccount: successfully fetched token");
                TriggiRestClient.setTriggiToken(context, triggiAccontDetails.getToken());
                onTriggiAccountSuccess();
            }

            @Override
            public void onError(int httpErrorCode) {
                handleTriggiAccountError(httpErrorCode);
            }

            @Override
            public void onError(int httpErrorCode, String exception) {

            }
        });
    }

    /**
     * The integration id is sent as its decimal string. Each step starts only inside the success
     * callback of the step before it, and any failure goes to handleTriggiAccountError, which also
     * dismisses the registering progress.
     */
    public void registerTriggiAccount() {
        AppLogger.log("registerTriggiAccount");

        if (isAttached()) {
            getView().showRegistering();
        }

        AppLogger.log("getPartnerKey");
        lordemexClient.getPartnerKey(context, String.valueOf(IntegrationType.ENECO_TOON.getId()), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String s) {
                PartnerDto partner = LordemexFetcher.getPartnerKey(s);
                if (partner == null) {
                    AppLogger.log("getPartnerKey: ERROR_MISSING_PARTNER_KEY");
                    handleTriggiAccountError(1);
                    return;
                }

                // This must run before createTriggiAccount is called, because that call reads the
                // partnerKey field and not the local partner.
                setPartnerKey(partner.getLordemexToken());

                AppLogger.log("createTriggiAccount");
                triggiClient.createTriggiAccount(context, partnerKey, new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String s) {
                        TriggiAuthenticationResponse authResponse = TriggiFetcher.getAuthenticationResponse(s);
                        // A response that parses but has no token is treated the same as one that
                        // fails to parse, with internal code 2.
                        if (authResponse == null || authResponse.getToken() == null) {
                            handleTriggiAccountError(2);
                            return;
                        }

                        TriggiRestClient.setTriggiToken(context, authResponse.getToken());
                        AppLogger.log("createTriggiAccount: ready to connect");
                        showEnecoToonLink();
                    }

                    @Override
                    public void onError(int httpErrorCode) {
                        handleTriggiAccountError(httpErrorCode);
                    }

                    @Override
                    public void onError(int httpErrorCode, String exception) {

                    }
                });
            }

            @Override
            public void onError(int httpCode) {
                handleTriggiAccountError(httpCode);
            }

            @Override
            public void onError(int httpCode, String exception) {

            }
        });
    }

    /**
     * A null parse result becomes an empty list, so the view still stops loading and shows rules.
     * applyTriggiRules only assigns the names it finds, so a rule missing from the response keeps
     * its earlier value.
     */
    public void loadTriggiRules() {
        if (isAttached()) {
            getView().startLoading();
        }

        triggiClient.getTriggiRules(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseString) {
                List<TriggiRule> rules = TriggiFetcher.getTriggiRules(responseString);
                if (rules == null) {
                    rules = Collections.emptyList();
                }
                applyTriggiRules(rules);
            }

            @Override
            public void onError(int httpErrorCode) {
                handleRulesLoadError(httpErrorCode);
            }

            @Override
            public void onError(int httpErrorCode, String exception) {

            }
        });
    }

    /**
     * An empty list or a null first entry is reported as internal code 3. Otherwise
     * onThermostatsFound shows the list and continues with the details of the first thermostat.
     */
    public void loadEnecoDevices() {
        if (isAttached()) {
            getView().startLoading();
        }

        triggiClient.getEnecoDevices(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseString) {
                List<EnecoThermostatItem> enecoThermostats = TriggiFetcher.getEnecoThermostats(responseString);
                if (CollectionUtils.isEmpty(enecoThermostats) || enecoThermostats.get(0) == null) {
                    // no thermostats found
                    handleDeviceError(3);
                    return;
                }

                onThermostatsFound(enecoThermostats);
            }

            @Override
            public void onError(int httpErrorCode) {
                handleDeviceError(httpErrorCode);
            }

            @Override
            public void onError(int httpErrorCode, String exception) {

            }
        });
    }

    /**
     * If the list, its first entry or that entry's states are missing, the result is reported as
     * 404. handleDeviceError then shows it as an error code.
     */
    private void loadDeviceDetails(String thermostatEndpoint) {
        if (isAttached()) {
            getView().startLoading();
        }

        triggiClient.getEnecoDeviceDetails(context, thermostatEndpoint, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseString) {
                List<EnecoThermostatDetails> enecoThermostatDetails = TriggiFetcher.getEnecoThermostatDetails(responseString);
                if (CollectionUtils.isEmpty(enecoThermostatDetails) || enecoThermostatDetails.get(0) == null || enecoThermostatDetails.get(0).getThermostatStates() == null) {
                    handleDeviceError(404);
                    return;
                }
                showThermostatStates(enecoThermostatDetails.get(0).getThermostatStates().getState());
            }

            @Override
            public void onError(int httpErrorCode) {
                handleDeviceError(httpErrorCode);
            }

            @Override
            public void onError(int httpErrorCode, String exception) {

            }
        });
    }

    /**
     * The rule is stored locally only after the server accepts it. A name outside the three known
     * ones is not stored, but loading still stops.
     */
    public void setToonRule(final TriggiToonRule rule) {
        if (isAttached()) {
            getView().startLoading();
        }

        triggiClient.setToonRule(context, rule, rule.getRuleName(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String successJson) {
                switch (rule.getRuleName()) {
                    case "lordemex_toon_away":
                        awayRule = rule;
                        break;
                    case "lordemex_toon_home":
                        homeRule = rule;
                        break;
                    case "lordemex_toon_asleep":
                        asleepRule = rule;
                        break;
                }

                finishRuleUpdate();
            }

            @Override
            public void onError(int httpErrorCode) {
                // The localized name comes from the rule already stored, not from the argument.
                // For a rule that is not stored yet, findRule returns null and the message gets
                // "".
                showRuleError(httpErrorCode, getRuleLocalizedName(rule.getRuleName()));
            }

            @Override
            public void onError(int httpErrorCode, String exception) {

            }
        });
    }

    /**
     * As in setToonRule, the field is cleared only on success. The error message uses the
     * localized name of the rule that is still stored.
     */
    public void deleteToonRule(final String ruleName) {
        if (isAttached()) {
            getView().startLoading();
        }

        triggiClient.deleteToonRule(context, ruleName, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String successJson) {
                switch (ruleName) {
                    case "lordemex_toon_away":
                        awayRule = null;
                        break;
                    case "lordemex_toon_home":
                        homeRule = null;
                        break;
                    case "lordemex_toon_asleep":
                        asleepRule = null;
                        break;
                }

                finishRuleDelete();
            }

            @Override
            public void onError(int httpErrorCode) {
                showRuleDeleteError(httpErrorCode, getRuleLocalizedName(ruleName));
            }

            @Override
            public void onError(int httpErrorCode, String exception) {

            }
        });
    }

    /**
     * The sequence is: delete rules, unregister on the Lordemex side, then unregister the Triggi
     * channel. Rule deletions are only started here and are not awaited. Each later step runs only
     * after the step before it succeeds.
     */
    public void unregisterIntegration() {
        if (isAttached()) {
            getView().showUnregistering();
        }

        // clearRules sets all three fields to null right after starting the deletions. As a
        // result, any delete error raised here reaches the view with an empty rule name, and each
        // delete callback also calls stopLoading on its own.
        clearRules();

        lordemexClient.unregisterEnecoToonIntegration(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String s) {
                //need to perform unregister on the Triggi side as well
                triggiClient.fetchRegisteredEnecoToonChannel(context, new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String channelsJson) {
                        // A null channel means nothing is registered on that side, so it counts as
                        // a successful unregister.
                        TriggiAccountChannel channel = TriggiFetcher.getTriggiAccountChannel(channelsJson);
                        if (channel == null) {
                            //no registered channel found, just display success
                            onUnregistered();
                            return;
                        }

                        triggiClient.unregisterEnecoToonChannel(context, channel.get_id(), new LordemexHttpHandlerListener() {
                            @Override
                            public void onSuccess(String successJson) {
                                onUnregistered();
                            }

                            @Override
                            public void onError(int httpErrorCode) {
                                onUnregisterError(httpErrorCode);
                            }

                            @Override
                            public void onError(int httpErrorCode, String exception) {

                            }
                        });
                    }

                    @Override
                    public void onError(int httpErrorCode) {
                        onUnregisterError(httpErrorCode);
                    }

                    @Override
                    public void onError(int httpErrorCode, String exception) {

                    }
                });
            }

            @Override
            public void onError(int httpErrorCode) {
                onUnregisterError(httpErrorCode);
            }

            @Override
            public void onError(int httpErrorCode, String exception) {

            }
        });
    }

    private void onTriggiAccountSuccess() {
        AppLogger.log("triggiAccountSuccessful");
        if (isAttached()) {
            getView().stopLoading();
            getView().onAccountConnected();
        }
    }

    /**
     * Codes 1 and 2 are internal codes, while 404 and 401 are HTTP codes, and all four show the
     * generic account error. Any other code is formatted into a message, for example 500 gives
     * R.string.triggi_rules_error with 500. dismissProgress also closes the progress shown by
     * showRegistering.
     */
    private void handleTriggiAccountError(int errorCode) {
        AppLogger.log("triggiAccountError: " + errorCode);

        if (isAttached()) {
            getView().stopLoading();
            getView().dismissProgress();

            switch (errorCode) {
                case 2: // missing triggi token
                    getView().showTriggiError();
                    break;
                case 1: // missing partner key
                    getView().showTriggiError();
                    break;
                case 404:
                    getView().showTriggiError();
                    break;
                case 401:
                    getView().showTriggiError();
                    break;
                default:
                    getView().showErrorMessage(context.getString(R.string.triggi_rules_error, errorCode));
            }
        }
    }

    /**
     * Each rule needs a non-null name and params. If two rules have the same name, the later one
     * in the list overwrites the earlier one.
     */
    private void applyTriggiRules(List<TriggiRule> triggiRules) {
        for (TriggiRule triggiRule : triggiRules) {
            if (triggiRule.getName().equals("lordemex_toon_away")) {
                awayRule = triggiRule.getParams().toEnecoToonRule();
            }
            if (triggiRule.getName().equals("lordemex_toon_home")) {
                homeRule = triggiRule.getParams().toEnecoToonRule();
            }
            if (triggiRule.getName().equals("lordemex_toon_asleep")) {
                asleepRule = triggiRule.getParams().toEnecoToonRule();
            }
        }

        if (isAttached()) {
            getView().stopLoading();
            getView().showRules();
        }
    }

    /**
     * All three rules are cleared, so after a failed load the getters return null even if rules
     * were loaded before.
     */
    private void handleRulesLoadError(int errorCode) {
        homeRule = null;
        awayRule = null;
        asleepRule = null;

        if (isAttached()) {
            getView().stopLoading();
            getView().showRulesError(context.getString(R.string.triggi_rules_error, errorCode));
        }
    }

    /**
     * The caller guarantees a non-empty list with a non-null first entry. The details request
     * starts even when the view is detached.
     */
    private void onThermostatsFound(List<EnecoThermostatItem> enecoThermostatItems) {
        if (isAttached()) {
            getView().showThermostats(enecoThermostatItems);
        }

        loadDeviceDetails(enecoThermostatItems.get(0).getEndpoint());
    }

    private void showThermostatStates(List<EnecoThermostatState> enecoThermostatState) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showThermostatStates(enecoThermostatState);
        }
    }

    /**
     * Nothing happens while the view is detached, and that includes the reset for code 400. A 400
     * starts unregisterIntegration, which deletes the rules and unregisters on both sides.
     * Internal code 3 and every other code are shown through showErrorCode, for example 404 from
     * loadDeviceDetails.
     */
    private void handleDeviceError(int errorCode) {
        if (isAttached()) {
            getView().stopLoading();

            switch (errorCode) {
                case 3:
                    getView().showErrorCode(errorCode);
                    break;
                case 400:
                    //we need to reset the registration
                    unregisterIntegration();
                    break;
                default:
                    getView().showErrorCode(errorCode);
                    break;
            }
        }
    }

    private void finishRuleUpdate() {
        if (isAttached()) {
            getView().stopLoading();
        }
    }

    private void showRuleError(int errorCode, String ruleName) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showRuleErrorMessage(errorCode, ruleName);
        }
    }

    private void finishRuleDelete() {
        if (isAttached()) {
            getView().stopLoading();
        }
    }

    private void showRuleDeleteError(int errorCode, String ruleLocalizedName) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showRuleDeleteError(errorCode, ruleLocalizedName);
        }
    }

    /**
     * No listener is passed, so the outcome never reaches the view. It sends whatever token was
     * last stored by checkTriggiAccount or registerTriggiAccount.
     */
    public void registerIntegration() {
        AppLogger.log("registerIntegration");
        lordemexClient.registerEnecoToonIntegration(context, TriggiRestClient.getStoredTriggiToken(context));
    }

    private void showEnecoToonLink() {
        if (isAttached()) {
            getView().dismissProgress();
            getView().showEnecoToonLink(TriggiRestClient.getEnecoToonLinkUrl(context));
        }
    }

    /**
     * The fields are cleared again here, which also covers any rule that a late load stored during
     * the unregister calls.
     */
    private void onUnregistered() {
        awayRule = null;
        asleepRule = null;
        homeRule = null;

        if (isAttached()) {
            getView().hideUnregistering();
            getView().showUnregistered();
        }
    }

    /**
     * Clearing the partner key means that a later checkTriggiAccount reports internal code 1,
     * until setPartnerKey or registerTriggiAccount sets the key again.
     */
    private void onUnregisterError(int errorCode) {
        partnerKey = null;
        if (isAttached()) {
            getView().hideUnregistering();
            getView().showUnregisterError(errorCode);
        }
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    /**
     * Each delete uses the stored rule's own name, and the fields are nulled without waiting for
     * the responses. The later success callbacks then set fields that are already null to null.
     */
    private void clearRules() {
        if (awayRule != null) {
            deleteToonRule(awayRule.getRuleName());
        }
        if (homeRule != null) {
            deleteToonRule(homeRule.getRuleName());
        }
        if (asleepRule != null) {
            deleteToonRule(asleepRule.getRuleName());
        }

        homeRule = null;
        asleepRule = null;
        awayRule = null;
    }

    public TriggiToonRule getAwayRule() {
        return awayRule;
    }

    public TriggiToonRule getHomeRule() {
        return homeRule;
    }

    public TriggiToonRule getAsleepRule() {
        return asleepRule;
    }

    /**
     * Returns "" when no rule is stored under that name. findRule is called twice, and both calls
     * give the same result.
     */
    private String getRuleLocalizedName(String ruleName) {
        return findRule(ruleName) != null ? findRule(ruleName).getLocalizedName(context) : "";
    }

    /**
     * A null, empty or unknown name gives null, and so does a known name whose rule is not stored.
     */
    private TriggiToonRule findRule(String ruleName) {
        if (ruleName == null || ruleName.isEmpty()) {
            return null;
        }

        switch (ruleName) {
            case "lordemex_toon_away":
                return getAwayRule();

            case "lordemex_toon_asleep":
                return getAsleepRule();

            case "lordemex_toon_home":
                return getHomeRule();

            default:
                return null;
        }
    }
}
