/*
 * Downloads one recording over the authenticated REST client and writes the bytes to disk, then
 * reports the result through DownloadCallbacks. A successful download goes to two places: the
 * app's private "recordings" directory and a folder named after the app under the public Pictures
 * directory. The caller is then told whether the file is ready to play or has been saved to the
 * gallery. The listener is shared state. It must be set with setListener before downloadAndPlay,
 * because each callback is skipped while it is null. Callbacks are also dropped when the context
 * is an Activity that is finishing.
 */
package com.lordemex.camera;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.lordemex.api.LordemexRestClient;
import logging.core.AppLogger;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.pedro.vlc.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * VideoRecordingHelper is used to download recordings/videos and save them to the device.
 */
public class VideoRecordingHelper {

    /**
     * Listener to interact with the fragment/activity
     */
    private DownloadCallbacks listener;
    /**
     * The client is obtained once, from the context given to the constructor, and reused for every
     * download.
     */
    private LordemexRestClient restClient;

    public VideoRecordingHelper(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
    }

    /**
     * Both file names come from authKey, so authKey "abc" gives "abc.mp4" in both folders.
     * videoName appears only in the failure message. The saveToGallery flag decides which callback
     * receives the finished file.
     */
    public void downloadAndPlay(Context context,
                                String videoName,
                                String authKey,
                                String url,
                                boolean saveToGallery,
                                boolean autoPlay) {
        AppLogger.debug("downloadAndPlayRecording");
        // The binary handler accepts only responses whose content type matches this list; any
        // other type is routed to onFailure.
        String[] allowedTypes = new String[]{"video/3gpp"};
        if (listener != null) {
            // The loading indicator is driven by saveToGallery, so downloads that go straight to
            // playback pass false here.
            listener.showLoading(saveToGallery);
        }
        restClient.downloadFileSecure(authKey, url, context, new BinaryHttpResponseHandler(allowedTypes) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // Results that arrive after the Activity has started finishing are discarded so no
                // UI callbacks reach a closing screen. A context that is not an Activity is never
                // filtered.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    AppLogger.debug("downloadFileSecure onSuccess: got a file, but activity is closed.");
                    return;
                }
                AppLogger.debug("downloadFileSecure onSuccess: got a file");
                String fileName = authKey + ".mp4";
                File mediaFolder =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                String appFolderPath = mediaFolder.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name);
                File appFolder = new File(appFolderPath);
                // mkdir creates only the last folder level and its result is not checked. If
                // creation fails, the later write raises IOException and ends in showError.
                if (!appFolder.exists()) {
                    appFolder.mkdir();
                }
                File video = new File(context.getExternalFilesDir("recordings"), fileName);
                File videoInGallery = new File(appFolder, fileName);
                // An existing gallery file with the same name is reused without writing, even
                // though the download has already run. The private copy is neither checked nor
                // rewritten in that case.
                if (!videoInGallery.exists()) {
                    try {
                        // The private copy is written first. If that write throws, the gallery
                        // copy is not created and the catch block reports the error.
                        FileOutputStream fos = new FileOutputStream(video);
                        fos.write(binaryData);
                        fos.flush();
                        fos.close();
                        fos = new FileOutputStream(videoInGallery);
                        fos.write(binaryData);
                        fos.flush();
                        fos.close();
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/" + fileName;
                        AppLogger.debug("onSuccess: path = " + path);
                        if (listener != null) {
                            // With saveToGallery the listener must override onVideoDownloaded,
                            // since its default throws. The media scan makes the new file visible
                            // to gallery apps.
                            if (saveToGallery) {
                                listener.onVideoDownloaded(videoInGallery);
                                MediaScannerConnection.scanFile(
                                        context, new String[]{videoInGallery.getAbsolutePath()}, null, null
                                );
                            } else {
                                // Playback gets the gallery copy, not the private one.
                                listener.onVideoReady(videoInGallery);
                            }
                        }
                    } catch (IOException e) {
                        Log.e("VideoRecordingHelper", "downloadAndPlayRecording: cannot write file.", e);
                        if (listener != null) {
                            // Any write failure is shown through the error_save_video string.
                            listener.showError(context.getString(com.phonegap.lordemex.R.string.error_save_video));
                        }
                    }
                } else {
                    if (listener != null) {
                        // Same dispatch as after a fresh write, so a repeated request behaves the
                        // same apart from skipping the disk writes.
                        if (saveToGallery) {
                            listener.onVideoDownloaded(videoInGallery);
                            MediaScannerConnection.scanFile(
                                    context,
                                    new String[]{videoInGallery.getAbsolutePath()}, null, null
                            );
                        } else {
                            listener.onVideoReady(videoInGallery);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  byte[] binaryData,
                                  Throwable error) {
                // Applies the same finishing-Activity guard as onSuccess, so failures are not
                // reported to a closing screen.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    AppLogger.debug("downloadFileSecure onFailure: got a file, " +
                            "but activity is closed.");
                    return;
                }
                AppLogger.debug("onFailure: cannot download video, statusCode = " + statusCode);
                if (listener != null) {
                    // The message is formatted with the HTTP status code and the video name, in
                    // that order.
                    listener.showError(
                            context.getString(com.phonegap.lordemex.R.string.video_download_error, statusCode, videoName)
                    );
                }
            }
        });
    }

    /**
     * Passing null silences every callback, including showLoading, while the download itself still
     * proceeds.
     */
    public void setListener(DownloadCallbacks listener) {
        this.listener = listener;
    }

    public interface DownloadCallbacks {
        /**
         * Called when there is an error with the video download
         *
         * @param errorMessage to show to the user from outside the fragment
         */
        void showError(String errorMessage);

        /**
         * @param loading show loading UI
         */
        void showLoading(boolean loading);

        /**
         * @param video to do something with
         */
        void onVideoReady(File video);

        /**
         * @param video to do something with
         */
        default void onVideoDownloaded(File video) {
            // Throws unless overridden; it is reached only when downloadAndPlay runs with
            // saveToGallery set.
            throw new UnsupportedOperationException("function onVideoDownloaded(File file) not yet implemented");
        }
    }
}
