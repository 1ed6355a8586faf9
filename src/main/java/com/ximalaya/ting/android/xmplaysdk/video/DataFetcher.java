/*
 * Streams one video resource into a BufferQueue on a background thread, first replaying bytes
 * already in the disk cache and then downloading the rest over HTTP from the current byte
 * position. start stops and joins any earlier thread before launching a new one that runs run().
 * Each chunk is written to the disk cache when the URL is cacheable, passed to an HlsDownloader
 * for playlist or segment URLs, and queued as a CachedSegment tagged with its offset. One lock
 * with two conditions lets the fetch thread wait while the manager reports the network unusable or
 * while an expired link is replaced; onNetworkChanged, onUrlChanged, start and release signal
 * them, and the volatile stopped flag is the exit signal checked throughout the loops.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmplaysdk.Logger2;
import com.ximalaya.ting.android.xmplaysdk.video.cache.BufferQueue;
import com.ximalaya.ting.android.xmplaysdk.video.cache.DiskCacheManager;
import com.ximalaya.ting.android.xmplaysdk.video.util.FileUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.NetworkChecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

public class DataFetcher implements VideoCacheManager.OnNetworkChangeListener, VideoCacheManager.OnUrlChangeListener, Runnable {

   private String url;
   private long position = -1; // 当前读写位置
   private long totalLength = -1; // 资源总长度
   /**
    * Counts bytes delivered in the current run, from disk and from the network alike; reset to 0
    * at the start of each run.
    */
   private volatile long cachedBytes; // 已读入的字节数
   private volatile double speed; // kb/s
   /**
    * Read time and bytes gathered since the last speed sample; both are reset together whenever
    * speed is recomputed.
    */
   private long elapsedMs;
   private long bytesSinceSample;
   private Thread fetchThread; // 下载线程
   private BufferQueue sink; // 对外输出
   private DiskCacheManager cache;
   private HlsDownloader m3u8Manager;
   private boolean useCache; // 当前url是否使用缓存
   private volatile boolean stopped; // DataFetcher是否已停止下载
   private volatile boolean released; // DataFetcher是否已释放
   private Lock lock; // 用于等待网络恢复和链接失效后更换链接下载
   private Condition dataAvailable; // 网络恢复或释放时唤醒
   private Condition responseReady;// 当链接更换完毕后唤醒

   /**
    * Milliseconds, used as both the connect and the read timeout.
    */
   public final static int HTTP_TIMEOUT = 20000;

   public DataFetcher(BufferQueue output) {
      cache = new DiskCacheManager();
      lock = new ReentrantLock();
      dataAvailable = lock.newCondition();
      responseReady = lock.newCondition();
      sink = output;
   }

   /**
    * Shut the queue down, set stopped and wake a thread waiting for the network or a new link
    * before joining, so the old fetch thread leaves its loops or blocking put and the join can
    * return; only then are url, position and the queue reset for the new thread.
    */
   public void start(String url, long position) {
      sink.shutdown();
      stopped = true;
      lock.lock();
      try {
         dataAvailable.signalAll();
         responseReady.signalAll();
      } finally {
         lock.unlock();
      }
      if (fetchThread != null && fetchThread.isAlive()) {
         try {
            fetchThread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
      VideoCacheManager.getInstance().addNetworkListener(this);
      this.url = url;
      this.position = position;
      // Cleared only after the old thread has been joined, so the old thread cannot see it go
      // false and keep fetching.
      stopped = false;
      sink.reopen();
      fetchThread = new Thread(this, "Video DataFetcher");
      fetchThread.start();
   }

   @Override
   public void run() {
      long preErrorTime = 0;
      long errorTimes = 0;
      CachedSegment msg;
      try {
         // A playlist URL starts a fresh download on a reused HlsDownloader, a segment URL seeks
         // within the existing one, and any other URL drops it so getPercent falls back to byte
         // arithmetic.
         if (url.contains(".m3u8")) {
            if (m3u8Manager == null) {
               m3u8Manager = new HlsDownloader();
            }
            m3u8Manager.start(url);
         } else if (url.contains(".ts")) {
            if (m3u8Manager != null) {
               m3u8Manager.seek(url);
            } else {
               Logger2.e("DataFetcher", "url contains .ts, but mM3u8Manager is null");
            }
         } else {
            m3u8Manager = null;
         }
         cachedBytes = 0;
         useCache = VideoCacheManager.getInstance().getConfig().isCacheable(url);
         if (useCache) {
            cache.open(url);
            totalLength = cache.getContentLength();
            if (m3u8Manager != null) {
               m3u8Manager.setTotalSize(totalLength);
            }
         }

         // 先把磁盘缓存中从当前位置开始已有的数据读出
         drainCache();

         // The network is skipped only when the position already equals a known positive total,
         // e.g. totalLength 1000 and drainCache advanced position from 0 to 1000; a position of 0
         // or below always downloads.
         if (position <= 0 || position != totalLength) {
            // Each pass opens a fresh connection at the current position; a pass repeats after a
            // cache splice or a retryable socket error.
            while (true) {
               if (stopped) {
                  break;
               }
               HttpURLConnection conn = null;
               InputStream input = null;
               byte[] temp;
               int count;
               try {
                  conn = openConnection2();
                  input = conn.getInputStream();
                  while (true) {
                     if (stopped) {
                        break;
                     }
                     waitUntilReady();
                     if (stopped) {
                        // return, not break, leaves run entirely, so the finally blocks close the
                        // connection and the cache.
                        return;
                     }
                     long beforeRead = System.currentTimeMillis();
                     // A new 204800-byte array per read; the same array goes to the cache, the HLS
                     // downloader and the queued segment.
                     temp = new byte[204800];
                     count = input.read(temp, 0, temp.length);
                     if (count == -1) {
                        return;
                     }

                     // 统计下载速度
                     bytesSinceSample += (long) count;
                     elapsedMs += (System.currentTimeMillis() - beforeRead);
                     if (elapsedMs >= 800) { // 每隔0.8s输出一次
                        // Bytes per millisecond, roughly KB/s: 409600 bytes over 800 ms gives 512.
                        this.speed = bytesSinceSample / (double) elapsedMs;
                        elapsedMs = 0;
                        bytesSinceSample = 0;
                     }
                     if (m3u8Manager != null) {
                        // State 1 receives the bytes themselves, state 2 only the byte count.
                        if (m3u8Manager.getState() == 1) {
                           m3u8Manager.append(temp, count);
                        } else if (m3u8Manager.getState() == 2) {
                           m3u8Manager.addProgress(count);
                        }
                     }
                     cachedBytes += count;
                     if (useCache) {
                        // Written at position before position advances, so the cache offset and
                        // the segment offset describe the same bytes.
                        cache.writeAt(temp, position, count);
                     }
                     msg = new CachedSegment(url, position);
                     msg.setData(temp, count);
                     sink.put(msg);
                     position += (long) count;
                     // When nothing is cached at the new position, keep reading this connection.
                     // Otherwise the cached bytes were queued and position jumped past them, so
                     // this stream is out of step: stop if the end is reached, else reconnect from
                     // the new position.
                     if (!drainCache()) {
                        continue;
                     }
                     if (position > 0 && position == totalLength) {
                        return;
                     }
                     // 从缓存读出数据后，从新的位置重新建立连接
                     break;
                  }
               } catch (SocketTimeoutException | SSLException | UnknownHostException | SocketException e) {
                  // Retries are counted across the whole run: failures 1 to 10 are retried, and
                  // the eleventh puts an error segment and ends the loop.
                  if (errorTimes == 10) {
                     CachedSegment eofMsg = new CachedSegment(e);
                     sink.put(eofMsg);
                     break;
                  }
                  long currentTime = System.currentTimeMillis();
                  // 距上次失败不足1s时先等待1s再重试
                  if (currentTime - preErrorTime < 1000) {
                     try {
                        Thread.sleep(1000);
                     } catch (InterruptedException e1) {
                        e1.printStackTrace();
                     }
                  }
                  preErrorTime = currentTime;
                  errorTimes++;
               } catch (IOException e) {
                  CachedSegment eofMsg = new CachedSegment(e);
                  sink.put(eofMsg);
                  break;
               } finally {
                  if (conn != null) {
                     conn.disconnect();
                  }
                  FileUtils.closeQuietly(input);
               }
            }

         }
      } finally {
         if (useCache) {
            cache.close();
         }
         // After release the HLS downloader is dropped and the flag reset so a later start begins
         // clean; otherwise the HLS download is finished only when the byte position reached a
         // known total.
         if (released) {
            m3u8Manager = null;
            released = false;
         } else {
            if (m3u8Manager != null) {
               if (position > 0 && position == totalLength) {
                  m3u8Manager.finish();
               }
            }
         }
      }
   }

   /**
    * Blocks only while the manager reports the network unusable but the device is still connected.
    * It first waits for the queue to drain and flushes caches, then sleeps until
    * onNetworkChanged(true), start or release signals it. The loop rechecks the condition after
    * each wakeup.
    */
   private void waitUntilReady() {
      while (!VideoCacheManager.getInstance().isNetworkAvailable() &&
              NetworkChecker.isConnected(VideoCacheLauncher.appContext)) {
         sink.waitForDrain();
         if (stopped) {
            return;
         }
         VideoCacheManager.getInstance().flushAll();
         lock.lock();
         try {
            if (!stopped) {
               dataAvailable.await();
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         } finally {
            lock.unlock();
         }
         if (stopped) {
            return;
         }
      }
   }

   /**
    * Copies contiguous cached bytes from position onward into the queue, advancing position;
    * returns true only if at least one chunk was queued, which tells run to reconnect.
    */
   private boolean drainCache() {
      if (!useCache) {
         return false;
      }
      long len = cache.available(position);
      if (len == 0) {
         return false;
      }
      boolean readToBuffqueue = false;
      // Adds the whole available length up front, before the chunks are actually read.
      cachedBytes += len;
      while (!stopped) {
         CachedSegment msg;
         byte[] temp = new byte[204800];
         int count = cache.readAt(temp, position);
         // 0 means no more cached bytes at this position, which ends the splice.
         if (count == 0) {
            break;
         }
         // Unlike the network path, cached bytes reach only state 1.
         if (m3u8Manager != null && m3u8Manager.getState() == 1) {
            m3u8Manager.append(temp, count);
         }
         msg = new CachedSegment(url, position);
         msg.setData(temp, count);
         sink.put(msg);
         position += (long) count;
         readToBuffqueue = true;
      }
      return readToBuffqueue;
   }

   /**
    * Opens a request from the current position and updates position and totalLength from the
    * response headers.
    */
   private HttpURLConnection openConnection2() throws IOException {
      HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
      conn.setConnectTimeout(HTTP_TIMEOUT);
      conn.setReadTimeout(HTTP_TIMEOUT);
      conn.setUseCaches(true);
      String userAgent = VideoCacheLauncher.cacheDirName;
      if (!TextUtils.isEmpty(userAgent)) {
         conn.setRequestProperty("User-Agent", userAgent);
      }
      // Playlist requests are always fetched whole, without a range.
      if (!url.contains(".m3u8")) {
         conn.setRequestProperty("RANGE", "bytes=" + position + "-");
      }
      // An expired link: ask for a replacement and block until onUrlChanged, start or release
      // signals, then throw so this response is never read.
      if (conn.getResponseCode() == 403) {
         // 链接失效，等待更换链接
         lock.lock();
         try {
            VideoCacheManager.getInstance().addUrlChangeListener(this);
            VideoCacheManager.getInstance().notifyCacheRemoved(url);
            if (!stopped) {
               responseReady.await();
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         } finally {
            lock.unlock();
         }
         conn.disconnect();
         throw new InvalidHttpResponseCodeException();
      }
      // Example: "bytes 1000-1999/5000" sets totalLength 5000, trims to "bytes 1000-1999", then
      // "1000-1999", and sets position 1000.
      String range = conn.getHeaderField("Content-Range");
      if (range != null) {
         int index = range.lastIndexOf("/");
         try {
            totalLength = Long.parseLong(range.substring(index + 1));
         } catch (NumberFormatException e) {
            e.printStackTrace();
         }
         if (m3u8Manager != null) {
            m3u8Manager.setTotalSize(totalLength);
         }
         if (useCache) {
            cache.setContentLength(totalLength);
         }
         range = range.substring(0, index);
         index = range.indexOf(' ');
         if (index >= 0) {
            range = range.substring(index + 1);
         }
         index = range.indexOf('-');
         if (index > 0) {
            range = range.substring(0, index);
            try {
               position = Long.parseLong(range);
            } catch (NumberFormatException e) {
               e.printStackTrace();
            }
         }
      } else if (position == 0) {
         range = conn.getHeaderField("Content-Length");
         if (range != null && range.length() != 0) {
            totalLength = Long.parseLong(range);
         }
         if (m3u8Manager != null) {
            m3u8Manager.setTotalSize(totalLength);
         }
         if (useCache) {
            cache.setContentLength(totalLength);
         }
      } else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
         // The server ignored the range and sent the whole body: skip to the position.
         skipBody(conn.getInputStream(), position);
      }
      return conn;
   }

   /**
    * Reads and discards count bytes in 8 KB pieces, stopping early once stopped is set; a stream
    * that ends first throws, which run reports as an error.
    */
   private void skipBody(InputStream in, long count) throws IOException {
      byte[] scratch = new byte[8192];
      while (count > 0 && !stopped) {
         int n = in.read(scratch, 0, (int) Math.min(scratch.length, count));
         if (n == -1) {
            throw new IOException("unexpected end of stream");
         }
         count -= n;
      }
   }

   /**
    * Does not join the thread; run sees released in its finally block and drops the HLS
    * downloader.
    */
   public void release() {
      VideoCacheManager.getInstance().removeNetworkListener(this);
      VideoCacheManager.getInstance().removeUrlChangeListener(this);
      released = true;
      stopped = true;
      sink.shutdown();
      // Wakes a thread parked in waitUntilReady or waiting for a new link so it can see stopped and exit.
      lock.lock();
      try {
         dataAvailable.signalAll();
         responseReady.signalAll();
      } finally {
         lock.unlock();
      }
   }

   /**
    * Signals neither condition, so a thread waiting for the network or a new link stays parked
    * until onNetworkChanged, onUrlChanged, start or release signals it.
    */
   public void stop() {
      sink.shutdown();
      stopped = true;
   }

   public long getTotalLength() {
      return totalLength;
   }

   /**
    * Example: position 250 of 1000 gives 25; an unknown total gives 0.
    */
   public int getPercent() {
      if (m3u8Manager != null) {
         return m3u8Manager.getPercent();
      }
      return totalLength > 0 ? (int) (position * 100 / totalLength) : 0;
   }

   /**
    * Read and reset, so each sample is reported once and later calls return 0 until the next 0.8 s
    * sample.
    */
   public double getSpeed() {
      double result = this.speed;
      this.speed = 0;
      return result;
   }

   @Override
   public void onNetworkChanged(boolean available) {
      // Only a recovery wakes the waiter; waitUntilReady rechecks the manager's state itself after
      // waking.
      if (available) {
         lock.lock();
         try {
            dataAvailable.signalAll();
         } finally {
            lock.unlock();
         }
      }
   }

   @Override
   public void onUrlChanged(String oldUrl, String newUrl) {
      VideoCacheManager.getInstance().removeUrlChangeListener(this);
      lock.lock();
      try {
         responseReady.signalAll();
      } finally {
         lock.unlock();
      }
   }
}
