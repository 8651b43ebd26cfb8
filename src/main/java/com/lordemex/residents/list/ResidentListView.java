package com.lordemex.residents.list;

import com.lordemex.residents.MvpView;
import com.lordemex.residents.Resident;

import java.util.List;

public interface ResidentListView extends MvpView {

    /**
     * Reported when the server returns no residents. It is kept distinct from 0, which the
     * presenter treats as a network error.
     */
    int ERROR_EMPTY_LIST = 1;

    void onErrorLoadingResidents(String message);

    void onNetworkError();

    void onResidentsLoaded(List<Resident> residents);

    /**
     * This method is called when the result arrives after auto loading residents
     * and does not account for the loading progress view,
     * it just replaces the existing list items with a new list.
     */
    void onResidentsLoadedInBackground(List<Resident> residents);
}
