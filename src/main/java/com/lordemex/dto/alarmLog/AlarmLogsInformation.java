/*
 * Wraps a list of AlarmLogInformation records, so a whole set of alarm logs can be mapped to and
 * from JSON and serialized as one object; unknown JSON fields are ignored.
 */
package com.lordemex.dto.alarmLog;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmLogsInformation implements Serializable {
    
	private static final long serialVersionUID = -7342322512810281086L;

	/**
	 * The list passed in is stored as is, not copied, and stays null until the constructor or
	 * setter supplies one.
	 */
	private List<AlarmLogInformation> alarmLogInformations;

    public AlarmLogsInformation(){
    }

    public AlarmLogsInformation(List<AlarmLogInformation> alarmLogInformations) {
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
