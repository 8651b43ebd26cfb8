/*
 * View contract for the smart notifications list: loaded messages, a server error with detail, or
 * no connection.
 */
package com.lordemex.smart;

import com.lordemex.api.PushMessages;
import com.lordemex.residents.MvpView;

public interface SmartNotificationsView extends MvpView {

   void showNoInternet();

   /**
    * Show the loaded push messages
    */
   void showMessages(PushMessages pushMessages);

   /**
    * detail is the text the presenter builds, which includes the response code.
    */
   void showError(String detail);
}
