// Stands in for what the home-alarm cameras deliver: generated JPEG stills (a solid colour plus a frame
// counter), a multipart/x-mixed-replace MJPEG stream of such frames (until the reader closes it, or count frames),
// and a tiny MP4 for downloads.
package com.lordemex.stub;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

final class FakeMedia {
    private FakeMedia() { }

    static final String BOUNDARY = "frame";

    /** 3x5 bitmaps of the digits 0-9 (row by row), so no fonts are needed. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** A 160x120 JPEG filled with rgb, showing the number n in white. */
    static byte[] jpeg(int rgb, long n) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        String text = Long.toString(n);
        int scale = 6, left = 8;
        for (int c = 0; c < text.length(); c++) {
            String bits = DIGITS[text.charAt(c) - '0'];
            for (int i = 0; i < 15; i++) {
                if (bits.charAt(i) != '1') continue;
                int x0 = left + c * 4 * scale + (i % 3) * scale, y0 = 8 + (i / 3) * scale;
                for (int y = y0; y < y0 + scale; y++) for (int x = x0; x < x0 + scale && x < 160; x++) img.setRGB(x, y, 0xFFFFFF);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A stable colour per camera id. */
    static int colour(String id) {
        return java.awt.Color.HSBtoRGB((id.hashCode() & 0xFF) / 255f, 0.6f, 0.8f) & 0xFFFFFF;
    }

    /** Writes count frames, intervalMs apart, as multipart/x-mixed-replace parts; a closed connection ends it sooner. */
    static StubHttp.Streamer mjpeg(int rgb, int count, int intervalMs) {
        return out -> {
            for (int i = 1; i <= count; i++) {
                byte[] frame = jpeg(rgb, i);
                write(out, "--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n");
                out.write(frame);
                write(out, "\r\n");
                out.flush();
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            // After count frames the closing boundary ends the response, so the stream always runs
            // out on its own; an interrupt stops it without that boundary.
            write(out, "--" + BOUNDARY + "--\r\n");
        };
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
    }

    /** An MP4 file type box: enough for a "video/mp4" download. */
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
}
