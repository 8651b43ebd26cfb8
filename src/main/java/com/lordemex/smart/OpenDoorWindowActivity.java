/*
 * Lets the user switch two door-open push notifications, armed and partially, on or off and send
 * the choice to the server. The screen reads the two PushMessage extras passed in by the list
 * screen, sets each switch from its visibility, and tracks the wanted values in armedVisibility
 * and partiallyVisibility as the switches change. Any change enables the Save menu item. Save
 * builds a PushMessagesPreferences holding both events and hands it to OpenDoorWindowPresenter,
 * which reports back through startLoading, stopLoading, showError and onSaveSuccess. With unsaved
 * changes or a request running, Back asks for confirmation before leaving, and push broadcasts are
 * handled only between onResume and onPause.
 */
package com.lordemex.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PushMessage;
import com.lordemex.api.PushMessageEvent;
import com.lordemex.api.PushMessagesPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LordemexSnackbar;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;

public class OpenDoorWindowActivity extends MvpActivity implements OpenDoorWindowView {

   private SwitchCompat armedSwitch, partiallySwitch;
   private ViewGroup container;
   private LordemexSnackbar snackbar;
   /**
    * Messages received as intent extras; either may stay null when the caller had none to pass.
    */
   private PushMessage armedMessage, partiallyMessage;
   /**
    * Set in onCreateOptionsMenu. Its enabled state doubles as the unsaved-changes flag that
    * onBackPressed reads.
    */
   private MenuItem saveMenuItem;
   /**
    * True between startLoading and stopLoading; onBackPressed reads it so that leaving during a
    * save asks first.
    */
   private boolean isLoading;
   /**
    * Visibility values that are sent on save, where 2 means on and 0 off. A value read from the
    * intent is kept as is until its switch is touched, so a message with visibility 1 shows the
    * switch off and still saves 1 unless the switch is toggled.
    */
   private int armedVisibility = 0, partiallyVisibility = 0;

   private LordemexRestClient restClient;
   private TriggiRestClient triggiClient;

   @Override
   public MvpPresenter createPresenter() {
      return buildPresenter();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_open_door_window);

      restClient = LordemexRestClient.getClient(this);
      triggiClient = TriggiRestClient.getClient(this);

      setupToolbar();

      armedSwitch = (SwitchCompat) findViewById(R.id.armed_switch);
      partiallySwitch = (SwitchCompat) findViewById(R.id.partially_switch);

      container = (ViewGroup) findViewById(R.id.open_door_container);

      // Both extras are optional, and a missing one leaves its switch and visibility at their
      // defaults. If the intent carries no extras bundle at all, the call throws, and the catch
      // leaves everything at the defaults.
      try {
         armedMessage = getIntent().getExtras().getParcelable("DOOR_OPEN_ARMED_KEY");
         partiallyMessage = getIntent().getExtras().getParcelable("DOOR_OPEN_PARTIALLY_KEY");

         if (armedMessage != null) {
            armedVisibility = armedMessage.getVisibility();
            // Only visibility 2 counts as on. The switches are set here before
            // setupSwitchListeners runs in onPostCreate, so this initial state does not enable
            // Save.
            if (armedMessage.getVisibility() == 2) {
               armedSwitch.setChecked(true);
            } else {
               armedSwitch.setChecked(false);
            }
         }

         if (partiallyMessage != null) {
            partiallyVisibility = partiallyMessage.getVisibility();
            if (partiallyMessage.getVisibility() == 2) {
               partiallySwitch.setChecked(true);
            } else {
               partiallySwitch.setChecked(false);
            }
         }
      } catch (Exception ex) {

      }
   }

   // Setup the toolbar
   private void setupToolbar() {
      // Set toolbar as action bar
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
         getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_dark);
      }

      getSupportActionBar().setTitle(getString(R.string.smart_open_door_window_header));
   }

   private void showSnackbar(String text) {
      if (snackbar != null) {
         snackbar.dismiss();
      }

      // Any earlier snackbar is dismissed above, so only one message shows at a time; it is
      // anchored to the door container view.
      snackbar = LordemexSnackbar.make(container, 0);
      snackbar.setText(text);
      snackbar.setIconVisible(true);
      snackbar.show();
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Listeners are attached only after onCreate has set the loaded switch states, so loading is
      // not mistaken for a user change.
      setupSwitchListeners();

   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_save, menu);
      saveMenuItem = menu.findItem(R.id.menu_item_save);
      // Save starts disabled and only a switch change enables it, so Back on an untouched screen
      // exits without a dialog.
      saveMenuItem.setEnabled(false);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();

      switch (id) {
         // Close button
         case android.R.id.home:
            // Goes through onBackPressed, so the close button gets the same unsaved-changes check
            // as the system Back key.
            onBackPressed();
            break;
         case R.id.menu_item_save:
            savePreferences();
            break;
      }
      return true;
   }

   /**
    * savePreferences casts mPresenter to this type, so the presenter built here must stay an
    * OpenDoorWindowPresenter.
    */
   public OpenDoorWindowPresenter buildPresenter() {
      return new OpenDoorWindowPresenter(this);
   }

   // Enable saving and remember the chosen visibility whenever a switch changes
   private void setupSwitchListeners() {
      armedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any toggle enables Save, even one that returns the switch to its loaded state.
            setSaveEnabled(true);
            if (isChecked) {
               armedVisibility = 2;
            } else
               armedVisibility = 0;
         }
      });

      partiallySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setSaveEnabled(true);
            if (isChecked) {
               partiallyVisibility = 2;
            } else
               partiallyVisibility = 0;
         }
      });
   }

   // Called when the back button is pressed
   @Override
   public void onBackPressed() {
      // show discard dialog
      if (!saveMenuItem.isEnabled() && !isLoading) {
         // Nothing can be lost here: Save is disabled, meaning no switch has changed since the
         // screen opened or the last save started, and no request is running.
         exitScreen();
      } else {
         // Show dialog
         showLeaveDialog(R.string.resident_edit_dialog_title,
                 R.string.resident_edit_dialog_message,
                 R.string.resident_edit_dialog_positive,
                 R.string.resident_edit_dialog_negative);
      }
   }

   /**
    * Always sends both events, armed and partially, using the same type strings the list screen
    * matches on, so the server gets the full state each time. For example, armed on and partially
    * off sends visibilities 2 and 0.
    */
   private void savePreferences() {
      PushMessagesPreferences newMessage = new PushMessagesPreferences();

      List<PushMessageEvent> eventList = new ArrayList<>();

      PushMessageEvent armed = new PushMessageEvent();
      armed.setType("doorOpenArmed");
      armed.setVisibility(armedVisibility);
      eventList.add(armed);

      PushMessageEvent partially = new PushMessageEvent();
      partially.setType("doorOpenPartially");
      partially.setVisibility(partiallyVisibility);
      eventList.add(partially);

      newMessage.setPushMessageEvents(eventList);

      ((OpenDoorWindowPresenter) mPresenter).savePreferences(newMessage);
   }

   // Show the confirm leave dialog
   private void showLeaveDialog(int title, int message, int positiveBtn, int negativeBtn) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
      builder.setTitle(title);
      builder.setMessage(message);

      // Positive discards the changes and leaves. Negative only closes the dialog and keeps the
      // screen open with its changes.
      builder.setPositiveButton(positiveBtn, (dialog, which) -> onDiscardConfirmed(dialog, which));
      builder.setNegativeButton(negativeBtn, (dialog, which) -> dismissDialog(dialog, which));

      builder.show();
   }

   // Called when the user selects to discard changes
   private void onDiscardConfirmed(DialogInterface dialog, int which) {
      exitScreen();
   }

   /**
    * Dismiss a dialog
    */
   private static void dismissDialog(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   /**
    * Exit screen
    */
   private void exitScreen() {
      // Calls the superclass back handling directly. Calling this class's onBackPressed instead
      // would show the leave dialog again while Save is enabled.
      super.onBackPressed();
      overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
   }

   // Nothing else happens after a successful save
   @Override
   public void onSaveSuccess() {
   }

   // Enable or disable the save button
   private void setSaveEnabled(boolean enable) {
      saveMenuItem.setEnabled(enable);
   }


   @Override
   public void startLoading() {
      ProgressBar progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
      progressBar.setVisibility(View.VISIBLE);
      isLoading = true;
      // Disabling Save here keeps a second tap from sending again while the request runs.
      // stopLoading does not re-enable it, so after a save Save stays off until a switch changes
      // again.
      saveMenuItem.setEnabled(false);
   }

   @Override
   public void stopLoading() {
      ProgressBar progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
      progressBar.setVisibility(View.GONE);
      // Clearing the flag lets Back exit directly again once Save is also disabled.
      isLoading = false;
   }

   @Override
   public String getActivityName() {
      return getClass().getSimpleName();
   }

   public void refreshDashboard(boolean dashboardUpdate) {
      // Passes both REST clients and the flag to AppUtils.logOutEverywhere.
      AppUtils.logOutEverywhere(restClient, this, triggiClient, dashboardUpdate);
   }

   private BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // The "event_type" extra chooses the action, and event types not listed below are
         // ignored.
         String eventType = intent.getStringExtra("event_type");

         if (eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete")) {
            refreshDashboard(true);
         }

         // These alarm, event and firmware types only mark the dashboard as needing an update;
         // nothing on this screen changes.
         if (eventType.equals("alarm") || eventType.equals("event") || eventType.equals("alarm_change_event") || eventType.equals("alarm_status_change_by_scheduler") || eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade")) {
            LordemexRestClient.setDashboardRequireUpdate(OpenDoorWindowActivity.this, true);
         }
      }
   };

   @Override
   protected void onPause() {
      // Paired with the registration in onResume, so broadcasts reach this screen only while it is
      // in the foreground.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.lordemex.events.push"));

   }

   @Override
   public void showError(String message) {
      // Presenter errors appear as a snackbar; the screen stays open and the switches keep their
      // values.
      showSnackbar(message);
   }
}
