/*
 * Sends a multipart/form-data request through the app's network client instead of its own
 * connection. The constructor copies the caller's headers, adds a Content-Type that carries the
 * boundary inherited from HttpRequest, and routes body writes into an in-memory buffer,
 * gzip-compressed or plain. send lets the base class run first, then posts the buffered bytes and
 * returns the response body as a string.
 */
package com.ralnevan.insight.config;

import com.ralnevan.insight.AppInfo;
import com.ralnevan.insight.files.FileCleaner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultipartUploader extends HttpRequest {

    /**
     * Despite its name, this holds the request body written through gzipStream or plainStream, and
     * it is what send posts.
     */
    private final ByteArrayOutputStream responseBuffer;
    private final Map<String, String> headers;
    private final String url;

    public MultipartUploader(String url, String method, Map<String, String> headers, boolean gzip) throws IOException {
        super(url, method, headers, gzip);
        this.responseBuffer = new ByteArrayOutputStream(8192);
        this.headers = new HashMap<>();
        this.url = url;
        if (headers != null && !headers.isEmpty()) {
            this.headers.putAll(headers);
        }

        this.headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        // With gzip the buffered bytes are compressed, and the Content-Encoding header tells the
        // server so.
        if (gzip) {
            gzipStream = new GzipOutputStream(this.responseBuffer);
            this.headers.put("Content-Encoding", "gzip");
        } else {
            plainStream = new PlainOutputStream(this.responseBuffer);
        }

    }

    @Override
    public String send() throws IOException {
        super.send();
        String data;

        try {
            // The body is decoded with the platform default charset; any failure returns the
            // literal "error" instead of throwing, and the buffer is closed on both paths.
            byte[] bytes = AppInfo.getNetworkClient().post(url, responseBuffer.toByteArray(), headers).getBody();
            data = new String(bytes);
        } catch(Throwable e) {
            FileCleaner.closeQuietly(responseBuffer);
            return "error";
        }

        FileCleaner.closeQuietly(responseBuffer);
        return data;
    }
}
