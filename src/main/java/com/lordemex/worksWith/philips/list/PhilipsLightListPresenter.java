/*
 * Loads the user's lights and saves the chosen endpoints into the rule given by setRule.
 * loadLights requests the lights, parses the reply and passes either the list or a numeric error
 * code to the view. saveSelection writes the endpoints into the rule and sends it through the save
 * call that matches its concrete type. The rule is shared state, so setRule must come before
 * getSelectedEndpoints or saveSelection. Every call to the view is guarded by isAttached, so
 * replies that arrive after the view detaches change nothing on screen.
 */
package com.lordemex.worksWith.philips.list;

import android.content.Context;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.PhilipsLightItem;
import com.lordemex.api.triggi.TriggiFetcher;
import com.lordemex.api.triggi.TriggiLightAlarmRule;
import com.lordemex.api.triggi.TriggiLightRule;
import com.lordemex.api.triggi.TriggiLightsOutRule;
import com.lordemex.api.triggi.TriggiPresenceRule;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

class PhilipsLightListPresenter extends MvpBasePresenter<PhilipsLightListView> {

    private Context context;
    private TriggiRestClient client;
    private TriggiLightRule rule;

    public PhilipsLightListPresenter(Context context) {
        this.context = context;
        // The client is fetched once here and reused for loading, saving and deleting.
        client = TriggiRestClient.getClient(context);
    }

    public void loadLights() {
        if (isAttached()) {
            getView().startLoading();
        }
        client.getPhilipsLights(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                List<PhilipsLightItem> lights = TriggiFetcher.getPhilipsLights(content);
                // A null or empty parse result is reported as code 1, which onLoadError shows as
                // the empty-list state.
                if (lights == null || CollectionUtils.isEmpty(lights)) {
                    onLoadError(1);
                    return;
                }
                onLightsLoaded(lights);
            }

            @Override
            public void onError(int errorCode) {
                onLoadError(errorCode);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    public void saveSelection(List<String> endpoints) {
        // Endpoints are written into the rule before dispatch, so a later broadcast of the rule
        // carries them. A rule of none of the three types is still updated, but nothing is sent
        // and the view gets no callback.
        rule.setHueLightEndpoints(endpoints);
        if (rule instanceof TriggiPresenceRule) {
            savePresenceRule((TriggiPresenceRule) rule);
        } else if (rule instanceof TriggiLightAlarmRule) {
            saveAlarmRule((TriggiLightAlarmRule) rule);
        } else if (rule instanceof TriggiLightsOutRule) {
            saveLightsOutRule((TriggiLightsOutRule) rule);
        }
    }

    private void savePresenceRule(TriggiPresenceRule rule) {
        if (isAttached()) {
            getView().showSaving();
        }
        client.setPresenceSiulation(context, rule, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                onSaveSuccess();
            }

            @Override
            public void onError(int errorCode) {
                onSaveError(errorCode);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    private void saveAlarmRule(TriggiLightAlarmRule rule) {
        if (isAttached()) {
            getView().showSaving();
        }
        client.setTriggiLightAlarm(context, rule, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String content) {
                onSaveSuccess();
            }

            @Override
            public void onError(int errorCode) {
                onSaveError(errorCode);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    private void saveLightsOutRule(final TriggiLightsOutRule rule) {
        if (isAttached()) {
            getView().showSaving();
        }
        // The saving indicator is shown before this branch, so both the save reply and the delete
        // reply end by hiding it.
        if (rule != null && !CollectionUtils.isEmpty(rule.getHueLightEndpoints())) {
            client.setTriggiLightsOut(context, rule, new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(String content) {
                    onSaveSuccess();
                }

                @Override
                public void onError(int errorCode) {
                    onSaveError(errorCode);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        } else {
            // No lights selected: remove the rule instead of saving it
            client.deleteTriggiLightsOut(context, new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(String content) {

                    onDeleteSuccess();

                }

                @Override
                public void onError(int errorCode) {
                    onDeleteError(errorCode);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }


    private void onLightsLoaded(List<PhilipsLightItem> lights) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showLights(lights);
        }
    }

    private void onLoadError(int errorCode) {
        if (isAttached()) {
            getView().stopLoading();
            // For example, a 400 reply shows the account error, a 500 reply shows the generic
            // error, and an empty parse (code 1) shows the empty list.
            switch (errorCode) {
                case 0:
                    // No Internet
                    getView().showNoInternetError();
                    break;
                case 1:
                    getView().showEmptyList();
                    break;
                case 400:
                    getView().showAccountError();
                    break;
                default:
                    getView().showGenericError(errorCode);
            }
        }
    }

    private void onSaveSuccess() {
        if (isAttached()) {
            getView().hideSaving();
            getView().onRuleSaved();
        }
    }

    /**
     * Failed saves reuse showGenericError, so the view shows the error screen rather than a toast;
     * failed deletes use showSaveError instead.
     */
    private void onSaveError(int error) {
        if (isAttached()) {
            getView().hideSaving();
            getView().showGenericError(error);
        }
    }

    private void onDeleteSuccess() {
        if (isAttached()) {
            getView().hideSaving();
            getView().onRuleDeleted();
        }
    }

    private void onDeleteError(int error) {
        if (isAttached()) {
            getView().hideSaving();
            getView().showSaveError(error);
        }
    }

    public void setRule(TriggiLightRule rule) {
        this.rule = rule;
    }

    public TriggiLightRule getRule() {
        return rule;
    }

    public List<String> getSelectedEndpoints() {
        // Null endpoints become an empty list, so a rule with no lights yet shows every row
        // unselected.
        return rule.getHueLightEndpoints() != null ? rule.getHueLightEndpoints() : new ArrayList<>();
    }
}
