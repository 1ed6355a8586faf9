// Stand-in for the player SDK's PlayerUtil (outside code, not served): the CPU family the native libraries are picked
// for, and the small file helpers callers use.
package com.ximalaya.ting.android.player;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PlayerUtil {

    /** The file at the path, created with its folders when absent; null when it can't be created. */
    public static File fileIsExistCreate(String filePath) {
        File file = new File(filePath);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text as UTF-8, replacing what the file held. */
    public static void writeStr2File(String filePath, String str) {
        File file = fileIsExistCreate(filePath);
        if (file == null || str == null) {
            return;
        }
        try {
            Files.write(file.toPath(), str.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /** The file's text as UTF-8; null when it is absent or unreadable. */
    public static String readStrFromFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isX86Arch() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi.startsWith("x86");
    }
}
