/*
 * Holds a list of AlarmLogInformation entries as one Java-serializable object that Jackson fills
 * through its getter and setter, ignoring unknown keys.
 */
package com.lordemex.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmLogsInformation implements Serializable {

	/**
	 * Fixed version id, so serialized bytes stay readable as long as the field layout does not
	 * change incompatibly.
	 */
	private static final long serialVersionUID = -7342322512810281086L;
	private List<AlarmLogInformation> alarmLogInformations;

	public AlarmLogsInformation() {
	}

	public AlarmLogsInformation(List<AlarmLogInformation> alarmLogInformations) {
		super();
		this.alarmLogInformations = alarmLogInformations;
	}

	public List<AlarmLogInformation> getAlarmLogInformations() {
		return alarmLogInformations;
	}

	public void setAlarmLogInformations(List<AlarmLogInformation> alarmLogInformations) {
		this.alarmLogInformations = alarmLogInformations;
	}

	@Override
	public String toString() {
		return "AlarmLogsInformation{" +
				"alarmLogInformations=" + alarmLogInformations +
				'}';
	}
}
