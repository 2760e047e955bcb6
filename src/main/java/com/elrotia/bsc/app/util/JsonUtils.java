/*
 * Turns any object into JSON text through one shared Jackson ObjectMapper.
 */
package com.elrotia.bsc.app.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    /**
     * Jackson's ObjectMapper can be shared across threads once configured, so one instance serves
     * every caller.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String writeObjectToJson(Object object) throws JsonProcessingException {
        return MAPPER.writeValueAsString(object);
    }
}
