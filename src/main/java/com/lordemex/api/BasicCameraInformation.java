/*
 * Describes one camera by id, name, model, status, infrared value, SSID and firmware details,
 * bound to JSON through Gson and Jackson and passed across Android components as a Parcelable. The
 * five string fields with JsonProperty carry explicit Jackson names, while ssid and
 * firmwareInformation rely on Gson's SerializedName and on their getter and setter pairs for
 * Jackson. The Parcel constructor reads back the six strings and the nested firmware object in the
 * order writeToParcel writes them.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicCameraInformation extends LordemexSmartDevice implements  Parcelable{

	@Expose
	@SerializedName("id")
	@JsonProperty("id")
    private String id;
	@Expose
	@SerializedName("name")
	@JsonProperty("name")
    private String name;
	/**
	 * Status and infrared value are stored as text exactly as received, not as numbers or enums.
	 */
	@Expose
	@SerializedName("modelName")
	@JsonProperty("modelName")
    private String modelName;;
	@Expose
	@SerializedName("cameraStatus")
	@JsonProperty("cameraStatus")
    private String cameraStatus;;
	@Expose
	@SerializedName("infraredValue")
	@JsonProperty("infraredValue")
    private String infraredValue;;

	@Expose
	@SerializedName("ssid")
	private String ssid;
	/**
	 * Nested object serialized by Gson under its own key; on a Parcel it travels as a nested
	 * Parcelable.
	 */
	@Expose
	@SerializedName("firmwareInformation")
	private CameraFirmwareInformation firmwareInformation;

    public BasicCameraInformation() {
    }

    public BasicCameraInformation(String id, String name, String modelName, String cameraStatus, String infraredValue,
								  String ssid, CameraFirmwareInformation firmwareInformation) {
        this.id = id;
        this.name = name;
        this.modelName = modelName;
        this.cameraStatus = cameraStatus;
        this.infraredValue = infraredValue;
		this.ssid = ssid;
		this.firmwareInformation = firmwareInformation;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(String cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public String getInfraredValue() {
        return infraredValue;
    }

    public void setInfraredValue(String infraredValue) {
        this.infraredValue = infraredValue;
    }

	/**
	 * Leaves out ssid and firmwareInformation, so log output shows only the first five fields.
	 */
	@Override
	public String toString() {
		return "BasicCameraInformation{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", modelName='" + modelName + '\'' +
				", cameraStatus='" + cameraStatus + '\'' +
				", infraredValue='" + infraredValue + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.id);
		out.writeString(this.name);
		out.writeString(this.modelName);
		out.writeString(this.cameraStatus);
		out.writeString(this.infraredValue);
		out.writeString(this.ssid);
		// writeParcelable stores the concrete class name before the object's own data, which
		// readParcelable needs to find the right CREATOR.
		out.writeParcelable(this.firmwareInformation, flags);
	}



	public CameraFirmwareInformation getFirmwareInformation() {
		return firmwareInformation;
	}

	public void setFirmwareInformation(CameraFirmwareInformation firmwareInformation) {
		this.firmwareInformation = firmwareInformation;
	}

	/**
	 * Read order must mirror writeToParcel exactly; the class loader lets readParcelable resolve
	 * the firmware type's CREATOR.
	 */
	protected BasicCameraInformation(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.modelName = in.readString();
		this.cameraStatus = in.readString();
		this.infraredValue = in.readString();
		this.ssid = in.readString();
		this.firmwareInformation = in.readParcelable(CameraFirmwareInformation.class.getClassLoader());
	}

	public static final Creator<BasicCameraInformation> CREATOR = new Creator<BasicCameraInformation>() {
		public BasicCameraInformation createFromParcel(Parcel source) {
			return new BasicCameraInformation(source);
		}

		public BasicCameraInformation[] newArray(int size) {
			return new BasicCameraInformation[size];
		}
	};

	/**
	 * Jackson reaches ssid through this getter and setSsid, since the field has no JsonProperty.
	 */
	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
