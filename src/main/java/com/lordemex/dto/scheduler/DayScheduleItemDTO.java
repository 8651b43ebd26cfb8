/*
 * Abstract base for one timed entry in a day's schedule. Subclasses add their own values and
 * inherit ordering by timeOfDay.
 */
package com.lordemex.dto.scheduler;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.LocalTime;

public abstract class DayScheduleItemDTO implements Comparable<DayScheduleItemDTO> {

	private LocalTime timeOfDay;

	public LocalTime getTimeOfDay() {
		return timeOfDay;
	}

	public void setTimeOfDay(LocalTime timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

	@Override
	public String toString() {
		// Reflection also picks up fields from subclasses, so their values appear in the output.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public int compareTo(DayScheduleItemDTO o) {
		// CompareToBuilder puts a null time before any non-null one, so null sorts before 06:00,
		// which sorts before 18:00.
		return (new CompareToBuilder()).append(this.timeOfDay, o.timeOfDay).toComparison();
	}

}
