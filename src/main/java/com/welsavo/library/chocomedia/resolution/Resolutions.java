package com.welsavo.library.chocomedia.resolution;

/**
 * Stream format codes, best to worst: 1080p, 720p, 480p and 360p MP4, 240p and 144p 3GP.
 */
public class Resolutions {
    public static final int[] LEVELS = {37, 22, 59, 18, 36, 17};
}
