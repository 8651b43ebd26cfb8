/*
 * Writes a LocalTime as a JSON string through the shared output formatter; LocalTimeDeserializer
 * does the reverse.
 */
package com.lordemex.dto.jackson;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.LocalTime;

public class LocalTimeSerializer extends JsonSerializer<LocalTime> {
    @Override
    public void serialize(LocalTime localTime,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException {
        // Output uses a different formatter constant from input, so written values parse back only
        // if the two formats agree.
        jsonGenerator.writeString(localTime.toString(Defaults.DEFAULT_TIME_FORMAT_OUT));
    }
}
