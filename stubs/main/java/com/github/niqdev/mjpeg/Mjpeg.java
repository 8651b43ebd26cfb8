/*
 * Stand-in for the mjpeg-view library (com.github.niqdev.mjpeg), which no registry here serves:
 * opens an MJPEG stream over HTTP with HttpURLConnection on a background thread. The library
 * answers with an RxJava Observable; RxJava is not on this class path, so open() answers with
 * Mjpeg.Connection, whose subscribe(onNext, onError, onCompleted) delivers on the main thread the
 * opened stream and then completion, or the error (a java.util.concurrent.TimeoutException when
 * the camera does not answer in time: no answer within the timeout, or HTTP 408 or 504 from a relay).
 */
package com.github.niqdev.mjpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

public class Mjpeg {

    public interface Callback<T> {
        void call(T value);
    }

    public static Mjpeg newInstance() {
        return new Mjpeg();
    }

    /**
     * @param url     the stream address
     * @param timeout seconds to wait for the connection and for data
     */
    public Connection open(String url, int timeout) {
        return new Connection(url, timeout);
    }

    public static class Connection {
        private final String url;
        private final int timeout;

        Connection(String url, int timeout) {
            this.url = url;
            this.timeout = timeout;
        }

        public void subscribe(Callback<MjpegInputStream> onNext, Callback<Throwable> onError, Runnable onCompleted) {
            final Handler main = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout * 1000);
                    connection.setReadTimeout(timeout * 1000);
                    int code = connection.getResponseCode();
                    if (code == 408 || code == 504) {
                        throw new SocketTimeoutException("HTTP " + code + " from " + url);
                    }
                    if (code >= 400) {
                        throw new IOException("HTTP " + code + " from " + url);
                    }
                    MjpegInputStream stream = new MjpegInputStream(connection.getInputStream());
                    main.post(() -> {
                        onNext.call(stream);
                        onCompleted.run();
                    });
                } catch (SocketTimeoutException e) {
                    TimeoutException timeoutError = new TimeoutException(e.getMessage());
                    main.post(() -> onError.call(timeoutError));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> onError.call(e));
                }
            }, "mjpeg-stand-in-open");
            thread.setDaemon(true);
            thread.start();
        }
    }
}
