/*
 * Sends one JSON POST per call through a fresh default Apache client and returns the reply body as
 * UTF-8 text.
 */
package com.elrotia.bsc.app.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClient {

    /**
     * POSTs a JSON body and returns the response body.
     */
    public static String sendPost(String url, String body) throws IOException {
        // try-with-resources closes both the client and the response, even when execute or reading
        // throws.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
            try (CloseableHttpResponse response = client.execute(post)) {
                // The status code is not checked, so an error reply's body comes back like any
                // other; I/O failures propagate as IOException.
                return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
        }
    }
}
