/*
 * File helpers: a recursive delete, an existence check on a path string, and a recursive directory
 * copy that walks children and streams each file through an 8 KB buffer.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Deletes a file or a directory with everything under it. */
    public static boolean delete(File file) {
        // Nothing to delete counts as success, so deleting the same path twice returns true.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a non-empty directory. Their
                    // results are ignored, so a child that stays shows up only as false from the
                    // parent's own delete.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Copies the contents of the directory from into the directory to. */
    public static boolean copyDir(File from, File to) throws IOException {
        // A source that is not a directory, or a null target, returns false without copying
        // anything.
        if (from == null || !from.isDirectory() || to == null) {
            return false;
        }
        // Creates the target and any missing parents. An existing target is merged into, and
        // same-named files in it are overwritten.
        if (!to.exists() && !to.mkdirs()) {
            return false;
        }
        File[] children = from.listFiles();
        // listFiles returns null on an I/O error; that case returns true with nothing copied.
        if (children == null) {
            return true;
        }
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                // A failed subdirectory stops the copy and leaves what was already copied in
                // place, while a file copy error is thrown as an IOException instead.
                if (!copyDir(child, target)) {
                    return false;
                }
            } else {
                copyFile(child, target);
            }
        }
        return true;
    }

    private static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
