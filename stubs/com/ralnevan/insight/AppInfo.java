// Stand-in for the crash/APM SDK (not available here).
// The app the SDK reports for: its context (set by MonitorCrash.init), this session's names, and
// a network client that posts over HTTP. Its settings and crash server is the setting apm.server,
// else ireader.server.
package com.ralnevan.insight;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AppInfo {
    private static Context context;
    private static final long SESSION_START = System.currentTimeMillis();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static String getLogNameSuffix() {
        return (context == null ? "app" : context.getPackageName()) + "_" + SESSION_START;
    }

    public static String getSessionDirName() {
        return String.valueOf(SESSION_START);
    }

    public static String getSettingsUrl() {
        return System.getProperty("apm.server", System.getProperty("ireader.server", "http://127.0.0.1:8480"))
                + "/apm/settings";
    }

    public static String getCrashUrl() {
        return System.getProperty("apm.server", System.getProperty("ireader.server", "http://127.0.0.1:8480"))
                + "/apm/crash";
    }

    public static NetworkClient getNetworkClient() {
        return new NetworkClient();
    }

    public static class NetworkClient {
        public Response post(String url, byte[] body, Map<String, String> headers) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            connection.disconnect();
            return new Response(connection.getResponseCode(), answer.toByteArray());
        }
    }

    public static class Response {
        public final int code;
        private final byte[] body;

        Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
