/*
 * Holds shared Joda-Time formatters for schedule times; Joda formatters are immutable, so these
 * static instances can be used from any thread.
 */
package com.lordemex.dto.jackson;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Time formats of the schedule JSON: times are read with seconds and written with seconds,
 * e.g. "22:30:00".
 */
public class Defaults {

    public static final DateTimeFormatter DEFAULT_TIME_FORMAT_IN = DateTimeFormat.forPattern("HH:mm:ss");

    public static final DateTimeFormatter DEFAULT_TIME_FORMAT_OUT = DateTimeFormat.forPattern("HH:mm:ss");
}
