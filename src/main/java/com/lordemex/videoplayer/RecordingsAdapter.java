/*
 * Feeds a RecyclerView with one row per recording, followed by one trailing show-more row.
 * getItemViewType picks the row kind from the position, and both onCreateViewHolder and
 * onBindViewHolder dispatch on that kind. Clicks go to the shared RecordingListener. A recording
 * row asks it to play that recording. The trailing row asks it either to request the recording
 * list or to go back to recordings, depending on the expanded flag fixed at construction.
 * selectRecording moves the selection flag kept inside the Recording objects and refreshes only
 * the rows it touched.
 */
package com.lordemex.videoplayer;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.Recording;
import com.lordemex.camera.RecordingListener;
import com.phonegap.lordemex.R;

import java.util.Iterator;
import java.util.List;

public class RecordingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both values are compile-time constant instance fields, which lets them serve as case labels
     * in onBindViewHolder's switch; they must stay distinct.
     */
    private final int showMoreViewType = 1;
    private final int recordingViewType = 0;

    private RecordingListener listener;
    private List<Recording> recordings;
    /**
     * Read only by ShowMoreViewHolder: it decides which listener call the trailing row makes and
     * whether that row's label and arrow are changed.
     */
    private boolean expanded;

    public RecordingsAdapter(List<Recording> recordings, RecordingListener listener, boolean expanded) {
        this.recordings = recordings;
        this.expanded= expanded;
        this.listener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == showMoreViewType){
            return new ShowMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_show_more, parent, false));
        }
        return new RecordingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recording_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()){
            case showMoreViewType:
                ShowMoreViewHolder showMoreViewHolder = (ShowMoreViewHolder) holder;
                showMoreViewHolder.showBackToRecordings();
                break;
            case recordingViewType:
                RecordingViewHolder recVH = (RecordingViewHolder) holder;
                // This case is only reached for positions below recordings.size(), so get cannot
                // go out of range here.
                recVH.bind(recordings.get(position));
                break;
        }

    }

    /**
     * Clears the first recording found selected, refreshes its row, then selects and refreshes
     * position. It returns the old index, or -1 when none was selected. If row 2 was selected and
     * position is 5, rows 2 and 5 are refreshed and 2 is returned. The old index comes from
     * indexOf, i.e. the first element equal to it.
     */
    public int selectRecording(int position){
        int old = -1;
        for (Recording r: recordings){
            if (r.isSelected()){
                r.setSelected(false);
                old = recordings.indexOf(r);
                notifyItemChanged(old);
                break;
            }
        }
        // position must be a recording index; the trailing show-more position would make get
        // throw.
        recordings.get(position).setSelected(true);
        notifyItemChanged(position);
        return old;
    }

    @Override
    public int getItemCount() {
        // one extra item at the end for the show-more entry
        return recordings != null ? recordings.size()+1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 recordings, positions 0 to 2 are recordings and 3 is the show-more row. For a
        // null list getItemCount is 0, so this is not called.
        return position < recordings.size() ? recordingViewType : showMoreViewType;
    }

    class RecordingViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ImageView playButton;
        private View selectionFrame;
        private TextView dateLabel;



        RecordingViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.recordings_item_image);
            playButton = (ImageView) itemView.findViewById(R.id.recordings_item_play_btn);
            selectionFrame = (View) itemView.findViewById(R.id.recordings_item_frame);
            dateLabel = (TextView) itemView.findViewById(R.id.recordings_item_date);
        }

        /**
         * The click listener is replaced on every bind because holders are reused; the lambda
         * captures the recording currently bound.
         */
        void bind(Recording recording) {
            dateLabel.setText(recording.getFormattedDateShort());
            loadSnapshot(recording);
            // A selected row shows its frame and hides the play icon; others do the reverse, so
            // both branches must set both views on a reused holder.
            if (recording.isSelected()){
                selectionFrame.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } else {
                selectionFrame.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(view -> onRecordingClick(recording, view));
        }

        private void onRecordingClick (Recording recording, View view){
            listener.playRecording(recording);
        }

        private void loadSnapshot(Recording recording) {
            // No snapshot id means no image request is made for this row, and any earlier image or
            // pending load on this holder is cleared.
            if(TextUtils.isEmpty(recording.getSnapshotId())) {
                com.bumptech.glide.Glide.with(thumbnail.getContext()).clear(thumbnail);
                thumbnail.setImageDrawable(null);
                return;
            }
            // The access token is read once, while bind runs, and sent as a Bearer Authorization
            // header with the snapshot request.
            com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(
                    LordemexRestClient.getSnapshotUrl(recording.getSnapshotId()),
                    new LazyHeaders.Builder()
                            .addHeader("Authorization","Bearer " + LordemexRestClient.getAccessToken(thumbnail.getContext()))
                            .build()
            );
            // thumbnail(0.2f) first shows a copy at 20% size, then cross-fades to the full image.
            com.bumptech.glide.Glide.with(thumbnail.getContext()).load(glideUrl).thumbnail(0.2f).transition(DrawableTransitionOptions.withCrossFade()).into(thumbnail);
        }
    }

    class ShowMoreViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup root;
        private ImageView arrow;
        private TextView label;

        ShowMoreViewHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView.findViewById(R.id.show_more_root_view);
            arrow = (ImageView) itemView.findViewById(R.id.show_more_arrow);
            label = (TextView)itemView.findViewById(R.id.show_more_text);

            // The click handler is chosen once, when the holder is created. Expanded rows call
            // requestRecordingList; the others call backToRecordings.
            if(expanded) {
                root.setOnClickListener(this::onShowLessClick);
            } else {
                root.setOnClickListener(this::onShowMoreClick);
            }
        }

        private void onShowLessClick (View view){
            listener.requestRecordingList();
        }

        private void onShowMoreClick (View view){
            listener.backToRecordings();
        }

        /**
         * Only the non-expanded row gets the back-to-recordings text; scaleX -1 mirrors the arrow
         * horizontally. Expanded rows keep the layout's own text and arrow.
         */
        void showBackToRecordings() {
            if(!expanded){
                label.setText(R.string.video_controls_back_to_rec);
                arrow.setScaleX(-1);
            }
        }
    }
}
