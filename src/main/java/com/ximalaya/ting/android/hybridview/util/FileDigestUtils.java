/*
 * Computes a file's MD5 by streaming it in 8 KB chunks, then hex-encodes the digest with
 * DigestUtils.toHex.
 */
package com.ximalaya.ting.android.hybridview.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileDigestUtils {

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String md5(File file) {
        // A null argument, a directory or a missing file returns null before anything is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return DigestUtils.toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed in every case, and a close error is swallowed so it cannot
            // replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
