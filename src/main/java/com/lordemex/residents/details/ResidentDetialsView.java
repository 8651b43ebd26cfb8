/*
 * Callbacks the details presenter uses to report a deletion's outcome.
 */
package com.lordemex.residents.details;

import com.lordemex.residents.MvpView;

public interface ResidentDetialsView extends MvpView {

	void onResidentDeleted();

	void onErrorDeleteResident(String errorType);

}
