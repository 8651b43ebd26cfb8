/*
 * Loads the push message preferences from the server for SmartNotificationsActivity.
 * loadPushMessages puts the view into its loading state and sends the Firebase token with the
 * request. A successful body is parsed with LordemexFetcher.getPushMessages and delivered to the
 * view, and failures go to onLoadError. Every view call first checks isAttached, so results for a
 * detached view are dropped.
 */
package com.lordemex.smart;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PushMessages;
import com.lordemex.residents.MvpBasePresenter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.phonegap.lordemex.R;

/**
 * Presenter class for SmartNotificationsActivity
 *
 */
public class SmartNotificationsPresenter extends MvpBasePresenter<SmartNotificationsView> {

   private final LordemexRestClient restClient;
   private final Context context;

   SmartNotificationsPresenter(Context context) {
      this.restClient = LordemexRestClient.getClient(context);
      this.context = context;
   }

   /**
    * Load the push message preferences
    */
   public void loadPushMessages() {
      if (isAttached()) {
         getView().startLoading();
      }
      // Get firebaseID
      String firebaseId = FirebaseInstanceId.getInstance().getToken();

      restClient.getPushMessagesPreferences(context, firebaseId, new LordemexHttpHandlerListener() {
         @Override
         public void onSuccess(String response) {
            // Parsing runs even when no view is attached; the result is only dropped later, in
            // deliverMessages.
            PushMessages pushMessages = LordemexFetcher.getPushMessages(response);
            deliverMessages(pushMessages);
         }

         @Override
         public void onError(int responseCode) {
            onLoadError(responseCode);
         }

         @Override
         public void onError(int responseCode, String response) {
            onLoadError(responseCode);
         }
      });
   }

   /**
    * Deliver preferences
    */
   private void deliverMessages(PushMessages pushMessages) {
      if (isAttached()) {
         getView().stopLoading();
         getView().showMessages(pushMessages);
      }
   }

   private void onLoadError(int responseCode) {
      if (isAttached()) {
         getView().stopLoading();
         // Code 0 is treated as no connection and gets the no-internet view. Any other code goes
         // into the error text; for example, 500 shows the error_push_messages string formatted
         // with 500.
         if (responseCode != 0) {
            getView().showError(context.getString(R.string.error_push_messages, responseCode));
         } else {
            getView().showNoInternet();
         }
      }
   }
}
