// Replacement for the maker's HTTP helper (com.zenratra.utils.http): GET and POST over
// HttpURLConnection, one request at a time on a background thread.
package com.zenratra.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "zenratra-http");
        thread.setDaemon(true);
        return thread;
    });

    public static void get(String url, HttpCallback callback) {
        request("GET", url, null, null, callback);
    }

    public static void post(String url, String body, HttpCallback callback) {
        request("POST", url, null, body, callback);
    }

    public static void post(String url, Map<String, String> headers, String body, HttpCallback callback) {
        request("POST", url, headers, body, callback);
    }

    private static void request(String method, String url, Map<String, String> headers, String body, HttpCallback callback) {
        executor.execute(() -> {
            HttpResponse response = new HttpResponse();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod(method);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                response.responseCode = connection.getResponseCode();
                response.message = connection.getResponseMessage();
                response.body = readAll(response.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
            } catch (IOException e) {
                response.message = e.getMessage();
            }
            response.success = response.responseCode >= 200 && response.responseCode < 300;
            if (response.success) {
                callback.onResponse(response);
            } else {
                callback.onFailure(response, response.responseCode, response.message);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
