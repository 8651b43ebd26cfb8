/*
 * Pairs a list of NoticeDetails with a list of VideoDetails for one alarm, mapped by Jackson
 * through its getters and setters since the fields carry no annotations. It can cross Android
 * components as a Parcelable or travel through Java serialization; the parcel form writes the
 * notice list before the video list and reads them back in that order.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are ignored rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmDetails implements Parcelable, Serializable {
	private List<NoticeDetails> noticeDetailsList;
	private List<VideoDetails> videoDetailsList;

	public AlarmDetails() {
	}

	public AlarmDetails(List<NoticeDetails> noticeDetailsList, List<VideoDetails> videoDetailsList) {
		super();
		this.noticeDetailsList = noticeDetailsList;
		this.videoDetailsList = videoDetailsList;
	}

	public List<NoticeDetails> getNoticeDetailsList() {
		return noticeDetailsList;
	}

	public void setNoticeDetailsList(List<NoticeDetails> noticeDetailsList) {
		this.noticeDetailsList = noticeDetailsList;
	}

	public List<VideoDetails> getVideoDetailsList() {
		return videoDetailsList;
	}

	public void setVideoDetailsList(List<VideoDetails> videoDetailsList) {
		this.videoDetailsList = videoDetailsList;
	}

	@Override
	public String toString() {
		return "AlarmDetails{" +
				"noticeDetailsList=" + noticeDetailsList +
				", videoDetailsList=" + videoDetailsList +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.noticeDetailsList);
		dest.writeList(this.videoDetailsList);
	}

	/**
	 * Each list is rebuilt into a new ArrayList with its element class's loader, in the same
	 * notice-then-video order writeToParcel uses.
	 */
	protected AlarmDetails(Parcel in) {
		this.noticeDetailsList = new ArrayList<>();
		in.readList(this.noticeDetailsList, NoticeDetails.class.getClassLoader());
		this.videoDetailsList = new ArrayList<>();
		in.readList(this.videoDetailsList, VideoDetails.class.getClassLoader());
	}

	public static final Creator<AlarmDetails> CREATOR = new Creator<AlarmDetails>() {
		public AlarmDetails createFromParcel(Parcel source) {
			return new AlarmDetails(source);
		}

		public AlarmDetails[] newArray(int size) {
			return new AlarmDetails[size];
		}
	};
}
