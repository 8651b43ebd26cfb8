/*
 * Jackson mapper preset used by both fetchers: unknown JSON keys are skipped instead of failing
 * the parse, and fields of any visibility, private included, are bound directly.
 */
package com.lordemex.api.jackson;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;

/**
 * Custom mapper based on Jackson ObjectMapper class
 */
public class CustomObjectMapper extends ObjectMapper {

	public CustomObjectMapper() {
		super();
		configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
		// The module adds no serializers or deserializers of its own.
		registerModule(new SimpleModule("customSimpleModule", new Version(0, 2, 0, "")));
	}
}
