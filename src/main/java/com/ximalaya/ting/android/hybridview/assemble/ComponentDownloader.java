/*
 * Streams a component's URL into a file under the app's "tmp" files directory and reports progress
 * while copying. download() opens an HttpURLConnection with identity encoding and 15-second
 * connect and read timeouts. It copies the body in 4 KB chunks until the stream ends or the thread
 * is interrupted, then returns the file. On any exception it logs and rethrows. The finally block
 * closes both streams, disconnects, and deletes the file unless the copy finished.
 */
package com.ximalaya.ting.android.hybridview.assemble;

import android.os.SystemClock;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.hybridview.util.HybridUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class ComponentDownloader {

    /**
     * Resolved once when the class loads, so HybridEnv must already hold the application by then.
     */
    private static final String TMP_DIR =
            HybridEnv.getApplication().getFileStreamPath("tmp").getAbsolutePath();

    private static final String TAG = "comp_downloader";

    private File tempDir;

    public ComponentDownloader() {
        HybridUtils.init();
        tempDir = new File(TMP_DIR);
    }

    /**
     * 下载文件到临时目录中
     */
    public File download(Component comp, ProgressListener listener) throws Exception {
        boolean success = false;
        int totalSize;
        FileOutputStream fout = null;
        InputStream is = null;
        HttpURLConnection conn = null;

        Random random = new Random(System.currentTimeMillis());
        // Suffix in 4096..65535, written as four hex digits; nextInt returning 0 gives "1000". It
        // only makes name clashes between attempts for the same version unlikely.
        String str = Integer.toHexString(random.nextInt(60 * 1024) + 1024 * 4);
        File outputFile = new File(tempDir, comp.getVersion() + '.' + str);
        // Creates the tmp directory on first use.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        try {
            URL url = new URL(comp.getUrl());
            String host = url.getHost();

            conn = (HttpURLConnection) new URL(comp.getUrl()).openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Host", host);
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);

            try {
                conn.getRequestProperties();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            conn.connect();
            is = conn.getInputStream();

            // An unknown length is treated as 1 MB, so percent is computed against that figure; a
            // 2 MB body would then report up to 200.
            totalSize = conn.getContentLength();
            if (totalSize == -1)
                totalSize = 1024 * 1024;

            fout = new FileOutputStream(outputFile);

            byte[] buffer = new byte[1024 * 4];
            int  length = -1;
            long startTime = SystemClock.elapsedRealtime();
            long downloadTime;
            int downloadPercent;
            long downloadSpeed;
            float downloadSize = 0;
            // Checking interruption lets cancel(true) from ComponentExecutor stop a download
            // between chunks.
            while(!Thread.currentThread().isInterrupted() && (length = is.read(buffer, 0, buffer.length)) != -1) {
                fout.write(buffer, 0, length);
                downloadSize += length;
                if (listener != null) {
                    // Float division, e.g. 524288 of 2097152 bytes gives 25.
                    downloadPercent = (int) (downloadSize / totalSize * 100);
                    downloadTime = SystemClock.elapsedRealtime() - startTime;
                    // Bytes per millisecond, truncated before scaling, so the speed is bytes per
                    // second in steps of 1000.
                    downloadSpeed = (long) (downloadSize / downloadTime) * 1000;
                    listener.onProgress(downloadPercent, downloadSpeed, totalSize);
                }
            }
            // Turns an interrupted copy into a failure so the finally block deletes the partial
            // file.
            if(Thread.currentThread().isInterrupted()) throw new InterruptedIOException();

            if (listener != null) {
                // Final report is always 100 with speed 0, even if the length was guessed.
                listener.onProgress(100, 0, totalSize);
            }

            success = true;

            Log.d(TAG, "[down] download success: " + comp.getId() + " from " + comp.getUrl());

            return outputFile;
        } catch (Exception e) {
            Log.w(TAG, "[down] fail to download: " + comp.getId() + " from " + comp.getUrl(), e);
            throw e;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Removes partial or failed output so only a completed download is left on disk.
            if(success == false) {
                FileUtils.deleteFile(outputFile);
            }
        }
    }

    public interface ProgressListener {
        void onProgress(int percent, long speed, long total);
    }
}
