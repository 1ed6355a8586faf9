/*
 * Downloads one HLS segment over HTTP in up to three attempts. The body is kept in memory for a
 * BufferItem and also copied to a local file. When CdnUtil supplies a config, each attempt fills a
 * CdnCollectDataForPlay record. download() opens a connection through PlayerUtil, which can
 * replace the URL in mCurrentDownloadUrl. It accepts only 200 or 206 responses whose
 * Content-Length is 1 to 256 KB. The exception handlers classify failures, and the finally block
 * normalizes the record and checks it against network-type thresholds. A flagged record that has
 * both an error type and a reason goes to CdnUtil.statDownLoadCDN.
 */
package com.ximalaya.ting.android.player;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HlsDownloadThread {

	/**
	 * Rewritten after every connection attempt with the URL handed back by PlayerUtil, so later
	 * attempts and the local file path use that URL.
	 */
	private String mCurrentDownloadUrl;
	/**
	 * May be null; then the body is only written to the file and download() returns the byte count
	 * instead of the buffer's data size.
	 */
	private BufferItem mBufferItem;
	/**
	 * Connect-time threshold in seconds, loaded in download()'s finally block from the config for
	 * the current network type; it is compared against milliseconds times 1000.
	 */
	long mLimitConnectTime;
	/**
	 * Download-speed threshold in KB/s, loaded together with mLimitConnectTime.
	 */
	long mLimitDownloadSpeed;

	public HlsDownloadThread(String playUrl, BufferItem bufferItem) {
		super();
		this.mCurrentDownloadUrl = playUrl;
		this.mBufferItem = bufferItem;
	}

	/**
	 * 下载失败时返回-1，成功时返回写入缓冲区后的数据大小或下载的字节数
	 *
	 * @return 数据大小，失败为-1
	 */
	public int download() {
		CdnConfigModel cdnConfigModel = CdnUtil.getCdnConfigModel();
		// A null config disables all statistics: no record is created, and no slow check or report
		// runs.
		boolean isDataTimeOut = cdnConfigModel == null;

		// Set by every exception handler so the finally block skips the slow checks; a failed
		// attempt is reported by its error type instead.
		boolean hasCollectCDN = false;
		// Gates the report after each attempt; set by the exception handlers or by a slow-connect
		// or slow-download finding.
		boolean hasErrorReport = false;
		int downloadSize = 0;
		CdnCollectDataForPlay cdnCollectDataItem = null;
		long connectTime = 0;
		long downloadStartTime = 0;
		float downloadSpeed = 0;

		long startTime;
		int overTimeTry = 3;
		// The post-decrement runs the body three times (3, 2, 1). A continue or a caught exception
		// moves on to the next attempt, and falling out of the loop returns -1.
		while (overTimeTry-- > 0) {
			startTime = System.currentTimeMillis();
			// Reset per attempt so the IOException and Throwable handlers compute a speed only
			// when this attempt actually started reading.
			downloadStartTime = 0;
			Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData start:" + startTime);
			HttpURLConnection conn = null;
			InputStream is = null;
			ByteArrayOutputStream os = null;
			Logger.log(XMediaplayerJNI.Tag,
				"DownloadThread hls readData mCurrentDownloadUrl:" + this.mCurrentDownloadUrl);
			FileOutputStream fileOutputStream = null;

			// A fresh record per attempt; isDataTimeOut can turn true in the finally block, which
			// stops records for the remaining attempts.
			if (!isDataTimeOut) {
				cdnCollectDataItem = new CdnCollectDataForPlay();
			}

			try {
				Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread mPlayUrl:" + this.mCurrentDownloadUrl);
				// The one-element array lets the connection helper hand back a replaced URL, which
				// is copied into the field on the next line.
				String[] tempMPlayUrl = new String[]{this.mCurrentDownloadUrl};
				conn = PlayerUtil.getConnectionUseDnsCache(tempMPlayUrl, null, 4, false);
				this.mCurrentDownloadUrl = tempMPlayUrl[0];
				if (conn == null) {
					// The continue still runs the finally block, which closes nothing here but can
					// still evaluate the slow checks.
					continue;
				}
				if (cdnCollectDataItem != null) {
					// Connect time is measured once after the connection is obtained, then
					// measured again after getResponseCode(), which overwrites it with the time
					// until the response arrived.
					connectTime = System.currentTimeMillis() - startTime;

					cdnCollectDataItem.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					cdnCollectDataItem.setAudioUrl(this.mCurrentDownloadUrl);
					cdnCollectDataItem.setCdnIP(CdnUtil.getUrlIp(this.mCurrentDownloadUrl));
					cdnCollectDataItem.setType("play_hls");
					cdnCollectDataItem.setViaInfo(conn.getHeaderField("via"));
				}

				int responseCode = conn.getResponseCode();
				if (cdnCollectDataItem != null) {
					connectTime = System.currentTimeMillis() - startTime;

					cdnCollectDataItem.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					cdnCollectDataItem.setViaInfo(conn.getHeaderField("via"));
					cdnCollectDataItem.setStatusCode(responseCode + "");
				}

				String contentRange = conn.getHeaderField("Content-Range");
				boolean noRange = TextUtils.isEmpty(contentRange);
				// Example: "bytes 0-1023/2048" splits on "/" into "bytes 0-1023" and "2048". The
				// first part splits on a space to give range "0-1023", and the file size is
				// "2048". Missing parts leave empty strings.
				if (!noRange) {
					String tempStr = "";
					String fileSizeStr = "";
					String[] contentRangeArr = contentRange.split("/");
					int contentRangeArrLen = contentRangeArr.length;
					if (contentRangeArrLen >= 2) {
						if (!TextUtils.isEmpty(contentRangeArr[0])) {
							String[] tempArr = contentRangeArr[0].split(" ");
							if (tempArr.length >= 2) {
								tempStr = tempArr[1];
							}
						}
						if (!TextUtils.isEmpty(contentRangeArr[1])) {
							fileSizeStr = contentRangeArr[1];
						}
					}
					if (cdnCollectDataItem != null) {
						cdnCollectDataItem.setRange(tempStr);
						cdnCollectDataItem.setFileSize(fileSizeStr);
					}
				}

				// Any other status skips the body, runs the finally block and starts the next
				// attempt without marking an error.
				if (responseCode == 200 || responseCode == 206) {
					// 只接受长度大于0且不超过256K的分片
					int length = conn.getContentLength();

					if (cdnCollectDataItem != null) {
						cdnCollectDataItem.setAudioBytes(length);
					}

					// A length of -1 (unknown or chunked) or anything above 262144 bytes is
					// rejected, and the next attempt begins.
					if (length > 0 && length <= 256 * 1024) {
						downloadStartTime = System.currentTimeMillis();
						is = conn.getInputStream();
						byte buffer[] = new byte[1024];
						int len;
						String filePath = PlayerUtil.getHlsFilePath(this.mCurrentDownloadUrl);
						Logger.log(XMediaplayerJNI.Tag, "filePath:" + filePath);
						File file = new File(filePath);
						// Deleting first ensures the segment file holds only this download's
						// bytes.
						if (file.exists()) {
							file.delete();
						}

						// A file that cannot be opened is ignored here, so the segment is still
						// read into memory without a disk copy.
						try {
							fileOutputStream = new FileOutputStream(filePath);
						} catch (FileNotFoundException e) {

						}

						Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread 0");
						if (this.mBufferItem != null) {
							os = new ByteArrayOutputStream();
						}
						int readSize = 0;
						// Each chunk goes to both sinks. downloadSize tracks progress so an
						// IOException mid-stream can still report how much was read.
						while ((len = is.read(buffer)) != -1) {
							readSize += len;
							if (os != null) {
								os.write(buffer, 0, len);
							}
							if (fileOutputStream != null) {
								fileOutputStream.write(buffer, 0, len);
							}
							downloadSize = readSize;
						}
						if (cdnCollectDataItem != null) {
							// Success requires at least one byte read and a clean end of stream.
							if (readSize > 0 && len == -1) {
								cdnCollectDataItem.setDownloadResult("success");
							} else {
								cdnCollectDataItem.setDownloadResult("failed");
							}
							long costTime = System.currentTimeMillis() - downloadStartTime;
							if (costTime != 0) {
								// Speed in KB/s. Example: 131072 bytes in 500 ms gives 128 KB /
								// 0.5 s = 256 KB/s. A zero elapsed time leaves the earlier value,
								// initially 0.
								downloadSpeed = (readSize + 0.0f) / 1024
									/ ((costTime + 0.0f) / 1000);

							}

							cdnCollectDataItem.setDownloaded(readSize + "");
							cdnCollectDataItem.setDownloadTime(costTime + "");
							cdnCollectDataItem
								.setDownloadSpeed(CdnUtil.oneDecimal(downloadSpeed, true) + "");
							downloadSize = readSize;
						}

						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (os != null) {
							// With a buffer item, the result is whatever getDataSize() reports
							// after setBuffer, not necessarily readSize. Either return still runs
							// the finally block but skips the report after it.
							if (this.mBufferItem != null) {
								byte[] byteArray = os.toByteArray();
								this.mBufferItem.setBuffer(byteArray);
								return this.mBufferItem.getDataSize();
							}
						}
						return readSize;
					} else {
						Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread fail contentLength:" + length);
						continue;
					}
				}
			} catch (MalformedURLException e) {
				//网络访问出错，尝试次数减一，继续尝试
				hasCollectCDN = true;
				hasErrorReport = true;
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					// A connect time already recorded by the normal path is kept; otherwise the
					// time from attempt start to failure is used.
					if (cdnCollectDataItem.getConnectedTime() <= 0) {
						connectTime = System.currentTimeMillis() - startTime;
						cdnCollectDataItem.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					}
					cdnCollectDataItem.setErrorType("cdn_connect_fail ");
					cdnCollectDataItem.setExceptionReason(CdnUtil.exception2String(e));
					cdnCollectDataItem.setDownloadSpeed("0.0");
					cdnCollectDataItem.setDownloaded("0");
					cdnCollectDataItem.setDownloadTime("0");
					cdnCollectDataItem.setDownloadResult("failed");
				}
				Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread MalformedURLException:" + e.toString());
			} catch (SocketTimeoutException e) {
				hasCollectCDN = true;
				hasErrorReport = true;
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					cdnCollectDataItem.setDownloadSpeed("0.0");
					if (cdnCollectDataItem.getConnectedTime() <= 0) {
						connectTime = System.currentTimeMillis() - startTime;
						cdnCollectDataItem.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					}
					// A timeout with no message is labelled a socket timeout and gets the
					// exception text prefixed to its reason; one with a message is labelled a
					// connect timeout.
					if (TextUtils.isEmpty(e.getMessage())) {
						cdnCollectDataItem.setErrorType("cdn_socket_timeout");
						cdnCollectDataItem.setExceptionReason(e + CdnUtil.exception2String(e));
					} else {
						cdnCollectDataItem.setErrorType("cdn_connect_timeout");
						cdnCollectDataItem.setExceptionReason(CdnUtil.exception2String(e));
					}
					cdnCollectDataItem.setDownloaded("0");
					cdnCollectDataItem.setDownloadTime("0");
					cdnCollectDataItem.setDownloadResult("failed");
					cdnCollectDataItem.setTimeout(true);
				}
			} catch (UnknownHostException e) {
				hasCollectCDN = true;
				hasErrorReport = true;
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					if (cdnCollectDataItem.getConnectedTime() <= 0) {
						connectTime = System.currentTimeMillis() - startTime;
						cdnCollectDataItem.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					}
					cdnCollectDataItem.setErrorType("dns_fail");
					cdnCollectDataItem.setExceptionReason(CdnUtil.exception2String(e));
					cdnCollectDataItem.setDownloadSpeed("0.0");
					cdnCollectDataItem.setDownloaded("0");
					cdnCollectDataItem.setDownloadTime("0");
					cdnCollectDataItem.setDownloadResult("failed");
				}
			} catch (IllegalArgumentException e) {
				hasCollectCDN = true;
				hasErrorReport = true;
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					if (cdnCollectDataItem.getConnectedTime() <= 0) {
						connectTime = System.currentTimeMillis() - startTime;
						cdnCollectDataItem.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					}
					cdnCollectDataItem.setErrorType("dns_fail");
					cdnCollectDataItem.setExceptionReason(CdnUtil.exception2String(e));
					cdnCollectDataItem.setDownloadSpeed("0.0");
					cdnCollectDataItem.setDownloaded("0");
					cdnCollectDataItem.setDownloadTime("0");
					cdnCollectDataItem.setDownloadResult("failed");
				}
			} catch (FileNotFoundException e) {
				hasCollectCDN = true;
				hasErrorReport = true;
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					if (cdnCollectDataItem.getConnectedTime() <= 0) {
						connectTime = System.currentTimeMillis() - startTime;
						cdnCollectDataItem.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					}
					cdnCollectDataItem.setErrorType("system_exception");
					cdnCollectDataItem.setExceptionReason(CdnUtil.exception2String(e));
					cdnCollectDataItem.setDownloadSpeed("0.0");
					cdnCollectDataItem.setDownloaded("0");
					cdnCollectDataItem.setDownloadTime("0");
					cdnCollectDataItem.setDownloadResult("failed");
				}
				Logger.log(XMediaplayerJNI.Tag, "DownloadThread IOException:" + e.toString());
			} catch (IOException e) {
				hasCollectCDN = true;
				hasErrorReport = true;
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					// Only fills transfer figures when the normal path has not already set a
					// speed, using bytes read so far. Example: 65536 bytes after 2000 ms gives 32
					// KB/s.
					if (TextUtils.isEmpty(cdnCollectDataItem.getDownloadSpeed())) {
						long costTime = downloadStartTime > 0
							? System.currentTimeMillis() - downloadStartTime : 0;
						if (costTime != 0) {
							downloadSpeed = (downloadSize + 0.0f) / 1024
								/ ((costTime + 0.0f) / 1000);
						}

						cdnCollectDataItem.setDownloadSpeed(
							CdnUtil.oneDecimal(downloadSpeed, true) + "");
						cdnCollectDataItem.setDownloaded(downloadSize + "");
						cdnCollectDataItem.setDownloadTime(costTime + "");
					}

					if (cdnCollectDataItem.getConnectedTime() <= 0) {
						connectTime = System.currentTimeMillis() - startTime;

						cdnCollectDataItem
							.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					}

					// 磁盘空间不足或无权限时记为系统异常
					if (e.getMessage() != null && (e.getMessage().contains("ENOSPC")
						|| e.getMessage().contains("EACCES"))) {
						cdnCollectDataItem.setDownloaded("0");
						cdnCollectDataItem.setDownloadTime("0");
						cdnCollectDataItem.setErrorType("system_exception");
					} else {
						cdnCollectDataItem.setErrorType("cdn_io_exception");
					}
					cdnCollectDataItem.setExceptionReason(CdnUtil.exception2String(e));
					cdnCollectDataItem.setDownloadResult("failed");
				}
				Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread IOException:" + e.toString());
			} catch (Throwable t) {
				hasCollectCDN = true;
				hasErrorReport = true;
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					// Same partial-transfer bookkeeping as the IOException handler, for any other
					// error.
					if (TextUtils.isEmpty(cdnCollectDataItem.getDownloadSpeed())) {
						long costTime = downloadStartTime > 0
							? System.currentTimeMillis() - downloadStartTime : 0;
						if (costTime != 0) {
							downloadSpeed = (downloadSize + 0.0f) / 1024
								/ ((costTime + 0.0f) / 1000);
						}

						cdnCollectDataItem.setDownloadSpeed(
							CdnUtil.oneDecimal(downloadSpeed, true) + "");
						cdnCollectDataItem.setDownloaded(downloadSize + "");
						cdnCollectDataItem.setDownloadTime(costTime + "");
					}

					if (cdnCollectDataItem.getConnectedTime() <= 0) {
						connectTime = System.currentTimeMillis() - startTime;

						cdnCollectDataItem
							.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
					}
					cdnCollectDataItem.setDownloadResult("failed");
					cdnCollectDataItem.setErrorType("cdn_unknown_exception");
					cdnCollectDataItem
						.setExceptionReason(CdnUtil.exception2String(t));
				}
			} finally {
				//开启cdn数据统计
				if (!isDataTimeOut && cdnCollectDataItem != null) {
					if (TextUtils.isEmpty(cdnCollectDataItem.getViaInfo())) {
						cdnCollectDataItem.setViaInfo(null);
					}

					if (TextUtils.isEmpty(cdnCollectDataItem.getStatusCode())) {
						cdnCollectDataItem.setStatusCode("");
					}
					cdnCollectDataItem.setTimestamp(System.currentTimeMillis());

					// Any result other than one containing "success" is recorded as "failed",
					// including a record whose attempt never got a response.
					if (cdnCollectDataItem.getDownloadResult() == null
						|| !cdnCollectDataItem.getDownloadResult().contains("success")) {
						cdnCollectDataItem.setDownloadResult("failed");
					}

					// 统计慢的情况，真正返回慢才会调用接口，
					if (!hasCollectCDN) {

						// -1 turns off statistics for this call. 0 uses the non-Wi-Fi thresholds
						// and 1 the Wi-Fi ones; any other value skips the checks.
						int netType = cdnConfigModel.getNetType();
						if (netType == -1) {
							isDataTimeOut = true;
						} else if (netType == 0) {
							mLimitConnectTime = cdnConfigModel.getCdnNotWifiConnectTimeout();
							mLimitDownloadSpeed = cdnConfigModel.getCdnNotWifiAlertRate();

							// connectTime is in milliseconds and the limit in seconds. For
							// example, a limit of 3 flags connects slower than 3000 ms. The speed
							// check only runs when the connect was not slow.
							if (connectTime > mLimitConnectTime * 1000) {
								cdnCollectDataItem.setErrorType("cdn_connected_too_slow");
								cdnCollectDataItem.setExceptionReason(
									"connected_time=" + CdnUtil.oneDecimal(connectTime, false) + "s"
										+ ", connected_time_threshold="
										+ mLimitConnectTime + "s");
								hasErrorReport = true;
							} else if (mLimitDownloadSpeed > downloadSpeed) {
								cdnCollectDataItem.setErrorType("cdn_download_too_slow");
								cdnCollectDataItem.setExceptionReason(
									"download_speed="
										+ CdnUtil.oneDecimal(downloadSpeed, true) + "KB/s"
										+ ", download_speed_threshold="
										+ mLimitDownloadSpeed + "KB/s");
								hasErrorReport = true;
							}

						} else {
							if (netType == 1) {
								mLimitConnectTime = cdnConfigModel.getCdnWifiConnectTimeout();
								mLimitDownloadSpeed = cdnConfigModel.getCdnWifiAlertRate();

								if (connectTime > mLimitConnectTime * 1000) {
									cdnCollectDataItem.setErrorType("cdn_connected_too_slow");
									cdnCollectDataItem.setExceptionReason(
										"connected_time=" + CdnUtil
											.oneDecimal(connectTime, false)
											+ "s"
											+ ", connected_time_threshold="
											+ mLimitConnectTime + "s");
									hasErrorReport = true;
								} else if (mLimitDownloadSpeed > downloadSpeed) {
									cdnCollectDataItem.setErrorType("cdn_download_too_slow");
									cdnCollectDataItem.setExceptionReason(
										"download_speed="
											+ CdnUtil.oneDecimal(downloadSpeed, true) + "KB/s"
											+ ", download_speed_threshold="
											+ mLimitDownloadSpeed + "KB/s");
									hasErrorReport = true;
								}
							}
						}
					}
				}

				// Runs on every path, including returns and continues, so connections and streams
				// do not leak between attempts.
				if (conn != null) {
					conn.disconnect();
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}

				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}

				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
					}
				}

				Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis()
					- startTime));
			}

			// Reached only after an attempt that did not return data. Both the error type and the
			// reason must be non-empty, so a flag without a classification is not sent.
			if (cdnCollectDataItem != null && hasErrorReport && !isDataTimeOut
				&& !TextUtils
				.isEmpty(cdnCollectDataItem.getErrorType())
				&& !TextUtils
				.isEmpty(cdnCollectDataItem.getExceptionReason())) {
				CdnUtil.statDownLoadCDN(cdnCollectDataItem, cdnConfigModel);
			}

		}
		return -1;
	}

}
