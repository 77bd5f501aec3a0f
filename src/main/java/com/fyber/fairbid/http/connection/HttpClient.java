/*
 * Builds the URL from the base and the query parameters, then opens an HttpURLConnection with
 * 15-second connect and read timeouts. It sets the User-Agent, then the caller's headers, and
 * writes the JSON body when one is given. A status below 400 is parsed by the handler and passed
 * to onSuccess. A status of 400 or above has its error body parsed where possible and goes to
 * onError with the server's reason phrase. An I/O failure goes to onError with status -1. All of
 * this runs in send on the executor's thread, and the connection is disconnected whatever happens.
 */
package com.fyber.fairbid.http.connection;

import android.net.Uri;

import com.fyber.fairbid.http.requests.DefaultUserAgentProvider;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler;
import com.fyber.fairbid.internal.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * One request, a GET or, with a post body, a POST, sent on the executor given to trigger; its
 * answer goes to the response handler, if there is one.
 */
public final class HttpClient {
    /**
     * Applied separately to the connect and to each wait for data while reading.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final String url;
    private final Map<String, String> requestParams;
    private final JsonObjectResponseHandler responseHandler;
    private final JsonPostBodyProvider postBodyProvider;
    private final Map<String, String> headers;
    private final DefaultUserAgentProvider userAgentProvider;

    HttpClient(Builder builder) {
        this.url = builder.url;
        this.requestParams = builder.requestParams;
        this.responseHandler = builder.responseHandler;
        this.postBodyProvider = builder.postBodyProvider;
        this.headers = builder.headers;
        this.userAgentProvider = builder.userAgentProvider;
    }

    public static Builder createHttpConnectionBuilder(String url) {
        return new Builder(url);
    }

    public void trigger(Executor executor) {
        executor.execute(this::send);
    }

    private void send() {
        // appendQueryParameter keeps any query already in the URL and encodes each key and value.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : requestParams.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (userAgentProvider != null) {
                // Set before the custom headers, so a User-Agent entry in the headers map replaces
                // it.
                connection.setRequestProperty("User-Agent", userAgentProvider.getUserAgent());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (postBodyProvider != null) {
                connection.setDoOutput(true);
                // Set after the custom headers, so it overrides any Content-Type they carry.
                connection.setRequestProperty("Content-Type", JsonPostBodyProvider.CONTENT_TYPE);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postBodyProvider.getBody());
                }
            }
            // Reading the response code sends the request, and this happens even with no handler,
            // so a request whose answer is ignored is still made.
            int statusCode = connection.getResponseCode();
            Map<String, List<String>> headers = connection.getHeaderFields();
            if (responseHandler == null) {
                return;
            }
            // Any code below 400, 3xx included, takes the success path.
            if (statusCode < 400) {
                Object response;
                try (InputStream in = connection.getInputStream()) {
                    response = responseHandler.process(statusCode, in);
                } catch (JSONException e) {
                    responseHandler.onError(statusCode, headers, null, "Invalid JSON: " + e.getMessage());
                    return;
                }
                responseHandler.onSuccess(statusCode, headers, response);
            } else {
                Object errorResponse = null;
                // getErrorStream may return null; process then yields null, so onError still runs,
                // with no error body.
                try (InputStream in = connection.getErrorStream()) {
                    errorResponse = responseHandler.process(statusCode, in);
                } catch (JSONException | IOException e) {
                    // an error body that is not JSON is left out
                }
                // The message is the HTTP reason phrase, such as "Not Found" for 404, and may be
                // null.
                responseHandler.onError(statusCode, headers, errorResponse, connection.getResponseMessage());
            }
        } catch (IOException e) {
            Logger.debug("HttpClient - request to " + url + " failed: " + e);
            if (responseHandler != null) {
                // Status -1 and an empty header map mark an I/O failure, whether it came before
                // the answer or while reading it.
                responseHandler.onError(-1, Collections.emptyMap(), null, e.toString());
            }
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return when there is no handler.
                connection.disconnect();
            }
        }
    }

    public static final class Builder {
        private final String url;
        /**
         * Empty by default so that send can iterate without null checks; the with-methods must not
         * be given null.
         */
        private Map<String, String> requestParams = Collections.emptyMap();
        private JsonObjectResponseHandler responseHandler;
        private JsonPostBodyProvider postBodyProvider;
        private Map<String, String> headers = Collections.emptyMap();
        private DefaultUserAgentProvider userAgentProvider;

        Builder(String url) {
            this.url = url;
        }

        /** Parameters added to the URL's query. */
        public Builder withRequestParams(Map<String, String> requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public Builder withResponseHandler(JsonObjectResponseHandler responseHandler) {
            this.responseHandler = responseHandler;
            return this;
        }

        /** Makes the request a POST of this body. */
        public Builder withPostBodyProvider(JsonPostBodyProvider postBodyProvider) {
            this.postBodyProvider = postBodyProvider;
            return this;
        }

        public Builder withHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder withUserAgentProvider(DefaultUserAgentProvider userAgentProvider) {
            this.userAgentProvider = userAgentProvider;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
