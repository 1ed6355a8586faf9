/*
 * Blurs a bitmap in three steps. It scales a copy down, runs a horizontal and then a vertical
 * weighted pass over its pixels, and writes them back into that copy. Weights fall off linearly
 * from the centre pixel, and every channel, alpha included, is averaged.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stack blur (each pixel a triangle-weighted mean of its neighbours within the radius, rows then
 * columns) on a copy down-sampled by downSample; the source is left as it is.
 */
public class BlurUtils {

    public static Bitmap stackBlur(Context context, Bitmap source, int radius, int downSample) {
        if (source == null) {
            return null;
        }
        int sample = Math.max(1, downSample);
        // Each side is at least 1: a 100 x 60 source with downSample 8 gives 12 x 7.
        int w = Math.max(1, source.getWidth() / sample);
        int h = Math.max(1, source.getHeight() / sample);
        // The copy is ARGB_8888 and mutable, so setPixels can write the result into it.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // The radius is clamped to 1..254; 0 or a negative value still blurs with radius 1.
        int r = Math.max(1, Math.min(radius, 254));
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, w, h, r);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blur(int[] pix, int w, int h, int radius) {
        int[] tmp = new int[pix.length];
        // The row pass writes into tmp and the column pass writes back into pix, so pix holds the
        // final pixels.
        pass(pix, tmp, w, h, radius, true);
        pass(tmp, pix, w, h, radius, false);
    }

    /** One box-weighted (stack) pass along rows or columns. */
    private static void pass(int[] in, int[] out, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w;
        int len = rows ? w : h;
        // The divisor equals the sum of the weights: for radius 2 they are 1, 2, 3, 2, 1,
        // totalling 9 = 3 * 3, so a flat colour stays unchanged.
        int div = (radius + 1) * (radius + 1);
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Neighbours past the edge reuse the border pixel, so edges are not darkened.
                    int j = Math.min(len - 1, Math.max(0, i + k));
                    int p = rows ? in[line * w + j] : in[j * w + line];
                    int weight = radius + 1 - Math.abs(k);
                    // Unsigned shift for alpha, since a signed shift of an opaque pixel would
                    // carry the sign bit.
                    a += ((p >>> 24) & 0xff) * weight;
                    r += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                }
                int value = ((int) (a / div) << 24) | ((int) (r / div) << 16) | ((int) (g / div) << 8) | (int) (b / div);
                if (rows) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
    }
}
