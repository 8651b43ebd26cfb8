/*
 * Turns video records from two API response types into one parcelable object with a name, several
 * preformatted date strings, an auth key, a camera id and at most one snapshot id. Each
 * convertFrom overload maps its source item by position into the full constructor, which picks the
 * snapshot id. The selected flag travels through a Parcel with the text fields, while isChecked is
 * a separate in-memory flag. getTimeOnly formats the stored date again on each call.
 */
package com.lordemex.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordemex.resources.LordemexDateFormatter;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class Recording implements Parcelable {

    /**
     * Android finds this field by name through reflection, so it must stay public static and be
     * called CREATOR.
     */
    public static final Creator<Recording> CREATOR = new Creator<Recording>() {
        @Override
        public Recording createFromParcel(Parcel source) {
            return new Recording(source);
        }

        @Override
        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };

    private String recordingName;
    private String formattedDate;
    private String formattedDateShort;
    private String formattedDateTime;
    private String formattedDateShare;
    private String date;
    private String authKey;
    private String cameraId;
    private String snapshotId;
    private boolean selected;
    private Long videoId;
    private boolean isChecked;

    public Recording() {

    }

    /**
     * Parameter order differs from field order: dateTime, short and plain date come in that order,
     * with the share format last, so callers must match positions exactly. Only the first snapshot
     * id is kept, as a string: [17, 42] gives "17", and a null or empty list leaves snapshotId
     * null.
     */
    public Recording(Long id, String recordingName, String date, String formattedDateTime, String formattedDateShort,
                     String formattedDate, String authkey, String cameraId,
                     List<Integer> snapshotIds, String formattedDateShare) {
        this.videoId = id;
        this.recordingName = recordingName;
        this.date = date;
        this.formattedDate = formattedDate;
        this.formattedDateShort = formattedDateShort;
        this.formattedDateTime = formattedDateTime;
        this.formattedDateShare = formattedDateShare;
        this.authKey = authkey;
        this.cameraId = cameraId;
        snapshotId = snapshotIds != null && snapshotIds.size() >= 1 ? String.valueOf(snapshotIds.get(0)) : null;
    }

    /**
     * A null or empty input returns null, not an empty list. Every date string comes from the same
     * getDate() value through a different formatter method. cameraId comes from the argument and
     * is shared by every result.
     */
    public static List<Recording> convertFrom(Context context, List<BasicVideoInformation> recordingsFromAPI, String cameraId) {
        if (CollectionUtils.isEmpty(recordingsFromAPI)) {
            return null;
        }

        List<Recording> recordings = new ArrayList<Recording>();

        for (BasicVideoInformation recording : recordingsFromAPI) {
            // Takes the text between the first and second '=' of the URL: for "path?x=abc" the key
            // is "abc".
            String authKey = recording.getUrl().split("=")[1];
                recordings.add(new Recording(
                        recording.getVideoId(),
                        recording.getName(),
                        LordemexDateFormatter.formatStoredDate ( recording.getDate() ),
                        LordemexDateFormatter.formatFullDateTime ( context, recording.getDate()),
                        LordemexDateFormatter.formatShortDateTime ( context, recording.getDate()),
                        LordemexDateFormatter.formatDateOnly ( context, recording.getDate()),
                        authKey,
                        cameraId,
                        recording.getSnapshotIds(),
                        LordemexDateFormatter.formatDateWithTime( context, recording.getDate() )));
        }

        return recordings;
    }

    /**
     * Same null-for-empty rule as above. The name comes from the camera's common name, every date
     * derives from getTimestamp(), and a null snapshot list leaves snapshotId null.
     */
    public static List<Recording> convertFrom(Context context, List<VideoDetails> recordingsFromAPI) {


        if (CollectionUtils.isEmpty(recordingsFromAPI)) {
            return null;
        }

        List<Recording> recordings = new ArrayList<Recording>();

        for (VideoDetails recording : recordingsFromAPI) {
            recordings.add(new Recording(
                    recording.getId(),
                    recording.getCameraCommonName(),
                    LordemexDateFormatter.formatTimestamp( recording.getTimestamp()),
                    LordemexDateFormatter.formatTimestampDateTime(context, recording.getTimestamp()),
                    LordemexDateFormatter.formatTimestampShort(context, recording.getTimestamp()),
                    LordemexDateFormatter.formatTimestampRelative(context, recording.getTimestamp()),
                    recording.getAuthkey(),
                    String.valueOf(recording.getCameraId()),
                    null,
                    LordemexDateFormatter.formatTimestampFull ( context, recording.getTimestamp())));

        }

        return recordings;
    }

    public String getRecordingName() {
        return recordingName;
    }

    public String getFormattedDate() {
        return formattedDate;
    }
    public String getFormattedDateShort() {return formattedDateShort; }

    public String getAuthKey() {
        return authKey;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getDate() {
        return date;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String id) {
        snapshotId = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values are read back by position, so this order must match the Parcel constructor
     * exactly; selected is one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordingName);
        dest.writeString(formattedDate);
        dest.writeString(formattedDateShort);
        dest.writeString(date);
        dest.writeString(authKey);
        dest.writeString(cameraId);
        dest.writeString(snapshotId);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    protected Recording(Parcel in) {
        recordingName = in.readString();
        formattedDate = in.readString();
        formattedDateShort = in.readString();
        date = in.readString();
        authKey = in.readString();
        cameraId = in.readString();
        snapshotId = in.readString();
        selected = in.readByte() != 0;
    }

    /**
     * Independent of selected; only setChecked and getIsChecked touch this field.
     */
    public boolean getIsChecked(){
        return isChecked;
    }

    public void setChecked(boolean isSelected){
        isChecked = isSelected;
    }

    public String getTimeOnly() {
        return LordemexDateFormatter.formatHourMinuteString(date);
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }
}
