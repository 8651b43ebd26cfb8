/*
 * Holds one notice as two strings, filled either by Jackson or by the two-argument constructor. It
 * is passed between components as a Parcel and stored whole through Serializable.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One notice of an alarm log entry's details: its name and date ("yyyy-MM-dd HH:mm:ss").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeDetails implements Parcelable, Serializable {

	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
	 * changing members makes older stored forms fail to read.
	 */
	private String name;
	private String date;

	public NoticeDetails() {
	}

	public NoticeDetails(String name, String date) {
		this.name = name;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "NoticeDetails{" +
				"name='" + name + '\'' +
				", date='" + date + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.date);
	}

	/**
	 * Reads name and then date, the order writeToParcel writes them, so both sides must change
	 * together.
	 */
	protected NoticeDetails(Parcel in) {
		this.name = in.readString();
		this.date = in.readString();
	}

	public static final Creator<NoticeDetails> CREATOR = new Creator<NoticeDetails>() {
		public NoticeDetails createFromParcel(Parcel source) {
			return new NoticeDetails(source);
		}

		public NoticeDetails[] newArray(int size) {
			return new NoticeDetails[size];
		}
	};
}
