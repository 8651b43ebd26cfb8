/*
 * Carries one alarm log entry between the server, the screens and storage. Jackson fills it from
 * JSON, Parcelable passes it between components, and Serializable lets it be stored whole. The new
 * flag travels through a Parcel but is left out of JSON and, being transient, out of Java
 * serialization, so it comes back false from both.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of the alarm log: what happened (objectType, e.g. 2003 armed, 2004 disarmed,
 * 2011 partially armed), its name, where and when ("yyyy-MM-dd HH:mm:ss", UTC). The "new" flag is
 * kept on the phone only and never comes from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmLogInformation implements Parcelable, Serializable {

	/**
	 * Fixed, so stored forms stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String date;
	private String location;
	private int objectType;
	@JsonIgnore
	private transient boolean isNew;

	public AlarmLogInformation() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	@JsonIgnore
	public boolean isNew() {
		return isNew;
	}

	@JsonIgnore
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public String toString() {
		return "AlarmLogInformation{" +
				"id=" + id +
				", name='" + name + '\'' +
				", date='" + date + '\'' +
				", location='" + location + '\'' +
				", objectType=" + objectType +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue is used for the Long because it can write null, which writeLong cannot.
		dest.writeValue(this.id);
		dest.writeString(this.name);
		dest.writeString(this.date);
		dest.writeString(this.location);
		dest.writeInt(this.objectType);
		dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
	}

	protected AlarmLogInformation(Parcel in) {
		// Fields must be read in exactly the order writeToParcel wrote them, so any change to one
		// method needs the same change to the other.
		this.id = (Long) in.readValue(Long.class.getClassLoader());
		this.name = in.readString();
		this.date = in.readString();
		this.location = in.readString();
		this.objectType = in.readInt();
		this.isNew = in.readByte() != 0;
	}

	public static final Creator<AlarmLogInformation> CREATOR = new Creator<AlarmLogInformation>() {
		public AlarmLogInformation createFromParcel(Parcel source) {
			return new AlarmLogInformation(source);
		}

		public AlarmLogInformation[] newArray(int size) {
			return new AlarmLogInformation[size];
		}
	};
}
