/*
 * Carries a named confirmation-signal switch for a bell box, bound to JSON through Gson and
 * Jackson and sent across Android components as a Parcelable. The name and flag are written to the
 * Parcel as a string and one byte, and the Parcel constructor reads them back in that order.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bell16ConfirmationSignal extends BellBoxGeneric implements Parcelable{

	@Expose
	@SerializedName("name")
	@JsonProperty("name")
	private String name;

	/**
	 * Defaults to true, so JSON that omits the key, or an object made with the no-arg constructor,
	 * keeps the signal on.
	 */
	@Expose
	@SerializedName("confirmationSignal")
	@JsonProperty("confirmationSignal")
	private boolean confirmationSignal = true;

	public Bell16ConfirmationSignal() {
	}

	/**
	 * Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
	 */
	protected Bell16ConfirmationSignal(Parcel in) {
		this.name = in.readString();
		this.confirmationSignal = in.readByte() != 0;
	}

	public Bell16ConfirmationSignal(String name, boolean confirmationSignal) {
		this.name = name;
		this.confirmationSignal = confirmationSignal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.name);
		out.writeByte((byte) (this.confirmationSignal ? 1 : 0));
	}

	public static final Creator<Bell16ConfirmationSignal> CREATOR = new Creator<Bell16ConfirmationSignal>() {
		@Override
		public Bell16ConfirmationSignal createFromParcel(Parcel in) {
			return new Bell16ConfirmationSignal(in);
		}

		@Override
		public Bell16ConfirmationSignal[] newArray(int size) {
			return new Bell16ConfirmationSignal[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isConfirmationSignal() {
		return confirmationSignal;
	}

	public void setConfirmationSignal(boolean confirmationSignal) {
		this.confirmationSignal = confirmationSignal;
	}

}
