package com.lordemex.smart;

import com.lordemex.residents.MvpView;

/**
 * View for the open door/window settings screen, driven by OpenDoorWindowPresenter.
 */
public interface OpenDoorWindowView extends MvpView {

   /**
    * Show error view
    */
   void showError(String errorMessage);

   /**
    * Called when the preferences were successfully saved
    */
   void onSaveSuccess();
}
