/*
 * Launches the app from its launcher entry against the local servers that AppTestSupport starts,
 * and follows whatever screens it opens. It then prints the front activity's class and visible
 * texts and renders that activity's decor view into a PNG file.
 */
package com.lordemex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under its host (Robolectric) from the manifest's launcher, with the stand-in portal on this machine,
 * prints the screen in front (activity and visible texts) and writes a PNG of it to target/screen.png.
 * Not part of the test run: mvn test -Dtest=AppStarter
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Activity front = launch();
        System.out.println("Screen in front: " + front.getClass().getName());
        for (String text : visibleTexts(front)) {
            System.out.println("  " + text);
        }
        View root = front.getWindow().getDecorView();
        // A decor view that was never laid out reports 0 by 0, which Bitmap.createBitmap rejects,
        // so 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
