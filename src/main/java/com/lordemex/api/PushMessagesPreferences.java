/*
 * Wraps the list of push message event settings under the JSON key pushMessagePreferences for Gson
 * and Jackson.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PushMessagesPreferences
{

	@Expose
	@JsonProperty(value="pushMessagePreferences")
	@SerializedName(value="pushMessagePreferences")
	private List<PushMessageEvent> pushMessageEvents;

	public List<PushMessageEvent> getPushMesssageEvents()
	{
		return pushMessageEvents;
	}

	public void setPushMessageEvents(List<PushMessageEvent> pushMessageEvents)
	{
		this.pushMessageEvents = pushMessageEvents;
	}

	/**
	 * Throws NullPointerException when the list was never set or was absent from the JSON.
	 */
	public boolean isPushMessagesEmpty() {
		return pushMessageEvents.isEmpty();
	}

}
