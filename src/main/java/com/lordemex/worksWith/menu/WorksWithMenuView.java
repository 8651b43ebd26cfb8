package com.lordemex.worksWith.menu;

import com.lordemex.api.HomePartnerDto;
import com.lordemex.residents.MvpView;

import java.util.List;

interface WorksWithMenuView extends MvpView {

    void showLoading();

    /**
     * Takes the id of a deleted partner (IntegrationType); the view clears its token and marks its rows disconnected.
     */
    void showMessageResource(int msg);

    void showMessage(String msg);

    void showPartners(List<HomePartnerDto> partners);

    void hideLoading();

    void openPartnerPage(String partnerTag);
}
