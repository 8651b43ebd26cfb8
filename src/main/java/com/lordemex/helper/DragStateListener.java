/*
 * Callbacks a list row gets when dragging starts and stops.
 */
package com.lordemex.helper;

public interface DragStateListener {
    void onDragStarted();
    void onDragEnded();
}
