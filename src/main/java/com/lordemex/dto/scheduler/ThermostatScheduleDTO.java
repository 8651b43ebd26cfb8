/*
 * A ScheduleDTO whose day entries are TemperatureDayScheduleItemDTO items.
 */
package com.lordemex.dto.scheduler;

public class ThermostatScheduleDTO extends ScheduleDTO<TemperatureDayScheduleItemDTO> {

}
