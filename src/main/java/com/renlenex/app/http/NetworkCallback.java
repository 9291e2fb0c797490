package com.renlenex.app.http;

import java.io.IOException;

/**
 * The result of an OkHttpClientConnect request; it arrives on OkHttp's thread, not the UI thread.
 */
public interface NetworkCallback {
    void onFailure(IOException e);

    void onResponse(int respCode, String respBody);
}
