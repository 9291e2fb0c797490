package com.renlenex.app.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a box blur in each direction, close to a Gaussian blur of
 * the given radius.
 */
public class BlurImageAmeliorate {

    private final int radius;

    public BlurImageAmeliorate(float radius) {
        this.radius = Math.max(1, Math.round(radius));
    }

    /**
     * Returns a blurred copy; the given bitmap is left as it is.
     */
    public Bitmap blurImageAmeliorate(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, h, w, w, 1);
            boxBlur(tmp, pixels, w, h, 1, w);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each channel over 2*radius+1 pixels along every line, repeating the edge pixels.
     * A line starts at line*lineStep and its pixels are step apart.
     */
    private void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step) {
        int n = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[base + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                add(sum, in[base + clamp(i - radius, length) * step], -1);
                add(sum, in[base + clamp(i + radius + 1, length) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
