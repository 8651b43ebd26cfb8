/*
 * Represents one accessory's arming behaviour as an id, a type id, a location text and five flags,
 * bound to JSON by both Gson and Jackson and passed between Android components as a Parcelable.
 * Instances come from the no-arg constructor plus setters, the full constructor, or the Parcel
 * constructor through CREATOR. writeToParcel and the Parcel constructor must list the fields in
 * the same order, since a Parcel carries no field names.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson skips JSON keys with no matching property instead of failing, so extra fields in the
 * input are tolerated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessorySetting extends LordemexSmartDevice implements Parcelable{

	@Expose
	@SerializedName("id")
    @JsonProperty("id") 
    private int id;
	@Expose
	@SerializedName("typeId")
    @JsonProperty("typeId")
    private int typeId;
	@Expose
	@SerializedName("location")
    @JsonProperty("location")
    private String location;
	/**
	 * Starts true, so an object built with the no-arg constructor, or parsed from JSON lacking
	 * this key, counts as active when armed; the other four flags start false.
	 */
	@Expose
	@SerializedName("activeWhenArmed")
    @JsonProperty("activeWhenArmed")
    private boolean activeWhenArmed = true;
	@Expose
	@SerializedName("activeWhenPartially")
    @JsonProperty("activeWhenPartially")
    private boolean activeWhenPartially;
	@Expose
	@SerializedName("activeWhenDisarmed")
    @JsonProperty("activeWhenDisarmed")
    private boolean activeWhenDisarmed;
	@Expose
	@SerializedName("delayedWhenArmed")
    @JsonProperty("delayedWhenArmed")
    private boolean delayedWhenArmed;
	@Expose
	@SerializedName("delayedWhenPartially")
    @JsonProperty("delayedWhenPartially")
    private boolean delayedWhenPartially;
	
	public AccessorySetting(){}
	
	/**
	 * Sets every field at once; the assignment order differs from the argument order, but each
	 * value lands in its same-named field.
	 */
	public AccessorySetting(int id,int typeId,String location,boolean activeWhenArmed,boolean activeWhenPartially,boolean activeWhenDisarmed,boolean delayedWhenArmed, boolean delayedWhenPartially){
		this.id = id;
		this.typeId = typeId;
		this.activeWhenArmed = activeWhenArmed;
		this.activeWhenPartially = activeWhenPartially;
		this.activeWhenDisarmed = activeWhenDisarmed;
		this.delayedWhenArmed = delayedWhenArmed;
		this.delayedWhenPartially = delayedWhenPartially;		
		this.location = location;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: two ints, a string, then five
	 * bytes where any non-zero byte means true.
	 */
	protected AccessorySetting(Parcel in){
		this.id = in.readInt();
		this.typeId = in.readInt();
		this.location = in.readString();
		this.activeWhenArmed = in.readByte() != 0 ;
		this.activeWhenPartially = in.readByte() != 0;
		this.activeWhenDisarmed = in.readByte() != 0;
		this.delayedWhenArmed = in.readByte() != 0;
		this.delayedWhenPartially = in.readByte() != 0;
	}
	
	public void setActiveWhenArmed(boolean activeWhenArmed) {
		this.activeWhenArmed = activeWhenArmed;
	}

	public boolean getActiveWhenArmed() {
		return this.activeWhenArmed;
	}

	public void setActiveWhenPartially(boolean activeWhenPartially) {
		this.activeWhenPartially = activeWhenPartially;
	}

	public boolean getActiveWhenPartially() {
		return this.activeWhenPartially;
	}

	public void setActiveWhenDisarmed(boolean activeWhenDisarmed) {
		this.activeWhenDisarmed = activeWhenDisarmed;
	}

	public boolean getActiveWhenDisarmed() {
		return this.activeWhenDisarmed;
	}

	public void setDelayedWhenArmed(boolean delayedWhenArmed) {
		this.delayedWhenArmed = delayedWhenArmed;
	}

	public boolean getDelayedWhenArmed() {
		return this.delayedWhenArmed;
	}

	public void setDelayedWhenPartially(boolean delayedWhenPartially) {
		this.delayedWhenPartially = delayedWhenPartially;
	}

	public boolean getDelayedWhenPartially() {
		return this.delayedWhenPartially;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getTypeId() {
		return this.typeId;
	}
		
	public void setLocation(String location){
		this.location = location;
	}
	
	public String getLocation(){
		return this.location;
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents(){
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeInt(this.typeId);
		out.writeString(this.location);
		out.writeByte((byte) (this.activeWhenArmed ? 1 : 0));
		out.writeByte((byte) (this.activeWhenPartially ? 1 : 0));
		out.writeByte((byte) (this.activeWhenDisarmed ? 1 : 0));
		out.writeByte((byte) (this.delayedWhenArmed ? 1 : 0)); 
		out.writeByte((byte) (this.delayedWhenPartially ? 1 : 0));
	}
	/**
	 * Android looks up this static field by name to rebuild instances; newArray only allocates an
	 * array of nulls.
	 */
	public static final Parcelable.Creator<AccessorySetting> CREATOR = new Parcelable.Creator<AccessorySetting>(){
		@Override
		public AccessorySetting createFromParcel(Parcel parcel){
			return new AccessorySetting(parcel);
		}

		@Override
		public AccessorySetting[] newArray(int size){
			return new AccessorySetting[size];
		}
	};

}
