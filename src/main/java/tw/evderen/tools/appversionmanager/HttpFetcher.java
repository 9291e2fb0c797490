/*
 * Performs a blocking HTTP GET and returns the response body as a string. Any exception or any
 * status other than 200 yields an empty string. Callers such as AppUpdater therefore treat an
 * empty result as "unreachable".
 */
package tw.evderen.tools.appversionmanager;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
    /**
     * Exceptions are swallowed, so the result is never null.
     */
    public static String fetch(String url) {
        String data = "";
        try {
            HttpEntity entity = requestEntity(url);
            if (entity != null) data = EntityUtils.toString(entity);
        } catch (Exception e) {
        }
        return data;
    }

    private static HttpEntity requestEntity(String url) throws IOException {
        HttpGet get = new HttpGet(url);
        // Built from the default locale as language-country, e.g. "zh-TW". If no country is set,
        // the value ends with a bare "-".
        String lang = Locale.getDefault().getLanguage() + "-"
                + Locale.getDefault().getCountry();
        get.setHeader(new BasicHeader("Accept-Language", lang));
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse response = null;
        response = client.execute(get);
        HttpEntity entity = null;
        // Any other status leaves the entity null, so fetch returns "".
        if (response.getStatusLine().getStatusCode() == 200) {
            entity = response.getEntity();
        }
        return entity;
    }
}
