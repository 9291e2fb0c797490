package com.welsavo.library.chocomedia.resolution;

import com.welsavo.library.chocomedia.model.VideoItem;

import java.util.List;

/**
 * Picks the stream for a position in Resolutions.LEVELS: the item of that level, else of the
 * nearest worse level present, else of the nearest better one. A position past the end (unknown
 * quality) thus takes the worst stream present; items of no known level leave the first item.
 */
public class ResolutionPicker {
    public static String pick(List<VideoItem> items, int position) {
        for (int i = position; i < Resolutions.LEVELS.length; i++) {
            String url = find(items, Resolutions.LEVELS[i]);
            if (url != null) return url;
        }
        for (int i = Math.min(position, Resolutions.LEVELS.length) - 1; i >= 0; i--) {
            String url = find(items, Resolutions.LEVELS[i]);
            if (url != null) return url;
        }
        return items.get(0).getUrl();
    }

    private static String find(List<VideoItem> items, int level) {
        for (VideoItem item : items) {
            if (item.getInfo() == level) return item.getUrl();
        }
        return null;
    }
}
