/*
 * Blocking HTTP over HttpURLConnection for JSON APIs; Android throws on network use from the main
 * thread, so callers post it elsewhere, as the report and search code do with ThreadManager.
 */
package com.renlenex.app.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    /**
     * 30 seconds in milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Sends a request with an optional JSON body and Authorization header, and waits for it.
     *
     * @return the response body, or null when the request fails or the server answers with an error status
     */
    public static String startJSONConnection(String url, JSONObject body, String authorization, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            // A null authorization sends no Authorization header at all.
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // Output is turned on only when there is a body, so a GET with a null body sends none.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps only the status class: 200 or 204 gives 2 and is read, while
            // 304 gives 3 and 404 gives 4, returning null without reading the body.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return content.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs on every path, including the early null return, so the
            // connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
