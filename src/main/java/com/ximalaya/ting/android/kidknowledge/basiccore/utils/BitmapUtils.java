/*
 * Static helpers convert between Bitmap, Drawable and byte arrays, scale, crop and round bitmaps,
 * and write them as PNG or JPEG to files, the app cache or a gallery folder. The two
 * compress*Async methods each start a plain Thread that reads the image bounds, decodes with a
 * sample size, rotates by the EXIF angle from ViewUtils, saves through saveBitmap and reports to a
 * callback on that worker thread. scaleToFit and scaleToFitMaxHeight share static pixel sizes that
 * are filled lazily from the first Context passed in. saveImageFromUrl decodes a data: URI or
 * downloads a URL, then saveToGallery writes a JPEG and notifyMediaScanner announces it on the UI
 * thread.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BitmapUtils {
    /**
     * Size in bytes of the output buffer wrapped around each FileOutputStream in saveBitmap and
     * saveBitmapToPath.
     */
    private static final int BUFFER_SIZE = 4096; // 4k buffers

    private static Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
    private static Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;
    /**
     * Public and mutable, and used by saveBitmap for both formats; the PNG encoder is lossless and
     * ignores quality, so the value only affects JPEG output. Changing it affects every later
     * saveBitmap call, including those from the async compress methods.
     */
    public static int jpegQuality = 70;

    public static Drawable createDrawable(Resources resources, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The true flag makes the copy mutable with the source config, so it can back a Canvas
        // while the source stays unchanged.
        return bitmap.copy(bitmap.getConfig(), true);
    }

    public static Drawable cloneDrawable(Resources resources, Drawable drawable) {
        if (drawable == null)
            return null;
        Drawable.ConstantState constantState = drawable.getConstantState();
        // newDrawable builds a separate Drawable instance from the shared constant state, resolved
        // against the given Resources.
        return constantState.newDrawable(resources);
    }

    /**
     * Rasterizes the drawable at its intrinsic size, which must be positive; a drawable that
     * reports -1, such as a plain color, makes Bitmap.createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Translucent or transparent drawables get ARGB_8888 to keep alpha; opaque ones get
        // RGB_565, which uses 2 bytes per pixel instead of 4.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity()
                != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // Bounds must be set before draw, or the drawable paints into whatever bounds it already
        // had, which may be empty.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A zero target side is filled in from the aspect ratio, and both zero returns the input
     * itself. Example: 400x200 with vWidth 100 and vHeight 0 gives vHeight = (int)(100 * 0.5) =
     * 50, so both scales are 0.25.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int vWidth, int vHeight) {
        if (bitmap == null)
            return bitmap;

        if (vWidth == 0 && vHeight == 0)
            return bitmap;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (vWidth == 0)
            vWidth = (int) (vHeight * ((float) width / height));
        else if (vHeight == 0)
            vHeight = (int) (vWidth * ((float) height / width));

        float scaleWidth = (float) vWidth / width;
        float scaleHeight = (float) vHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. If either
     * requested side is below zero, both sides revert to the original size, giving a scale of 1;
     * unlike scaleBitmap, a zero side is not derived from the aspect ratio.
     */
    public static Bitmap scaleDrawable(Drawable drawable, int reqWidth, int reqHeight) {
        if (drawable == null)
            return null;

        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (reqWidth < 0 || reqHeight < 0) {
            reqHeight = height;
            reqWidth = width;
        }

        float scaleWidth = (float) reqWidth / width;
        float scaleHeight = (float) reqHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static Bitmap decodeScaledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // A resId of 0 is never a valid resource id, so it returns null at once instead of
        // reaching getDrawable.
        if (res == null || resId == 0) {
            return null;
        }
        final Drawable drawable = res.getDrawable(resId);
        return BitmapUtils.scaleDrawable(drawable, reqWidth, reqHeight);
    }

    /**
     * Bitmap转换为字节数组
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        // Encodes as lossless PNG, where quality 100 has no effect. Closing a
        // ByteArrayOutputStream does nothing, and toByteArray still works after it.
        if (bitmap == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * 字节数组转换为Bitmap
     */
    public static Bitmap bytesToBitmap(byte[] array) {
        // Returns null both for a null array and when BitmapFactory cannot decode the bytes.
        if (array != null)
            return BitmapFactory.decodeByteArray(array, 0, array.length);
        return null;
    }

    /**
     * Same PNG encoding as bitmapToPng but without the null check, so the bitmap must not be null.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Output is always ARGB_8888 at the source size so the cut-off corners can be transparent; r
     * is the corner radius in pixels on both axes.
     */
    public static Bitmap toRoundedCorners(Bitmap b, float r) {
        if (b == null)
            return null;

        int w = b.getWidth();
        int h = b.getHeight();

        Bitmap rd = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(rd);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rf = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        cvs.drawARGB(0, 0, 0, 0);
        cvs.drawRoundRect(rf, r, r, paint);

        // SRC_IN keeps source pixels only where the rounded rectangle already painted, so the
        // bitmap drawn next is clipped to that shape with anti-aliased edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        cvs.drawBitmap(b, rect, rect, paint);
        return rd;
    }

    /**
     * 将Bitmap保存到filepath对应的文件中，保存格式由fileName中的后缀名决定 bitmap：显示图片 filepath：分享图片的保存路径
     * fileName：完整的分享图片名称，生成图片的后缀名由图片名称中的后缀名决定（例如：XXXXX.png )
     */
    public static boolean saveBitmap(Bitmap bitmap, String filepath, String fileName) throws IOException,
            FileNotFoundException {
        // The format depends on whether fileName contains ".png" anywhere, not on its ending, so
        // "a.png.jpg" is written as PNG; both async compress methods pass the target path itself
        // as fileName. Opening the stream can throw FileNotFoundException to the caller, and the
        // finally block closes the stream on every path.
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(filepath), BUFFER_SIZE);
            if (bitmap != null && !TextUtils.isEmpty(filepath)) {
                // 设置分享图片qualtity表示图片质量，100表示原始质量
                if (fileName.contains(".png")) {
                    return bitmap.compress(pngFormat, jpegQuality, os);
                } else {
                    return bitmap.compress(jpegFormat, jpegQuality, os);
                }
            }
        } finally {
            if (os != null)
                os.close();
        }
        // Reached only when bitmap is null or filepath is empty.
        return false;
    }

    /**
     * 将Bitmap保存到filepath对应的文件中，保存格式由fileName中的后缀名决定 context：应用程序Context bitmap：显示图片
     * filepath：图片保存目录
     * fileName：完整的分享图片名称，生成图片的后缀名由图片名称中的后缀名决定（例如：sharemovie_id.png )
     */
    public static boolean saveBitmapToPath(Context context, String filepath, Bitmap bitmap, String fileName) {

        // Unlike saveBitmap, this always writes at quality 100 and catches every exception,
        // returning false instead of throwing; the ".png" rule on fileName is the same.
        OutputStream os = null;
        if (bitmap == null)
            return false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(new File(filepath)), BUFFER_SIZE);
            if (bitmap != null && !TextUtils.isEmpty(filepath)) {
                if (fileName.contains(".png")) {
                    return bitmap.compress(pngFormat, 100, os);
                } else {
                    // 设置分享图片qualtity表示图片质量，100表示原始质量
                    return bitmap.compress(jpegFormat, 100, os);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A close error is only logged, so the compress result returned from the try block
            // still reaches the caller.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }


    /**
     * 将大图缩小并且矫正到正确角度后保存到原路径中（可选）
     */
    public static void compressImageAsync(final Uri uri, final boolean overwrite, final FinishCallback callback) {
        // A null uri returns without calling the callback; on the handled failure paths below,
        // onFinished gets a null Uri and false, always on the worker thread.
        if (uri == null)
            return;

        new Thread() {
            @Override
            public void run() {
                boolean success = true;
                File file;
                // An absolute Uri has a scheme and must be a file: URI for File(URI) to accept it;
                // a relative one is used as a plain path string.
                if (uri.isAbsolute()) {
                    file = new File(URI.create(uri.toString()));
                } else {
                    file = new File(uri.toString());
                }

                if (!file.exists()) {
                    if (callback != null)
                        callback.onFinished(null, false);
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // This decode only fills outWidth and outHeight and returns null, so no pixel
                // memory is allocated before the sample size is chosen.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                // size estimates bytes at 4 per pixel. Example: 4000x3000 gives 48,000,000, which
                // is above 9,000,000, so inSampleSize = (int) sqrt(48,000,000 / 4 / 1000 / 1000) =
                // (int) sqrt(12) = 3; images up to 2,250,000 pixels decode at full size.
                int size = options.outHeight * options.outWidth * 4;
                if (size > 9000000) {
                    options.inSampleSize = (int) Math.sqrt(size / 4 / 1000 / 1000);
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap == null) {
                    if (callback != null)
                        callback.onFinished(null, false);
                    return;
                }
                // The EXIF angle is applied with a rotate matrix, and 0 skips creating the extra
                // bitmap.
                int rotateStatus = ViewUtils.readExifRotation(file.getAbsolutePath());
                Bitmap rotateBitmap = null;
                if (rotateStatus != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotateStatus);
                    try {
                        rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        // fall back to the unrotated bitmap
                    }
                }
                String copyPath = null;
                try {
                    // With overwrite, the image is written back to the source path and the
                    // original uri is reported; otherwise it goes to the path from getCopyPath and
                    // the callback gets a file Uri for that path. Because the path doubles as
                    // fileName, the output is PNG only if the path contains ".png", and JPEG at
                    // jpegQuality otherwise.
                    if (overwrite) {
                        success = BitmapUtils.saveBitmap(rotateBitmap != null ? rotateBitmap : bitmap, file.getAbsolutePath(), file.getAbsolutePath());
                    } else {
                        copyPath = BitmapUtils.getCopyPath(file.getAbsolutePath());
                        success = BitmapUtils.saveBitmap(rotateBitmap != null ? rotateBitmap : bitmap, copyPath, copyPath);
                    }
                    if (callback != null)
                        callback.onFinished(overwrite ? uri : Uri.fromFile(new File(copyPath)), success);
                } catch (FileNotFoundException e) {
                    if (callback != null)
                        callback.onFinished(null, false);
                } catch (IOException e) {
                    if (callback != null)
                        callback.onFinished(null, false);
                }
            }
        }.start();
    }

    /**
     * 批量将大图缩小并且矫正到正确角度后保存到原路径中（可选）
     */
    public static void compressImagesAsync(final List<String> paths, final boolean overwrite, final BatchCallback callback) {
        // paths must not be null, and neither may callback, since it is called without a check.
        // Empty or missing paths are skipped silently, and the callback runs once on the worker
        // thread after the loop.
        new Thread() {
            @Override
            public void run() {
                // This stays true only while every file is written, and turns false at the first
                // failed write.
                boolean success = true;
                String copyPath = null;
                List<Pair<String, Uri>> result = new ArrayList<Pair<String, Uri>>();
                File file;
                for (String path : paths) {
                    if (TextUtils.isEmpty(path))
                        continue;

                    file = new File(path);
                    if (!file.exists())
                        continue;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    // Here the threshold is 2 * 1024 * 1024 = 2,097,152 and the divisor is 2
                    // instead of 4. Example: 2000x1500 gives 12,000,000, so inSampleSize = (int)
                    // sqrt(6) = 2; 1000x1000 gives 4,000,000, but (int) sqrt(2) = 1, so it still
                    // decodes at full size.
                    int size = options.outHeight * options.outWidth * 4;
                    if (size > 2 * 1024 * 1024) {
                        options.inSampleSize = (int) Math.sqrt(size / 2 / 1000 / 1000);
                    }
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if (bitmap == null) {
                        // A failed decode also clears success, and that file gets no entry in
                        // result.
                        success = false;
                        continue;
                    }
                    int rotateStatus = ViewUtils.readExifRotation(file.getAbsolutePath());

                    Bitmap rotateBitmap = null;
                    if (rotateStatus != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate((float) rotateStatus);
                        try {
                            rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch (OutOfMemoryError e) {
                            // fall back to the unrotated bitmap
                        }
                    }
                    try {
                        if (overwrite) {
                            success &= BitmapUtils.saveBitmap(rotateBitmap != null ? rotateBitmap : bitmap, file.getAbsolutePath(), file.getAbsolutePath());
                        } else {
                            copyPath = BitmapUtils.getCopyPath(file.getAbsolutePath());
                            success &= BitmapUtils.saveBitmap(rotateBitmap != null ? rotateBitmap : bitmap, copyPath, copyPath);
                        }
                        // Each pair holds the input path and the file Uri that was written; every
                        // file whose save did not throw is added, even when compress returned
                        // false.
                        result.add(new Pair<String, Uri>(path, overwrite ? Uri.fromFile(new File(path)) : Uri.fromFile(new File(copyPath))));
                    } catch (IOException e) {
                        // skip files that could not be written
                        success = false;
                    }
                }
                callback.onBatchFinished(result, success);
            }
        }.start();
    }

    /**
     * Builds the cache name from the part of p after its last separator, with _copy before the
     * extension: "/a/b/photo.jpg" passes "/photo_copy.jpg" (leading separator included) to
     * StorageUtils.createCacheFile. If that file does not exist afterwards, p itself is returned,
     * so the save then writes over the source. p must contain a separator followed later by a ".",
     * or substring throws.
     */
    private static String getCopyPath(String p) throws IOException {
        int index = p.lastIndexOf(".");
        File result = StorageUtils.createCacheFile(p.substring(p.lastIndexOf(File.separator), index) + "_copy" + p.substring(index, p.length()));
        return result.exists() ? result.getAbsolutePath() : p;
    }

    /**
     * 生成圆角方形图片
     *
     * @return RoundedBitmapDrawable
     */
    public static RoundedBitmapDrawable createRoundedDrawable(Context context, Bitmap bitmap, int diameter) {
        // Center-crops the largest square and scales it to diameter pixels; bitmap and context
        // must be non-null. Example: 400x300 with diameter 150 gives a scale of 150 / 300 = 0.5,
        // and the 300x300 crop starting at x = 200 - 150 = 50, y = 0 comes out 150x150.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float widthLight = (float) diameter;
        float heightLight = (float) diameter;
        // 创建操作图片用的矩阵对象
        Matrix matrix = new Matrix();
        // 伸缩图片
        matrix.postScale(widthLight / Math.min(width, height), heightLight / Math.min(width, height));

        Bitmap sourceBitmap;
        if (bitmap.getWidth() >= bitmap.getHeight()) {

            sourceBitmap = Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0,
                    bitmap.getHeight(), bitmap.getHeight(), matrix, true);

        } else {
            sourceBitmap = Bitmap.createBitmap(bitmap, 0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(), bitmap.getWidth(), matrix, true);
        }

        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(
                context.getResources(), sourceBitmap);
        // The corner radius is the full side length of the square, taken after scaling, so it
        // matches the drawn size.
        roundedDrawable.setCornerRadius((float) sourceBitmap.getWidth());
        roundedDrawable.setAntiAlias(true);

        return roundedDrawable;
    }

    /**
     * 根据图片的原始信息生成指定大小的图片
     */
    public static byte[] thumbnailBytes(byte[] array) {
        byte[] byteArray = array;
        // Returns the input unchanged for null or empty arrays, and also when anything inside
        // throws; bytes that cannot be decoded end up in the catch block.
        if (byteArray != null && byteArray.length != 0) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
                // extractThumbnail scales and center-crops to exactly 150x150, and
                // OPTIONS_RECYCLE_INPUT recycles the decoded bitmap, which is not used again here.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byteArray = baos.toByteArray();
                baos.close();
            } catch (Exception e) {
            }
        }
        return byteArray;
    }

    /**
     * OPTIONS_RECYCLE_INPUT recycles the caller's bitmap when a new thumbnail is produced, so
     * callers must not draw it afterwards. The result is a 150x150 JPEG at quality 70, or null on
     * any failure.
     */
    public static byte[] createThumbnailBytes(Bitmap bitmap) {
        byte[] array = null;
        if (bitmap == null)
            return array;
        try {
            Bitmap bitmap1 = null;
            bitmap1 = ThumbnailUtils.extractThumbnail(bitmap, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            array = baos.toByteArray();
            baos.close();
        } catch (Exception e) {

        }
        return array;
    }

    /**
     * 将图片缩放到最大尺寸为32K以内，但是图片清晰度还是可以
     *
     * @param bitmap 原图
     * @return 压缩过的图
     */
    public static byte[] compressToSize(Bitmap bitmap) {
        // bitmap must be non-null. length is in whole kilobytes by integer division, so 33,791
        // bytes counts as 32 and is returned unscaled.
        int maxSize = 32;// 输出图片最大尺寸为32k
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] image = baos.toByteArray();
        int length = image.length / 1024;
        if (length > maxSize) {
            // Both sides shrink by 1/sqrt(ratio), so the pixel count drops by the factor ratio. For
            // 128 KB, ratio = 4 and 1000x800 becomes 500x400. The new size is not measured again.
            double ratio = length / (float) maxSize;
            double m_width = bitmap.getWidth() / Math.sqrt(ratio);
            double m_height = bitmap.getHeight() / Math.sqrt(ratio);
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) m_width / width);
            float scaleHeight = ((float) m_height / height);
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap scalebitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
            baos = new ByteArrayOutputStream();
            scalebitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            image = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }


    /**
     * 根据请求的宽度和高度正确获取Options.inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Returns a power of two, doubling it while both halved sides divided by it stay above the
        // request, so the decoded image is at least the requested size. Example: 4000x3000 with a
        // 500x500 request gives hh = 1500 and hw = 2000; the checks at 1 and 2 (750, 1000) pass,
        // the check at 4 fails (375), so the result is 4 and the decode is 1000x750.
        final int oh = options.outHeight;
        final int ow = options.outWidth;

        int inSampleSize = 1;
        if (oh > reqHeight || ow > reqWidth) {
            final int hh = oh / 2;
            final int hw = ow / 2;
            while ((hh / inSampleSize) > reqHeight && (hw / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Pixel sizes cached for the life of the process from the first Context passed to scaleToFit
     * or scaleToFitMaxHeight; sizeMedium == 0 marks them unset, and only scaleToFitMaxHeight sets
     * maxHeight.
     */
    private static int sizeSmall;
    private static int sizeMedium;
    private static int sizeLarge;
    private static int sizeXLarge;
    private static int sizeHuge;
    private static int maxHeight;

    /**
     * 适应屏幕，按比例控制高度
     */
    public static Bitmap scaleToFit(Context context, Bitmap bitmap) {
        // Width is chosen from the height/width ratio: up to 1 uses sizeLarge, up to 1.5 uses
        // sizeMedium, and anything taller uses sizeSmall, with height following the aspect ratio.
        // The input is recycled whenever a new bitmap is returned, so callers must use only the
        // result.
        if (bitmap == null)
            return bitmap;

        if (sizeMedium == 0) {
            sizeSmall = DensityUtils.dp2px(context, 100);
            sizeMedium = DensityUtils.dp2px(context, 150);
            sizeLarge = DensityUtils.dp2px(context, 200);
            sizeXLarge = DensityUtils.dp2px(context, 300);
            sizeHuge = DensityUtils.dp2px(context, 600);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int targetWidth;

        float ratio = height / (float) width;
        if (ratio <= 1.0f) {
            targetWidth = sizeLarge;
        } else if (ratio <= 1.5) {
            targetWidth = sizeMedium;
        } else if (ratio <= 3.0f) {
            targetWidth = sizeSmall;
        } else {
            targetWidth = sizeSmall;
        }

        // Computed in float before truncation, so scaling 1000x800 to width 600 gives (600 /
        // 1000f) * 800 = 480.
        height = (int) ((targetWidth / (float) width) * height);
        width = targetWidth;

        Bitmap bd = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (bd != null && bitmap != bd) {
            bitmap.recycle();
            bitmap = bd;
        }
        return bitmap;
    }

    /**
     * 适应屏幕，按比例控制高度
     */
    public static Bitmap scaleToFitMaxHeight(Context context, Bitmap bitmap) {
        if (bitmap == null)
            return bitmap;

        // maxHeight is checked too, because scaleToFit fills the other sizes but leaves maxHeight
        // at 0.
        if (sizeMedium == 0 || maxHeight == 0) {
            sizeSmall = DensityUtils.dp2px(context, 100);
            sizeMedium = DensityUtils.dp2px(context, 150);
            sizeLarge = DensityUtils.dp2px(context, 200);
            sizeXLarge = DensityUtils.dp2px(context, 300);
            sizeHuge = DensityUtils.dp2px(context, 600);
            maxHeight = DensityUtils.dp2px(context, 120);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int targetWidth;

        float ratio = height / (float) width;
        if (ratio <= 1.0f) {
            targetWidth = sizeLarge;
        } else if (ratio <= 1.5) {
            targetWidth = sizeMedium;
        } else if (ratio <= 3.0f) {
            targetWidth = sizeSmall;
        } else {
            targetWidth = sizeSmall;
        }

        height = (int) ((targetWidth / (float) width) * height);
        width = targetWidth;
        // Caps the height and shrinks the width by the same factor. Example: with sizeLarge 600
        // and maxHeight 360, 1000x800 first becomes 600x480, then width = 600 * 360 / 480 = 450
        // and height = 360.
        if (height > maxHeight) {
            width = width * maxHeight / height;
            height = maxHeight;
        }

        // Integer truncation can give a zero side for very wide or tall images, such as 10000x10,
        // whose height becomes 0; then null is returned and the input bitmap is not recycled.
        if (width > 0 && height > 0) {
            Bitmap bd = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (bd != null && bitmap != bd) {
                bitmap.recycle();
                bitmap = bd;
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 保存远程和base64的图片
     */
    public static boolean saveImageFromUrl(final String url, final Activity activity) {
        // Network I/O runs on the calling thread, while toasts are posted with runOnUiThread; url
        // must be non-null. Any "data:" substring selects the base64 path. Otherwise the
        // connection is cast to HttpURLConnection, so other schemes throw and end in the failure
        // toast.
        try {
            boolean result = false;
            if (url.contains("data:")) {
                Bitmap bitMap = decodeBase64Image(url);
                result = saveToGallery(bitMap, activity);
            } else {
                URL Url = new URL(url);
                URLConnection ucon = Url.openConnection();
                int lengthOfFile = ((HttpURLConnection) ucon).getContentLength();
                ucon.connect();
                InputStream inputStream = ucon.getInputStream();
                // content length is unknown (-1) when the server omits it
                BufferedInputStream inStream = lengthOfFile > 0
                        ? new BufferedInputStream(inputStream, lengthOfFile)
                        : new BufferedInputStream(inputStream);
                Bitmap bmp = BitmapFactory.decodeStream(inStream);
                inStream.close();
                inputStream.close();
                // A stream that BitmapFactory cannot decode yields null, which is turned into an
                // IOException so it reaches the same failure toast.
                if (bmp != null) {
                    result = saveToGallery(bmp, activity);
                } else {
                    throw new IOException("image decode failed");
                }
            }
            return result;
        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据data:uri中的图片編碼流生成Bitmap
     * */
    public static Bitmap decodeBase64Image(String url) {
        Bitmap bitmap = null;
        try {
            // Takes the text after the first comma, so "data:image/png;base64,<payload>" yields
            // the payload. A string without a comma, invalid base64 or bytes that cannot be
            // decoded all leave bitmap null.
            String base64Data = url.split(",")[1];
            byte[] bitmapArray = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static boolean saveToGallery(Bitmap bitMap, final Activity activity) {
        // 通过环境判断保存路径
        File file = new File(Environment.getExternalStorageDirectory(), "保存图片");
        if (!file.exists()) {
            file.mkdir();
        }
        // The name is a random int, which can be negative, plus ".jpg"; if the name repeats, the
        // earlier file is overwritten.
        String fileName = new Random().nextInt() + ".jpg";
        final File imageFile = new File(file, fileName);
        try {
            // try-with-resources closes the stream before the scanner is notified. Any failure,
            // including a null bitMap, deletes the partial file and returns false after showing
            // its own toast.
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            notifyMediaScanner(imageFile, activity);
        } catch (Exception e) {
            imageFile.delete();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE asks the system media scanner to index the file so gallery
     * apps list it. The broadcast and the success toast are both posted to the UI thread, so
     * saveToGallery returns true before they run.
     */
    private static void notifyMediaScanner(final File file, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the output Uri (the input uri when overwriting, a copy's file Uri otherwise, null
     * on failure) and the save result, on the worker thread.
     */
    public interface FinishCallback {
        public void onFinished(Uri test, boolean bl);
    }

    /**
     * Receives pairs of input path and written file Uri, plus the combined flag that is false if
     * any decode or write failed, once, on the worker thread.
     */
    public static interface BatchCallback {
        public void onBatchFinished(List<Pair<String, Uri>> success, boolean itself);
    }
}
