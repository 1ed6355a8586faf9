/*
 * Static storage helpers for the config center: whole-file reads and writes under the app's files
 * directory, and a private preferences file for small values. init must run before any file call,
 * because until storageDir is set, reads return null, writes and deletes do nothing and fileExists
 * reports false. The remaining methods XOR text with a repeating UTF-8 key and wrap it in Base64,
 * or reverse that.
 */
package com.ximalaya.ting.android.configurecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ConfigStorage {
    final static String CONFIG_FILE = "configure.cfg";
    final static String ABTEST_FILE = "abtest.cfg";

    /**
     * Absolute path of Context.getFilesDir(), set once by init.
     */
    static String storageDir;
    static void init(Context context) {
        storageDir = context.getFilesDir().getAbsolutePath();
    }

    static boolean fileExists(String fileName) {
        if (storageDir == null)
            return false;

        File f = new File(storageDir, fileName);
        return f.exists() && f.isFile();
    }

    /**
     * Overwrites the whole file using the platform default charset. Returns the file, or null on
     * empty content, missing init or any exception; the stream is closed in every case.
     */
    static File writeFile(String fileName, String content) {
        if (TextUtils.isEmpty(content) || storageDir == null) {
            return null;
        }

        File file;
        FileOutputStream fos = null;
        try {
            file = new File(storageDir, fileName);
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Nullable
    static String readFile(String fileName) {
        if (storageDir == null)
            return null;

        File f = new File(storageDir, fileName);
        if (f.exists() && f.isFile()) {
            byte[] content = readBytes(f);
            if (content != null && content.length != 0) {
                String result = new String(content);
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                return result;
            }
        }
        return null;
    }


    @Nullable
    public static byte[] readBytes(File path) {
        if (path == null) {
            return null;
        }

        FileInputStream fis = null;
        FileChannel fc = null;
        try {

            fis = new FileInputStream(path);
            fc = fis.getChannel();
            // Allocates a buffer of the file's full size and reads until the channel returns 0
            // (buffer full) or -1 (end of file).
            ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
            while (fc.read(bb) > 0) ;
            return bb.array();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ignores a missing file, and a null name or missing init.
     */
    static void deleteFile(String fileName) {
        if (storageDir == null || fileName == null)
            return;

        File f = new File(storageDir, fileName);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    private static final String PREFS_NAME = "configure_data";
    /**
     * Every preferences access uses private mode combined with the multi-process flag.
     */
    final static int PREFS_MODE = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;


    /**
     * Ignores a null context or key; apply() commits asynchronously, so a read right after sees
     * the new value in memory while the disk write may lag.
     */
    public static void putString(Context context, String key, String value){
        if(context == null || key == null)return;
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor urlEditor = getPrefs(context).edit();
        urlEditor.putString(key, value).apply();
    }
    /**
     * Returns "" for a missing key or a null argument, so callers test with TextUtils.isEmpty.
     */
    public static String getString(Context context, String key) {
        if(context == null || key == null)return "";
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, "");
    }
    private static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
    }

    /**
     * These helpers, unlike putString and getString, expect a non-null context.
     */
    public static void removeKey(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
    /**
     * Returns 0 when the key was never stored.
     */
    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }
    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * XORs the UTF-8 bytes of data with the key bytes, repeated cyclically, then Base64-encodes
     * with CRLF line breaks. With key "ab", data bytes are XORed with a, b, a, b… in turn;
     * applying the same XOR again restores the input.
     */
    public static String obfuscate(String data, String key) {
        byte[] dataBytes = new byte[0];
        try {
            dataBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] keyBytes = new byte[0];
        try {
            keyBytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i=0, l=dataBytes.length; i<l; i++) {
            dataBytes[i] = (byte) (dataBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return Base64.encodeToString(dataBytes, Base64.CRLF);
    }

    /**
     * Reads the file, Base64-decodes it, reverses the XOR and decodes as UTF-8. A decode failure
     * leaves an empty array, so the result is "".
     */
    public static String readObfuscatedFile(File file, String key) {
        if (file == null || key == null || !file.exists()) {
            return null;
        }
        String resultStr;
        byte[] contentBytes = readBytes(file);
        byte[] decoded = new byte[0];
        try {
            decoded = Base64.decode(contentBytes, Base64.CRLF);
        } catch(Exception e) {
            e.printStackTrace();
        }
        byte[] keyBytes = new byte[0];
        try {
            keyBytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i=0, l=decoded.length; i<l; i++) {
            decoded[i] = (byte) (decoded[i] ^ keyBytes[i % keyBytes.length]);
        }
        try {
            resultStr = new String(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resultStr = "";
        }
        return resultStr;
    }

    /**
     * Reverses the string encoder: Base64-decodes with default flags, XORs with the same cycling
     * key and decodes as UTF-8. Invalid Base64 yields "".
     */
    public static String deobfuscate(String data, String key) {
        byte[] dataBytes = new byte[0];
        try {
            dataBytes = Base64.decode(data, Base64.DEFAULT);
        } catch(Exception e) {
            e.printStackTrace();
        }
        byte[] keyBytes = new byte[0];
        try {
            keyBytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (int i=0, l=dataBytes.length; i<l; i++) {
            dataBytes[i] = (byte) (dataBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        String resultStr = "";
        try {
            resultStr = new String(dataBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultStr;
    }
}
