/*
 * Wraps the list of Camera objects for one account so Gson can read it from the cameras key and
 * Android can pass it as a Parcelable.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountCameras implements Parcelable {

	 @Expose
     @SerializedName("cameras")
     List<Camera> cameras;
	
	 public AccountCameras() {
	}
	
	public AccountCameras(List<Camera> cameras) {
		super();
		this.cameras = cameras;
	}

	public List<Camera> getCameras() {
		return cameras;
	}

	public void setCameras(List<Camera> cameras) {
		this.cameras = cameras;
	}

	@Override
	public String toString() {
		return "AccountCameras{" +
				"cameras=" + cameras +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList records the list length and then each element, so every Camera element must be
		// a type a Parcel can write.
		dest.writeList(this.cameras);
	}

	/**
	 * Fills a fresh ArrayList so the restored object holds a list object, using Camera's class
	 * loader to rebuild each element.
	 */
	protected AccountCameras(Parcel in) {
		this.cameras = new ArrayList<>();
		in.readList(this.cameras, Camera.class.getClassLoader());
	}

	public static final Creator<AccountCameras> CREATOR = new Creator<AccountCameras>() {
		public AccountCameras createFromParcel(Parcel source) {
			return new AccountCameras(source);
		}

		public AccountCameras[] newArray(int size) {
			return new AccountCameras[size];
		}
	};
}
