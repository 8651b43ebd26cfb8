/*
 * Stand-in for the mjpeg-view library (com.github.niqdev.mjpeg), which no registry here serves:
 * a multipart MJPEG body read frame by frame (each JPEG from its start to its end marker).
 */
package com.github.niqdev.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MjpegInputStream extends DataInputStream {

    public MjpegInputStream(InputStream in) {
        super(in);
    }

    /** The next frame, or null at the end of the stream. */
    public Bitmap readFrame() throws IOException {
        byte[] jpeg = readJpeg();
        return jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private byte[] readJpeg() throws IOException {
        int prev = -1;
        int b;
        while ((b = read()) != -1) {
            if (prev == 0xFF && b == 0xD8) {
                break;
            }
            prev = b;
        }
        if (b == -1) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        prev = -1;
        while ((b = read()) != -1) {
            out.write(b);
            if (prev == 0xFF && b == 0xD9) {
                return out.toByteArray();
            }
            prev = b;
        }
        return null;
    }
}
