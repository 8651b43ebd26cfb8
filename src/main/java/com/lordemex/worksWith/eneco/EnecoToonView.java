/*
 * Callbacks that EnecoToonPresenter calls to show progress, rules, thermostats, links and errors.
 * The error methods take either a ready-made message or a code that mixes HTTP statuses with small
 * internal codes, such as 3 for no thermostats.
 */
package com.lordemex.worksWith.eneco;

import com.lordemex.api.EnecoThermostatItem;
import com.lordemex.api.EnecoThermostatState;
import com.lordemex.residents.MvpView;

import java.util.List;

public interface EnecoToonView extends MvpView {

    void showRules();

    void showRulesError(String errorMessage);

    void showEnecoToonLink(String url);

    void showRegistering();

    void showUnregistering();

    void showUnregistered();

    void dismissProgress();

    void showErrorMessage(String message);

    void onAccountConnected();

    void showTriggiError();

    void hideUnregistering();

    void showThermostats(List<EnecoThermostatItem> enecoThermostatItems);

    void showThermostatStates(List<EnecoThermostatState> enecoThermostatStates);

    void showErrorCode(int errorCode);

    void showUnregisterError(int errorCode);

    void showRuleErrorMessage(int errorCode, String rule);

    void showRuleDeleteError(int errorCode, String localizedName);
}
