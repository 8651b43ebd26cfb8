/*
 * Shared setup for camera tests. Before each test it makes the Pictures folder's parent the
 * external storage root, empties FileProvider's static cache, registers Gallery as the media store
 * and signs in the resident. After each test it closes every screen opened through next().
 * Navigation helpers build the dashboard and open the live player or the recordings screen. next()
 * records each screen it opens in CONTROLLERS, so controller() can later drive that screen's
 * lifecycle.
 */
package com.lordemex.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppTestSupport;
import com.lordemex.DashBoardActivity;
import com.lordemex.SingleFragmentDrawerActivity;
import com.phonegap.lordemex.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ways a signed-in user reaches the camera screens (the dashboard's camera cards, the drawer's Video recordings),
 * with the portal's state put back after each test and a picture gallery (the system's media store) on the device.
 */
public abstract class CameraTestSupport extends AppTestSupport {

    @Before
    public void signInWithGallery() throws Exception {
        // the device: shared storage holds the public Pictures folder (as on a phone), a media store, and the
        // app's FileProvider starts without the folders an earlier test's process resolved
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // "media" is the media store's authority, so the app's MediaStore calls reach Gallery;
        // each test creates a new provider whose onCreate empties IMAGES.
        Robolectric.setupContentProvider(Gallery.class, "media");
        signIn();
    }

    /** The screens next() opened end with the test, as with the app's process: a live player stops reading its stream. */
    @After
    public void closeScreens() {
        // close() takes each activity on through its lifecycle to destroyed; screens built without
        // next(), such as the dashboard, are not in the map and stay open.
        CONTROLLERS.values().forEach(ActivityController::close);
        CONTROLLERS.clear();
    }

    /** The dashboard after sign-in, its cards loaded. */
    public static DashBoardActivity openDashboard() throws Exception {
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView cards = dashboard.findViewById(R.id.dashboard_recycler_view);
        // Waits for an adapter and at least one card, then lets 1.5 s of app time pass for delayed
        // posts.
        assertTrue(waitFor(() -> cards.getAdapter() != null && cards.getChildCount() > 0));
        tick(1500);
        return dashboard;
    }

    /** Dashboard → the camera card's play button; returns the live player it opens, its first frames shown. */
    public static Activity openLivePlayer(String cameraName) throws Exception {
        DashBoardActivity dashboard = openDashboard();
        View card = text(dashboard, cameraName);
        while (card.findViewById(R.id.dashboard_play_stream) == null) card = (View) card.getParent();
        tap(card.findViewById(R.id.dashboard_play_stream));
        Activity player = next(dashboard);
        surfaceReady(player);
        return player;
    }

    /** Waits until the live player shows the stream (it keeps the screen on while it plays). */
    public static void awaitPlaying(Activity player) throws InterruptedException {
        await("the stream playing", () -> (player.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tick(0);
    }

    /** The host's part for a TextureView on screen: under Robolectric its surface never becomes available by itself. */
    public static void surfaceReady(Activity player) throws InterruptedException {
        TextureView texture = player.findViewById(R.id.texture_view);
        if (texture != null) {
            // The texture gets name 0 and a reported size of 640 by 360; screens without a texture
            // view only get the 300 ms tick.
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        tick(300);
    }

    /** Dashboard → drawer → Video recordings. */
    public static Activity openRecordings() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        SingleFragmentDrawerActivity drawer = dashboard;
        // Passing false opens the drawer without animation, so its menu rows are laid out after a
        // short tick.
        drawer.drawerLayout.openDrawer(drawer.navigationView, false);
        tick(100);
        View row = text(dashboard, dashboard.getString(R.string.menu_video_recordings));
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap(row);
        tick(300);
        Activity recordings = next(dashboard);
        tick(300);
        return recordings;
    }

    /**
     * Keys are the activities that next() opened, so controller() returns null for any other
     * activity.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** Opens the app screen the activity started last, as the system would. */
    public static Activity next(Activity activity) throws Exception {
        // The intent is taken off the started queue, so calling next twice for one start fails the
        // assertion the second time.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        tick(0);
        return controller.get();
    }

    /** The lifecycle of a screen opened by next(): the user leaving it (pause, stop) and coming back. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** A finger down and up on the view (for views that listen to touches rather than clicks). */
    public static void touch(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Down and up at (5, 5) 80 ms apart, well under the long-press timeout, so the view sees a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
        tick(0);
    }

    /** The texts shown inside a view, in layout order. */
    public static java.util.List<String> texts(View view) {
        java.util.List<String> found = new java.util.ArrayList<>();
        collectTexts(view, found);
        return found;
    }

    private static void collectTexts(View view, java.util.List<String> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Unlike visibleTexts, empty views add nothing and hints are ignored.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The requests the portal got since the given count, as "METHOD path". */
    public static java.util.List<String> requestsSince(int count) {
        java.util.List<String> log = portal.requestLog();
        // Returns a view of the log from index count on: with 8 entries and count 5, it holds the
        // last 3.
        return log.subList(count, log.size());
    }

    /** The device's picture gallery (the system's media store): rows with the file each image was written to. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and shared by every Gallery instance; it maps image ids to their files in
         * insertion order.
         */
        public static final Map<Long, File> IMAGES = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            IMAGES.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and follow the map's size: the third image inserted into an empty
            // gallery gets id 3 and the file gallery/3.jpg in the cache directory.
            long id = IMAGES.size() + 1;
            File dir = new File(getContext().getCacheDir(), "gallery");
            dir.mkdirs();
            File file = new File(dir, id + ".jpg");
            IMAGES.put(id, file);
            Uri image = ContentUris.withAppendedId(uri, id);
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            // ShadowContentResolver serves openOutputStream and openInputStream for this URI from
            // these suppliers, so the app's writes land in the file and its reads come back from
            // it.
            resolver.registerOutputStreamSupplier(image, () -> (java.io.OutputStream) open(file, true));
            resolver.registerInputStreamSupplier(image, () -> (java.io.InputStream) open(file, false));
            return image;
        }

        /**
         * Returns Closeable so one method serves both directions, and the lambdas cast the result.
         * A checked IOException is wrapped because the suppliers cannot throw it.
         */
        private static java.io.Closeable open(File file, boolean write) {
            try {
                return write ? new java.io.FileOutputStream(file) : new java.io.FileInputStream(file);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseId reads the URI's trailing number, and an id not in the map raises
            // FileNotFoundException.
            File file = IMAGES.get(ContentUris.parseId(uri));
            if (file == null) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An unknown id yields an empty cursor with the requested columns. A known id yields
            // one row where only "_data" holds the file path and every other column is null.
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = IMAGES.get(ContentUris.parseId(uri));
            if (file != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) row[i] = "_data".equals(projection[i]) ? file.getPath() : null;
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is stored; the count only reports whether the id exists.
            return IMAGES.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            File file = IMAGES.remove(ContentUris.parseId(uri));
            // Reports 1 only when the id was known and its file was deleted; the mapping is
            // removed either way.
            return file != null && file.delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
