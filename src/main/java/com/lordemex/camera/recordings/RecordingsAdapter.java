/*
 * Groups a list of recordings into sticky-header sections, one section per formatted date, for a
 * two-column grid. loadRecordings builds the shared date map and the ordered date lists. The
 * section and bind callbacks read from these. In selection mode, headers offer a check-all box
 * that adds dates to checkedDates, and item boxes set each recording's checked flag.
 * deleteSelected combines both kinds of selection into a per-video body and a per-day interval
 * body and hands them to the RecordingListener. Recycled holders rebind against this shared state,
 * so listeners are detached before their checkboxes are restored.
 */
package com.lordemex.camera.recordings;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.Recording;
import com.lordemex.api.RecordingsByDateDeleteBody;
import com.lordemex.api.RecordingsDeleteBody;
import com.lordemex.api.TimeInterval;
import com.lordemex.camera.RecordingListener;
import com.lordemex.AppUtils;
import com.google.common.collect.ArrayListMultimap;
import com.phonegap.lordemex.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingsAdapter extends StickyHeaderGridAdapter {

    /**
     * Recordings mapped by date (delimited by date)
     */
    public ArrayListMultimap<String, Recording> recordingsByDate;

    /**
     * Sections for header view
     */
    private List<String> dateKeys;
    /**
     * dates and dateKeys hold the same distinct formatted dates in first-seen order. Section index
     * i maps to dates.get(i), and headers look up dateKeys.get(i) in checkedDates.
     */
    private List<String> dates;
    /**
     * Zero means the item size has not been computed yet. The first ItemHolder.bind fills in both
     * values, and all later binds reuse them.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private RecordingListener listener;
    private boolean selectionMode;
    /**
     * Gets one key for every loaded date, each mapped to false. Only its keys are consulted, by
     * the item checkbox listener.
     */
    private Map<String, Boolean> checkedState;
    /**
     * Dates whose header check-all box is on. It is created here, so loadRecordings only needs to
     * clear it on reloads.
     */
    private List<String> checkedDates = new ArrayList<>();

    /**
     * Takes the initial list, listener and mode, and builds the sections immediately.
     */
    public RecordingsAdapter(List<Recording> recordings, RecordingListener listener, boolean selectionMode) {
        this.listener = listener;
        this.selectionMode = selectionMode;
        loadRecordings(recordings);
    }

    /**
     * The first call allocates the map and lists, and later calls clear them in place. Clearing
     * includes checkedDates, so no whole-day selection outlives a reload. Example: dates A, B, A
     * give dates [A, B], with section 0 holding two recordings and section 1 holding one. The
     * recordings' own checked flags are not reset here.
     */
    private void loadRecordings(List<Recording> recordings) {
        if (recordingsByDate == null && checkedState == null) {
            recordingsByDate = ArrayListMultimap.create();
            checkedState = new HashMap<>();
        } else {
            recordingsByDate.clear();
            checkedState.clear();
            checkedDates.clear();
        }

        if (dates == null) {
            dates = new ArrayList<>();
            dateKeys = new ArrayList<>();
        } else {
            dates.clear();
            dateKeys.clear();
        }

        for (Recording r : recordings) {
            recordingsByDate.put(r.getFormattedDate(), r);
            checkedState.put(r.getFormattedDate(), false);
            if (!dates.contains(r.getFormattedDate())) {
                dates.add(r.getFormattedDate());
                dateKeys.add(r.getFormattedDate());
            }
        }
    }

    @Override
    public int getSectionCount() {
        // This equals dates.size(), because every distinct key is appended to dates exactly once.
        return recordingsByDate.keySet().size();
    }

    @Override
    public int getSectionItemCount(int groupIndex) {
        // groupIndex must be below dates.size(). The multimap returns the recordings in input
        // order.
        return recordingsByDate.get(dates.get(groupIndex)).size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_header_item, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recording_vertical, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int groupIndex) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        // The section index is passed as the position that HeaderHolder uses to index dates and
        // dateKeys.
        headerHolder.bind(groupIndex, selectionMode);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int groupIndex, int position) {
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        // position is the index inside the section's list, not an adapter-wide position.
        itemHolder.bind(recordingsByDate.get(dates.get(groupIndex)).get(position), selectionMode);

    }

    /**
     * Rebuilds all grouping state, then notifies both the sticky-grid sections and the underlying
     * RecyclerView so headers and items rebind with the new mode.
     */
    public void setRecordings(List<Recording> recordings, boolean selectionMode) {
        this.selectionMode = selectionMode;
        loadRecordings(recordings);
        notifyAllSectionsDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * Only the key equal to headerDateKey is touched, and every recording under it gets the flag.
     * The section refresh makes the item checkboxes rebind to the new flags.
     */
    private void setDateChecked(String headerDateKey, boolean checked) {
        for (String dateKey : recordingsByDate.keySet()) {
            if (dateKey.equals(headerDateKey)) {
                for (Recording recording : recordingsByDate.get(dateKey)) {
                    recording.setChecked(checked);
                }
            }
        }
        notifyAllSectionsDataSetChanged();
    }

    /**
     * The snapshot file name is derived from the id and date concatenated, so both must match what
     * was used when the snapshot was saved.
     */
    private void loadThumbnail(ImageView imageView, String id, String date) {
        PictureUtils.setCurrentFrameSharp(imageView.getContext(), imageView, PictureUtils.getCameraSnapshotFileName(id + date));
    }

    /**
     * Walks every checked recording. A recording whose date is already whole-day selected is left
     * to the interval body, and every other one is sent by video id. If nothing is checked and no
     * date is selected, deleteListEmpty is called instead.
     */
    public void deleteSelected(Context ctx) {
        List<Long> recordingIds = new ArrayList<>();
        String cameraId = "";
        if (recordingsByDate != null) {
            for (String dateKey : recordingsByDate.keySet()) {
                List<Recording> recordings = recordingsByDate.get(dateKey);
                for (Recording recording : recordings) {
                    if (recording.getIsChecked()) {
                        // Ends up as the camera of the last checked recording iterated, or stays
                        // "" when none is checked.
                        cameraId = recording.getCameraId();
                        // This skip avoids sending a video id for a recording that its day's
                        // interval already covers.
                        if (!isDateInList(ctx, recording.getFormattedDate(), checkedDates)) {
                            recordingIds.add(recording.getVideoId());
                        }
                    }
                }


            }
        }
        // Example: two checked items under unchecked dates plus one checked header date give two
        // ids and one interval, and both bodies go out in one deleteList call. An empty side is
        // sent as an empty list rather than null.
        if (recordingIds.size() > 0 || checkedDates.size() > 0) {
            RecordingsByDateDeleteBody entireDateBody = checkedDates.size() > 0 ?
                    buildDeleteByDateBody(ctx, checkedDates)
                    : new RecordingsByDateDeleteBody(new ArrayList<>());
            RecordingsDeleteBody deleteBody = recordingIds.size() > 0 ?
                    new RecordingsDeleteBody(recordingIds)
                    : new RecordingsDeleteBody(new ArrayList<>());

            listener.deleteList(cameraId, deleteBody, entireDateBody);
        }
        else {
            listener.deleteListEmpty();
        }
    }


    /**
     * Dates that parseDates cannot read are dropped, so the interval count can be smaller than
     * deletionDates. The intervals are sorted by ascending day.
     */
    private RecordingsByDateDeleteBody buildDeleteByDateBody(Context ctx, List<String> deletionDates) {
        List<Date> dates = parseDates(ctx, deletionDates);
        Collections.sort(dates);
        ArrayList<TimeInterval> intervals = new ArrayList<>();
        for (Date date : dates) {
            // The time parts are literal text in the pattern, so day D becomes "D 00:00:00" to "D
            // 23:59:59" in yyyy-MM-dd form, covering the whole day in the default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            String minDateString = simpleDateFormat.format(date);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
            String maxDateString = simpleDateFormat.format(date);
            TimeInterval timeInterval = new TimeInterval(minDateString, maxDateString);
            intervals.add(timeInterval);
        }
        return new RecordingsByDateDeleteBody(intervals);
    }

    /**
     * Section header that shows the date and, in selection mode, a check-all box for that date.
     */
    public class HeaderHolder extends HeaderViewHolder {

        TextView headerText;
        TextView checkAllText;
        CheckBox checkAllBox;

        HeaderHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.recordings_header_text);
            checkAllText = itemView.findViewById(R.id.recordings_header_check_all_text);
            checkAllBox = itemView.findViewById(R.id.check_all_checkbox);
        }

        /**
         * position is the section index, and it is captured final so the listener targets the
         * section this holder was bound for.
         */
        void bind(final int position, boolean selectionMode) {
            headerText.setText(dates.get(position));

            if (selectionMode) {
                checkAllText.setVisibility(View.VISIBLE);
                checkAllBox.setVisibility(View.VISIBLE);
                boolean checked = checkedDates.contains(dateKeys.get(position));
                checkAllText.setText(R.string.check_all_records_text);
                // Detaching the old listener first stops the programmatic setChecked from firing a
                // listener left by an earlier bind and changing checkedDates.
                checkAllBox.setOnCheckedChangeListener(null);
                checkAllBox.setChecked(checked);
                checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            // Adding the date first, then flagging every recording under it below,
                            // keeps deleteSelected's whole-day check and the item flags in
                            // agreement.
                            checkedDates.add(dateKeys.get(position));
                        }
                        else {
                            checkedDates.remove(dateKeys.get(position));
                        }
                        setDateChecked(dates.get(position), isChecked);
                    }
                });
            } else {
                // Outside selection mode, the check-all controls are hidden and take no space.
                checkAllText.setVisibility(View.GONE);
                checkAllBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Grid cell for one recording. In selection mode it shows a checkbox, and otherwise it shows
     * play and overflow-menu controls.
     */
    public class ItemHolder extends ItemViewHolder {
        private ImageView thumbnail;
        private ImageView moreButton;
        private TextView dateText;
        private ViewGroup container;
        private CheckBox checkBox;
        private ImageView playButton;

        ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.recordings_item_image);
            moreButton = itemView.findViewById(R.id.recordings_item_more);
            dateText = itemView.findViewById(R.id.recordings_item_date);
            container = itemView.findViewById(R.id.recording_container);
            checkBox = itemView.findViewById(R.id.rec_check_box);
            playButton = itemView.findViewById(R.id.recordings_item_play_btn);
        }

        void bind(final Recording recording, boolean selectionMode) {
            // Example: a 1080-pixel screen gives an itemWidth of 540, then 540 / 16 = 33 in
            // integer division, times 9 gives an itemHeight of 297.
            if (itemHeight == 0 && itemWidth == 0) {
                itemWidth = AppUtils.getScreenWidth(container.getContext()) / 2;
                itemHeight = itemWidth / 16 * 9;
            }

            // Fixed 16:9 height based on half the screen width
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
            lp.height = itemHeight;
            container.requestLayout();
            dateText.setText(String.format("", itemView.getContext().getString(R.string.AT) + " ", recording.getTimeOnly()));
            loadThumbnail(recording);

            if (selectionMode) {
                moreButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                // The listener is cleared for the same recycled-holder reason as in the header
                // bind.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(recording.getIsChecked());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        recording.setChecked(isChecked);
                        // Unchecking one item removes its whole-day selection, so deleteSelected
                        // falls back to video ids for the rest of that day. The refresh lets the
                        // header rebind with its box unchecked.
                        if (!isChecked && checkedState.containsKey(recording.getFormattedDate())) {
                            checkedDates.remove(recording.getFormattedDate());
                            RecordingsAdapter.this.notifyAllSectionsDataSetChanged();
                        }
                    }
                });
            } else {
                // In normal mode, the overflow button opens the popup menu and a tap on the cell
                // asks the listener to play the recording.
                checkBox.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(v -> onMoreClicked(recording, v));
                container.setOnClickListener(v -> onItemClicked(recording, v));
            }
        }

        private void onMoreClicked(Recording recording, View anchor) {
            showPopupMenu(anchor, recording);
        }

        private void onItemClicked(Recording recording, View anchor) {
            listener.playRecording(recording);
        }

        private void showPopupMenu(View v, Recording recording) {
            Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.ListContextMenu);
            PopupMenu popup = new PopupMenu(wrapper, v);
            popup.inflate(R.menu.menu_recording_item);
            popup.setOnMenuItemClickListener(item -> onMenuItemSelected(recording, item));
            popup.show();
        }

        /**
         * Maps each menu entry to its listener request, and ignores any other id. It always
         * returns false after dispatching.
         */
        private boolean onMenuItemSelected(Recording recording, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_delete:
                    listener.requestDeleteVideo(recording);
                    break;
                case R.id.menu_item_download:
                    listener.requestDownloadVideo(recording);
                    break;
                case R.id.menu_item_share:
                    listener.requestShareVideo(recording);
                    break;
            }

            return false;
        }

        /**
         * The thumbnail is keyed by the recording name and its raw date, not by the formatted
         * section date.
         */
        private void loadThumbnail(Recording recording) {
            RecordingsAdapter.this.loadThumbnail(thumbnail, recording.getRecordingName(), recording.getDate());
        }
    }

    /**
     * Turns the "today" and "yesterday" labels into dd MMM yyyy text and parses the result, and
     * parses any other value as it stands. It then looks for a match among the entries of
     * listOfDates that parseDates can read. A ParseException is printed and leaves the result
     * false.
     */
    public boolean isDateInList(Context ctx, String dateOfSnapshot, List<String> listOfDates) {
        boolean isDateExist = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        List<Date> listOfNotDates = parseDates(ctx, listOfDates);
        try {
            Date date1;

            //turn today & yesterday into date format
            if (dateOfSnapshot.equals(ctx.getString(R.string.today))) {
                date1 = simpleDateFormat.parse(getTodayLabel());
            } else if (dateOfSnapshot.equals(ctx.getString(R.string.yesterday))) {
                date1 = simpleDateFormat.parse(getYesterdayLabel());
            } else {
                date1 = simpleDateFormat.parse(dateOfSnapshot);
            }

            SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat("");
            //check whether the date is in the given list
            for (Date date2 : listOfNotDates) {
                if (newSimpleDateFormat.format(date2).equals(newSimpleDateFormat.format(date1))) {
                    isDateExist = true;
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isDateExist;
    }

    /**
     * Uses the device clock and default time zone, so the result matches the label format that
     * parseDates expects.
     */
    private String getTodayLabel() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * Calendar.add rolls across month and year boundaries when stepping back one day.
     */
    public String getYesterdayLabel() {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Any entry that is neither a today or yesterday label nor in dd MMM yyyy form is printed and
     * skipped, so the result can be shorter than the input.
     */
    private List<Date> parseDates(Context ctx, List<String> dates) {
        List<Date> result = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        for (String date : dates) {
            try {
                String getToday = date;
                if (date.equals(ctx.getString(R.string.today))) {
                    getToday = getTodayLabel();
                } else if (date.equals(ctx.getString(R.string.yesterday))) {
                    getToday = getYesterdayLabel();
                }
                Date date1 = simpleDateFormat.parse(getToday);
                result.add(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
