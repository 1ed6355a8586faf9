package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Stands in for Umeng share's image (not served): an address, a file, a bitmap or a drawable. */
public class UMImage extends BaseMediaObject {
    private final Context context;
    private File file;
    private Bitmap bitmap;
    private int resId;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    public CompressStyle compressStyle = CompressStyle.SCALE;

    public enum CompressStyle { SCALE, QUALITY }

    public UMImage(Context context, String url) {
        super(url);
        this.context = context;
    }

    public UMImage(Context context, File file) {
        super(file.getAbsolutePath());
        this.context = context;
        this.file = file;
    }

    public UMImage(Context context, Bitmap bitmap) {
        super(null);
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        super(null);
        this.context = context;
        this.resId = resId;
    }

    /** The image as bytes in compressFormat when it is local (file, bitmap, drawable); null for an address. */
    public byte[] toBytes() {
        Bitmap b = bitmap;
        if (b == null && file != null) {
            b = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (b == null && resId != 0 && context != null) {
            b = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        if (b == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(compressFormat, 100, out);
        return out.toByteArray();
    }
}
