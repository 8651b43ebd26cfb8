/*
 * Lists the smart notification options, at present one door-open row, and opens
 * OpenDoorWindowActivity when that row is tapped. Each onResume resets doorOpenActive and asks
 * SmartNotificationsPresenter to load the push message preferences. The presenter answers through
 * startLoading, stopLoading, showMessages, showError or showNoInternet. showMessages keeps the
 * armed and partially door messages, marks the row active when either is on, rebuilds the list,
 * and later passes the kept messages as intent extras to the detail screen. A language-changed
 * flag in QueryPreferences causes a recreate on resume, and push broadcasts are handled only while
 * the screen is resumed.
 */
package com.lordemex.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PushMessage;
import com.lordemex.api.PushMessages;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LoadingErrorView;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;

public class SmartNotificationsActivity extends MvpActivity implements SmartItemListener, SmartNotificationsView {

   private RecyclerView recyclerView;
   private List<SmartItem> items;
   /**
    * The most recently loaded messages of the two door types. Each stays null until a load returns
    * one, and a null message is not sent as an extra.
    */
   private PushMessage armedMessage, partiallyMessage;
   /**
    * True when either door message has visibility 2; buildItems uses it as the row's enabled flag.
    */
   private boolean doorOpenActive = false;
   private LoadingErrorView loadingView;

   TextView headerText;

   private LordemexRestClient restClient;
   private TriggiRestClient triggiClient;

   @Override
   public MvpPresenter createPresenter() {
      return buildPresenter();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      restClient = LordemexRestClient.getClient(this);
      triggiClient = TriggiRestClient.getClient(this);
      setContentView(R.layout.activity_smart_list);
      // The flag is cleared on creation, so onResume of this new instance does not recreate it
      // again.
      QueryPreferences.setSettingsLanguageChanged(this, false);
      // Setup the toolbar
      setupToolbar();
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
   }

   public SmartNotificationsPresenter buildPresenter() {
      return new SmartNotificationsPresenter(this);
   }

   // Setup the toolbar
   private void setupToolbar() {
      // Set toolbar as action bar
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
         getSupportActionBar().setTitle(R.string.settings_smart_title);
      }

      recyclerView = (RecyclerView) findViewById(R.id.settings_list);

      headerText = findViewById(R.id.header);

      // The header text is formatted with the app name string.
      headerText.setText(getString(R.string.smart_notification_header, getString(com.pedro.vlc.R.string.app_name)));

      loadingView = (LoadingErrorView) findViewById(R.id.loading_view);

   }

   /**
    * Create the list of smart items
    */
   private void buildItems() {
      items = new ArrayList<>();
      // The row's enabled flag comes from doorOpenActive, so showMessages must set that flag
      // before it calls buildItems.
      items.add(new SmartItem(SmartItemType.OPENDOORWINDOW, getString(R.string.smart_open_door_window_header), getString(R.string.smart_open_door_window_sub_header), doorOpenActive));
   }


   private void setupList() {

      // Create item decoration
      DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
      dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_uninterrupted));

      // Create adapter
      SmartAdapter adapter = new SmartAdapter(items, this);

      // Create layout manager
      LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(lm);
      // setupList runs after every load, and a load runs on every resume. The count check keeps a
      // single divider: the first load adds one, and a second resume sees a count of 1 and adds
      // none.
      if (recyclerView.getItemDecorationCount() == 0) {
         recyclerView.addItemDecoration(dividerDecoration);
      }
      // A new adapter over the freshly built items replaces the previous one each time.
      recyclerView.setAdapter(adapter);
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (QueryPreferences.getSettingsLanguageChanged(this)) {
         // The flag is cleared before recreate so the recreated instance does not recreate again.
         QueryPreferences.setSettingsLanguageChanged(this, false);
         recreate();
      }
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.lordemex.events.push"));
      // Reset before each load, so a door message switched off on the detail screen no longer
      // leaves the row marked active when the user comes back.
      doorOpenActive = false;


      ((SmartNotificationsPresenter) mPresenter).loadPushMessages();
   }

   public void refreshDashboard(boolean dashboardUpdate) {
      AppUtils.logOutEverywhere(restClient, this, triggiClient, dashboardUpdate);
   }

   private BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         String eventType = intent.getStringExtra("event_type");

         // Handled the same way as on the door detail screen: user-removal events call
         // refreshDashboard(true), the alarm, event and firmware types only flag the dashboard,
         // and other types are ignored.
         if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
            refreshDashboard(true);
         }

         if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event") || eventType.equals("alarm_status_change_by_scheduler") || eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade")) {
            LordemexRestClient.setDashboardRequireUpdate(SmartNotificationsActivity.this, true);
         }
      }
   };

   @Override
   protected void onPause() {
      // Paired with the registration in onResume, so broadcasts arrive only while this screen is
      // in front.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      super.onPause();
   }

   @Override
   public String getActivityName() {
      return getClass().getSimpleName();
   }

   /**
    * Called when the user clicks a smart item in the list
    */
   @Override
   public void onItemSelected(SmartItemType item) {

      switch (item) {
         case OPENDOORWINDOW:

            // Open the settings panel
            Intent intentPanel = new Intent(this, OpenDoorWindowActivity.class);

            // These keys match the ones OpenDoorWindowActivity reads. A message that is not passed
            // leaves that switch at its default on the detail screen.
            if(armedMessage != null) {
               intentPanel.putExtra("DOOR_OPEN_ARMED_KEY", armedMessage);
            }

            if(partiallyMessage != null) {
               intentPanel.putExtra("DOOR_OPEN_PARTIALLY_KEY", partiallyMessage);
            }
            // Start activity;
            startActivity(intentPanel);
            break;
         default:

            break;
      }
   }

   @Override
   public void startLoading() {
      loadingView.showLoading(true, getString(R.string.loading_dialog_title));
   }

   @Override
   public void stopLoading() {
      loadingView.setLoading(false);
   }

   @Override
   public void showMessages(PushMessages pushMessages) {
      // Messages of other types are skipped, and if several share a type, the last one wins. For
      // example, armed at 0 and partially at 2 sets doorOpenActive to true, so the row shows as
      // active.
      for (PushMessage messages : pushMessages.getPushMessages()) {
         if (messages.getType().equals("doorOpenPartially") || messages.getType().equals("doorOpenArmed")) {
            if (messages.getType().equals("doorOpenPartially")) {
               partiallyMessage = messages;
            }
            if (messages.getType().equals("doorOpenArmed")) {
               armedMessage = messages;
            }
            if (messages.getVisibility() == 2) {
               doorOpenActive = true;
            }
         }
      }

      // The list is rebuilt only after the scan, so the row reflects the final doorOpenActive.
      buildItems();
      setupList();
   }

   @Override
   public void showNoInternet() {
      // The presenter shows this when the error response code is 0.
      loadingView.showCustomError(getString(R.string.error_no_internet_title), getString(R.string.error_no_internet_message), R.drawable.ic_baseline_wifi_off);
   }

   @Override
   public void showError(String error) {
      loadingView.showServerError(error);
   }
}
