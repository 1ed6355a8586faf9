/*
 * Provides file helpers: a recursive delete, a quiet close, positioned reads and writes on a
 * RandomAccessFile, and appending one file's contents to another. Every I/O error is printed
 * rather than passed to the caller.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {


    public static boolean deleteRecursively(File f) {
        if (f.isDirectory()) {
            // Children are deleted before their directory, and the walk stops at the first
            // failure, which can leave some entries behind.
            for (String child : f.list()) {
                if (!deleteRecursively(new File(f, child))) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    public static int readAt(RandomAccessFile file, byte[] buffer, long position) {
        try {
            // A position past the end returns 0; when the position equals the length, the read
            // that follows returns -1.
            if (file.length() - position < 0) {
                return 0;
            }
            // A seek happens only when the file pointer is somewhere else, so reads in a row at
            // the current pointer skip it.
            if (file.getFilePointer() != position) {
                file.seek(position);
            }
            // One read call fills at most the buffer and may return fewer bytes.
            return file.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void writeAt(RandomAccessFile file, byte[] buffer, long position, int len) {
        try {
            if (file.getFilePointer() != position)
                file.seek(position);
            file.write(buffer, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void appendFile(RandomAccessFile file, File f) {
        FileInputStream fis = null;
        try {
            // Moves the pointer to the end, so the copy always appends, whatever the earlier reads
            // or writes did.
            if (file.getFilePointer() != file.length()) {
                file.seek(file.length());
            }
            fis = new FileInputStream(f);
            // Copies in 4 KB chunks and writes exactly the count each read returned.
            byte[] data = new byte[4 * 1024];
            int len;
            while ((len = fis.read(data)) != -1) {
                file.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed even when the copy fails partway.
            closeQuietly(fis);
        }
    }

}
