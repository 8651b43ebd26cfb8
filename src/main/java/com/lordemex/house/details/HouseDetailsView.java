package com.lordemex.house.details;

import com.lordemex.residents.MvpView;

/**
 * Screen contract for showing home address details, errors and the auto-arm switch state.
 */
public interface HouseDetailsView extends MvpView {

    void showEmptyState();

    void showDetails(HouseDetails details);

    void showError(String message);

    void setAutoArmState(boolean isEnabled);

    void showAutoArmError(String message);

}
