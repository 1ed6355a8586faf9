/*
 * Uploads locally written log files to a collector over HTTP in batches and tunes its own schedule
 * from the server's reply. The constructor builds per-process directories, starts a dedicated
 * upload thread whose UploadHandler runs the work, registers a permission-guarded broadcast
 * receiver and a background listener, and arms a repeating timer. Triggers (timer, app going to
 * background, explicit requests, file-change notices) only post messages; uploadPendingLogs and
 * uploadFiles then run on that thread. Response headers reset nextDelaySeconds, uploadInterval and
 * the timer period, which canUploadNow, isUploadDue and scheduleNextUpload read as gates.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.DebugLogger;
import com.ximalaya.ting.android.xmlog.manager.LogFileUtil;
import com.ximalaya.ting.android.xmlog.manager.ProcessUtil;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmlog.upload.ILogUploadHandler;
import com.ximalaya.ting.android.xmutil.LogUtil;
import com.ximalaya.ting.android.xmutil.app.AppForegroundListener;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The constructor stores itself in the static instance field, so the static trigger methods act on
 * the most recently built uploader.
 */
public class LogUploader extends UploadLogBase implements ILogUploadHandler {
	private static final int MSG_SWITCH_ENV = 19;
	/**
	 * Floor for the server's xlog.bi value in seconds; a reply of 15 or less sets uploadInterval
	 * to MIN_INTERVAL_MS instead.
	 */
	private static final int MIN_BI_SECONDS = 15;
	/**
	 * Index at which a batch stops; starting from 0, at most 10 files (indices 0 to 9) go in one
	 * request.
	 */
	private static int MAX_FILE_COUNT = 10;

	private static LogUploader instance = null;

	/**
	 * Soft cap per request of 55 * 1024 = 56320 bytes; a file joins only while the running total
	 * stays below it, except that the first file of a batch is always taken.
	 */
	private static int MAX_TOTAL_BYTES = 55 * 1024;
	private static String UPLOAD_DIR_NAME = "xmlog_upload";
	private static UploadFilesListener uploadCallback;

	public static final String ACTION_XMLOG = "com.ximalaya.ting.android.XMLog";

	/**
	 * Only a suffix; the constructor prefixes the package name, and the resulting string guards
	 * both the receiver registration and sendProcessBroadcast.
	 */
	public static String RECEIVER_PERMISSION = ".xmlog.XMLOGUPLOAD";

	public static final int MSG_REQUEST_UPLOAD = 16;
	static final int JOB_ID = 21;
	/**
	 * Floor in milliseconds for every timer period and the minimum gap canUploadNow enforces
	 * between uploads.
	 */
	public static final int MIN_INTERVAL_MS = 15 * 1000;
	public static final int DEFAULT_INTERVAL_MS = 10 * 60 * 1000;

	private String processName;
	private UploadConfig config;
	private String uploadUrl;
	private String logDir;
	private String uploadDir;
	private String tmpDir;
	private UploadHandler handler;

	private ComponentName jobComponent;

	private Context context;

	/**
	 * Server-requested pause in seconds, counted from lastUploadTime; volatile because the upload
	 * thread writes it while canUploadNow may read it from whatever thread calls requestUpload.
	 */
	private volatile int nextDelaySeconds = 0;
	/**
	 * Minimum gap for background-triggered uploads, replaced from the xlog.bi header.
	 */
	private int uploadInterval = MIN_INTERVAL_MS;
	/**
	 * Time of the last background trigger; isUploadDue also measures uploadInterval from it, so
	 * repeated backgrounding within one interval posts only one message.
	 */
	private long lastUploadTime2 = 0;

	private final SyncLogUploadHandler xlogHandler;
	private final LogUploader2 xlogManager;

	private String serverUrl;

	private static String TAG = "LogUploadHandler";
	private static final int MSG_FILE_CHANGED = 8;
	private static final int MSG_UNUSED = 9;
	private static final int MSG_TIMER = 17;
	private static final int MSG_BACKGROUND = 18;

	public LogUploader(Context context, UploadConfig config) {
		this.config = config;
		this.context = context;
		this.processName = ProcessUtil.getProcessName(this.context);
		serverUrl = this.getCollectorUrl();

		String rootDir = getFilesPath(context);
		this.logDir = rootDir + "/xlog_" + this.processName;
		this.uploadDir = rootDir + "/xloggo/xlog_" + processName;
		this.tmpDir = rootDir + "/xloggo/tmp_xlog_" + processName;

		// prefix the permission with the package name
        RECEIVER_PERMISSION = context.getPackageName() + RECEIVER_PERMISSION;


		HandlerThread handlerThread = new HandlerThread("XmLog_upload_thread");
		handlerThread.setPriority(10);
		handlerThread.start();
		// Every message, and so every uploadFiles call, runs on this looper one at a time.
		this.handler = new UploadHandler(handlerThread.getLooper());
		this.xlogHandler = new SyncLogUploadHandler(context, config, handler);
		this.xlogManager = new LogUploader2(context, config);
		UploadLogUtils.initDebuggable(context);

		// register send broadcast event
		UploadReceiver uploadReceiver = new UploadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_XMLOG);
		// Only senders holding RECEIVER_PERMISSION can deliver ACTION_XMLOG to this receiver.
		context.registerReceiver(uploadReceiver, intentFilter, RECEIVER_PERMISSION, null);


		// Set before the timer is armed so the static trigger methods already reach this instance.
		this.setInstance();
		// First timer fires after 600000 / 24 = 25000 ms; handler must exist by now because
		// scheduleNextUpload posts to it, and each MSG_TIMER then re-arms itself.
		scheduleNextUpload(DEFAULT_INTERVAL_MS / 24);
		registerCallback();

		if (UploadLogUtils.isAppDebuggable(context)) {
			// In debuggable builds the environment saved earlier (default 0) is restored on every
			// start.
			int selectedEnv = XlogPreferences.getInstance(context).getInt("xlog_env", 0);
			saveEnv(context, selectedEnv);
		}
	}

	private void registerCallback() {
		AppHelper.registerListener(new AppForegroundListener() {
			@Override
			public void onForeground(Intent intent) {

			}

			@Override
			public void onBackground(Intent intent) {
				LogUtil.e("logUpload", "lh--" + uploadInterval + " " + lastUploadTime);
				// Buffered sync logs are flushed first; a file upload is asked for only if both
				// uploadInterval gates in isUploadDue pass, and stamping lastUploadTime2 throttles
				// the next background trigger even if canUpload later refuses.
				if (xlogHandler != null) {
					xlogHandler.flush();
				}
				if (isUploadDue()) {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(MSG_BACKGROUND));
					}
					lastUploadTime2 = System.currentTimeMillis();
				}
			}
		});
	}

	private void setInstance() {
		instance = this;
	}

	@Override
	public String getLogDir() {
		return this.logDir;
	}

	@Override
	public String getUploadDir() {
		return this.uploadDir;
	}

	@Override
	public String getUploadUrl() {
		return this.uploadUrl;
	}

	@Override
	public boolean canUpload() {
		// All must hold: uploading enabled in config, the timing gates of canUploadNow, and an
		// available network.
		return this.config != null && this.config.isUploadEnabled() && this.canUploadNow() && UploadLogUtils.isNetworkAvailable(this.context);
	}

	@Override
	public boolean canSyncUpload() {
		return xlogHandler != null && xlogHandler.canUpload();
	}

	public static void setUploadListener(UploadFilesListener listener) {
		uploadCallback = listener;
	}

	public String getProcessName() {
		return this.processName;
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	private void scheduleJob() throws Throwable {
		// Asks JobScheduler for job 888 to run between 15 and 30 minutes from now on any network;
		// without the scheduler service nothing is scheduled.
		JobInfo.Builder builder = new JobInfo.Builder(888, jobComponent);
		builder.setMinimumLatency(15 * 60 * 1000);
		builder.setOverrideDeadline(30 * 60 * 1000);
		builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (scheduler == null) {
			return;
		}
		scheduler.schedule(builder.build());
	}

	private static String getFilesPath(Context context) {
		return context.getFilesDir().getPath();
	}

	static void triggerUpload() {
		// The static field is read once into a local so the null check and the call see the same
		// object.
		LogUploader instance = LogUploader.instance;
		if (instance == null) {
			return;
		}
		instance.requestUpload();
	}

	static void triggerUploadAndPing() {
		LogUploader instance = LogUploader.instance;
		if (instance == null) {
			return;
		}
		instance.requestUpload();
		// Uploads here, then asks every process of the app to do the same through the ACTION_XMLOG
		// broadcast.
		instance.sendProcessBroadcast();
	}

	/**
	 * 向本应用的各进程发送上传广播
	 */
	private void sendProcessBroadcast() {
		Intent intent = new Intent(ACTION_XMLOG);
		intent.setPackage(context.getPackageName());
		// Tags the request with the sender's process name under the prc extra.
		intent.putExtra("prc", ProcessUtil.getProcessName(this.context));
		this.context.sendBroadcast(intent, RECEIVER_PERMISSION);
	}

	private void requestUpload() {
		// Checked on the caller's thread; uploadPendingLogs checks again through canUpload when
		// the message runs, since time and network may change in between.
		if (!canUploadNow()) {
			return;
		}
		UploadHandler handler = this.handler;
		if (handler == null) {
			return;
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_REQUEST_UPLOAD));
		}
	}

	@Override
	public synchronized void onFilesChanged(List<File> files) {
		if (files == null || files.size() <= 0) {
			return;
		}
		if (config == null) {
			return;
		}
		if (handler == null) {
			DebugLogger.log(TAG, "初始化未完成或者初始化错误，请检查初始化流程");
			return;
		}
		this.handler.sendMessage(this.handler.obtainMessage(MSG_FILE_CHANGED, files));
	}

	@Override
	public void addLog(XmLogger.LogItem model) {
		if (xlogHandler != null) {
			xlogHandler.addLog(model);
		}
	}

	@Override
	public void submitLog(String type, String level, String log) {
		if (xlogManager != null) {
			xlogManager.submitLog(type, level, log);
		}
	}

	@Override
	public String getGlobalJson() {
		// Returns the config's Global as Gson JSON only when isReadyToUpload passes; otherwise,
		// with no Global, or if serialization throws, the result is null.
		if (this.isReadyToUpload()) {
			try {
				Global global = config.getGlobal();
				if (global != null) {
					Gson gson = new Gson();
					String json = gson.toJson(global);
					return json;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private OkHttpClient createHttpClient() {
		OkHttpClient httpClient = null;
		if (this.config != null) {
			httpClient = this.config.getHttpClient();
		}
		if (httpClient != null) {
			// newBuilder carries over the shared client's settings and overrides only the connect,
			// write and read timeouts of 30, 60 and 20 seconds.
			return httpClient
					.newBuilder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
		} else {
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
		}
		return httpClient;
	}

	/**
	 * Period of the repeating timer in ms; the MSG_TIMER branch re-arms with it.
	 */
	private int scheduledDelay = 0;

	private void scheduleNextUpload(int delay) {
		// Zero cancels the timer without changing scheduledDelay.
		if (delay == 0) {
			handler.removeMessages(MSG_TIMER);
			return;
		}
		// Removing first keeps at most one pending MSG_TIMER; values below the floor are raised,
		// e.g. 5000 or a negative delay becomes 15000.
		handler.removeMessages(MSG_TIMER);
		if (delay < MIN_INTERVAL_MS) {
			delay = MIN_INTERVAL_MS;
			scheduledDelay = delay;
		} else if (delay != scheduledDelay) {
			scheduledDelay = delay;
		}
		if (scheduledDelay >= MIN_INTERVAL_MS) {
			handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER), scheduledDelay);
		}
	}

	private void uploadPendingLogs() throws Exception{
		if (canUpload()) {
			// Flushing first lets buffered logs reach tmpDir before the listing; the whole
			// directory is then offered from index 0.
			XmLogger.flush();
			List<File> files = LogFileUtil.listFiles(this.tmpDir);
			if (files != null && files.size() > 0) {
				uploadFiles(files, 0);
			}
		}
	}

	/**
	 * Two gates. A server-requested delay counts from the last upload and is cleared on the upload
	 * thread once it has passed, and at least 15 s must separate uploads. A lastUploadTime of 0 means no upload yet,
	 * so both gates pass.
	 */
	private boolean canUploadNow() {
		long now = System.currentTimeMillis();
		boolean timePassed = true;
		if (nextDelaySeconds > 0 && lastUploadTime > 0) {
			// Example: lastUploadTime T and nextDelaySeconds 30 block uploads until T + 30000 ms.
			timePassed = lastUploadTime + nextDelaySeconds * 1000 <= now;
			// Only a check running on the upload thread clears an expired delay; checks from other
			// threads just see it as passed.
			if (timePassed && Looper.myLooper() == handler.getLooper()) { nextDelaySeconds = 0; } // reset to 0
		}

		boolean canReportAfterMinInterval = true;
		if (lastUploadTime > 0 && (now - (lastUploadTime + MIN_INTERVAL_MS) < 0)) {
			canReportAfterMinInterval = false;
		}

		boolean result = isReadyToUpload() && timePassed && canReportAfterMinInterval;
		return result;
	}

	private boolean isUploadDue() {
		if (uploadInterval > 0) {
			long now = System.currentTimeMillis();
			// Example: uploadInterval 30000 with the last upload 20 s ago gives -10000, so not
			// due; at 30 s it is due.
			boolean timePassed = (now - (lastUploadTime + uploadInterval)) >= 0;
			boolean timePassedForBack = (now - (lastUploadTime2 + uploadInterval)) >= 0;
			return timePassed&&timePassedForBack;
		} else {
			return false;
		}
	}

	private void uploadFiles(List<File> files, int start) throws Exception{
		boolean success = true;
		Response response = null;
		// UploadState can veto the whole attempt before any file is read or the listener runs.
		if (XmLogger.UploadState.shouldSkipUpload()) {
			return;
		}
		if (uploadCallback != null) {
			// The listener sees the full list, not just the files this batch will carry.
			uploadCallback.onUpload(files);
		}
		MediaType mediaType = MediaType.parse("application/octet-stream");

		RequestBody body = null;
		MultipartBody.Builder builder = new MultipartBody.Builder();
		builder.setType(MultipartBody.FORM);

		long pendingBytes = 0;

		StringBuilder traceString = null;

		if ( UploadDebugTracker.getInstance().isTrackActive() ) {
			traceString = new StringBuilder();
		}

		int addedNum = 0;
		long totalBytes = 0;
		long addedBytes = 0;
		for (int i = start; i < files.size(); i++) {
			File file = files.get(i);
			if (file.exists() && file.isFile()) {
				// totalBytes counts every existing file reached, including ones deleted or left
				// out below, so pending reports bytes this request did not carry.
				totalBytes += file.length();
				// Starting from 0 this stops at the eleventh file, leaving start at 10 as the
				// resume point.
				if (i == MAX_FILE_COUNT) {
					start = MAX_FILE_COUNT;
					break;
				} else if (file.length() > 160 * 1024) { // too large, just delete directly
					file.delete();
				}
				else {
					// make sure file group size is not too large
					if ((addedBytes + file.length() < MAX_TOTAL_BYTES) || addedNum < 1) {
						// Example: files of 30, 20 and 10 KiB add 30 as the first file, add 20 (50
						// KiB is under 55 KiB) and skip 10 (60 KiB), so pending becomes 10240
						// bytes.
						body = RequestBody.create(mediaType, file);
						builder.addFormDataPart("file", file.getName(), body);

						// handler debug log data
						if ( traceString != null && UploadLogManager.getInstance().getConfig() != null && UploadLogManager.getInstance().getConfig().getLogFileParser() != null) {
							String content = UploadLogManager.getInstance().getConfig().getLogFileParser().parse(file);
							if ( !TextUtils.isEmpty(content) ) {
								traceString.append(content).append("\n");
							}
						}

						addedBytes += file.length();
						addedNum++;
						// start advances once per added file and is the resume index for the
						// recursive call after a successful reply.
						start++;
					}
				}
			}
		}
		// Nothing to send, for instance when every file was missing or oversized.
		if (addedNum == 0) {
			return;
		}
		Global global = config.getGlobal();
		if (global == null) {
			return;
		}
		global.checkAppId();
		global.checkDeviceId();
		global.checkVersion();
		global.checkChannel();

		// Send time is stamped per request, so each recursive batch carries its own.
		global.setSendTime(System.currentTimeMillis());
		String json = UploadLogUtils.globalToJson(global);
		if (!TextUtils.isEmpty(json)) {
			String key = config.getEncryptKey();
			key = key == null ? "" : key;
			// The global part is gzipped as UTF-8, then encrypted with the config key.
			body = RequestBody.create(null, UploadEncryptor.encrypt(UploadLogUtils.gzipString(json, "UTF-8"), key));
			builder.addFormDataPart("g", null, body);

			// handler debug log data
			if ( traceString != null ) {
				traceString.append("global=").append(json);
			}
		}
		pendingBytes = totalBytes - addedBytes;
		// A negative difference is sent as 0.
		builder.addFormDataPart("pending", (pendingBytes > 0 ? pendingBytes : 0) + "");
		MultipartBody requestBody = builder.build();

		// Posts to getCollectorUrl() as computed now, not the serverUrl cached at construction.
		Request request = new Request.Builder()
				.url(getCollectorUrl())
				.header("Content-Type", "text/html; charset=utf-8;")
				.post(requestBody)
				.build();
		try {
			resetBackoff();
			OkHttpClient client = createHttpClient();
			// Stamped before the call, so a failed or thrown request still starts the 15 s gap and
			// any nextDelay window.
			lastUploadTime = System.currentTimeMillis();
			response = client.newCall(request).execute();
			// Only the exact header value true sets the send flag; absence or anything else clears
			// it.
			if ("true".equals(response.header("xlog.send", null))) {
				XmLogger.UploadState.setSendFlag(true);
			} else {
				XmLogger.UploadState.setSendFlag(false);
			}
			String _switch = response.header(SWITCH_HEADER, null);
			if (!TextUtils.isEmpty(_switch)) {
				switchState = _switch;
			}
			String writeEvents = response.header("xlog.write", null);
			// A missing header or __null__ leaves the write list unchanged; otherwise it becomes
			// the comma-separated names.
			if (writeEvents != null && !"__null__".equals(writeEvents)) {
				XmLogger.UploadState.setWriteList(Arrays.asList(writeEvents.split(",")));
			}
			String nextDelay = response.header("xlog.nextDelay", null);
			if (nextDelay != null) {
				try {
					// A non-numeric value is ignored and the previous delay kept.
					nextDelaySeconds = Integer.valueOf(nextDelay);
				} catch (Exception e) {
					// IGNORE
				}
			}
			String nextSendAndSaveTime = response.header("xlog.ti", null);
			if(nextSendAndSaveTime != null){
				try {
					int strInt = 0;
					// xlog.ti is in seconds: 60 gives 60000 ms, 10 is raised to 15000. When it is
					// at least 15 and the user is new, x-xlog-new-user-ti replaces it: 20 gives
					// 20000, while 15 or less or a missing header gives 15000.
					int inNextSendAndSaveTime =Integer.parseInt(nextSendAndSaveTime) * 1000;
					if (inNextSendAndSaveTime >= MIN_INTERVAL_MS) {
						strInt = inNextSendAndSaveTime;
						if (XmLogger.getInstance().isNewUser()) {//新用户时间
							String newUserTi = response.header("x-xlog-new-user-ti", null);//新用户的下一次上传间隔
							if(newUserTi != null){
								int intNewUserTi = Integer.parseInt(newUserTi);
								if(intNewUserTi > MIN_INTERVAL_MS / 1000) {
									strInt = intNewUserTi * 1000;
								}else {
									strInt = MIN_INTERVAL_MS;
								}
							}else {
								strInt = MIN_INTERVAL_MS;
							}
						}
					} else {
						strInt = MIN_INTERVAL_MS;
					}
					scheduleNextUpload(strInt);
				}catch (Exception e) {
					// IGNORE
				}
			}else{
				// No xlog.ti resets the timer to the 10-minute default; a malformed one leaves the
				// current timer as it was.
				scheduleNextUpload(DEFAULT_INTERVAL_MS);
			}
			// bi
			String bi = response.header("xlog.bi", null);
			if (bi != null) {
				try {
					// xlog.bi, also in seconds, sets the background gap: 30 gives 30000 ms, 15 or
					// less gives 15000, and unparseable values keep the old interval.
					int biInt = Integer.parseInt(bi);
					if (biInt > MIN_BI_SECONDS) {
						uploadInterval = biInt * 1000;
					} else {
						uploadInterval = MIN_INTERVAL_MS;
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			int code = response.code();
			String responseStr = null;
			Map<String, String> headerMap = null;
			if ( UploadDebugTracker.getInstance().isTrackActive() ) {
				headerMap = UploadDebugTracker.headersToMap(response.headers());
			}
			if (response.isSuccessful()) {
				failCount = 0;
				responseStr = response.body().string();
				JSONObject json2 = new JSONObject(responseStr);
				// msg lists accepted file names separated by commas; a non-JSON body or missing
				// msg throws and the generic catch counts it as a failure.
				String filenames = json2.getString("msg");
				// nextDelay in json
				if (nextDelaySeconds <= 0) {
					// The header's delay wins; the body value is read only when none was set.
					nextDelaySeconds = json2.optInt("nextDelay", 0);
				}
				String[] fileArray = filenames.split(",");
				// Only files in this call's list that the server named are deleted; the rest stay
				// on disk for a later attempt.
				for (String filename : fileArray) {
					for (File file : files) {
						if (filename.equals(file.getName()) && file.exists()) {
							file.delete();
							break;
						}
					}
				}
				// Remaining files go out at once, recursively on this thread, only when the batch
				// stopped early and the server asked for no pause.
				if (start < files.size() && start > 0 && nextDelaySeconds <= 0) {
					uploadFiles(files, start);
				}
				if (nextDelaySeconds > 0 && nextDelaySeconds < 10) {
					// A short pause d of 1 to 9 s becomes 2d + 10, e.g. 3 becomes 16; applied
					// after the recursive call, so it affects later triggers only.
					nextDelaySeconds = nextDelaySeconds + 10 + nextDelaySeconds;
				}
			} else {
				// Errors clear any pause, so the next trigger may retry once the 15 s gap has
				// passed.
				nextDelaySeconds = 0;
				failCount++;
				success = false;
			}

			if ( traceString != null ) {
				UploadDebugTracker.UploadRecord record = new UploadDebugTracker.UploadRecord();
				record.realtime = false;
				record.data = traceString.toString();
				record.url = getCollectorUrl();
				record.code = code;
				record.response = responseStr;
				record.setHeaders(headerMap);
				UploadDebugTracker.getInstance().reportIfTracked(record);
			}
		} catch (UploadLogException e) {
			// 只有在xlog-debug的时候才抛异常，提醒接入方
			if (UploadLogUtils.isAppDebuggable(context)) {
				throw e;
			}
		} catch (IOException e) {
			nextDelaySeconds = 0;
			failCount++;
			success = false;
		} catch ( Exception e ) {
			nextDelaySeconds = 0;
			failCount++;
			success = false;
			if ( e instanceof  UploadLogException ) {
				throw e;
			}
		}
		finally {
			// Failures are reported to Xlog, and the response is closed on every path that
			// produced one.
			if (!success) {
				Xlog.onUploadFail();
			}
			if (response != null) {
				response.close();
			}
		}
	}

	private void reportUploadFailure(int num, String response, String net, String type) {
		// Logs a failed upload as an xmlog/uploadFile item with the file count, the response with
		// newlines replaced, network type and Wi-Fi figures.
		XmLogger.log(XmLogger.LogItem.create("xmlog", "uploadFile")
				.put("log", "日志上传失败，本次日志个数：" + num)
				.put("tag", "n")
				.put("msg", UploadLogUtils.replaceNewlines(response))
				.put("type", type)
				.put("net", net)
				.put("speed", getNetworkSpeedInfo()));
	}

	public static void setUploadEnabled(boolean enabled) {
		// Only forwards the flag to LogUploader2.setDebugMode; the config switch checked by
		// canUpload is untouched.
		LogUploader2.setDebugMode(enabled);
	}

	private String getNetworkSpeedInfo() {
		try {
			WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			String bssid = wifiInfo.getBSSID();
			int wifiPower = 0;
			int wifiSpeed = 0;
			if (bssid != null ) {
				// Signal strength is bucketed into levels 0 to 4 and link speed is in Mbps; with
				// no BSSID the result is 0:0, and any exception gives null.
				wifiPower = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
				wifiSpeed = wifiInfo.getLinkSpeed();
			}
			return wifiPower+ ":" +wifiSpeed;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs every trigger on the dedicated upload thread, one message at a time.
	 */
	class UploadHandler extends Handler {
		public UploadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_FILE_CHANGED) {
					LogUtil.e("logUpload", "lh--文件改变触发上报");
					if (msg.obj != null) {
						uploadFiles((List<File>) msg.obj, 0);
					}
				} else if (msg.what == MSG_REQUEST_UPLOAD) {
					// These triggers all go through uploadPendingLogs and its canUpload gate.
					uploadPendingLogs();
				} else if (msg.what == MSG_BACKGROUND) {
					LogUtil.e("logUpload", "lh--退后台触发上报");
					uploadPendingLogs();
				}else if (msg.what == MSG_SWITCH_ENV) {
					LogUtil.e("logUpload", "lh--切换环境触发上报");
					uploadPendingLogs();
				}else if (msg.what == MSG_TIMER) {
					LogUtil.e("logUpload", "lh--时间间隔触发上报");
					// Re-arms before uploading so the timer keeps running even if this upload
					// throws or is refused.
					if (scheduledDelay >= MIN_INTERVAL_MS) {
						scheduleNextUpload(scheduledDelay);
					}
					uploadPendingLogs();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
				// Exceptions are swallowed so the thread keeps serving messages, except an
				// UploadLogException with code 5 in debuggable builds, which is rethrown
				// unchecked.
				if ( e instanceof UploadLogException && ((UploadLogException) e).getCode() == 5
						&& UploadLogUtils.isAppDebuggable(context) ) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
	}
}
