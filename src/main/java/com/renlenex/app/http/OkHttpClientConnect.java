package com.renlenex.app.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests over OkHttp.
 */
public class OkHttpClientConnect {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Sends a GET with one header (left out when its value is null) in the background, and gives the status and
     * body, or the failure, to the callback.
     */
    public static void excuteAutoGet(String headerName, String headerValue, String url, final NetworkCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headerValue != null) {
            builder.header(headerName, headerValue);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResponse(response.code(), response.body().string());
            }
        });
    }

    /**
     * Prepares a client for HTTPS. An okhttp3 client cannot be changed once built, and its defaults (the system's
     * trusted certificates and TLS versions) are the ones wanted, so nothing is changed.
     */
    public static void initSSL(OkHttpClient client) {
    }
}
