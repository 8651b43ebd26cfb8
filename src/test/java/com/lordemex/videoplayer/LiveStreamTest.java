/*
 * Tests the dashboard camera card's live player for both player kinds. "Garden", camera 1002,
 * opens the RTSP player and "Front door", camera 1001, the MJPEG player. Each stream needs a URL
 * from camera/{id}/stream before the media/…/live.mjpg request. Every retry from an error panel
 * fetches a fresh URL. Failing statuses map to different error texts. Back writes the last frame
 * to a file for the dashboard tile. Request checks count from a size of the portal's request log
 * taken first, so earlier traffic is not counted.
 */
package com.lordemex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.niqdev.mjpeg.MjpegSurfaceView;
import com.lordemex.camera.CameraTestSupport;
import com.lordemex.videoplayer.live_stream_player.mjpeg.LordemexMJPEGPlayerActivity;
import com.lordemex.videoplayer.live_stream_player.rtsp.LordemexRTSPPlayerActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Dashboard camera card → live player: the stream from camera/{id}/stream/, its error panels and retry, Back's snapshot. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest extends CameraTestSupport {

    @Test
    public void rtspPlayerPlaysTheStreamPausesWithTheScreenAndBackKeepsTheFrame() throws Exception {
        // Only requests made after this point are checked.
        int before = portal.requestLog().size();
        // The cast fails the test if "Garden" opens any other player class.
        LordemexRTSPPlayerActivity player = (LordemexRTSPPlayerActivity) openLivePlayer("Garden");   // CAM-08: RTSP player

        awaitPlaying(player);
        // Once playing, both the spinner and the loading message are hidden.
        assertTrue(gone(player, R.id.video_progress) && gone(player, R.id.loading_message));
        assertFrameOnScreen(player);
        assertEquals("Garden", ((androidx.appcompat.widget.Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(requestsSince(before).contains("GET homeOauth/secure/v1/camera/1002/stream"));
        assertTrue(requestsSince(before).contains("GET media/camera/1002/live.mjpg"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.cp_mute_btn).getVisibility());      // CAM-08 keeps its mute button

        // the user leaves the app and comes back: the stream stops and is opened again
        controller(player).pause().stop();
        // The count is taken after stopping, so the await below only sees requests made while
        // reopening.
        int stopped = portal.requestLog().size();
        controller(player).start().resume();
        await("the stream reopened", () -> requestsSince(stopped).contains("GET media/camera/1002/live.mjpg"));
        tick(300);

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Back finishes the player and leaves a frame file for camera 1002.
        assertSnapshot("1002");
    }

    @Test
    public void rtspErrorPanelsEachRetryFetchesANewUrl() throws Exception {
        int before = portal.requestLog().size();
        // A 410 on the stream shows the expired-URL message and its restart button.
        portal.failNext("1002/live.mjpg", 410, "url expired");
        Activity player = openLivePlayer("Garden");
        assertErrorPanel(player, R.string.player_url_expired_error, R.string.player_url_expired_restart_stream);

        // A 504 maps to the polling error and a 500 to the unexpected error, both offering Retry.
        portal.failNext("1002/live.mjpg", 504, "camera does not answer");
        retry(player);
        assertErrorPanel(player, R.string.player_polling_error, R.string.retry);

        portal.failNext("1002/live.mjpg", 500, "camera failure");
        retry(player);
        assertErrorPanel(player, R.string.player_unexpected_error, R.string.retry);

        // When the URL request itself fails, the panel shows the default title with the bare
        // status code as its body.
        portal.failNext("1002/stream", 500, "portal failure");                       // the URL itself cannot be had
        retry(player);
        assertEquals(player.getString(R.string.default_error_title), textOf(player, R.id.cp_message_title));
        assertEquals("500", textOf(player, R.id.cp_message_body));

        // Four URL requests are made: the first opening plus one for each of the three retries.
        assertEquals(4, requestsSince(before).stream().filter("GET homeOauth/secure/v1/camera/1002/stream"::equals).count());
    }

    @Test
    public void mjpegPlayerShowsFramesUntilTheUrlExpiresAndBackKeepsTheLastFrame() throws Exception {
        LordemexMJPEGPlayerActivity player = (LordemexMJPEGPlayerActivity) openLivePlayer("Front door");  // CAM-01
        MjpegSurfaceView surface = player.findViewById(R.id.surface_view);
        await("frames", () -> surface.getScreenshot() != null);
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertTrue(gone(player, R.id.video_progress));
        assertTrue(portal.requestLog().contains("GET media/camera/1001/live.mjpg"));

        // Advancing the clock by 300 s lets the URL's lifetime run out during playback, so the
        // expired panel appears without any failing request.
        tick(300_000);                                                               // the stream URL's lifetime
        assertErrorPanel(player, R.string.player_url_expired_error, R.string.player_url_expired_restart_stream);
        int before = portal.requestLog().size();
        retry(player);
        await("the stream again", () -> surface.getVisibility() == View.VISIBLE);
        assertTrue(gone(player, R.id.error_container));
        // The retry makes exactly two requests, a new URL and then the stream, in that order.
        assertEquals(java.util.List.of("GET homeOauth/secure/v1/camera/1001/stream", "GET media/camera/1001/live.mjpg"),
                requestsSince(before));

        player.onBackPressed();
        assertSnapshot("1001");
    }

    @Test
    public void mjpegPlayerTellsATimeoutFromOtherFailures() throws Exception {
        portal.failNext("1001/live.mjpg", 504, "camera does not answer");
        Activity player = openLivePlayer("Front door");
        await("the error", () -> !gone(player, R.id.error_container));
        // The MJPEG player shows its own literal texts here, not the resource strings the RTSP
        // player's panel uses.
        assertEquals("Unable to connect to the camera, please try again!", textOf(player, R.id.error_message));

        portal.failNext("1001/live.mjpg", 500, "camera failure");
        retry(player);
        assertEquals("Unexpected error occurred, please try again!", textOf(player, R.id.error_message));

        // The retry with no failure set brings the frames back.
        retry(player);
        MjpegSurfaceView surface = player.findViewById(R.id.surface_view);
        await("frames", () -> surface.getVisibility() == View.VISIBLE && surface.getScreenshot() != null);
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    static boolean gone(Activity activity, int id) {
        // Counts INVISIBLE as well as GONE as gone.
        return activity.findViewById(id).getVisibility() != View.VISIBLE;
    }

    /**
     * Also used by ControlPanelTest through a static import; the view must be a TextView.
     */
    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertErrorPanel(Activity player, int message, int button) throws InterruptedException {
        // Waits for the panel, then lets 500 ms pass before reading its texts, and requires the
        // spinner to be hidden.
        await("the error panel", () -> !gone(player, R.id.error_container));
        tick(500);
        assertEquals(player.getString(message), textOf(player, R.id.error_message));
        assertEquals(player.getString(button), textOf(player, R.id.error_button));
        assertTrue(gone(player, R.id.video_progress));
    }

    private static void retry(Activity player) throws InterruptedException {
        // Taps the panel's button and lets a second pass for the new attempt to start.
        tap(player.findViewById(R.id.error_button));
        tick(1000);
    }

    /** A shown view over the video area draws the stand-in camera's frame. */
    private static void assertFrameOnScreen(Activity player) {
        ViewGroup video = player.findViewById(R.id.video_player_container);
        for (int i = 0; i < video.getChildCount(); i++) {
            View view = video.getChildAt(i);
            // Only a shown, laid-out ImageView counts, and its bitmap must be 160 px wide, the
            // same frame width assertSnapshot checks.
            if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view instanceof ImageView
                    && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == 160) {
                return;
            }
        }
        fail("no frame on screen");
    }

    /** The frame Back keeps for the dashboard's camera tile. */
    private static void assertSnapshot(String cameraId) {
        // The frame is stored as <cameraId>.jpg in the app's external "frames" directory.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir("frames"), cameraId + ".jpg");
        assertTrue(file + " missing", file.exists());
        // A file that exists but does not decode to a bitmap still fails the check.
        Bitmap frame = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(frame);
        assertEquals(160, frame.getWidth());                                          // the stand-in camera's frame
    }
}
