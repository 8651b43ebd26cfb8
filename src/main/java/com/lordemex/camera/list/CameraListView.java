/*
 * Display contract for the camera list: a camera list, a no-cameras state, a freemium notice or an
 * error text.
 */
package com.lordemex.camera.list;

import com.lordemex.api.Camera;
import com.lordemex.residents.MvpView;

import java.util.List;

public interface CameraListView extends MvpView {
    void showCameras(List<Camera> cameras);

    void showLoadError(String errMsg);

    void showNoCameras();

    void showFreemiumMessage();
}
