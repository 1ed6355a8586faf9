/*
 * Static file helpers for storage checks, size measurement, reading assets and streams, copying,
 * moving, deleting, and choosing a play-info cache directory. The class holds no state beyond
 * constants. Most methods report failure through return values such as 0, -1, false, "" or
 * negative codes, while deleteRecursively and moveFile throw IOException. Directory size is
 * measured two ways: getFileSize recurses, and getTotalFileSize walks the tree with an explicit
 * stack. createFileIfNotExists, writeStringToFile and readStringFromFile hand the work straight to
 * PlayerUtil.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

public class LocalFileUtil extends FileUtilBase {
    /**
     * Code copyFile returns when the source is null or unreadable; the method's other codes are
     * plain literals.
     */
    static final int ERROR_CODE = -1;

    private static final String UTF8_CHARSET = "UTF-8";


    /**
     * A read-only mount reports a state other than MEDIA_MOUNTED, so it fails the first check; a
     * mounted root that refuses writes fails the second.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.getExternalStorageDirectory().canWrite();
    }

    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the file or whole tree only when getFileSize is strictly greater than maxSize, so a
     * 5 MB directory with maxSize 5 MB is kept. A failed delete makes deleteRecursively throw
     * partway, and that is only logged, so a tree can be left partly removed.
     */
    public static void deleteFileIfExceedsSize(String filePath, long maxSize) {
        try {
            File file = new File(filePath);
            if (getFileSize(file) > maxSize) {
                LocalFileUtil.deleteRecursively(new File(filePath));
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }


    /**
     * 获取指定文件大小
     *
     * @param f 指定文件
     * @return long 文件大小
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f == null || !f.exists()) {
            return size;
        }

        // Null or missing input counts as 0, and a plain file returns its own length without
        // listing anything.
        if (!f.isDirectory()) {
            return f.length();
        }

        // listFiles gives null when the directory cannot be read, and the size is then reported as
        // 0 rather than raising an error.
        File flist[] = f.listFiles();
        if (flist == null) {
            String str = null;
            if (!f.exists()) {
                str = f + " does not exist";
            } else if (!f.isDirectory()) {
                str = f + " is not a directory";
            }
            return 0;
        }
        // Subdirectories recurse, so each level of depth costs one stack frame; getTotalFileSize
        // avoids this with a heap-held stack.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }

        return size;
    }

    /**
     * 读取应用内文件
     */
    public static String readAssetFile(Context ctx, String strFileName) {
        // A null context, a missing asset and a read failure all come back as "", so callers
        // cannot tell a missing asset from an empty one.
        if (ctx == null) return "";
        String s = null;
        AssetManager am = ctx.getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(strFileName);
            s = readStreamAsString(is, UTF8_CHARSET);
        } catch (Exception e) {
            LogUtil.log("getAssets 发生异常:" + e.toString());
        } finally {
            // Closing happens in finally so the asset stream is released even when the read fails;
            // a close failure is only logged.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtil.log("close getAssets 发生异常:" + e.toString());
            }
        }
        return s == null ? "" : s;
    }

    /**
     * 读取输入流的内容
     */
    public static String readStreamAsString(InputStream is, String enc) {
        // Sizes the buffer from is.available() and makes one read call, then decodes with enc. The
        // stream is left open for the caller to close. An unknown encoding name raises
        // UnsupportedEncodingException, an IOException, so it also yields "".
        String strFileContent = "";
        try {
            byte[] buf = new byte[is.available()];
            is.read(buf);
            strFileContent = new String(buf, enc);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strFileContent;
    }

    /**
     * Same mounted test as isExternalStorageMounted, with equals called on the state string
     * instead.
     */
    public static boolean isExternalStorageAvailable(){
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * Free space is available blocks times block size; blockSize is a long, so the product is
     * computed in long, e.g. 1000 blocks of 4096 bytes give 4096000. It returns -1 when storage is
     * not mounted or StatFs throws.
     */
    public static long getExternalAvailableBytes(){
        long availableBytes = -1;
        try {
            if (isExternalStorageAvailable()){
                File extraDir = Environment.getExternalStorageDirectory();
                android.os.StatFs stat = new android.os.StatFs(extraDir.getPath());
                long blockSize = stat.getBlockSize();
                availableBytes = stat.getAvailableBlocks() * blockSize;
            }
        } catch (Exception e) {
        }
        return availableBytes;
    }

    /**
     * Same block arithmetic for the filesystem holding filePath. Returns -1 for null, a missing
     * path or a StatFs failure.
     */
    public static long getAvailableBytes(File filePath){
        long availableBytes = -1;
        try {
            if (filePath != null && filePath.exists()){
                android.os.StatFs stat = new android.os.StatFs(filePath.getPath());
                long blockSize = stat.getBlockSize();
                availableBytes = stat.getAvailableBlocks() * blockSize;
            }
        } catch (Exception e) {
        }
        return availableBytes;
    }

    /**
     * 删除指定文件除下载文件夹之外的内容
     */
    public static boolean deleteExceptDownloads(File file) {
        if (file == null){
            return false;
        }
        // Children are handled first, so a directory is already emptied when its own delete runs.
        // The "download" test is a substring match on the full path, so "/sdcard/mydownloads" and
        // everything beneath it are kept, because each child path contains the same text.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    deleteExceptDownloads(subFile);
                }
            }
            if (!file.getPath().contains("download")){
                file.delete();
            }
        } else {
            if (!file.getPath().contains("download")){
                file.delete();
            }
        }
        // Returns true for any non-null file, since the results of File.delete are not checked.
        return true;
    }

    /**
     * 删除指定文件内容，下载文件夹除外
     */
    public static boolean deletePath(String path){
        // A null or empty path returns false without touching the filesystem.
        if (TextUtils.isEmpty(path)){
            return false;
        }
        return deleteExceptDownloads(new File(path));
    }

    public static long getPathSize(String path){
        // A null or empty path measures as 0.
        if (TextUtils.isEmpty(path)){
            return 0;
        }
        return getTotalFileSize(new File(path));
    }
    /**
     * 获取文件夹大小
     *
     * @return 返回大小 单位byte
     */
    public static long getTotalFileSize(File file) {
        // Missing or unreadable roots count as 0.
        if (file == null || !file.exists()) {
            return 0;
        }

        if (!file.canRead()) {
            return 0;
        }

        if (file.isFile()) {
            return file.length();
        }

        long size = 0;
        // 定义一个栈
        Stack<File> stack = new Stack<File>();
        stack.push(file);
        // Depth-first walk: plain files among a directory's children are added at once,
        // subdirectories are pushed to be listed later, and an empty or unlistable directory adds
        // nothing.
        while (!stack.empty()) {
            File temp = stack.pop();
            if (temp == null) {
                continue;
            }

            if (temp.isFile()) {
                size += temp.length();
            } else {
                File[] fileList = temp.listFiles();
                if (fileList == null || fileList.length == 0) {
                    continue;
                }

                for (File f : fileList) {
                    if (f == null) {
                        continue;
                    }

                    if (f.isFile()) {
                        size += f.length();
                    } else {
                        stack.add(f);
                    }
                }
            }
        }
        return size;
    }


    /**
     * 复制文件
     *
     * @param oldPath 源文件路径
     * @param newPath 目标文件路径
     * @return 错误代码
     */
    public static int copyFileByPath(String oldPath, String newPath) {
        File srcFile = new File(oldPath);
        File dstFile = new File(newPath);
        // Returns copyFile's code unchanged.
        int errCode = copyFile(srcFile, dstFile);

        return errCode;
    }

    /**
     * 复制文件
     *
     * @param srcFile 源文件
     * @param dstFile 目标文件
     * @return 错误代码
     */
    public static int copyFile(File srcFile, File dstFile) {

        // Besides -1 here, -2 means a null destination and -4 means an exception while opening or
        // copying; success is 0.
        if (null == srcFile || !srcFile.canRead()) {
            return ERROR_CODE;
        }

        if (null == dstFile) {
            return -2;
        }

        int errCode = 0;
        int byteread = 0;
        FileInputStream in = null;
        FileOutputStream out = null;
        // 目标文件已存在或创建失败时返回 -3
        boolean isOK = false;
        try {
            // The copy runs only when this call creates the file, so an existing destination is
            // never written to.
            if (!dstFile.exists()) {
                isOK = dstFile.createNewFile();
            }
            if (!isOK) {
                return -3;
            }
            in = new FileInputStream(srcFile); // 读入原文件
            out = new FileOutputStream(dstFile);

            // Copies in 8 KB chunks, flushing after each write, until read reports end of stream
            // with -1.
            byte[] buffer = new byte[8192];
            do {
                byteread = in.read(buffer);
                if (byteread > 0) {
                    out.write(buffer, 0, byteread);
                    out.flush();
                }
            } while (byteread > 0);
        } catch (Exception e) {
            e.printStackTrace();
            errCode = -4;
        } finally {
            // Both streams are closed in finally even after an exception. A close failure sets the
            // code to 1, replacing an earlier -4 or 0.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    errCode = 1;
                }
            }
            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    errCode = 1;
                }
            }
        }
        return errCode;
    }

    /**
     * 将一个输入流按照给定路径写入某个文件中去
     */
    public static boolean writeStreamToFile(InputStream inputStream, String savePath) {
        // Creates the target through PlayerUtil, copies in 512-byte chunks, and returns true once
        // the input reaches end of stream.
        if (inputStream == null || TextUtils.isEmpty(savePath)){
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            File targetFile = createFileIfNotExists(savePath);
            fileOutputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[512];
            int readBytes;
            while ((readBytes = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, readBytes);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed here on every path, including success, so the caller
            // cannot reuse it. Close failures are only printed and do not change a returned true.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * 根据 trackId 获取缓存文件路径
     */
    public static String getTrackFilePath(Context context, long trackId) {
        // Creates the play-info directory when absent, then appends "track" and the id, e.g.
        // trackId 42 gives <dir>/track42.
        File dir = new File(getPlayInfoDirectory(context));
        if (!dir.exists()){
            dir.mkdirs();
        }
        return getPlayInfoDirectory(context) + File.separator + "track" + trackId;
    }

    /**
     * 有 SD 卡优先使用 SD 卡作为存放文件的地址
     */
    public static String getPlayInfoDirectory(Context context) {
        // A null context gives "".
        if (context == null){
            return "";
        }
        // If reading the state throws, it stays "", which selects the internal files directory
        // below.
        String externalStorageState = "";
        try {
            externalStorageState = Environment.getExternalStorageState();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Mounted storage gives <external root>/Android/data/<package>/files/playinfo; otherwise
        // <internal files dir>/playinfo.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/files/playinfo";
        } else {
            return context.getFilesDir().getPath() + "/playinfo";
        }
    }

    public static File createFileIfNotExists(String filePath) {
        return PlayerUtil.fileIsExistCreate(filePath);
    }

    public static void writeStringToFile(String filePath, String str) {
        PlayerUtil.writeStr2File(filePath, str);
    }

    public static String readStringFromFile(String filePath) {
        return PlayerUtil.readStrFromFile(filePath);
    }

    /**
     * 递归删除文件夹
     */
    public static void deleteRecursively(File fileOrDirectory) throws IOException {
        // A null listing, from a plain file or an unreadable directory, is treated as having no
        // children, so the target itself is deleted directly. The first failed delete throws an
        // IOException with no message and stops, leaving whatever remains.
        File[] files = fileOrDirectory.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            } else {
                if (!file.delete()) {
                    throw new IOException();
                }
            }
        }
        if (!fileOrDirectory.delete()) {
            throw new IOException();
        }
    }

    /**
     * This method moves a file from a location to another
     *
     * @param inputFile Input file
     * @param outputFile destination
     * @param removeSource whether delete source file or not
     * @throws IOException exception
     */
    public static void moveFile(File inputFile, File outputFile, boolean removeSource)
            throws IOException {
        // Any I/O error propagates as IOException after finally closes the streams that were
        // opened. FileOutputStream replaces any existing contents of outputFile. The source is
        // deleted only after the copy completes; that delete's result is ignored, so a failed
        // delete leaves both files.
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            if (removeSource) {
                inputFile.delete();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
