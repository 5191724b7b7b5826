package com.ralnevan.insight.config;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: a subclass chooses the body stream (gzipped or plain), parts are
 * added with addFormField, and send() writes the closing boundary.
 */
public abstract class HttpRequest {
    protected final String boundary;
    protected GzipOutputStream gzipStream;
    protected PlainOutputStream plainStream;

    protected HttpRequest(String url, String method, Map<String, String> headers, boolean gzip) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("no url");
        }
        boundary = "----" + Long.toHexString(System.nanoTime());
    }

    private OutputStream body() {
        return gzipStream != null ? gzipStream : plainStream;
    }

    public void addFormField(String name, String value) throws IOException {
        body().write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    public String send() throws IOException {
        OutputStream body = body();
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        if (gzipStream != null) {
            gzipStream.finish();
        }
        body.flush();
        return null;
    }
}
