/*
 * Week days in Monday-first declaration order, which sets their ordinal-based sort order.
 */
package com.lordemex.dto.scheduler;

public enum DayOfWeek {
	MON,
	TUE,
	WED,
	THU,
	FRI,
	SAT,
	SUN
}
