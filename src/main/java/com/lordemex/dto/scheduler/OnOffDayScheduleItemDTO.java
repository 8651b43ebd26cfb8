/*
 * Adds one boolean to the base item; it is false, meaning off, until setOn is called.
 */
package com.lordemex.dto.scheduler;

/**
 * A schedule item that switches on or off at its time of day.
 */
public class OnOffDayScheduleItemDTO extends DayScheduleItemDTO {

	private boolean on;

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

}
