package com.pritaren.stressdetective.network;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Reads a response body as text.
 */
public class DecodeEntity {

    /**
     * The whole body as ASCII text, or null when there is no body.
     */
    public static String getASCIIContentFromEntity(HttpEntity entity) throws IOException {
        // US-ASCII is only the fallback. A charset named in the response's Content-Type header
        // takes its place.
        return entity == null ? null : EntityUtils.toString(entity, "US-ASCII");
    }
}
