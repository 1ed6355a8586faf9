/*
 * Extracts a zip archive entry by entry into a directory, creating folders as needed and streaming
 * each file through one shared 8 KB buffer.
 */
package com.ximalaya.ting.android.hybridview.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /** Unpacks the zip at zipPath into targetDir; entries that would leave targetDir are refused. */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        File root = new File(targetDir);
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        // The trailing separator stops a sibling such as "/data/app2" from passing a prefix test
        // against "/data/app".
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                // Canonical paths resolve "..", so an entry like "../x" lands outside root and
                // aborts the unzip with an IOException. Files already written stay on disk.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created for file entries because an archive may list a file before
                // its directory entry, or without one.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // On a ZipInputStream, read stops at the end of the current entry, so each
                    // file receives only its own bytes.
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zin.close();
        }
    }
}
