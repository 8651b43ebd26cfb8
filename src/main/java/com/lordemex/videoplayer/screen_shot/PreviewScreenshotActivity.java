/*
 * Shows one screenshot, given as a content URI string in the intent, in a zoomable view, and lets
 * the user share or delete it. onCreate binds the views. onPostCreate loads the image first, then
 * records the view's zoom as the base zoom and attaches the handlers. Taps either reset the zoom
 * or hide the toolbar and buttons, based on zoom and pan saved at the previous hiding tap.
 * Deleting maps the URI to a file path through MediaStore and tries up to three removals; on
 * success it sends a local "deleted" broadcast before closing. While resumed, a local receiver
 * handles push events by logging out or flagging the dashboard for refresh.
 */
package com.lordemex.videoplayer.screen_shot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.PinLockActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.otaliastudios.zoom.ZoomImageView;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;
import timber.log.Timber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PreviewScreenshotActivity extends PinLockActivity {

    private Uri screenshotUri;
    private ZoomImageView screenshotView;

    private ViewGroup buttonContainer;
    private Button shareButton;
    private Button deleteButton;

    private Toolbar toolbar;

    /**
     * Zoom level that resetZoom returns to. It is captured in setupListeners after the image has
     * been set.
     */
    private float baseZoom = 1f;
    /**
     * Zoom and pan saved at the last tap that hid the controls. They start at 1, 0 and 0, so a
     * first tap at zoom 1 with no pan matches them and resets instead of hiding.
     */
    private float lastZoom = 1f;
    private float lastPanX = 0;
    private float lastPanY = 0;
    private boolean controlsVisible = true;

    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_preview_screenshot);
        this.initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The image is set before setupListeners, so the zoom read there as baseZoom belongs to
        // the loaded screenshot.
        this.loadScreenshot();
        this.setupListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        screenshotView = findViewById(R.id.screen_shot);
        buttonContainer = findViewById(R.id.button_container);
        deleteButton = findViewById(R.id.delete_btn);
        shareButton = findViewById(R.id.share_btn);
    }

    private void loadScreenshot() {
        // The extra is treated as a URI string and read through the content resolver. When it is
        // missing or empty, a bundled drawable is shown and screenshotUri stays null, so a later
        // delete goes straight to the error toast.
        String screenshotPath = getIntent().getStringExtra("screenshot_path_extra");
        if (screenshotPath != null && !screenshotPath.equals("")) {
            this.screenshotUri = Uri.parse(screenshotPath);
            try {
                // If opening fails, the exception is only logged. The view stays empty, but
                // screenshotUri is already set for share and delete.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(this.screenshotUri));
                screenshotView.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            screenshotView.setImageResource(R.drawable.bg_dashboard_1);
        }
    }

    /**
     * Stores the current zoom as the reset target, then wires the tap, share and delete handlers.
     */
    private void setupListeners() {
        // Tapping the screenshot resets the zoom or hides the controls.
        baseZoom = screenshotView.getZoom();
        screenshotView.setOnClickListener(this::onScreenshotClick);

        shareButton.setOnClickListener(this::shareScreenshot);
        deleteButton.setOnClickListener(this::deleteScreenshot);
    }

    /**
     * Example with baseZoom 1: the user zooms to 2 and taps. That differs from lastZoom 1, so the
     * controls hide and 2 is saved. A second tap without moving matches the saved values, so the
     * view returns to zoom 1 and shows the controls. Zooming out below 1 and tapping resets at
     * once.
     */
    private void onScreenshotClick(View view) {
        // reset to base zoom when current zoom is smaller than base zoom
        if (screenshotView.getZoom() < baseZoom) {
            resetZoom();
            return;
        }
        if (lastZoom == screenshotView.getZoom() && screenshotView.getPanX() == lastPanX && screenshotView.getPanY() == lastPanY) {
            //check if it the same zoom and pan since last time, if so tap the screenshot to reset to base zoom
            resetZoom();
            return;
        } else {
            //if not same then tap on it will only hide the controls
            setControlsVisible(false);
        }
        // Only reached after hiding the controls; both reset branches return before this, leaving
        // the saved values unchanged.
        lastZoom = screenshotView.getZoom();
        lastPanX = screenshotView.getPanX();
        lastPanY = screenshotView.getPanY();
    }

    /**
     * Sends screenshotUri as a stream extra through the system chooser. The extra is null when no
     * screenshot path was given.
     */
    private void shareScreenshot(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(intent, getString(R.string.player_share_title_snapshot)));
    }

    /**
     * Needs a filesystem path from the MediaStore DATA column. It tries a plain delete, then a
     * delete through the canonical path, then Context.deleteFile. fileDeleted holds the result of
     * the last attempt made.
     */
    private void deleteScreenshot(View view) {
        String path = screenshotUri != null ? getPathFromUri(screenshotUri) : null;
        if (path == null) {
            TastyToast.makeText(this, getString(R.string.player_delete_snapshot_error), TastyToast.LENGTH_LONG, TastyToast.ERROR);
            return;
        }
        File file = new File(path);
        boolean fileDeleted = file.delete();
        Timber.d("delete file attempt1: " + fileDeleted);
        if (file.exists()) {
            try {
                fileDeleted = file.getCanonicalFile().delete();
                Timber.d("delete file attempt2: " + fileDeleted);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                // deleteFile takes only the name and resolves it inside the app's private files
                // directory. It succeeds only if a file with that name exists there.
                fileDeleted = getApplicationContext().deleteFile(file.getName());
                Timber.d("delete file attempt3: " + fileDeleted);
            }
        }
        if (fileDeleted) {
            closeScreen(true);
        } else {
            TastyToast.makeText(this, getString(R.string.player_delete_snapshot_error), TastyToast.LENGTH_LONG, TastyToast.ERROR);
        }
    }

    private void resetZoom() {
        screenshotView.zoomTo(baseZoom, true);
        setControlsVisible(true);
    }

    private void setControlsVisible(boolean visible) {
        // Hiding slides the toolbar up by its own height and fades the buttons. Only alpha changes
        // for the buttons, so they keep their place in the layout.
        toolbar.animate().translationY(visible ? 0 : (0 - toolbar.getHeight()));
        buttonContainer.animate().alpha(visible ? 1 : 0);
        controlsVisible = visible;
    }

    /**
     * Returns the DATA column of the first row the resolver returns, or null when the query yields
     * no rows.
     */
    public String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        if (cursor.moveToFirst()) {
            return cursor.getString(column_index);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        closeScreen(false);
    }

    /**
     * Sends the broadcast before finishing through super.onBackPressed, which skips this class's
     * override.
     */
    private void closeScreen(boolean deleted) {
        if (deleted) {
            notifyScreenshotDeleted();
        }
        super.onBackPressed();
    }

    /**
     * Local broadcast with no extras, so receivers learn only that the previewed screenshot was
     * deleted.
     */
    private void notifyScreenshotDeleted() {
        Intent intent = new Intent("preview_screen_shot_deleted");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Passes both REST clients and the logOut flag to AppUtils.logOutEverywhere.
     */
    public void refreshDashboard(final boolean logOut)
    {
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, logOut);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onPause()
    {
        // The receiver is registered only between onResume and onPause, so push events arriving
        // while paused are not handled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The type is checked against both lists on its own. A user-removal type triggers
            // logout, and an alarm, event or firmware type marks the dashboard as needing an
            // update.
            String eventType = intent.getStringExtra("event_type");
            if(     eventType.equals("userRemoved") ||
                    eventType.equals("userRemovedUpdate") ||
                    eventType.equals("userRemovedDelete"))
            {
                refreshDashboard(true);
            }

            if(     eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") ||
                    eventType.equals("firmwareUpgrade"))
            {
                LordemexRestClient.setDashboardRequireUpdate(PreviewScreenshotActivity.this, true);
            }
        }
    };

}
