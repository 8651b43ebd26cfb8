/*
 * Describes one recorded video by numeric id, name, date text, URL and a list of snapshot ids, and
 * passes it between Android components as a Parcelable. The full constructor turns a Date into
 * text once, so the object keeps only the formatted string; the Parcel constructor reads fields
 * back in the order writeToParcel writes them.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicVideoInformation implements Parcelable {

	private static final long serialVersionUID = 1660877167890235994L;
	/**
	 * HH is 24-hour and each part is zero-padded, so five past nine in the evening with 3 seconds
	 * becomes 21:05:03 after the date part.
	 */
	private static final String VIDEO_SDF_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private Long videoId; 
	private String name;
     private String date;
     private String url;
	 private List<Integer> snapshotIds;

     public BasicVideoInformation() {
     }

     public BasicVideoInformation(Long videoId, String name, Date date, String url, List<Integer> snapshotIds) {
		this.videoId = videoId;
		this.name = name;
		// Formats with the device's default time zone and locale; a new formatter per call means
		// no SimpleDateFormat instance is shared between threads.
		this.date = new SimpleDateFormat(VIDEO_SDF_PATTERN).format(date);;
		this.url = url;
		this.snapshotIds = snapshotIds;
	}

	public String getName() {
         return name;
     }

     public String getDate() {
         return date;
     }

     public String getUrl() {
         return url;
     }

     public void setName(String name) {
         this.name = name;
     }

     public void setDate(String date) {
         this.date = date;
     }

     public void setUrl(String url) {
         this.url = url;
     }
     
     public List<Integer> getSnapshotIds() {
		return snapshotIds;
	}

	public void setVideoId(Long videoId) {
		this.videoId = videoId;
	}

	public Long getVideoId() {
		return videoId;
	}

	public void setSnapshotIds(List<Integer> snapshotIds) {
		this.snapshotIds = snapshotIds;
	}

	@Override
	public String toString() {
		return "BasicVideoInformation{" +
				"name='" + name + '\'' +
				", date='" + date + '\'' +
				", url='" + url + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeLong unboxes videoId, so it must be set before parceling or a NullPointerException
		// is thrown.
		dest.writeLong(this.videoId);
		dest.writeString(this.name);
		dest.writeString(this.date);
		dest.writeString(this.url);
		dest.writeList(this.snapshotIds);
	}

	protected BasicVideoInformation(Parcel in) {
		this.videoId = in.readLong();
		this.name = in.readString();
		this.date = in.readString();
		this.url = in.readString();
		// Snapshot ids come back into a fresh ArrayList as boxed Integers.
		this.snapshotIds = new ArrayList<>();
		in.readList(this.snapshotIds, Integer.class.getClassLoader());
	}

	public static final Creator<BasicVideoInformation> CREATOR = new Creator<BasicVideoInformation>() {
		public BasicVideoInformation createFromParcel(Parcel source) {
			return new BasicVideoInformation(source);
		}

		public BasicVideoInformation[] newArray(int size) {
			return new BasicVideoInformation[size];
		}
	};
}
