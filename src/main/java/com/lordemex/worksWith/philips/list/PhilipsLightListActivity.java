/*
 * Screen that lets the user pick which lights belong to a light rule received in the launching
 * intent. onCreate gets the REST clients and views. onPostCreate wires the apply button, hands the
 * rule to the presenter and then asks it to load lights, so the rule is in place when loaded
 * lights are matched against its endpoints. The presenter reports back through the view methods.
 * Taps toggle items in the shared lights list shown by the adapter, and apply collects the
 * selected endpoints from that same list. After a save or delete, a local broadcast carries the
 * updated rule and the screen closes; after an account error, going back sends a login-request
 * broadcast instead.
 */
package com.lordemex.worksWith.philips.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PhilipsLightItem;
import com.lordemex.api.triggi.TriggiLightRule;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.CircularProgressButtonStated;
import com.lordemex.ui.LoadingErrorView;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

public class PhilipsLightListActivity extends MvpActivity<PhilipsLightListPresenter> implements PhilipsLightListView, OnLightSelectedListener {

    private RecyclerView lightsList;
    private CircularProgressButtonStated applyButton;
    private ProgressBar progressBar;

    /**
     * Same list object the adapter shows, so toggling an item here changes what the adapter draws
     * on its next bind.
     */
    private List<PhilipsLightItem> lights;
    private PhilipsLightAdapter adapter;
    private LoadingErrorView loadingErrorView;
    /**
     * Set once an account error is shown; from then on onBackPressed sends the login-request
     * broadcast.
     */
    private boolean accountError = false;
    /**
     * True only when the user left through the account error's retry action rather than plain
     * back; sent as the broadcast's extra.
     */
    private boolean loginRequested = false;

    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;

    /**
     * Handles push events only while the screen is resumed: it is registered in onResume and
     * removed in onPause.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("event_type");
            // User-removal events log the user out everywhere through refreshDashboard(true).
            if (type.equals("userRemoved") || type.equals("userRemovedUpdate") || type.equals("userRemovedDelete")) {
                refreshDashboard(true);
            }

            // These alarm and firmware events only mark the dashboard as needing a refresh; the
            // light list here is not reloaded.
            if (type.equals("alarm") ||
                    type.equals("event") ||
                    type.equals("alarm_change_event") ||
                    type.equals("alarm_status_change_by_scheduler") ||
                    type.equals("firmwareUpdateStep") ||
                    type.equals("firmwareUpgrade")) {
                restClient.setDashboardRequireUpdate(PhilipsLightListActivity.this, true);
            }
        }
    };

    @Override
    public PhilipsLightListPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_philips_lights_list);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the views already exist. The rule is read before loadLights so
        // that populateList can mark its endpoints as selected when the results arrive.
        setupListeners();
        loadRuleFromIntent();
        mPresenter.loadLights();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.select_lights_title);
        }

        lightsList = (RecyclerView) findViewById(R.id.philips_lights_list);
        applyButton = (CircularProgressButtonStated) findViewById(R.id.philips_apply_button);
        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        loadingErrorView = (LoadingErrorView) findViewById(R.id.loading_error_view);
    }

    private void onApplyClicked(View view) {
        submitSelection();
    }

    private void setupListeners() {
        applyButton.setOnClickListener(this::onApplyClicked);
    }

    private void loadRuleFromIntent() {
        Bundle extras = getIntent().getExtras();
        // Without this extra, no rule is set on the presenter.
        if (extras != null && extras.containsKey("extra_light_details")) {
            TriggiLightRule rule = extras.getParcelable("extra_light_details");
            mPresenter.setRule(rule);
        }
    }

    @Override
    public void showLights(List<PhilipsLightItem> lights) {
        this.lights = lights;
        populateList();
    }

    @Override
    public void showNoInternetError() {
        applyButton.setVisibility(View.GONE);
        // Each error state installs its own retry action: no-internet and generic errors reload
        // the lights, while the account error leaves the screen.
        loadingErrorView.setOnRetryClickListener(this::retryLoad);
        loadingErrorView.showCustomError(getString(R.string.error_no_internet_title), getString(R.string.error_no_internet_message), R.drawable.ic_baseline_wifi_off);
    }

    private void retryLoad() {
        mPresenter.loadLights();
    }

    @Override
    public void showAccountError() {
        accountError = true;
        applyButton.setVisibility(View.GONE);
        loadingErrorView.setOnRetryClickListener(this::retryLogin);
        loadingErrorView.showServerError(getString(R.string.philips_account_error));
    }

    private void retryLogin() {
        // Marks this exit as a login request before going back, so onBackPressed broadcasts true
        // rather than false.
        loginRequested = true;
        onBackPressed();
    }

    @Override
    public void showEmptyList() {
        applyButton.setVisibility(View.GONE);
        loadingErrorView.showMessage(getString(R.string.philips_lights_empty_list));
    }

    @Override
    public void showGenericError(int error) {
        applyButton.setVisibility(View.GONE);
        loadingErrorView.showServerError(getString(R.string.philips_lights_load_error));
        // Retry here reloads the lights through the presenter.
        loadingErrorView.setOnRetryClickListener(this::retryFetch);
    }

    private void retryFetch() {
        mPresenter.loadLights();
    }

    @Override
    public void onRuleSaved() {
        broadcastRuleUpdated();
        finish();
    }

    @Override
    public void onRuleDeleted() {
        broadcastRuleUpdated();
        finish();
    }

    @Override
    public void showSaveError(int error) {
        TastyToast.makeText(this, getString(R.string.philips_lights_save_error), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    @Override
    public void onLightSelected(String endpoint) {
        for (int i = 0; i < lights.size(); i++) {
            if (lights.get(i).getEndpoint().equals(endpoint)) {
                lights.get(i).toggleSelected();
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void populateList() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));

        // Lights whose endpoint is already in the rule are marked selected. The loop only sets
        // flags to true and never clears them. With rule endpoints [a, c] and lights a, b, c, rows
        // a and c start checked.
        List<String> selectedEndpoints = mPresenter.getSelectedEndpoints();
        for (PhilipsLightItem light : lights) {
            for (String endpoint : selectedEndpoints) {
                if (light.getEndpoint().equals(endpoint)) {
                    light.setSelected(true);
                    break;
                }
            }
        }

        // The layout manager, divider and adapter are set up on the first result only, since
        // adding the divider again would draw it twice. A later result, such as after a retry,
        // only hands the new list to the adapter.
        if (adapter == null) {
            adapter = new PhilipsLightAdapter(lights, this);
            lightsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            lightsList.addItemDecoration(dividerItemDecoration);
            lightsList.setAdapter(adapter);
        } else {
            adapter.updateLights(lights);
        }
    }

    private void submitSelection() {
        // Builds the endpoints from the current selection flags, in list order. An empty list is
        // still sent; for a lights-out rule, the presenter then deletes the rule.
        List<String> endpoints = new ArrayList<>();
        for (PhilipsLightItem light : lights) {
            if (light.isSelected()) {
                endpoints.add(light.getEndpoint());
            }
        }
        mPresenter.saveSelection(endpoints);
    }

    @Override
    public void startLoading() {
        loadingErrorView.setLoading(true);
        // The apply button stays hidden while loading, so no selection can be submitted before
        // lights are shown.
        applyButton.setVisibility(View.GONE);
    }

    @Override
    public void stopLoading() {
        loadingErrorView.setLoading(false);
        // The button reappears after every finished load, even a failed one; the presenter's error
        // calls, which follow this, hide it again.
        applyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSaving() {
        applyButton.startProgress();
    }

    @Override
    public void hideSaving() {
        applyButton.stopProgress();
    }

    @Override
    public void onBackPressed() {
        // Only after an account error. The broadcast carries loginRequested, so plain back sends
        // false and the retry action sends true.
        if (accountError) {
            broadcastLoginRequest();
        }
        super.onBackPressed();
    }

    private void broadcastRuleUpdated() {
        Intent intent = new Intent("action_philips_ligts_updated");
        // The presenter's rule already holds the newly chosen endpoints, written by saveSelection
        // before the save.
        intent.putExtra("triggi_rule", mPresenter.getRule());
        LocalBroadcastManager.getInstance(PhilipsLightListActivity.this).sendBroadcast(intent);
    }

    private void broadcastLoginRequest() {
        Intent intent = new Intent("action_request_philips_login");
        intent.putExtra("request_philips_login", loginRequested);
        LocalBroadcastManager.getInstance(PhilipsLightListActivity.this).sendBroadcast(intent);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    public PhilipsLightListPresenter newPresenter() {
        return new PhilipsLightListPresenter(this);
    }

    public void refreshDashboard(boolean error) {
        AppUtils.logOutEverywhere(restClient, this, triggiClient, error);
    }

    @Override
    protected void onPause() {
        // Unregistered on pause so that push events are handled only while this screen is in
        // front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver,
                new IntentFilter("com.lordemex.events.push"));
    }
}
