/*
 * Empty serializable payload. Because it ignores unknown properties, any JSON object binds to it
 * and all of that object's fields are dropped.
 */
package com.lordemex.dto.push;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StubPayload implements Serializable {

    private static final long serialVersionUID = 7257529591763193011L;
}
