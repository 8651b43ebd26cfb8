/*
 * Registering and unregistering each have a start and an end call, while the account, the rules
 * and each rule action report success or error separately.
 */
package com.lordemex.worksWith.philips.hue;

import com.lordemex.api.triggi.TriggiLightAlarmRule;
import com.lordemex.api.triggi.TriggiLightsOutRule;
import com.lordemex.api.triggi.TriggiPresenceRule;
import com.lordemex.residents.MvpView;

/**
 * Screen driven by HueIntegrationPresenter: Triggi account state, the three light rules and
 * unregistering. Error texts arrive already localized.
 */
public interface PhilipsHueView extends MvpView {

    void showRegistering();

    void hideRegistering();

    void showUnregistering();

    void hideUnregistering();

    void showTriggiAccountMissing();

    void showTriggiAccountError(String error);

    void showTriggiAccountReady();

    void showPhilipsLink(String link);

    void showRulesLoaded();

    void showRulesError(String error);

    void showPresenceSimulationSet();

    void showPresenceSimulationSetError(String error);

    void showPresenceSimulationRemoved();

    void showLightAlarmRemoved();

    void showLightsOutRemoved();

    /**
     * A rule removal failed; the rule is kept.
     */
    void showRuleRemoveError(String error, TriggiPresenceRule rule);

    /**
     * The overloads are chosen by the rule's type, so a failed removal passes back the exact rule
     * object that was kept.
     */
    void showRuleRemoveError(String error, TriggiLightAlarmRule rule);

    void showRuleRemoveError(String error, TriggiLightsOutRule rule);

    void showIntegrationUnregistered();

    /**
     * Unlike the other errors, the unregister error gets a numeric code instead of a text, so
     * choosing the message is left to the view.
     */
    void showUnregisterError(int errorCode);
}
