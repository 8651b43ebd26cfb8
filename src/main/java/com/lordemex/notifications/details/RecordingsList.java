/*
 * RecyclerView that shows recordings in one of three layouts, chosen by the entry method.
 * setVideoDetails and setRecordings give a vertical list, showRecordingsAround a horizontal strip
 * around one recording, and loadRecordings a two-column sticky-header grid. Each entry method
 * stores its display flags and listener in fields before building the adapter and layout manager,
 * because the setup helpers read those fields. The recordings field keeps the list being shown and
 * backs setSelected, the emptiness checks and getRecordings. setSelected relies on
 * horizontalAdapter, so it only works after showRecordingsAround.
 */
package com.lordemex.notifications.details;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.Recording;
import com.lordemex.api.VideoDetails;
import com.lordemex.camera.RecordingListener;
import com.lordemex.resources.ListDividerDecoration;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;

public class RecordingsList extends RecyclerView {

    /**
     * The list currently shown; it is null until an entry method runs, and both emptiness checks
     * treat null as empty.
     */
    private List<Recording> recordings;
    private RecordingListener interactListener;
    private boolean animated;
    private boolean showDivider;
    /**
     * There is one adapter field per layout; each setup path assigns and attaches its own, and the
     * others stay as they were.
     */
    private RecordingsAdapter verticalAdapter;
    private com.lordemex.videoplayer.RecordingsAdapter horizontalAdapter;
    private boolean selectable;
    private boolean useGrid;
    private com.lordemex.camera.recordings.RecordingsAdapter gridAdapter;
    private boolean showHeaders;

    public RecordingsList(Context context) {
        super(context);
    }

    public RecordingsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordingsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoDetails(List<VideoDetails> videoDetailsList, boolean showDivider, boolean animated, RecordingListener interactListener) {
        // The converted recordings are copied into a fresh ArrayList, the type getRecordings later
        // casts to.
        List<Recording> recordings = Recording.convertFrom(getContext(), videoDetailsList);
        List<Recording> reducedRecordings = new ArrayList<>();

        // keep every recording
        for (int i = 0; i < recordings.size(); i++) {
            Recording recording = recordings.get(i);
            reducedRecordings.add(recording);
        }

        this.recordings = reducedRecordings;
        this.animated = animated;
        this.showDivider = showDivider;
        this.interactListener = interactListener;
        // The fields are assigned first because setupVerticalList reads showDivider, animated and
        // interactListener.
        setupVerticalList(reducedRecordings);
    }

    public void showRecordingsAround(List<BasicVideoInformation> informationList, String owner,
                                     RecordingListener listener, boolean selectable,
                                     Recording currentRecording) {

        List<Recording> recordings = Recording.convertFrom(getContext(), informationList, owner);
        // A null or missing current recording gives -1, and the window then starts at the top of
        // the list.
        int index = indexOfRecording(currentRecording, recordings);
        this.recordings = new ArrayList<>();

        // show up to five recordings before and after the current one
        int startIndex = index - 5;
        if (startIndex <= 0) {
            startIndex = 0;
        }

        // Near the start the window grows to eleven items: for an index below 5 the end is index +
        // 6 + (5 - index) = 11, so index 2 shows items 0 to 10. Otherwise it ends at index + 6, so
        // index 8 shows items 3 to 13. The end is capped at the list size, so with 7 items and
        // index 6 the strip holds items 1 to 6.
        int endIndex;
        if (index < 5) {
            endIndex = recordings.size() >= (index + 6 + (5 - index)) ? (index + 6 + (5 - index)) : recordings.size();
        } else {
            endIndex = recordings.size() >= (index + 6) ? (index + 6) : recordings.size();
        }

        for (int i = startIndex; i < endIndex; i++) {
            this.recordings.add(recordings.get(i));
        }
        // The strip always animates and has no divider; selectable comes from the caller.
        this.animated = true;
        this.showDivider = false;
        this.selectable = selectable;
        this.interactListener = listener;
        setupHorizontalList(this.recordings);
    }

    /**
     * Keeps whatever showDivider and animated an earlier call left behind; both are false on a
     * fresh view.
     */
    public void setRecordings(List<Recording> recordings, RecordingListener interactListener) {
        this.interactListener = interactListener;
        setupVerticalList(recordings);
    }

    public void loadRecordings(List<BasicVideoInformation> recordingsList,
                               String prefix,
                               boolean showDivider,
                               boolean animated,
                               boolean useGrid,
                               boolean showHeaders,
                               boolean reload,
                               long checkedRecordingId,
                               RecordingListener interactListener) {

        List<Recording> recordings = Recording.convertFrom(getContext(), recordingsList, prefix);
        this.recordings = recordings;
        this.animated = animated;
        this.showDivider = showDivider;
        this.useGrid = useGrid;
        this.interactListener = interactListener;
        this.showHeaders = showHeaders;
        showRecordingGrid(recordings, reload, checkedRecordingId);
    }

    private void showRecordingGrid(List<Recording> recordingsList, boolean reload, long checkedRecordingId) {
        this.recordings = recordingsList;
        // Only matching recordings are marked checked and none are cleared; an id of 0 skips the
        // scan.
        if (checkedRecordingId != 0) {
            for (Recording recording : recordingsList) {
                if (recording.getVideoId() == checkedRecordingId) {
                    recording.setChecked(true);
                }
            }
        }
        try {
            // With useGrid false the list is stored but no adapter is attached.
            if (useGrid) {
                // A new adapter and a two-column StickyHeaderGridLayoutManager are built on first
                // use or when reload is true; otherwise the existing adapter just receives the new
                // list and header flag.
                if (gridAdapter == null || reload) {
                    gridAdapter = new com.lordemex.camera.recordings.RecordingsAdapter(recordings, interactListener, showHeaders);
                    StickyHeaderGridLayoutManager gridLayoutManager = new StickyHeaderGridLayoutManager(2);
                    setLayoutManager(gridLayoutManager);
                    setAdapter(gridAdapter);
                } else {
                    gridAdapter.setRecordings(recordingsList, showHeaders);
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void setupVerticalList(List<Recording> recordings) {
        this.recordings = recordings;
        verticalAdapter = new RecordingsAdapter(recordings, interactListener);
        // A divider is added only when showDivider is set; decorations already on the view stay.
        if (showDivider) {
            final ListDividerDecoration decoration =
                    new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL,
                            getResources().getDrawable(R.drawable.list_item_divider_uninterrupted));
            addItemDecoration(decoration);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        setLayoutManager(manager);
        setAdapter(verticalAdapter);
        if (animated) {
            Context context = getContext();
            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_up);
            setLayoutAnimation(controller);
        }
    }

    private void setupHorizontalList(List<Recording> recordings) {
        this.recordings = recordings;
        horizontalAdapter = new com.lordemex.videoplayer.RecordingsAdapter(recordings,
                interactListener, selectable);
        int orientation = LinearLayoutManager.HORIZONTAL;
        // false keeps left-to-right order, so index 0 is the leftmost item.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), orientation, false);
        setLayoutManager(manager);
        setAdapter(horizontalAdapter);
        if (animated) {
            Context context = getContext();
            LayoutAnimationController controller =
                    AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_left);
            setLayoutAnimation(controller);
        }
    }

    public void setSelected(Recording recording) {
        if (recording == null) {
            return;
        }
        // The position is looked up in the strip built by showRecordingsAround, not in the full
        // source list.
        int index = indexOfRecording(recording, recordings);
        if (index == -1) {
            return;
        }
        // The scroll target moves one step away from the returned position: index 4 with a result
        // of 3 scrolls to 5, and with a result of 6 scrolls to 3.
        int actual = horizontalAdapter.selectRecording(index);
        if (actual < index && index < recordings.size()) {
            index = index + 1;
        } else if (actual > index && index > 0) {
            index = index - 1;
        }

        // A result of -1 is below any index, so the target has already moved one forward, e.g.
        // from 4 to 5. The scroll is then posted to run after pending work instead of happening at
        // once.
        if (actual == -1) {
            final int actualIndex = index;
            post(() -> scrollToIndex(actualIndex));
            return;
        }
        scrollToPosition(index);
    }

    public void scrollToIndex(int position) {
        scrollToPosition(position);
    }

    private int indexOfRecording(Recording recording, List<Recording> list) {
        if (recording == null) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            Recording current = list.get(i);
            // Matching is by auth key, and the loop keeps the last match, so duplicate keys
            // resolve to the highest index. The argument's key must be non-null.
            if (recording.getAuthKey().equals(current.getAuthKey())) {
                index = i;
            }
        }
        return index;
    }

    public boolean hasNoRecordings() {
        return recordings == null || recordings.size() == 0;
    }

    /**
     * Each call registers another listener that forwards every scroll delta unchanged.
     */
    public void addScrollCallback(final ScrollListener listener) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                listener.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public boolean hasRecordings() {
        return !CollectionUtils.isEmpty(recordings);
    }

    public ArrayList<? extends Parcelable> getRecordings() {
        // An unchecked cast: it holds when recordings is an ArrayList, as setVideoDetails and
        // showRecordingsAround build it; for other entry points it depends on the list supplied.
        return (ArrayList<? extends Parcelable>) recordings;
    }

    public void releaseGrid() {
        // Does nothing unless loadRecordings has built a grid adapter with useGrid set.
        if (gridAdapter != null) {
            gridAdapter.deleteSelected(getContext());
        }
    }

    /**
     * Lets callers receive scroll deltas without subclassing OnScrollListener.
     */
    public interface ScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }
}
