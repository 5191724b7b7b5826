package com.ss.union.game.sdk.common.net;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's HTTP client: every request carries the app id and the common parameters set here.
 * Calls block; run them off the main thread.
 */
public class BookEndLoader {
    private static final Map<String, String> params = new LinkedHashMap<>();
    private static String appId = "";

    public static synchronized void setAppId(Context context, String aid) {
        appId = aid == null ? "" : aid;
        params.put("aid", appId);
    }

    public static synchronized void addParam(String key, String value) {
        params.put(key, value);
    }

    static synchronized Map<String, String> params() {
        return new LinkedHashMap<>(params);
    }

    /**
     * POSTs the form (common parameters first, then the given ones) and returns the answer's body.
     */
    public static String post(String url, Map<String, String> form) throws IOException {
        Uri.Builder body = new Uri.Builder();
        Map<String, String> all = params();
        if (form != null) {
            all.putAll(form);
        }
        for (Map.Entry<String, String> entry : all.entrySet()) {
            body.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        String encoded = body.build().getEncodedQuery();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write((encoded == null ? "" : encoded).getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
