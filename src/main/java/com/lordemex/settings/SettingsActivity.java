/*
 * Shows the settings menu as a vertical list and opens the matching screen when a row is tapped.
 * During creation it clears the language-changed flag and sets up the toolbar. After creation it
 * asks the presenter to refresh the stored freemium flag, builds the item list and hands it to a
 * SettingsAdapter that reports taps back to onItemClick. While in the foreground it recreates
 * itself if the language flag was set in the meantime, and it listens for local push-event
 * broadcasts that can start a logout or mark the dashboard for refresh.
 */
package com.lordemex.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.LanguageActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.contacts.list.ContactsListActivity;
import com.lordemex.devices.DevicesListActivity;
import com.lordemex.devices.AccessoryDialog;
import com.lordemex.house.details.HouseDetailsActivity;
import com.lordemex.pincode.screens.PinSettingsActivity;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.residents.list.ResidentsListActivity;
import com.lordemex.setup.ChoseBackgroundActivity;
import com.lordemex.smart.SmartNotificationsActivity;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends MvpActivity implements OnSettingsItemClickListener, SettingsView {

    /**
     * Looked up in initToolbar during onCreate and filled in setupRecyclerView, so it is non-null
     * by onPostCreate.
     */
    private RecyclerView settingsList;

    /**
     * Built in loadSettingsItems; its order is the on-screen order, and the adapter reads this
     * same list object.
     */
    private List<SettingsItem> settingsItems;

    /**
     * Both clients are fetched in onCreate and only passed on to the logout in
     * refreshAccountState.
     */
    private LordemexRestClient lordemexClient;

    private TriggiRestClient triggiClient;

    @Override
    public MvpPresenter createPresenter() {
        // Delegates to buildPresenter, so the presenter built here is a SettingsPresenter, which
        // the cast in onPostCreate relies on.
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_settings);

        // Cleared on every creation, including after recreate(), so onResume only rebuilds for a
        // language change made after this point.
        QueryPreferences.setSettingsLanguageChanged(this, false);

        // Must run after setContentView, because it looks up both the toolbar and the list view in
        // that layout.
        initToolbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((SettingsPresenter) mPresenter).fetchAccountStatus();
        this.loadSettingsItems();
        // Runs after loadSettingsItems because the adapter takes the list as it is at that moment;
        // in the reverse order it would receive null and show zero rows.
        this.setupRecyclerView();
    }

    public SettingsPresenter buildPresenter() {
        return new SettingsPresenter(this);
    }

    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_title);
        }

        settingsList = (RecyclerView) findViewById(R.id.settings_list);
    }

    private void loadSettingsItems() {
        this.settingsItems = new ArrayList<>();
        settingsItems.add(new SettingsItem(SettingsType.DEVICES, getString(R.string.your_devices), getString(R.string.settings_subtitle_devices)));
        // Example: a stored gateway model of 819 drops this row, leaving seven rows instead of
        // eight, so a row's position does not fix its type.
        if (this.hasSmartSupport()) {
            settingsItems.add(new SettingsItem(SettingsType.SMART, getString(R.string.settings_smart_title), getString(R.string.settings_subtitle_smart)));
        }
        settingsItems.add(new SettingsItem(SettingsType.CONTACTS, getString(R.string.settings_contacts_title), getString(R.string.settings_subtitle_contacts)));
        settingsItems.add(new SettingsItem(SettingsType.RESIDENTS, getString(R.string.settings_residents_title), getString(R.string.settings_subtitle_residents)));
        settingsItems.add(new SettingsItem(SettingsType.HOUSE, getString(R.string.settings_house_title), getString(R.string.settings_subtitle_house)));
        settingsItems.add(new SettingsItem(SettingsType.AUTHENTICATION, getString(R.string.settings_passcode_title), getString(R.string.settings_subtitle_passcode)));
        settingsItems.add(new SettingsItem(SettingsType.THEME, getString(R.string.settings_theme_title), getString(R.string.settings_subtitle_theme)));
        settingsItems.add(new SettingsItem(SettingsType.LANGUAGE, getString(R.string.settings_language_title), getString(R.string.settings_subtitle_language)));
    }

    private void showFreemiumDialog() {

        // The message inserts the app name into the freemium_message format string; the upgrade
        // button passes its View to openUpgradeUrl.
        new AccessoryDialog.Builder(this)
                .setIconRes(R.drawable.icon_popup_freemium)
                .setTitleRes(R.string.function_not_available)
                .setMessage(String.format(getString(R.string.freemium_message), getString(com.pedro.vlc.R.string.app_name)))
                .setYesButton(R.string.upgrade, this::openUpgradeUrl)
                .build()
                .show();
    }

    private void openUpgradeUrl(View view) {
        final String url = getString(R.string.freemium_upgrade_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Asks Android to start the app that views this URL in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Gateway models 819 and 44 (and an unknown model) have no smart notifications
    private boolean hasSmartSupport() {
        // Reads the stored model three times; any value other than the three listed counts as
        // supported.
        return QueryPreferences.getStoredGatewayModel(this) != 819 &&
                QueryPreferences.getStoredGatewayModel(this) != 44 &&
                QueryPreferences.getStoredGatewayModel(this) != 0;
    }

    private void setupRecyclerView() {

        // Dividers run between rows to match the vertical LinearLayoutManager, with the custom
        // drawable replacing the default line.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        Drawable divider = getResources().getDrawable(R.drawable.list_item_divider_interrupted);
        itemDecoration.setDrawable(divider);

        // The activity is the click listener, so row taps come back to onItemClick.
        SettingsAdapter adapter = new SettingsAdapter(this.settingsItems, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        this.settingsList.setLayoutManager(layoutManager);
        this.settingsList.addItemDecoration(itemDecoration);
        this.settingsList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(SettingsType type) {
        // Types with no case here, such as FEEDBACK, do nothing.
        switch (type) {
            case DEVICES:
                startActivity(new Intent(this, DevicesListActivity.class));
                break;

            case SMART:
                // Reads the freemium flag last stored in preferences; if this session's fetch has
                // not answered yet, the previously stored value applies.
                if (QueryPreferences.isFreemium(this)) {
                    showFreemiumDialog();
                } else {
                    startActivity(new Intent(this, SmartNotificationsActivity.class));
                }
                break;
            case CONTACTS:
                startActivity(new Intent(this, ContactsListActivity.class));
                break;
            case RESIDENTS:
                startActivity(new Intent(this, ResidentsListActivity.class));
                break;
            case HOUSE:
                startActivity(new Intent(this, HouseDetailsActivity.class));
                break;
            case THEME:
                startActivity(ChoseBackgroundActivity.newIntent(this, true));
                break;
            case AUTHENTICATION:
                startActivity(new Intent(this, PinSettingsActivity.class));
                break;
            case LANGUAGE:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before recreate() as well as in onCreate, so the flag is already false when the
        // rebuilt instance resumes.
        boolean languageChanged = QueryPreferences.getSettingsLanguageChanged(this);
        if (languageChanged) {
            QueryPreferences.setSettingsLanguageChanged(this, false);
            recreate();
        }
        // Registered on every resume and removed in onPause, so broadcasts are handled only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    public void refreshAccountState(boolean showDialog) {
        // Passes both REST clients and the showDialog choice straight to
        // AppUtils.logOutEverywhere; the receiver calls it with true on user-removal events.
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, showDialog);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public String getActivityName() {
        // Returns the simple class name, here SettingsActivity unless a subclass runs it.
        return getClass().getSimpleName();
    }

    /**
     * Receives local broadcasts with action com.lordemex.events.push and branches on the
     * event_type string extra.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String eventType = intent.getStringExtra("event_type");

            // Any of the three user-removal events starts the logout flow with a dialog.
            if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
                refreshAccountState(true);
            }
            // Alarm and firmware events leave this screen alone; they only flag the dashboard to
            // reload.
            if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event") || eventType.equals("alarm_status_change_by_scheduler")) {
                LordemexRestClient.setDashboardRequireUpdate(SettingsActivity.this, true);
            }
            if (eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(SettingsActivity.this, true);
            }
        }
    };
}
