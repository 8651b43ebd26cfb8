package com.lordemex.residents.edit;

import com.lordemex.residents.MvpView;

/**
 * This {@link MvpView} is used to communicate back from {@link ResidentEditPresenter}
 * to the {@link ResidentEditActivity}
 */
public interface ResidentEditView extends MvpView {
  /**
   * Sends the updated resident through an internal broadcast and closes the screen
   */
  void onResidentUpdated();

  /**
   * Shows appropriate error message to the user
   */
  void onErrorUpdatingResident(String reason);
}
