/*
 * Describes one camera video record: an id, an auth key, the camera's name and id, and a
 * timestamp. It can be parsed from JSON, parcelled, or serialized with Java serialization.
 * writeToParcel and the Parcel constructor go through the five fields in the same order, and each
 * read must match its write.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.sql.Timestamp;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VideoDetails implements Parcelable, Serializable {

    /**
     * The ids are boxed Longs, so they can be null. writeValue and readValue carry the null
     * through parcelling.
     */
    private  Long id;
    private  String authkey;
    private  String cameraCommonName;
    private  Long cameraId;
    private  Timestamp timestamp;

    public VideoDetails() {
    }

    public VideoDetails(Long id, String authkey, String cameraCommonName, Long cameraId, Timestamp timestamp) {
        this.id = id;
        this.authkey = authkey;
        this.cameraCommonName = cameraCommonName;
        this.cameraId = cameraId;
        this.timestamp = timestamp;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAuthkey() {
        return authkey;
    }

    public void setAuthkey(String authkey) {
        this.authkey = authkey;
    }

    public String getCameraCommonName() {
        return cameraCommonName;
    }

    public void setCameraCommonName(String cameraCommonName) {
        this.cameraCommonName = cameraCommonName;
    }

    public Long getCameraId() {
        return cameraId;
    }

    public void setCameraId(Long cameraId) {
        this.cameraId = cameraId;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The output includes the authkey value as it is.
        return "VideoDetails{" +
                "id=" + id +
                ", authkey='" + authkey + '\'' +
                ", cameraCommonName='" + cameraCommonName + '\'' +
                ", cameraId=" + cameraId +
                ", timestamp=" + timestamp +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.authkey);
        dest.writeString(this.cameraCommonName);
        dest.writeValue(this.cameraId);
        // Timestamp is Serializable, so it is written with Java serialization and not as a plain
        // long.
        dest.writeSerializable(this.timestamp);
    }

    /**
     * The reads mirror writeToParcel's order. readValue returns Object, so the result is cast to
     * Long. The timestamp is cast back from readSerializable.
     */
    protected VideoDetails(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.authkey = in.readString();
        this.cameraCommonName = in.readString();
        this.cameraId = (Long) in.readValue(Long.class.getClassLoader());
        this.timestamp = (Timestamp) in.readSerializable();
    }

    public static final Creator<VideoDetails> CREATOR = new Creator<VideoDetails>() {
        @Override
        public VideoDetails createFromParcel(Parcel source) {
            return new VideoDetails(source);
        }

        @Override
        public VideoDetails[] newArray(int size) {
            return new VideoDetails[size];
        }
    };
}
