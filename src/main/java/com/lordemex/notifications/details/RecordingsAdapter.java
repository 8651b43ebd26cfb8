/*
 * Vertical list adapter for recordings, where each row shows a name, a formatted date and a
 * snapshot thumbnail. Tapping a row plays the recording, and a popup menu offers a download. Both
 * actions go to the RecordingListener passed in, so the adapter holds no playback or download
 * logic. RecordingsList builds it in setupVerticalList.
 */
package com.lordemex.notifications.details;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.PictureUtils;
import com.lordemex.api.Recording;
import com.lordemex.camera.RecordingListener;
import com.phonegap.lordemex.R;

import java.util.List;

public class RecordingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount then reports no rows.
     */
    private List<Recording> recordings;
    private RecordingListener interactListener;

    public RecordingsAdapter(List<Recording> recordings, RecordingListener interactListener) {
        this.recordings = recordings;
        this.interactListener = interactListener;
    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordingHolder(parent, viewType);
    }

    public RecordingViewHolder createRecordingHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View recordingView = layoutInflater.
                inflate(R.layout.list_item_recording, parent, false);
        return new RecordingViewHolder(recordingView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RecordingViewHolder instances.
        bindRecordingHolder((RecordingViewHolder) holder, position);
    }

    public void bindRecordingHolder(RecordingViewHolder holderRecording, int position) {
        Recording current = recordings.get(position);
        holderRecording.bind(current);
    }

    @Override
    public int getItemCount() {
        if (recordings != null) {
            return recordings.size();
        }

        return 0;
    }

    private void loadThumbnail(ImageView imageView, String owner, String filename) {
        // The snapshot key is the plain concatenation of owner and filename with no separator,
        // e.g. "Door" and "10:15" give "Door10:15". PictureUtils turns that key into a file path
        // and draws the file into the view.
        String snapshotId = owner + filename;
        String path = PictureUtils.getCameraSnapshotFileName(snapshotId);
        PictureUtils.setCurrentFrameSharp(imageView.getContext(), imageView, path);
    }

    class RecordingViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView dateView;
        private ImageView thumbnail;
        private ImageView menuButton;

        RecordingViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.recordings_item_image);
            nameView = (TextView) itemView.findViewById(R.id.recordings_item_name);
            dateView = (TextView) itemView.findViewById(R.id.recordings_item_date);
            menuButton = (ImageView) itemView.findViewById(R.id.recordings_context_menu);
        }

        /**
         * Listeners are set again on every bind because holders are recycled; the lambdas capture
         * this bind's recording, so a reused row acts on its current item.
         */
        void bind(Recording recording) {
            nameView.setText(recording.getRecordingName());
            dateView.setText(recording.getFormattedDate());
            loadThumbnail(recording);
            menuButton.setOnClickListener((view) -> onMenuClicked(recording, view));
            itemView.setOnClickListener((view) -> onItemClicked(recording, view));
        }

        private void onMenuClicked(Recording recording, View view) {
            showContextMenu(view, recording);
        }

        private void onItemClicked(Recording recording, View view) {
            // Goes through the outer adapter's listener, which the constructor sets.
            RecordingsAdapter.this.interactListener.playRecording(recording);
        }

        private void showContextMenu(View v, Recording recording) {
            // Wrapping the context applies the ListContextMenu style to the popup without changing
            // the row's own theme.
            ContextThemeWrapper ctw = new ContextThemeWrapper(v.getContext(), R.style.ListContextMenu);
            PopupMenu menu = new PopupMenu(ctw, v);
            menu.inflate(R.menu.recordings);
            menu.setOnMenuItemClickListener(item -> onMenuItemSelected(recording, item));
            menu.show();
        }

        private boolean onMenuItemSelected(Recording recording, MenuItem item) {
            // Only the download entry triggers an action; other menu items do nothing here.
            if (item.getItemId() == R.id.menu_download) {
                RecordingsAdapter.this.interactListener.requestDownloadVideo(recording);
            }
            return false;
        }

        private void loadThumbnail(Recording recording) {
            // The thumbnail key is built from the recording name and formatted date, so two
            // recordings sharing both map to the same snapshot file.
            RecordingsAdapter.this.loadThumbnail(thumbnail,
                    recording.getRecordingName(), recording.getFormattedDate());
        }
    }

}
