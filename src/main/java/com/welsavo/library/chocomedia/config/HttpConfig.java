package com.welsavo.library.chocomedia.config;

import com.squareup.okhttp.MediaType;

/**
 * Body type of the JSON posts made through HttpClient.
 */
public class HttpConfig {
    public static final String CONTENT_TYPE = "application/json; charset=utf-8";
    public static final MediaType MEDIA_TYPE = MediaType.parse(CONTENT_TYPE);
}
