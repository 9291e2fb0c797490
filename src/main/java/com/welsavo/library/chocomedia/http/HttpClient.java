/*
 * Sends asynchronous POST and GET requests through one shared OkHttpClient and hands each result
 * to the caller's Callback. Before every request it builds a new SSLContext and installs its
 * socket factory on the client, then enqueues the call. get tags each request with its URL, so
 * cancel can later stop the requests that share that tag.
 */
package com.welsavo.library.chocomedia.http;

import com.welsavo.library.chocomedia.config.HttpConfig;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Request.Builder;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Callback;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
    /**
     * One OkHttpClient instance is shared by every request made through this object.
     */
    private OkHttpClient client;

    public HttpClient() {
        client = new OkHttpClient();
    }

    public void post(String URL, String bodyContent, Callback callback) {
        configureSsl();

        // The body's media type and the Content-Type header both come from HttpConfig, so they are
        // changed there.
        RequestBody body = RequestBody.create(HttpConfig.MEDIA_TYPE, bodyContent);
        Request request = new Builder()
                .url(URL)
                .addHeader("Content-Type", HttpConfig.CONTENT_TYPE)
                .post(body)
                .build();
        // No tag is set here, so cancel called with this URL string won't match a POST.
        client.newCall(request).enqueue(callback);
    }

    public void get(String URL, Callback callback) {
        configureSsl();

        Request request = new Builder()
                .tag(URL)
                .url(URL)
                .addHeader("User-Agent", "Mozilla/5.0")
                .build();
        client.newCall(request).enqueue(callback);
    }


    public void cancel(String tag) {
        // Cancels queued and running calls whose tag equals the given value.
        client.cancel(tag);
    }

    private void configureSsl() {
        try {
            // Use the platform's default trust managers
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers and trust managers make the SSLContext use the provider's
            // defaults. If anything here throws, the error is printed and the client keeps its
            // previous socket factory.
            sslContext.init(null, null, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            this.client.setSslSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
