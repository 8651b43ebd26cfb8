/*
 * Carries a named learn-mode switch for a bell box, bound to JSON through Gson and Jackson and
 * passed across Android components as a Parcelable, with the name and flag sent as a string then
 * one byte.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bell16LearnMode extends BellBoxGeneric implements Parcelable{

	@Expose
	@SerializedName("name")
	@JsonProperty("name")
	private String name;

	/**
	 * Starts true, so parsing JSON without learnMode or using the no-arg constructor leaves learn
	 * mode on.
	 */
	@Expose
	@SerializedName("learnMode")
	@JsonProperty("learnMode")
	private boolean learnMode = true;

	public Bell16LearnMode() {
	}

	/**
	 * Reads in the same order writeToParcel writes: name first, then the flag byte, where non-zero
	 * means true.
	 */
	protected Bell16LearnMode(Parcel in) {
		this.name = in.readString();
		this.learnMode = in.readByte() != 0;
	}

	public Bell16LearnMode(String name, boolean learnMode) {
		this.name = name;
		this.learnMode = learnMode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		out.writeByte((byte) (this.learnMode ? 1 : 0));
	}

	public static final Creator<Bell16LearnMode> CREATOR = new Creator<Bell16LearnMode>() {
		@Override
		public Bell16LearnMode createFromParcel(Parcel in) {
			return new Bell16LearnMode(in);
		}

		@Override
		public Bell16LearnMode[] newArray(int size) {
			return new Bell16LearnMode[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLearnMode() {
		return learnMode;
	}

	public void setLearnMode(boolean learnMode) {
		this.learnMode = learnMode;
	}

}
