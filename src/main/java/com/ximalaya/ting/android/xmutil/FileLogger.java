/*
 * Appends timestamped lines to a few numbered log files in one directory, rotating among them by
 * size, and packs those files into one zip in the same directory. writeLog checks the directory,
 * asks selectLogFile for a target, then appends one line. selectLogFile caches its choice in
 * currentFile, so later writes skip the directory scan until that file reaches maxFileSize.
 * zipLogs removes any earlier zip and passes the directory listing to zipFiles, which keeps only
 * names with the log prefix and suffix.
 */
package com.ximalaya.ting.android.xmutil;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 将日志写入目录中轮转的日志文件，并可将日志文件打包
 */
public class FileLogger {
    public final static int BUFFER_SIZE = 8192;
    /**
     * Last file chosen by selectLogFile; it is reused while it exists and stays below maxFileSize.
     */
    private File currentFile;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Number of rotation slots; with 3, files are named prefix_0.log to prefix_2.log. At zero or
     * less selectLogFile finds no slot, so writeLog throws.
     */
    public int maxFileCount = 3;
    public int bufferSize = BUFFER_SIZE;
    /**
     * Limit in bytes, 10 * 1024 * 1024 = 10485760. It is checked before a write, so a file can
     * grow past it by the last line appended.
     */
    public int maxFileSize = 10 * 1024 * 1024;
    private String dirPath;
    private String filePrefix;
    private String zipFileName;

    private String logSuffix = ".log";

    FileLogger(String dirPath) {
        this(dirPath, "XmUtil_Logger_Info", "XmUtil_Logger_All");
    }

    public FileLogger(String dirPath, String filePreName) {
        this(dirPath, filePreName, filePreName);
    }

    public FileLogger(String dirPath, String filePreName, String zipPreName) {
        this.dirPath = dirPath;
        this.filePrefix = filePreName + "_";
        this.zipFileName = zipPreName + ".zip";
    }

    public boolean writeLog(String message) throws Throwable {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (!dirFile.canWrite()) {
            // An unwritable directory throws rather than returning false; only an empty dirPath
            // yields false.
            throw new Exception("mLogFileDirPath:" + dirPath + ",cannot write!!!");
        }
        File fileToWrite = selectLogFile(dirFile);
        if (fileToWrite == null || !fileToWrite.exists()) {
            throw new Exception("mLogFileDirPath:" + dirPath + ",do not find a log file can write!!!");
        }
        PrintWriter pw = null;
        try {
            String time = dateFormat.format(System.currentTimeMillis());
            // Append mode keeps earlier lines; each call opens and closes the file once.
            pw = new PrintWriter(new FileWriter(fileToWrite, true));
            fileToWrite.setLastModified(System.currentTimeMillis());
            pw.println(time + "\t" + message);
            return true;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    public File selectLogFile(File dir) throws IOException {
        if (dir == null)
            return null;
        // Fast path: no directory scan while the cached file is still under the limit.
        if (currentFile != null && currentFile.exists() && currentFile.length() < maxFileSize) {
            return currentFile;
        }
        String fileName;
        File fileToWrite = null;
        File oldestFile = null;
        // Slots are tried in index order; the first existing file under the limit, or else the
        // first missing slot, wins.
        for (int i = 0; i < maxFileCount; i++) {
            fileName = filePrefix + i + logSuffix;
            File temp = new File(dir, fileName);
            if (temp.exists()) {
                if (temp.length() < maxFileSize) {
                    fileToWrite = temp;
                    break;
                }
                if (oldestFile == null || temp.lastModified() < oldestFile.lastModified()) {
                    oldestFile = temp;//记录文件大小掠过最大值且修改时间最老的文件
                }
            } else {
                if (!temp.getParentFile().exists()) {
                    temp.getParentFile().mkdirs();
                }
                // A missing slot is created empty so that writeLog's exists check passes.
                temp.createNewFile();
                fileToWrite = temp;
                break;
            }
        }
        // Every slot exists and is full, so the least recently modified one is emptied by delete
        // and recreate. For example, with three full files where prefix_1 has the oldest time,
        // prefix_1 is reused.
        if (fileToWrite == null && oldestFile != null) {
            oldestFile.delete();
            oldestFile.createNewFile();
            fileToWrite = oldestFile;
        }
        currentFile = fileToWrite;
        return fileToWrite;
    }

    /**
     * 将目录中的日志文件全部打包
     *
     * @return ZIP 包
     */
    public File zipLogs() throws FileNotFoundException {
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        try {
            // Any failure while deleting the old zip is only printed and packing goes on.
            deleteZip();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File dirFile = new File(dirPath);
        File[] files = dirFile.listFiles();
        // The zip sits in the log directory itself; its .zip name fails the .log suffix filter in
        // zipFiles, so it is not packed into itself.
        File zipFile = new File(dirFile.getAbsolutePath(), zipFileName);
        OutputStream output = null;
        try {
            output = new FileOutputStream(zipFile);
            zipFiles(files, output, filePrefix, logSuffix
            );
        } catch (FileNotFoundException e) {
            // Only a failure to open the zip reaches the caller; errors while packing are printed
            // inside zipFiles and the zip file is still returned.
            throw e;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return zipFile;
    }


    public boolean deleteZip() {
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(zipFileName)) {
            return false;
        }
        File f = new File(dirPath, zipFileName);
        if (f.exists()) {
            return f.delete();
        } else {
            return false;
        }
    }

    /**
     * 将files中以logFilePrefix开头、以exclusionSuffix结尾的文件打包
     *
     * @param out             打包输出流
     * @param logFilePrefix   文件名前缀
     * @param exclusionSuffix 文件名后缀
     */

    public void zipFiles(File[] files, OutputStream out, String logFilePrefix, String exclusionSuffix
    ) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(out);
            ZipEntry ze;
            int count;
            for (File f : files) {
                // Files without the logger's prefix and suffix are left out of the archive.
                if (f == null || !f.getName().startsWith(logFilePrefix) || !f.getName().endsWith(exclusionSuffix))
                    continue;
                byte[] buf = new byte[bufferSize];
                ze = new ZipEntry(f.getName());
                zos.putNextEntry(ze);
                FileInputStream in = new FileInputStream(f);
                try {
                    while ((count = in.read(buf)) != -1) {
                        zos.write(buf, 0, count);
                    }
                    zos.closeEntry();
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    // Closing the ZipOutputStream writes the zip's central directory and also
                    // closes out, which zipLogs closes again afterwards.
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
