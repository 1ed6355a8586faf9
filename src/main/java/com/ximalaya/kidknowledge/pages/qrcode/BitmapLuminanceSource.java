/*
 * Adapts an Android Bitmap, or an image file decoded from a path, into a ZXing LuminanceSource.
 * The constructor converts every pixel to one luminance byte up front, stored row after row.
 * getRow and getMatrix then serve a slice or the whole array without further conversion.
 */
package com.ximalaya.kidknowledge.pages.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

import java.io.FileNotFoundException;

/**
 * Bitmap转成Luminance源
 */
public final class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] pixels;

    /**
     * decodeFile returns null rather than throwing when the file is missing or cannot be decoded,
     * so null becomes FileNotFoundException.
     */
    private static Bitmap loadBitmap(String path) throws FileNotFoundException {
        Bitmap srcBitmap = BitmapFactory.decodeFile(path);

        if (srcBitmap == null) {
            throw new FileNotFoundException("Couldn't open " + path);
        }

        return srcBitmap;
    }

    public BitmapLuminanceSource(String path) throws FileNotFoundException {
        this(loadBitmap(path));
    }

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels come back as packed ARGB ints, one per pixel, with a stride equal to the width so
        // rows sit back to back.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // The entire image is converted to a greyscale array up front.
        //
        // Total number of pixels suffices, can ignore shape
        this.pixels = new byte[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                // Alpha is dropped; for example, 0xFF204060 gives r=32, g=64, b=96, so the
                // luminance is (32+64+64+96)>>2 = 64.
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                if (r == g && g == b) {
                    // Image is already greyscale, so pick any channel.
                    this.pixels[offset + x] = (byte) r;
                } else {
                    // Calculate luminance cheaply, favoring green.
                    this.pixels[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when it is long enough; a null or short buffer is replaced,
        // so callers must use the returned array.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(pixels, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, so a caller that modifies it changes this source.
        return pixels;
    }

}
