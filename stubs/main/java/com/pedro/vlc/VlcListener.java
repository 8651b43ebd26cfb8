/*
 * Stand-in for the pedro VLC player library (com.pedro.vlc), which no registry here serves:
 * the player events the app listens to.
 */
package com.pedro.vlc;

public interface VlcListener {

    void onComplete();

    void onError(Integer errorCode);

    void onPositionChanged();

    void onStopped();
}
