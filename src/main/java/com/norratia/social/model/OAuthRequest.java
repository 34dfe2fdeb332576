/*
 * Collects a verb, a URL, query and body parameters and headers, and sends them with
 * HttpURLConnection. Parameters and headers go out in the order they were added. send builds the
 * full URL, sets the method and headers, writes a body only for POST and PUT, and wraps the
 * connection in a Response.
 */
package com.norratia.social.model;

import com.norratia.social.exceptions.OAuthException;
import com.norratia.social.utils.OAuthEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request to a service. Query parameters go on the URL, body parameters are sent
 * form-encoded in UTF-8.
 */
public class OAuthRequest {
    private final Verb verb;
    private final String url;
    /**
     * LinkedHashMap keeps insertion order; adding a name again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> querystringParams = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public OAuthRequest(Verb verb, String url) {
        this.verb = verb;
        this.url = url;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addQuerystringParameter(String name, String value) {
        querystringParams.put(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Verb getVerb() {
        return verb;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getQuerystringParams() {
        // Returns the map itself, so changes the caller makes to it go into the request.
        return querystringParams;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public Response send() {
        try {
            String completeUrl = url;
            if (!querystringParams.isEmpty()) {
                // A URL that already has a query gets &, otherwise ?; a URL ending in /p?a=1 plus
                // b=2 gives /p?a=1&b=2.
                completeUrl += (url.indexOf('?') < 0 ? "?" : "&") + formEncode(querystringParams);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(completeUrl).openConnection();
            connection.setRequestMethod(verb.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers must be set before the output stream is opened, because the connection
                // starts at that point.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Other verbs send no body, so body parameters on a GET are dropped.
            if (verb == Verb.POST || verb == Verb.PUT) {
                byte[] body = formEncode(bodyParams).getBytes("UTF-8");
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type given through
                // addHeader.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is the byte count of the UTF-8 body, which fixed-length mode requires
                // to match exactly what is written.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return new Response(connection);
        } catch (IOException e) {
            // The message names the base URL, without the added query.
            throw new OAuthException("Problems while sending the request to " + url, e);
        }
    }

    private static String formEncode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Separators go only between pairs, so an empty map gives an empty string and a single
            // pair has no &.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(OAuthEncoder.encode(param.getKey())).append('=')
                    .append(OAuthEncoder.encode(param.getValue()));
        }
        return builder.toString();
    }
}
