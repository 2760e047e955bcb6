// Replacement for the Apollo platform's client library, which no registry serves: only the
// members this program calls, written from its callers.
package com.xforceplus.apollo.client.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Client of the platform's HTTP gateway: every call is a POST to the gateway host, the action
 * chosen by the `action` header.
 */
public class HttpClientFactory {

    private final String host;

    private final String authentication;

    private HttpClientFactory(String host, String authentication) {
        this.host = host;
        this.authentication = authentication;
    }

    public static HttpClientFactory getHttpClientFactory(String host, String authentication) {
        return new HttpClientFactory(host, authentication);
    }

    /**
     * @param path appended to the gateway host; "" for the host itself
     * @return the response body
     * @throws IOException when the gateway cannot be reached or answers with an error status
     */
    public String post(String action, Map<String, String> headers, String body, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        connection.setRequestProperty("Authentication", authentication);
        connection.setRequestProperty("action", action);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status >= 400) {
            throw new IOException("gateway answered HTTP " + status + " for action " + action);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
