/*
 * Sends the door-open notification preferences to the server for OpenDoorWindowActivity.
 * savePreferences puts the view into its loading state, reads the Firebase token and passes it
 * along with the preferences to the REST client. The callback ends in onSaveSuccess or
 * onSaveError, each of which stops loading on the view. Every view call first checks isAttached,
 * so a result that arrives after the view detaches is dropped.
 */
package com.lordemex.smart;

import android.content.Context;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PushMessagesPreferences;
import com.lordemex.residents.MvpBasePresenter;
import com.google.firebase.iid.FirebaseInstanceId;
import com.phonegap.lordemex.R;

/**
 * Presenter class for OpenDoorWindowActivity
 *
 */
public class OpenDoorWindowPresenter extends MvpBasePresenter<OpenDoorWindowView> {

   private final LordemexRestClient restClient;
   /**
    * The context given to the constructor; it is used for the REST call and for the error string.
    */
   private final Context context;

   OpenDoorWindowPresenter(Context context) {
      this.restClient = LordemexRestClient.getClient(context);
      this.context = context;
   }

   /**
    * Called when the preference is saved
    */
   private void onSaveSuccess() {
      if (isAttached()) {
         getView().stopLoading();
         getView().onSaveSuccess();
      }
   }

   /**
    * Save PREFERENCE to server
    */
   public void savePreferences(PushMessagesPreferences preferences) {
      if (isAttached()) {
         getView().startLoading();
      }

      // The token is read at each call rather than stored, and it is sent with the preferences.
      String firebaseId = FirebaseInstanceId.getInstance().getToken();

      restClient.updatePushMessagesPrefereces(context, preferences, firebaseId, new LordemexHttpHandlerListener() {
         @Override
         public void onSuccess(String response) {
            onSaveSuccess();
         }

         @Override
         public void onError(int responseCode) {
            onSaveError(responseCode);
         }

         @Override
         public void onError(int responseCode, String response) {
            // Both error callbacks lead to the same generic message, and the response code and
            // body are not shown to the user.
            onSaveError(responseCode);
         }
      });
   }

   private void onSaveError(int responseCode) {
      if (isAttached()) {
         getView().stopLoading();
         getView().showError(context.getString(R.string.error_update_push_preferences));
      }
   }
}
