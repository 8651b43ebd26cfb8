/*
 * Jackson ObjectMapper that can read and write Joda LocalTime values, using the paired
 * deserializer and serializer in this package.
 */
package com.lordemex.dto.jackson;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;
import org.joda.time.LocalTime;

public class CustomObjectMapper extends ObjectMapper {

    public CustomObjectMapper() {
        // The module is registered in the constructor, so every new instance is ready before its
        // first read or write.
        SimpleModule simpleModule = new SimpleModule(
                "customSimpleModule", new Version(0, 2, 0, ""));
        simpleModule.addDeserializer(LocalTime.class, new LocalTimeDeserializer());
        simpleModule.addSerializer(LocalTime.class, new LocalTimeSerializer());
        this.registerModule(simpleModule);
    }

}
