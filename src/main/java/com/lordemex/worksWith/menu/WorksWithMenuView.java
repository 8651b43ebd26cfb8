package com.lordemex.worksWith.menu;

import com.lordemex.api.HomePartnerDto;
import com.lordemex.residents.MvpView;

import java.util.List;

interface WorksWithMenuView extends MvpView {

    void showLoading();

    /**
     * Takes a string resource id, unlike showMessage, which takes ready text.
     */
    void showMessageResource(int msg);

    void showMessage(String msg);

    void showPartners(List<HomePartnerDto> partners);

    void hideLoading();

    void openPartnerPage(String partnerTag);
}
