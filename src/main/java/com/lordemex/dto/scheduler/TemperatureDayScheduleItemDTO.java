/*
 * Adds a float temperature to the base item; it is 0.0 until setTemperature is called, and no unit
 * or range is enforced.
 */
package com.lordemex.dto.scheduler;

/**
 * A schedule item that sets a temperature at its time of day.
 */
public class TemperatureDayScheduleItemDTO extends DayScheduleItemDTO {

	private float temperature;

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

}
