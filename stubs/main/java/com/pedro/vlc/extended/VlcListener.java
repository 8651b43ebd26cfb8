/*
 * Stand-in for the extended player of the pedro VLC library (com.pedro.vlc.extended), which no
 * registry here serves: the player events the live stream screen listens to.
 */
package com.pedro.vlc.extended;

public interface VlcListener {

    void onOpen();

    void onComplete();

    void onError(Integer errorCode);

    void onStopped();

    void onBuffering(float bufferPercent);

    void onFinishedBuffering();

    void onPositionChanged();
}
