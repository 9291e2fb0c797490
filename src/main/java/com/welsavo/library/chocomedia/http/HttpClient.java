package com.welsavo.library.chocomedia.http;

import com.welsavo.library.chocomedia.config.HttpConfig;
import com.i.a.aa;
import com.i.a.ac;
import com.i.a.ad;
import com.i.a.ae;
import com.i.a.i;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
    /**
     * One aa instance is shared by every request made through this object.
     */
    private aa client;

    public HttpClient() {
        client = new aa();
    }

    public void post(String URL, String bodyContent, i callback) {
        // The socket factory is set up again before every request, not once.
        configureSsl();

        ae body = ae.create(HttpConfig.MEDIA_TYPE, bodyContent);
        ac request = new ad()
                .a(URL)
                .b("Content-Type", HttpConfig.CONTENT_TYPE)
                .a(body)
                .c();
        client.a(request).a(callback);
    }

    public void get(String URL, i callback) {
        configureSsl();

        ac request = new ad()
                .a((Object) URL)
                .a(URL)
                .b("User-Agent", "Mozilla/5.0")
                .c();
        client.a(request).a(callback);
    }


    public void cancel(String tag) {
        client.a(tag);
    }

    private void configureSsl() {
        try {
            // Use the platform's default trust managers
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered.
            sslContext.init(null, null, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            this.client.a(sslSocketFactory);
        } catch (Exception e) {
            // A failure is only printed, and the request still goes ahead.
            e.printStackTrace();
        }
    }
}
