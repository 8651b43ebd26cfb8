/*
 * Turns a JSON string into a Joda LocalTime using the shared input formatter, and maps blank text
 * to null.
 */
package com.lordemex.dto.jackson;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.joda.time.LocalTime;

public class LocalTimeDeserializer extends JsonDeserializer<LocalTime> {

    @Override
    public LocalTime deserialize(JsonParser jsonParser,
                                 DeserializationContext deserializationContext) throws IOException {
        // Trimming first means "  " and "" both become null instead of reaching the parser, which
        // would reject them.
        String time = jsonParser.getText().trim();
        if (time.length() == 0) {
            return null;
        } else {
            // Text that does not match the formatter makes Joda throw IllegalArgumentException.
            return Defaults.DEFAULT_TIME_FORMAT_IN.parseLocalTime(time);
        }
    }
}
