/*
 * Stand-in for the mjpeg-view library (com.github.niqdev.mjpeg), which no registry here serves:
 * how MjpegSurfaceView fits a frame into its area.
 */
package com.github.niqdev.mjpeg;

public enum DisplayMode {
    /** The frame at its own size, centred. */
    STANDARD,
    /** The frame scaled to fit, keeping its aspect ratio, centred. */
    BEST_FIT,
    /** The frame stretched over the whole view. */
    FULLSCREEN
}
