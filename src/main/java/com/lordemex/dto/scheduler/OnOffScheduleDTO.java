/*
 * A ScheduleDTO whose day entries are OnOffDayScheduleItemDTO items.
 */
package com.lordemex.dto.scheduler;

public class OnOffScheduleDTO extends ScheduleDTO<OnOffDayScheduleItemDTO> {

}
