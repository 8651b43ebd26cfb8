package com.lordemex.dto.scheduler;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class ScheduleDTO<I extends DayScheduleItemDTO> {

	/**
	 * Null until set. A day absent from the map simply has no entries.
	 */
	private Map<DayOfWeek, List<I>> weekSchedule;

	@JsonProperty("weekSchedule")
	public Map<DayOfWeek, List<I>> getWeekSchedule() {
		return weekSchedule;
	}

	// Deserialized into a TreeMap so the days stay in enum order
	@SuppressWarnings("unchecked")
	@JsonDeserialize(as = TreeMap.class, contentAs = List.class, keyAs = DayOfWeek.class)
	public void setWeekSchedule(Map<DayOfWeek, List<I>> weekSchedule) {
		// The map is kept by reference. A map passed in from code need not be a TreeMap, so day
		// ordering is guaranteed only for maps Jackson builds.
		this.weekSchedule = weekSchedule;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
