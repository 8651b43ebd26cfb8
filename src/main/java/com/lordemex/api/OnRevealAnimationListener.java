/*
 * Callback pair notified when a reveal animation hides or shows.
 */
package com.lordemex.api;

public interface OnRevealAnimationListener {
    void onRevealHide();
    void onRevealShow();
}
