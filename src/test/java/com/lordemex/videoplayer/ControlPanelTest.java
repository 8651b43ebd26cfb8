/*
 * Tests the live player's control panel on the "Garden" camera, 1002, once playback has started.
 * It covers showing and hiding the controls by tapping the video, fullscreen orientation,
 * recording with a refused start and a countdown, and a screenshot taken into the gallery. It also
 * covers the screenshot's preview screen sharing and deleting the picture, and the recordings
 * strip, whose items open a media player or the camera's recordings page. Each test starts from
 * playing(), which opens the player and waits for playback.
 */
package com.lordemex.videoplayer;

import static com.lordemex.videoplayer.LiveStreamTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.camera.CameraTestSupport;
import com.lordemex.camera.list.CameraRecordsActivity;
import com.lordemex.videoplayer.media_player.LordemexMediaPlayerActivity;
import com.lordemex.videoplayer.screen_shot.PreviewScreenshotActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The live player's control panel: show/hide, fullscreen, record, screenshot and its preview, the recordings strip. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest extends CameraTestSupport {

    @Test
    public void tappingTheVideoShowsAndHidesTheControlsAndFullscreenTurnsTheScreen() throws Exception {
        Activity player = playing("Garden");
        View controls = player.findViewById(R.id.cp_root_container);
        assertEquals(View.VISIBLE, controls.getVisibility());              // shown when playback starts
        tick(3500);
        // Taps the video to toggle the controls: the first tap shows them, and the second hides
        // them once 500 ms have passed.
        assertEquals(View.GONE, controls.getVisibility());                 // and hidden after three seconds
        View video = player.findViewById(R.id.video_player_container);
        tap(video);
        assertEquals(View.VISIBLE, controls.getVisibility());
        tap(video);
        tick(500);
        assertEquals(View.GONE, controls.getVisibility());

        // The controls are shown first so the fullscreen button can be tapped.
        tap(video);
        tap(player.findViewById(R.id.cp_fullscreen_btn));
        // Fullscreen asks for sensor landscape rather than a fixed landscape side.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void recordStartsARecordingCountsDownAndSaysWhenItIsDone() throws Exception {
        Activity player = playing("Garden");
        // The recording count taken here is compared after each touch, so a refused start can be
        // told from a started one.
        int recordings = portal.state().getAsJsonArray("recordings").size();

        portal.failNext("1002/video/start", 500, "camera busy");
        touch(player.findViewById(R.id.rec_container));
        // A refused start shows the not-started message and adds no recording to the portal.
        assertEquals(player.getString(R.string.recording_not_started), textOf(player, R.id.cp_message_body));
        assertEquals(recordings, portal.state().getAsJsonArray("recordings").size());

        touch(player.findViewById(R.id.rec_container));
        // A successful start adds exactly one recording.
        assertEquals(recordings + 1, portal.state().getAsJsonArray("recordings").size());
        tick(1000);
        assertEquals("28", textOf(player, R.id.rec_label));                 // seconds left of the camera's 30 s clip
        // Once the clip's time has run out, the panel says the recording is finished.
        tick(30_000);
        assertEquals(player.getString(R.string.player_recording_finished_title), textOf(player, R.id.cp_message_title));
        assertEquals(player.getString(R.string.player_recording_finished_message), textOf(player, R.id.cp_message_body));
    }

    @Test
    public void screenshotGoesToTheGalleryAndItsPreviewSharesAndDeletesIt() throws Exception {
        Activity player = playing("Garden");
        tap(player.findViewById(R.id.cp_screenshot_btn));
        // The shot is saved once into Gallery.IMAGES as a non-empty file, and its preview appears
        // over the player.
        assertEquals(1, Gallery.IMAGES.size());
        File image = Gallery.IMAGES.values().iterator().next();
        assertTrue(image.length() > 0);
        View preview = player.findViewById(R.id.cp_screenshot_preview_frame);
        assertEquals(View.VISIBLE, preview.getVisibility());

        touch(preview);
        // Peeking leaves the started intent in place, so next() below can still open the preview
        // screen from it.
        Intent open = shadowOf(player).peekNextStartedActivity();
        assertEquals(PreviewScreenshotActivity.class.getName(), open.getComponent().getClassName());
        Activity screenshot = next(player);
        assertTrue(((ImageView) screenshot.findViewById(R.id.screen_shot)).getDrawable() instanceof BitmapDrawable);

        tap(screenshot.findViewById(R.id.share_btn));
        // Sharing goes through a chooser that wraps an ACTION_SEND intent for any image type.
        Intent chooser = shadowOf(screenshot).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream is the same path the player handed to the preview screen.
        assertEquals(Uri.parse(open.getStringExtra("screenshot_path_extra")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(screenshot.findViewById(R.id.delete_btn));
        // Delete removes the picture's file and closes the preview screen.
        assertFalse(image.exists());
        assertTrue(screenshot.isFinishing());
        tick(1000);
        assertEquals(View.GONE, preview.getVisibility());                   // the player drops the deleted one's preview
    }

    @Test
    public void libraryShowsTheRecordingsStripWhoseItemsOpenAPlayerOrTheRecordingsPage() throws Exception {
        Activity player = playing("Garden");
        // Only the first library tap meets the failing recordings request, and it shows the
        // recordings error.
        portal.failNext("1002/video/2016-01-01", 500, "storage down");
        tap(player.findViewById(R.id.cp_video_library_btn));
        assertEquals(player.getString(R.string.recordings_error_message), textOf(player, R.id.cp_message_body));

        tap(player.findViewById(R.id.cp_video_library_btn));
        // The second tap loads the strip.
        RecyclerView strip = player.findViewById(R.id.cp_recording_list);
        assertTrue(strip.isShown());
        assertEquals(3, strip.getAdapter().getItemCount());                 // Garden's two recordings and "show more"
        assertTrue(shows(player, player.getString(R.string.video_controls_show_more)));

        tap(strip.getChildAt(0));                                            // the newest: 3 May
        Intent play = shadowOf(player).getNextStartedActivity();
        assertEquals(LordemexMediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The newest item opens the media player with its auth key, rec603, and a content URI for
        // the downloaded file.
        assertEquals("rec603", play.getStringExtra("recording_auth_key"));
        Uri video = play.getParcelableExtra("recording_path_extra");
        assertNotNull(player.getContentResolver().openInputStream(video));   // the downloaded file, through the app's FileProvider
        // Playing a recording first downloads it from the portal.
        assertTrue(portal.requestLog().contains("GET homeOauth/secure/v1/camera/1002/download/rec603"));

        // The last item is "show more", which opens the recordings page for camera 1002.
        tap(strip.getChildAt(2));
        Intent more = shadowOf(player).getNextStartedActivity();
        assertEquals(CameraRecordsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1002", more.getStringExtra("camera_id_extra"));
    }

    /** The live player of the camera, playing, its controls ready. */
    private static Activity playing(String camera) throws Exception {
        // awaitPlaying is needed because the controls are only shown and usable once playback has
        // started.
        Activity player = openLivePlayer(camera);
        awaitPlaying(player);
        return player;
    }
}
