/*
 * Static helpers shared by the upload-log code: gzip packing with an optional two-byte prefix
 * inside the compressed stream and the matching gunzip, checks for network access and debuggable
 * builds, version-string helpers, and Gson-based JSON conversion. globalToJson merges a Global's
 * original map with the fields a subclass declares. toJson4 is the retrying serializer that
 * UploadDebugTracker uses for headers. The only state kept is the debuggable flag that
 * initDebuggable sets.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class UploadLogUtils {

    /**
     * Stays false until initDebuggable runs. UploadDebugTracker computes its own flag instead of
     * reading this one.
     */
    public static boolean debuggable = false;

    static void initDebuggable(Context context) {
        debuggable = isAppDebuggable(context);
    }

    public static byte[] gzipString(String input, String charset) {
        // Null or empty input yields null rather than an empty array, so callers must handle null.
        if (input != null && input.length() != 0) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                GZIPOutputStream gzipOutput = new GZIPOutputStream(output);
                gzipOutput.write(input.getBytes(charset));
                gzipOutput.flush();
                gzipOutput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return output.toByteArray();
        } else {
            return null;
        }
    }


    public static byte[] gzipWithPrefix(String input, short prefix, String charset) {
        if (input != null && input.length() != 0) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                GZIPOutputStream gzipOutput = new GZIPOutputStream(output);
                // The prefix is written before the text inside the gzip stream. After gunzip, the
                // first two bytes are the prefix and the rest is the encoded string.
                gzipOutput.write(shortToBytes(prefix));
                gzipOutput.flush();
                gzipOutput.write(input.getBytes(charset));
                gzipOutput.flush();
                gzipOutput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return output.toByteArray();
        } else {
            return null;
        }
    }

    public static byte[] gzipPrefixedBytes(byte[] input, short prefix, String charset) {
        if (input != null && input.length != 0) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                GZIPOutputStream gzipOutput = new GZIPOutputStream(output);
                gzipOutput.write(shortToBytes(prefix));
                gzipOutput.write(input);
                gzipOutput.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return output.toByteArray();
        } else {
            return null;
        }
    }

    // Little-endian bytes, reversed when the native byte order is big-endian
    public static byte[] shortToBytes(short value) {
        // Example: 258 (0x0102) gives {0x02, 0x01} on a little-endian device and {0x01, 0x02} on a
        // big-endian one, while -1 gives {0xFF, 0xFF} either way.
        byte[] bs = new byte[2];
        bs[0] = (byte) (value & 255);
        bs[1] = (byte) (value >> 8 & 255);
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            byte[] temp = new byte[bs.length];

            for (int i = 0; i < temp.length; ++i) {
                temp[i] = bs[temp.length - i - 1];
            }

            return temp;
        } else {
            return bs;
        }
    }

    public static byte[] gunzip(byte[] compressed) {
        if (compressed != null && compressed.length != 0) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayInputStream input = new ByteArrayInputStream(compressed);

            try (GZIPInputStream gzipInput = new GZIPInputStream(input)) {
                byte[] tmp = new byte[256];

                while (true) {
                    // Reads up to 256 bytes at a time until read returns -1. An IOException ends
                    // decoding, and the bytes decoded so far are returned, possibly none.
                    int tmp_len = gzipInput.read(tmp);
                    if (tmp_len < 0) {
                        break;
                    }

                    output.write(tmp, 0, tmp_len);
                }
            } catch (IOException ignored) {
            }

            return output.toByteArray();
        } else {
            return null;
        }
    }

    public static String replaceNewlines(String input) {
        // Only line feeds are replaced, so "a\r\nb" becomes "a\r b", and null comes back as null.
        return input != null ? Pattern.compile("\n").matcher(input).replaceAll(" ") : input;
    }

    public static boolean isNetworkAvailable(Context context) {

        // A null context counts as available, while a missing ConnectivityManager or any exception
        // counts as unavailable.
        if (context == null) return true;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                return ni != null && ni.isConnectedOrConnecting();
            } else {
                return cm.getActiveNetwork() != null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean isAppDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // A null context throws inside the try and yields false.
            debuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
        }

        return debuggable;
    }


    /**
     * An empty string returns true, Character.isDigit also accepts non-ASCII digits, and a null
     * string throws NullPointerException.
     */
    static boolean isAllDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (!Character.isDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    static boolean isFiveSegmentVersion(String appName) {
        // String.split drops trailing empty parts, so "1-2-3-4-5" gives 5 parts and true, while
        // "1-2-3-4-" gives 4 parts and false.
        String[] split = appName.split("-");
        return split.length == 5;
    }


    static String globalToJson(Global global) throws IllegalAccessException {
        // Entries from the original map go in first, so a field below with the same key overwrites
        // them.
        Map<String, Object> priorGlobalMap = new HashMap<>(30);
        priorGlobalMap.putAll(global.getOriginGlobalMap());
        // Only subclasses contribute fields. getDeclaredFields returns the subclass's own fields,
        // static ones included, but none inherited from Global.
        if (global.getClass() != Global.class) {
            Field[] declaredFields = global.getClass().getDeclaredFields();
            for (Field declaredField : declaredFields) {
                declaredField.setAccessible(true);
                Object value = null;
                // keyMap renames a field for the JSON output, and fields without an entry are
                // stored under their Java name.
                String keyForJson = Global.keyMap.get(declaredField.getName());
                if (keyForJson != null) {
                    value = declaredField.get(global);
                    priorGlobalMap.put(keyForJson, value);
                } else {
                    value = declaredField.get(global);
                    priorGlobalMap.put(declaredField.getName(), value);
                }

            }

        }
        try {
            return new Gson().toJson(priorGlobalMap);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String toJson4(@NonNull Object src) {
        String json = null;
        // Makes up to three attempts and returns the first non-empty result. Otherwise it returns
        // the last result, which is null if every attempt threw.
        for (int i = 3; i > 0; i--) {
            try {
                json = new Gson().toJson(src);
                if (!TextUtils.isEmpty(json)) return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static String getPackageName2() {
        // Throws NullPointerException if AppHelper has no application set.
        return AppHelper.getApplication().getPackageName();
    }

    public static String truncateToThreeParts(String version) {
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        String[] split = version.split("\\.");
        if (split != null && split.length > 3) {
            StringBuilder builder = null;
            for (int i = 0; i < 3; i++) {
                if (builder == null) {
                    builder = new StringBuilder();
                    builder.append(split[i]);
                } else {
                    builder.append(".").append(split[i]);
                }
            }
            if (builder != null) {
                version = builder.toString();
            }
        }
        return version;
    }
}
