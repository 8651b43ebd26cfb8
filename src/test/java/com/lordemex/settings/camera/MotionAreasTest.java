/*
 * Drives the "Garden" camera's motion-detection view and checks, after each change, the rect1 and
 * rect2 strings the portal stores for camera 1002. The test gives the picture's texture a surface
 * whenever a fragment view is created, then opens the view. It turns areas on and off with their
 * row switches and drags an area's body and its "iv_scale" handle. It removes an area with its
 * "iv_delete" handle. The helpers find an area by its own id, play a down, move and up touch
 * sequence on a view, and read one rect entry back from the sensitivity object.
 */
package com.lordemex.settings.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lordemex.AppUtils;
import com.lordemex.ui.autofit.DraggableArea;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Motion areas: switched on, dragged and removed on the camera picture; each change sends all four in 640-wide space. */
@RunWith(RobolectricTestRunner.class)
public class MotionAreasTest extends DeviceScreens {

    @Test
    public void areasAreAddedMovedAndRemoved() throws Exception {
        Activity settings = openRow(devicesList(), "Garden");
        // The callback only sees fragment views created after it is registered, so it must be in
        // place before the motion-detection view is opened by the tap below.
        surfaceWhenShown(settings);
        tap(settings.findViewById(R.id.camera_motion_detection));
        tick(500);
        assertTrue("the live picture is asked for", String.valueOf(portal.requestLog()).contains("camera/1002/stream"));
        assertFalse("a frame is shown", settings.findViewById(R.id.vlc_view_progress).isShown());

        ViewGroup canvas = settings.findViewById(R.id.canvasView);
        // Area 1 is already stored as "10,10,100,80", so the canvas starts with one rectangle and
        // only switch one is on.
        assertEquals("the stored area", 1, canvas.getChildCount());
        assertTrue(control(settings, R.id.motion_detection_control_one).isChecked());
        assertFalse(control(settings, R.id.motion_detection_control_two).isChecked());

        tap(control(settings, R.id.motion_detection_control_two));               // area 2 on: a new rectangle
        assertEquals(2, canvas.getChildCount());
        // Areas are looked up by their area id rather than by child index, because adding and
        // removing areas changes the order of the canvas children.
        DraggableArea area2 = area(canvas, 2);
        assertTrue(area2.isSelected());
        drag(area2, 20, 10);                                                     // moved 20 and 10 screen px
        tick(3000);
        // Screen pixels per camera pixel, since the portal works in a 640-wide space; for example
        // a 320 px wide screen gives 0.5.
        float ratio = AppUtils.getScreenWidth(settings) / 640f;
        // A new area starts at 50,50 in camera space, so with ratio 0.5 it sits at 25,25 on screen
        // and the drag moves it to 45,35.
        int left = (int) (50 * ratio) + 20, top = (int) (50 * ratio) + 10;      // in camera space again
        // Converting back truncates, so with ratio 0.5 the expected string is "90,70,300,250"; the
        // size is unchanged by a plain move.
        String expected = (int) (left / ratio) + "," + (int) (top / ratio) + ",300,250";
        awaitPortal("area 2 stored", () -> rect(2).equals(expected));
        assertEquals(2, CameraSettingsTest.sensitivity("1002").get("sensitivityLevel").getAsInt());
        // Moving area 2 leaves area 1's stored rectangle as it was.
        assertEquals("10,10,100,80", rect(1));

        drag(area2.findViewWithTag("iv_scale"), 40, 10);                          // resized by its corner handle
        tick(3000);
        // The right and bottom edges start at 350 and 300 in camera space; with ratio 0.5 the
        // on-screen size becomes 175-25+40 = 190 by 150-25+10 = 135.
        int width = (int) (350 * ratio) - (int) (50 * ratio) + 40, height = (int) (300 * ratio) - (int) (50 * ratio) + 10;
        // The stored width is the converted right edge minus the converted left edge, not the
        // converted width alone: with ratio 0.5 that is 470-90 = 380 and 340-70 = 270, giving
        // "90,70,380,270".
        String resized = (int) (left / ratio) + "," + (int) (top / ratio) + ","
                + ((int) ((left + width) / ratio) - (int) (left / ratio)) + "," + ((int) ((top + height) / ratio) - (int) (top / ratio));
        awaitPortal("area 2 resized", () -> rect(2).equals(resized));

        drag(area2.findViewWithTag("iv_scale"), -2000, -2000);                    // handle pulled past the opposite corner
        tick(3000);
        awaitPortal("area 2 shrunk", () -> !rect(2).equals(resized));
        // The stored format is left,top,width,height, so fields 2 and 3 are the size.
        String[] shrunk = rect(2).split(",");
        // Only a positive width and height are required here, not an exact size.
        assertTrue("still an area: " + rect(2), Integer.parseInt(shrunk[2]) > 0 && Integer.parseInt(shrunk[3]) > 0);

        drag(area(canvas, 1).findViewWithTag("iv_scale"), 20, 20);               // the stored area resized before any move
        tick(3000);
        awaitPortal("area 1 resized", () -> !rect(1).equals("10,10,100,80"));
        // Resizing by the corner handle must keep area 1's stored top-left corner at 10,10.
        assertTrue(rect(1), rect(1).startsWith("10,10,"));

        View delete = area(canvas, 1).findViewWithTag("iv_delete");             // area 1 removed by its handle
        delete.performClick();
        // A removed area is stored as all zeros rather than dropped from the sensitivity object.
        awaitPortal("area 1 cleared", () -> rect(1).equals("0,0,0,0"));
        tick(100);
        // Removing an area by its handle also turns its row switch off and takes its rectangle off
        // the canvas.
        assertFalse(control(settings, R.id.motion_detection_control_one).isChecked());
        assertEquals(1, canvas.getChildCount());

        tap(control(settings, R.id.motion_detection_control_two));               // area 2 off
        // Switching an area off clears it the same way as its delete handle, leaving the canvas
        // empty.
        awaitPortal("area 2 cleared", () -> rect(2).equals("0,0,0,0"));
        assertEquals(0, canvas.getChildCount());

        settings.onBackPressed();                                                // back to the settings
        tick(300);
        // Back from the motion view returns to the camera settings, whose name row is shown again.
        assertTrue(settings.findViewById(R.id.camera_name_container).isShown());
    }

    /** The host's part: the TextureView gets its surface as soon as the screen shows it. */
    private static void surfaceWhenShown(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Reports a 320 by 180 surface straight to the texture's own listener as soon as a
            // fragment view holding the texture exists. Other fragment views are skipped. Passing
            // false to the registration limits it to fragments of the activity's own manager.
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, android.os.Bundle state) {
                TextureView texture = v.findViewById(R.id.vlc_view_texture);
                if (texture != null) texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
            }
        }, false);
    }

    /**
     * Every control row holds a switch with the same id, so the row is found first to reach the
     * right switch.
     */
    private static Switch control(Activity activity, int id) {
        return activity.findViewById(id).findViewById(R.id.motion_detection_control_switch);
    }

    /**
     * Every canvas child is cast to DraggableArea, and an area id with no matching child fails the
     * test with an AssertionError.
     */
    private static DraggableArea area(ViewGroup canvas, int areaId) {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (((DraggableArea) canvas.getChildAt(i)).getAreaId() == areaId) return (DraggableArea) canvas.getChildAt(i);
        }
        throw new AssertionError("no area " + areaId);
    }

    /**
     * Plays down, move and up on one view in its own coordinates. All three events share the same
     * down time and are 50 ms apart, so only the offset dx, dy between the down and up points
     * moves or resizes the area.
     */
    private static void drag(View view, float dx, float dy) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        tick(0);
    }

    /**
     * Reads "rect1" or "rect2" from the portal's sensitivity object for camera 1002 as a
     * left,top,width,height string in camera space.
     */
    private static String rect(int n) {
        return CameraSettingsTest.sensitivity("1002").get("rect" + n).getAsString();
    }
}
