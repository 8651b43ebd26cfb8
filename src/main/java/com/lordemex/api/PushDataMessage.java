/*
 * Push message envelope that holds a recipient string, a DataMessage payload and a priority, plus
 * public string codes for message types, events and device states. Jackson can build it through
 * the no-argument constructor and the setters and skips unknown JSON keys; instances are also
 * Java-serializable.
 */
package com.lordemex.api;

import com.lordemex.dto.push.DataMessage;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class PushDataMessage implements Serializable
{

	/**
	 * Literal codes exposed by name; their spellings mix camelCase, snake_case and plain
	 * lowercase, so each value must be copied exactly.
	 */
	public static final String CAMERA_RECORDING_EVENT = "cameraAutomaticRecording";
	public static final String CAMERA_EVENT = "cameraEvent";
	public static final String AUTO_ARM_EVENT = "autoArmEvent";
	public static final String ALARM_CHANGE_EVENT = "alarm_change_event";

	public static final String TYPE_EVENT = "event";
	public static final String TYPE_ALARM = "alarm";
	public static final String TYPE_DOOR_OPEN_ARMED = "doorOpenArmed";
	public static final String TYPE_DOOR_OPEN_PARTIALLY = "doorOpenPartially";
	public static final String TYPE_FIRMWARE_UPGRADE = "firmwareUpgrade";
	public static final String TYPE_FIRMWARE_UPGRADE_STEP = "firmwareUpdateStep";
	public static final String TYPE_USER_REMOVED = "userRemoved";
	public static final String TYPE_USER_REMOVED_UPDATE = "userRemovedUpdate";
	public static final String TYPE_USER_REMOVED_DELETE = "userRemovedDelete";
	public static final String TYPE_SYSTEM_FAILED = "systemnotok";
	public static final String TYPE_SWITCH_PLUG = "switchPlug";

	public static final String ALARM_STATUS_CHANGE_BY_SCHEDULER = "alarm_status_change_by_scheduler";
	public static final String ALARM_STATUS_FAILED_BY_SCHEDULER = "alarm_status_change_failed_by_scheduler";
	public static final String ALARM_STATUS_CHANGE_DISARM = "alarm_status_change_disarm";

	/**
	 * Value that can be passed as the priority argument.
	 */
	public static final String PRIORITY_HIGH = "high";

	public static final String lowBattery = "sensorbatterylow";
	public static final String goodBattery = "sensorbatterylowrestore";

	public static final String jam = "jam";
	public static final String jamRestore = "jamrestore";

	public static final String panelBatteryMiss = "panelbatterymiss";
	public static final String panelBatteryMissRestore = "panelbatterymissrestore";

	public static final String panelBatteryLow = "panelbatterylow";
	public static final String panelBatteryLowRestore = "panelbatterylowrestore";

	public static final String sensorMissing = "sensormissing";
	public static final String sensorMissingRestore = "sensormissingrestore";

	public static final String camunreachable = "camunreachable";
	public static final String camunreachablerestore = "camunreachablerestore";

	public static final String cameraUpgrade = "cameraUpgrade";
	public static final String gatewayUpgrade = "gatewayUpgrade";

	public static final String cpgunreachable = "cpgunreachable";
	public static final String cpgunreachablerestore = "cpgunreachablerestore";

	/**
	 * Fixed, so serialized instances stay readable after compatible edits to this class; changing
	 * it makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = -7611891980785183033L;

	private String to;
	/**
	 * Serializing this object also serializes data, so DataMessage must be serializable or writing
	 * throws NotSerializableException.
	 */
	private DataMessage data;
	private String priority;

	/**
	 * Needed for deserialization through the setters.
	 */
	public PushDataMessage()
	{

	}

	public PushDataMessage( String to, DataMessage data, String priority )
	{
		this.to = to;
		this.data = data;
		this.priority = priority;
	}

	public String getTo()
	{
		return to;
	}

	public void setTo( String to )
	{
		this.to = to;
	}

	public DataMessage getData()
	{
		return data;
	}

	public void setData( DataMessage data )
	{
		this.data = data;
	}

	public String getPriority()
	{
		return priority;
	}

	public void setPriority( String priority )
	{
		this.priority = priority;
	}

	@Override
	public String toString()
	{
		// Labels itself PushMessage, not PushDataMessage; data prints through DataMessage's own
		// toString.
		return "PushMessage{" +
				"to='" + to + '\'' +
				", data=" + data +
				", priority='" + priority + '\'' +
				'}';
	}

	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}
}
