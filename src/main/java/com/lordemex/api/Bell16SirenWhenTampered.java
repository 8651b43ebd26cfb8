/*
 * Carries a named siren-on-tamper switch for a bell box, bound to JSON through Gson and Jackson
 * and passed across Android components as a Parcelable. The Parcel holds the name as a string
 * followed by the flag as one byte, and both sides must keep that order.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bell16SirenWhenTampered  extends BellBoxGeneric implements Parcelable{

	@Expose
	@SerializedName("name")
	@JsonProperty("name")
	private String name;

	/**
	 * Defaults to true, so a missing sirenWhenTampered key in JSON, or the no-arg constructor,
	 * leaves the siren enabled on tamper.
	 */
	@Expose
	@SerializedName("sirenWhenTampered")
	@JsonProperty("sirenWhenTampered")
	private boolean sirenWhenTampered = true;

	public Bell16SirenWhenTampered() {
	}

	protected Bell16SirenWhenTampered(Parcel in) {
		this.name = in.readString();
		this.sirenWhenTampered = in.readByte() != 0;
	}

	public Bell16SirenWhenTampered(String name, boolean sirenWhenTampered) {
		this.name = name;
		this.sirenWhenTampered = sirenWhenTampered;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		// Encodes true as 1 and false as 0; the Parcel constructor treats any non-zero byte as
		// true.
		out.writeByte((byte) (this.sirenWhenTampered ? 1 : 0));
	}

	public static final Creator<Bell16SirenWhenTampered> CREATOR = new Creator<Bell16SirenWhenTampered>() {
		@Override
		public Bell16SirenWhenTampered createFromParcel(Parcel in) {
			return new Bell16SirenWhenTampered(in);
		}

		@Override
		public Bell16SirenWhenTampered[] newArray(int size) {
			return new Bell16SirenWhenTampered[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSirenWhenTampered() {
		return sirenWhenTampered;
	}

	public void setSirenWhenTampered(boolean sirenWhenTampered) {
		this.sirenWhenTampered = sirenWhenTampered;
	}


}
