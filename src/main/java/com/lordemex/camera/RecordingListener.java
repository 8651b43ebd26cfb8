/*
 * Defines the callbacks a recordings screen uses to ask its host to play, download, share or
 * delete recordings. Every method except playRecording has a default that throws, so an
 * implementer overrides only the actions its screen triggers.
 */
package com.lordemex.camera;

import com.lordemex.api.Recording;
import com.lordemex.api.RecordingsByDateDeleteBody;
import com.lordemex.api.RecordingsDeleteBody;

public interface RecordingListener {

    /**
     * A screen that calls a method its host did not override fails at runtime with
     * UnsupportedOperationException, not at compile time.
     */
    default void requestDownloadVideo(Recording recording) {
        throw new UnsupportedOperationException(" Method onRequestDownloadVideo() not implemented");
    }

    default void requestRecordingList() {
        throw new UnsupportedOperationException(" Method onRequestRecordingList() not implemented");
    }

    default void backToRecordings() {
        throw new UnsupportedOperationException(" Method onBackToRecordings() not implemented");
    }

    default void requestShareVideo(Recording recording) {
        throw new UnsupportedOperationException(" Method onRequestShareVideo() not implemented");
    }

    default void requestDeleteVideo(Recording recording) {
        throw new UnsupportedOperationException(" Method onRequestDeleteVideo() not implemented");
    }

    default void deleteList(String title,
                            RecordingsDeleteBody body,
                            RecordingsByDateDeleteBody bodyByDate) {
        throw new UnsupportedOperationException(" Method onDeleteList() not implemented");
    }

    default void deleteListEmpty() {
        throw new UnsupportedOperationException(" Method onDeleteListEmpty() not implemented");
    }

    /**
     * This is the only abstract method, so the interface can be implemented with a lambda that
     * handles playback alone.
     */
    void playRecording(Recording recording);

}
