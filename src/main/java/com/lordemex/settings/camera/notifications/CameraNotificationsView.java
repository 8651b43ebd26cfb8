/*
 * Callbacks the presenter uses to drive one notification row at a time: show or hide its progress,
 * confirm a saved value, or restore the previous state after a failure.
 */
package com.lordemex.settings.camera.notifications;

import com.lordemex.residents.MvpView;

public interface CameraNotificationsView extends MvpView {

    void showMotionProgress();

    void onMotionDetectionSet(boolean isChecked);

    void hideMotionProgress();

    void onLiveStreamSet(boolean isChecked);

    void showLiveStreamProgress();

    void onRecordingsSet(boolean isChecked);

    void hideLiveStreamProgress();

    void showMotionDetectionError(boolean originalState);

    void showRecordingsProgress();

    void showLiveStreamError(boolean originalState);

    void hideRecordingsProgress();

    void showRecordingsError(boolean originalState);
}
