/*
 * Drives the recording player end to end in a simulated Android runtime. One test opens a
 * recording from the recordings page, then seeks, pauses, saves a screenshot, shares, and moves
 * through the strip of nearby recordings. The other test opens a recording from the live player
 * and toggles mute. Media is never prepared by itself here, so prepared must run before any
 * playback assertion: it registers media info for the intent's recording URI, hands a MediaPlayer
 * to the view's prepared listener and keeps that player in the static lastPrepared. Both drag and
 * the mute test read lastPrepared, so each relies on prepared having run for the current player
 * screen.
 */
package com.lordemex.videoplayer;

import static com.lordemex.videoplayer.LiveStreamTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lordemex.camera.CameraTestSupport;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A downloaded recording in the media player: seek, pause, mute, screenshot, share, the strip of nearby recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends CameraTestSupport {

    @Test
    public void aRecordingPlaysWithSeekPauseScreenshotShareAndTheRecordingsAroundIt() throws Exception {
        // The permission is granted before any screen opens, so a storage permission check later
        // in the flow finds it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = openRecordings();
        tap(text(page, "Garden"));
        tick(300);
        ViewPager pager = page.findViewById(R.id.my_container);
        // instantiateItem for position 1 yields the fragment of the pager's second page, whose
        // view holds the recording rows; the tap on Garden and tick(300) above give that page time
        // to be built first.
        View gardenPage = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        tap(gardenPage.findViewById(R.id.recording_container));                     // 3 May
        Activity player = next(page);
        // A 30_000 ms length is what produces the total-time text "0:30" checked three lines
        // below.
        VideoView video = prepared(player, 30_000);
        assertEquals("Garden", ((androidx.appcompat.widget.Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(video.isPlaying());
        assertEquals("0:30", textOf(player, R.id.cp_video_total_time_text));
        assertEquals(View.GONE, player.findViewById(R.id.cp_mute_btn).getVisibility());   // CAM-08: screenshot, no mute

        SeekBar seek = player.findViewById(R.id.cp_seekbar);
        // Drags to 0.4 of the bar's width; drag itself reports the seek as complete, which is why
        // playback is expected to be on again afterwards.
        drag(seek, 0.4f);
        assertTrue(seek.getProgress() > 0);
        // Bar progress and video position must be equal once the seek completes, showing the
        // dragged position reached the video.
        assertEquals(seek.getProgress(), video.getCurrentPosition());
        assertTrue(video.isPlaying());                                                  // paused for the drag, then on again

        tap(player.findViewById(R.id.cp_play_pause_btn));
        assertFalse(video.isPlaying());
        tap(player.findViewById(R.id.cp_play_pause_btn));
        assertTrue(video.isPlaying());

        // addFrame keys the bitmap by the recording URI and a time in microseconds, hence the
        // millisecond position times 1000; e.g. a position of 12000 ms registers the frame at
        // 12000000 µs.
        ShadowMediaMetadataRetriever.addFrame(player, recording(player), video.getCurrentPosition() * 1000L,
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));             // what the decoder gives at that time
        tap(player.findViewById(R.id.cp_screenshot_btn));
        // Exactly one entry in Gallery.IMAGES shows that the tap saved a single screenshot.
        assertEquals(1, Gallery.IMAGES.size());
        assertEquals(View.VISIBLE, player.findViewById(R.id.cp_screenshot_preview_frame).getVisibility());

        tap(player.findViewById(R.id.cp_share_btn));
        // The share tap starts a chooser, and the real share intent travels as its EXTRA_INTENT,
        // so type and stream are read from that inner intent.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(recording(player), share.getParcelableExtra(Intent.EXTRA_STREAM));

        revealControls(player);
        tap(player.findViewById(R.id.cp_video_library_btn));
        RecyclerView strip = player.findViewById(R.id.cp_recording_list);
        // The strip holds three recordings; child 0 is the one now playing, marked by its visible
        // frame.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.recordings_item_frame).getVisibility());  // the one playing
        tap(strip.getChildAt(1));                                                       // 2 May: downloaded and played here
        // Tapping child 1 must both switch the video's URI to rec602.mp4 and log the download
        // request for that recording on camera 1002.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("rec602.mp4"));
        assertTrue(portal.requestLog().contains("GET homeOauth/secure/v1/camera/1002/download/rec602"));
        revealControls(player);
        tap(player.findViewById(R.id.cp_share_btn));                                    // shares the one now playing
        share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("rec602.mp4"));

        // This label is checked because the player came from the recordings page; tapping child 2
        // then finishes the player instead of playing that recording in place.
        assertTrue(shows(player, player.getString(R.string.video_controls_back_to_rec)));   // opened from the recordings page
        tap(strip.getChildAt(2));
        assertTrue(player.isFinishing());
    }

    @Test
    public void muteSilencesARecordingOpenedFromTheLivePlayer() throws Exception {
        Activity live = openLivePlayer("Garden");
        awaitPlaying(live);
        tap(live.findViewById(R.id.cp_video_library_btn));
        tap(((RecyclerView) live.findViewById(R.id.cp_recording_list)).getChildAt(0));
        Activity player = next(live);
        prepared(player, 20_000);
        // Taken straight after prepared, because the mute button acts on the MediaPlayer that
        // prepared handed to the view.
        MediaPlayer media = lastPrepared;
        assertEquals(View.GONE, player.findViewById(R.id.cp_screenshot_btn).getVisibility());  // no model given: mute, no screenshot

        tap(player.findViewById(R.id.cp_mute_btn));
        // getLeftVolume reads the volume set on that MediaPlayer: 0 after the first tap and 1
        // after the second, so the button toggles.
        assertEquals(0f, shadowOf(media).getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_volume_off, shadowOf(((android.widget.ImageView) player.findViewById(R.id.cp_mute_btn)).getDrawable()).getCreatedFromResId());
        tap(player.findViewById(R.id.cp_mute_btn));
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0f);
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    private static MediaPlayer lastPrepared;

    /** The host's part: the system's media player has opened the recording (of the given length) and starts. */
    private static VideoView prepared(Activity player, int durationMs) throws Exception {
        VideoView video = player.findViewById(R.id.video_view);
        // The view's length and the media info registered for the recording's data source are both
        // set to durationMs, and the info is registered before setDataSource so the player can
        // look it up; the 0 in MediaInfo is its preparation delay.
        shadowOf(video).setDuration(durationMs);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player, recording(player)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        lastPrepared = new MediaPlayer();
        lastPrepared.setDataSource(player, recording(player));
        // Calling the view's prepared listener directly stands in for the system finishing
        // preparation; tick(300) then runs what the player posts in response.
        shadowOf(video).getOnPreparedListener().onPrepared(lastPrepared);
        tick(300);
        return video;
    }

    private static Uri recording(Activity player) {
        // The recording URI comes from the player's intent extra "recording_path_extra", the same
        // URI used for frames, media info and share checks.
        return player.getIntent().getParcelableExtra("recording_path_extra");
    }

    private static void revealControls(Activity player) throws InterruptedException {
        // The container is tapped only while the control root is not shown, so calling this when
        // the controls are already visible leaves them as they are.
        if (!player.findViewById(R.id.cp_root_container).isShown()) tap(player.findViewById(R.id.video_player_container));
    }

    /** A finger pressing the seek bar at the given fraction of its width and lifting again. */
    private static void drag(SeekBar seek, float fraction) throws InterruptedException {
        revealControls((Activity) seek.getContext());
        // The touch x is a fraction of the bar's width; for a width of 1000 px and 0.4 the finger
        // lands at 400 px.
        float x = seek.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        // Down, a one-pixel move 50 ms later and up at 100 ms all share down time t, so the bar
        // treats them as one gesture.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 1, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 1, 5, 0));
        // Reporting the seek complete on lastPrepared is what lets the player resume after the
        // drag; tick(0) runs the work that reply posts.
        shadowOf(lastPrepared).invokeSeekCompleteListener();                           // the host's player has got there
        tick(0);
    }
}
