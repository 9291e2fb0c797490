package com.welsavo.library.chocomedia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUrlParser {
    private static final Pattern ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/|/v/)([\\w-]{11})");

    /**
     * The 11-character id of a watch, short, embed or /v/ URL; any other string is taken to be the
     * id itself.
     */
    public static String parseVideoId(String url) {
        Matcher matcher = ID.matcher(url);
        return matcher.find() ? matcher.group(1) : url;
    }
}
