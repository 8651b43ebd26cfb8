/*
 * Callback through which a pager page reports a tapped page position to its host.
 */
package com.lordemex.setup;

public interface OnPositionSelectedListener {

    /**
     * The host scrolls to this position, or picks the background if it is already current.
     */
    void onPositionSelected(int position);
}
