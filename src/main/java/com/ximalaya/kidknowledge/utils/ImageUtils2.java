/*
 * Image helpers for shrinking large files before upload and for saving an image from a data URL or
 * an HTTP(S) address into a folder on external storage. saveImageFromUrl decodes the source to a
 * Bitmap and passes it to saveBitmapToGallery. That method writes a JPEG and then calls
 * notifySaveSuccess, which triggers a media scan and shows a success toast. Toasts and the
 * broadcast are posted through runOnUiThread, so the save path can run on a background thread, as
 * the network branch requires.
 */
package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class ImageUtils2 {


    /**
     * 放大，缩小图片，进行压缩
     *
     * @param imageFile
     * @return
     * @description 1、原始图片大于4.89M才压缩
     * 2、压缩图片最大尺寸为1080
     */
    public static File compressImage(File imageFile) {
        try {
            // Files of 4.89E6 bytes or less are returned unchanged. Larger ones are scaled so that
            // the longer side becomes 1080 px; for example, 4000x3000 uses scale 0.27 and yields
            // 1080x810.
            if (imageFile.length() > 4.89E6) {
                // 获得图片的宽，高
                Bitmap bm = BitmapFactory.decodeFile(imageFile.getPath());
                int height = bm.getHeight();
                int width = bm.getWidth();

                float scale = 1080f;
                // A square image takes the width branch; either branch would give the same scale.
                if (height <= width) {
                    scale = 1080f / width;
                } else {
                    scale = (float) (1080.0 / height);
                }

                // 创建操作图片用的矩阵对象
                Matrix matrix = new Matrix();
                // 缩放图片动作
                matrix.postScale(scale, scale);
                // The filter flag set to true smooths the resampling.
                Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                        matrix, true);
                String parent = imageFile.getParent();
                // The scaled copy is handed over with the original's parent directory, so it goes
                // beside the source file.
                File compressImageFile = CourseImageUploader.Companion.saveBitmap(parent, bitmap);
                return compressImageFile;
            } else {
                return imageFile;
            }
        } catch (Exception e) {
            // Any failure, including a null bitmap from an unreadable file, falls back to
            // returning the original file.
            return imageFile;
        }

    }

    public static boolean saveImageFromUrl(final String url, Activity activity) {
        try {
            Bitmap bitmap = null;
            // A null decode result still reaches saveBitmapToGallery, whose own catch reports the
            // failure and returns false.
            if (url.contains("data:")) { // 如果url中含有data:，那么就用Base64去解码
                bitmap = decodeBase64Image(url);
                return saveBitmapToGallery(bitmap,activity);
            } else { // url是普通的路径
                URL imageUrl = new URL(url);
                URLConnection conn = imageUrl.openConnection();
                // Because of this cast, only HTTP and HTTPS addresses work; any other scheme
                // throws here and ends in the failure toast.
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                int length = httpConn.getContentLength();
                conn.connect();
                InputStream is = conn.getInputStream();
                // 未知长度时使用默认缓冲大小
                BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
                if (bitmap != null) {
                    return saveBitmapToGallery(bitmap,activity);
                }else {
                    // Throwing sends an undecodable response to the same failure toast that
                    // network errors get.
                    throw new IOException("image decode failed");
                }
            }
        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.failToast(activity, "保存失败", 2);
                }
            });
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 解析base64编码的图片
     *
     * @param base64
     * @return bitmap，解码失败返回null
     */
    public static Bitmap decodeBase64Image(String base64) {
        Bitmap bitmap = null;
        try {
            // The text after the first comma, as in a data URL header ending in ";base64,", is
            // decoded. Without a comma the index throws, the catch logs it, and null is returned.
            byte[] decode = Base64.decode(base64.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static boolean saveBitmapToGallery(Bitmap bitmap, Activity activity) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "保存图片");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        Random generator = new Random();
        // The name is a random int and may be negative, such as "-52.jpg"; an existing file with
        // that name is overwritten.
        int n = generator.nextInt() ;
        String fileName = n + ".jpg";
        File file = new File(appDir, fileName);
        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Quality 100 gives the highest JPEG quality; try-with-resources closes the stream
                // even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            notifySaveSuccess(file, activity);
            return true;
        } catch (Exception e) {
            // Deletes any partly written file before reporting the failure.
            file.delete();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.failToast(activity, "保存失败", 2);
                }
            });
            e.printStackTrace();
            return false;
        }

    }

    private static void notifySaveSuccess(File file, Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scan broadcast asks the media scanner to index the new file so that gallery
                // apps list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                activity.sendBroadcast(intent);
                ToastUtils.successToast(activity, "保存成功", 2);
            }
        });
    }
}
