/*
 * Callbacks for tapping a resident with its position and image view, requesting an addition, and
 * deleting one.
 */
package com.lordemex.residents;

import android.widget.ImageView;

public interface OnResidentInteractListener {
	void onResidentClick(Resident resident, int position, ImageView itemView);

	void onResidentAddRequest();

	void onResidentDeleted(int position, Resident resident);
}
