/*
 * Collects timing and error details for the init, pre-verify and verify steps into per-step
 * LogRecord objects held by one lazily created instance, and passes each finished record to
 * LogWriter. Callers first tag a record with a mark method, which sets the step or phase and a
 * wall-clock start time. They then call a record result method, which computes duration as now
 * minus that start time, stamps the end time and fills the error fields. Error mapping follows one
 * pattern throughout. With no network, a fixed stage-specific code and the "network_unexist" text
 * replace the exception's details. Otherwise codes at or above 6119000 are kept, and lower codes
 * get a substitute outer code while the raw code becomes the inner code. A separate fluent chain,
 * beginVerify, markCompleted and applyFailure, builds a fresh currentLog timed by the uptime
 * clock.
 */
package com.mob.secverify.device;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mob.mini.MiniSDK;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.log.LogRecord;
import com.mob.secverify.log.LogSession;
import com.mob.secverify.log.LogWriter;
import com.mob.secverify.log.PureLog;
import com.mob.secverify.pure.store.PureConfig;

public class VerifyStatsRecorder {
	/**
	 * The shown code never reassigns these records, so each result call overwrites fields on the
	 * same object it used in the previous run.
	 */
	private LogRecord initLog = new LogRecord();
	private LogRecord preVerifyLog = new LogRecord();
	private LogRecord verifyLog = new LogRecord();
	private LogRecord loginLog = new LogRecord();
	private LogRecord authPageLog = new LogRecord();

	private static volatile VerifyStatsRecorder instance;

	/**
	 * Set only by beginVerify. startTime comes from SystemClock.uptimeMillis, while the per-step
	 * records use System.currentTimeMillis, so values from the two timing schemes are not
	 * comparable.
	 */
	private LogRecord currentLog;
	private long startTime;

	/**
	 * Double-checked locking: because the field is volatile, a thread that sees a non-null
	 * instance also sees it fully constructed, and at most one instance is created.
	 */
	public static VerifyStatsRecorder getInstance() {
		if (instance == null) {
			synchronized (VerifyStatsRecorder.class) {
				if (instance == null) {
					instance = new VerifyStatsRecorder();
				}
			}
		}
		return instance;
	}

	/**
	 * Sets only the step label; the start time for init comes from markStepStart(INIT).
	 */
	public void markInitStart() {
		if (initLog != null) {
			initLog.setStep("init");
		}
	}

	/**
	 * Closes the session's record in phase "init". Example: start time 1000 and now 1350 give
	 * duration 350 and end time 1350. Only the INIT case also clears the fromCache flag.
	 */
	public void recordInitResult(LogSession session, VerifyException e) {
		long now;
		long time;
		String initClause;
		switch (session) {
			case INIT: {
				if (initLog != null) {
					initLog.setPhase("init");
					long preVerifyTime = initLog.getStartTime();
					now = System.currentTimeMillis();
					time = now - preVerifyTime;
					initLog.setDuration(time);
					initLog.setEndTime(now);
					initLog.setFromCache(false);
					Log.d("SecPure", "初始化接口耗时：" + time);

					// When e is null, only the error flag is cleared; codes and messages left from
					// an earlier failure stay on the record.
					if (e == null) {
						initLog.setError(false);
					} else {
						initLog.setError(true);
						//reset network error
						if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
							initLog.setErrorCode(6119102);
							initLog.setInnerCode(6119102);
							initLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
							initLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
						} else {
							// The inner message prefers the cause's message and falls back to the
							// exception's own message when there is no cause or its message is
							// empty.
							Throwable cause = e.getCause();
							String message = e.getMessage();
							initClause = (cause == null ? "" : cause.getMessage());
							if (TextUtils.isEmpty(initClause)) {
								initClause = message;
							}

							int code = e.getCode();
							// Example: code 6119130 is stored as both the error code and the inner
							// code, while code 500 becomes error code 6119101 with inner code 500.
							if (code >= 6119000) {
								initLog.setInnerCode(code);
								initLog.setErrorCode(code);
								initLog.setInnerMessage(initClause);
								initLog.setErrorMessage(message);
							} else {
								initLog.setInnerCode(code);
								initLog.setErrorCode(6119101);
								initLog.setInnerMessage(initClause);
								initLog.setErrorMessage(message);
							}
						}
					}
					LogWriter.write(initLog);
					break;
				}
			}
			// a missing record falls through to the next session
			case PREVERIFY: {
				if (preVerifyLog != null) {
					preVerifyLog.setPhase("init");
					long preVerifyTime = preVerifyLog.getStartTime();
					now = System.currentTimeMillis();
					time = now - preVerifyTime;
					preVerifyLog.setDuration(time);
					preVerifyLog.setEndTime(now);
					Log.d("SecPure", "预取号步骤初始化接口耗时：" + time);

					if (e == null) {
						preVerifyLog.setError(false);
					} else {
						preVerifyLog.setError(true);
						//reset network error
						if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
							preVerifyLog.setErrorCode(6119102);
							preVerifyLog.setInnerCode(6119102);
							preVerifyLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
							preVerifyLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
						} else {
							Throwable cause = e.getCause();
							String message = e.getMessage();
							initClause = (cause == null ? "" : cause.getMessage());
							if (TextUtils.isEmpty(initClause)) {
								initClause = message;
							}

							int code = e.getCode();
							if (code >= 6119000) {
								preVerifyLog.setInnerCode(code);
								preVerifyLog.setErrorCode(code);
								preVerifyLog.setInnerMessage(initClause);
								preVerifyLog.setErrorMessage(message);
							} else {
								preVerifyLog.setInnerCode(code);
								preVerifyLog.setErrorCode(6119101);
								preVerifyLog.setInnerMessage(initClause);
								preVerifyLog.setErrorMessage(message);
							}
						}
					}
					LogWriter.write(preVerifyLog);
					break;
				}
			}
			// a missing record falls through to the next session
			case VERIFY: {
				if (verifyLog != null) {
					verifyLog.setPhase("init");
					long preVerifyTime = verifyLog.getStartTime();
					now = System.currentTimeMillis();
					time = now - preVerifyTime;
					verifyLog.setDuration(time);
					verifyLog.setEndTime(now);
					Log.d("SecPure", "取号步骤初始化接口耗时：" + time);

					if (e == null) {
						verifyLog.setError(false);
					} else {
						verifyLog.setError(true);
						//reset network error
						if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
							verifyLog.setErrorCode(6119102);
							verifyLog.setInnerCode(6119102);
							verifyLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
							verifyLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
						} else {
							Throwable cause = e.getCause();
							String message = e.getMessage();
							initClause = (cause == null ? "" : cause.getMessage());
							if (TextUtils.isEmpty(initClause)) {
								initClause = message;
							}

							int code = e.getCode();
							if (code >= 6119000) {
								verifyLog.setInnerCode(code);
								verifyLog.setErrorCode(code);
								verifyLog.setInnerMessage(initClause);
								verifyLog.setErrorMessage(message);
							} else {
								verifyLog.setInnerCode(code);
								verifyLog.setErrorCode(6119101);
								verifyLog.setInnerMessage(initClause);
								verifyLog.setErrorMessage(message);
							}
						}
					}
					LogWriter.write(verifyLog);
				}
				// This break sits outside the null check, so VERIFY ends the switch whether or not
				// verifyLog exists.
				break;
			}
		}

	}

	public void markPreVerifyStart() {
		if (preVerifyLog != null) {
			preVerifyLog.setStep("preVerify");
		}
	}

	/**
	 * Resets the phase to "init" and restarts the clock for the given session. A null session
	 * returns early, and any other LogSession value is ignored.
	 */
	public void markStepStart(LogSession session) {
		if (session == null) {
			return;
		}
		switch (session) {
			case PREVERIFY:
				preVerifyLog.setPhase("init");
				preVerifyLog.setStartTime(System.currentTimeMillis());
				break;
			case VERIFY:
				verifyLog.setPhase("init");
				verifyLog.setStartTime(System.currentTimeMillis());
				break;
			case INIT:
				initLog.setPhase("init");
				initLog.setStartTime(System.currentTimeMillis());
				break;
		}
	}

	/**
	 * The phase and start time are set before the isFinished check, so a finished record still
	 * gets a new phase and start time but keeps its earlier fromCache flag.
	 */
	public void markPreVerifyPhase(LogSession session, boolean fromCache) {
		switch (session) {
			case PREVERIFY:
				if (preVerifyLog != null) {
					preVerifyLog.setPhase("preverify");
					preVerifyLog.setStartTime(System.currentTimeMillis());
					if (preVerifyLog.isFinished()) {
						return;
					}
					preVerifyLog.setFromCache(fromCache);
				}
				break;
			case VERIFY:
				if (verifyLog != null) {
					verifyLog.setPhase("preverify");
					verifyLog.setStartTime(System.currentTimeMillis());
					if (verifyLog.isFinished()) {
						return;
					}
					verifyLog.setFromCache(fromCache);
				}
				break;
		}
	}

	public void markCacheStart(LogSession session) {
		switch (session) {
			case PREVERIFY:
				if (preVerifyLog != null) {
					preVerifyLog.setPhase("cache");
					preVerifyLog.setStartTime(System.currentTimeMillis());
				}
				break;
			case VERIFY:
				if (verifyLog != null) {
					verifyLog.setPhase("cache");
					verifyLog.setStartTime(System.currentTimeMillis());
				}
				break;
		}
	}

	/**
	 * Times the cache lookup from the start set by markCacheStart and always marks the record as
	 * served from cache. The offline code differs by session: 6119122 for pre-verify and 6119142
	 * for verify.
	 */
	public void recordCacheResult(LogSession session, VerifyException e) {
		long now;
		long time;
		String cacheClause;
		switch (session) {
			case PREVERIFY:
				if (preVerifyLog == null) {
					return;
				}

				preVerifyLog.setPhase("cache");
				long preVerifyTime = preVerifyLog.getStartTime();
				now = System.currentTimeMillis();
				time = now - preVerifyTime;
				preVerifyLog.setDuration(time);
				preVerifyLog.setEndTime(now);
				preVerifyLog.setFromCache(true);
				Log.d("SecPure", "预取号步骤缓存接口耗时：" + time);

				// The branches are in the opposite order from the other methods, but the outcome
				// for null and non-null e is the same.
				if (e != null) {
					preVerifyLog.setError(true);
					//reset network error
					if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
						preVerifyLog.setErrorCode(6119122);
						preVerifyLog.setInnerCode(6119122);
						preVerifyLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
						preVerifyLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
					} else {
						Throwable cause = e.getCause();
						String message = e.getMessage();
						cacheClause = cause == null ? "" : cause.getMessage();
						if (TextUtils.isEmpty(cacheClause)) {
							cacheClause = message;
						}

						int code = e.getCode();
						if (code >= 6119000) {
							preVerifyLog.setInnerCode(code);
							preVerifyLog.setErrorCode(code);
							preVerifyLog.setInnerMessage(cacheClause);
							preVerifyLog.setErrorMessage(message);
						} else {
							preVerifyLog.setInnerCode(code);
							preVerifyLog.setErrorCode(6119101);
							preVerifyLog.setInnerMessage(cacheClause);
							preVerifyLog.setErrorMessage(message);
						}
					}
				} else {
					preVerifyLog.setError(false);
				}
				LogWriter.write(preVerifyLog);
				break;
			case VERIFY:
				if (verifyLog == null) {
					return;
				}

				verifyLog.setPhase("cache");
				long verifyTime = verifyLog.getStartTime();
				now = System.currentTimeMillis();
				time = now - verifyTime;
				verifyLog.setDuration(time);
				verifyLog.setEndTime(now);
				verifyLog.setFromCache(true);
				Log.d("SecPure", "取号步骤缓存接口耗时：" + time);

				if (e == null) {
					verifyLog.setError(false);
				} else {
					verifyLog.setError(true);
					//reset network error
					if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
						verifyLog.setErrorCode(6119142);
						verifyLog.setInnerCode(6119142);
						verifyLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
						verifyLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
					} else {
						Throwable cause = e.getCause();
						String message = e.getMessage();
						cacheClause = (cause == null ? "" : cause.getMessage());
						if (TextUtils.isEmpty(cacheClause)) {
							cacheClause = message;
						}

						int code = e.getCode();
						if (code >= 6119000) {
							verifyLog.setInnerCode(code);
							verifyLog.setErrorCode(code);
							verifyLog.setInnerMessage(cacheClause);
							verifyLog.setErrorMessage(message);
						} else {
							verifyLog.setInnerCode(code);
							verifyLog.setErrorCode(6119101);
							verifyLog.setInnerMessage(cacheClause);
							verifyLog.setErrorMessage(message);
						}
					}
				}
				LogWriter.write(verifyLog);
				break;
		}

	}

	/**
	 * Sets only the step label; the timer for the verify phase is started separately by
	 * recordVerifyTime.
	 */
	public void markVerifyStart() {
		if (verifyLog != null) {
			verifyLog.setStep("verify");
		}
	}

	/**
	 * Starts the "verify" phase clock that recordOperatorLoginResult measures against.
	 */
	public void recordVerifyTime() {
		if (verifyLog != null) {
			verifyLog.setPhase("verify");
			verifyLog.setStartTime(System.currentTimeMillis());
		}
	}

	/**
	 * Leaves the phase unchanged, so the duration runs from whichever mark last set the session's
	 * start time, for example markPreVerifyPhase or markCacheStart.
	 */
	public void recordOperatorResult(LogSession session, VerifyException e) {
		long now;
		long time;
		String operatorClause;
		switch (session) {
			case PREVERIFY:
				if (preVerifyLog != null) {
					long preVerifyTime = preVerifyLog.getStartTime();
					now = System.currentTimeMillis();
					time = now - preVerifyTime;
					preVerifyLog.setDuration(time);
					preVerifyLog.setEndTime(now);
					Log.d("SecPure", "预取号步骤运营商預取号接口耗时：" + time);

					if (e == null) {
						preVerifyLog.setError(false);
					} else {
						preVerifyLog.setError(true);

						//reset network error
						if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
							preVerifyLog.setErrorCode(6119102);
							preVerifyLog.setInnerCode(6119102);
							preVerifyLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
							preVerifyLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
						} else {
							Throwable cause = e.getCause();
							String message = e.getMessage();
							operatorClause = (cause == null ? "" : cause.getMessage());
							if (TextUtils.isEmpty(operatorClause)) {
								operatorClause = message;
							}

							int code = e.getCode();
							if (code >= 6119000) {
								preVerifyLog.setInnerCode(code);
								preVerifyLog.setErrorCode(code);
								preVerifyLog.setInnerMessage(operatorClause);
								preVerifyLog.setErrorMessage(message);
							} else {
								preVerifyLog.setInnerCode(code);
								preVerifyLog.setErrorCode(6119101);
								preVerifyLog.setInnerMessage(operatorClause);
								preVerifyLog.setErrorMessage(message);
							}
						}
					}
				}

				LogWriter.write(preVerifyLog);

				break;
			case VERIFY:
				if (verifyLog != null) {
					long verifyTime = verifyLog.getStartTime();
					now = System.currentTimeMillis();
					time = now - verifyTime;
					verifyLog.setDuration(time);
					verifyLog.setEndTime(now);
					PureLog.getInstance().d("[SecPure] ==>%s", "取号步骤运营商預取号接口耗时：" + time);

					if (e == null) {
						verifyLog.setError(false);
					} else {
						verifyLog.setError(true);

						//reset network error
						if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
							verifyLog.setErrorCode(6119102);
							verifyLog.setInnerCode(6119102);
							verifyLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
							verifyLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
						} else {
							Throwable cause = e.getCause();
							String message = e.getMessage();
							operatorClause = (cause == null ? "" : cause.getMessage());
							if (TextUtils.isEmpty(operatorClause)) {
								operatorClause = message;
							}

							int code = e.getCode();
							if (code >= 6119000) {
								verifyLog.setInnerCode(code);
								verifyLog.setErrorCode(code);
								verifyLog.setInnerMessage(operatorClause);
								verifyLog.setErrorMessage(message);
							} else {
								verifyLog.setInnerCode(code);
								verifyLog.setErrorCode(6119101);
								verifyLog.setInnerMessage(operatorClause);
								verifyLog.setErrorMessage(message);
							}
						}
					}
				}

				LogWriter.write(verifyLog);

				break;
		}

	}

	/**
	 * Handles only the verify record. Unlike the other result methods, it never looks at the
	 * exception's cause: the exception message fills both the inner and the outer message, and the
	 * offline code is 6119142.
	 */
	public void recordOperatorLoginResult(VerifyException e) {
		if (verifyLog == null) {
			return;
		}
		long verifyTime = verifyLog.getStartTime();
		long now = System.currentTimeMillis();
		long time = now - verifyTime;
		verifyLog.setDuration(time);
		verifyLog.setEndTime(now);
		PureLog.getInstance().d("[SecPure] ==>%s","取号步骤运营商取號接口耗时：" +time);

		if (e == null) {
			verifyLog.setError(false);
		} else {
			verifyLog.setError(true);

			//reset network error
			if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
				verifyLog.setErrorCode(6119142);
				verifyLog.setInnerCode(6119142);
				verifyLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
				verifyLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
			} else {
				String message = e.getMessage();

				int code = e.getCode();
				if (code >= 6119000) {
					verifyLog.setInnerCode(code);
					verifyLog.setInnerMessage(message);
					verifyLog.setErrorCode(code);
					verifyLog.setErrorMessage(message);
				}else {
					// For codes below 6119000, the outer code depends on the configured token:
					// "CMCC" gives 6119147, "CUCC" gives 6119148 and "CTCC" gives 6119149. Any
					// other token leaves the record's previous error code and message in place,
					// while the inner code and message always take the raw values.
					if("CMCC".equals(PureConfig.getInstance().getToken())){
						verifyLog.setErrorCode(6119147);
						verifyLog.setErrorMessage(NetworkStatus.resolveText("cmcc_pull_up_page_err", "cmcc pull up err"));
					} else if("CUCC".equals(PureConfig.getInstance().getToken())){
						verifyLog.setErrorCode(6119148);
						verifyLog.setErrorMessage(NetworkStatus.resolveText("cucc_pull_up_page_err", "cucc pull up err"));
					} else if("CTCC".equals(PureConfig.getInstance().getToken())){
						verifyLog.setErrorCode(6119149);
						verifyLog.setErrorMessage(NetworkStatus.resolveText("ctcc_pull_up_page_err", "ctcc pull up err"));
					}
					verifyLog.setInnerCode(code);
					verifyLog.setInnerMessage(message);
				}
			}
		}

		LogWriter.write(verifyLog);
	}

	/**
	 * Replaces any previous currentLog with a new record in step and phase "verify" and restarts
	 * the uptime clock. If the device is offline, the record is immediately marked failed through
	 * applyFailure. Returns this so calls can be chained.
	 */
	public VerifyStatsRecorder beginVerify() {
		currentLog = new LogRecord();
		startTime = SystemClock.uptimeMillis();

		currentLog.setStep("verify");
		currentLog.setPhase("verify");
		currentLog.setFromCache(false);
		currentLog.setCompleted(false);
		currentLog.setError(false);

		//no network
		if(!NetworkStatus.isNetworkAvailable(MiniSDK.getContext())){
			applyFailure();
			reserved();
		}
		return this;
	}

	public VerifyStatsRecorder markCompleted() {
		if (currentLog != null) {
			currentLog.setCompleted(true);
		}
		return this;
	}


	/**
	 * Does nothing without a currentLog or with an empty step. The step selects the code: "init"
	 * gives 6119102, "preVerify" 6119122, "authPageOpend" 6119142 and "verify" 6119162. Any other
	 * step still gets the error flag and the network message but keeps its previous codes. From
	 * beginVerify the step is "verify", so the code is 6119162.
	 */
	public VerifyStatsRecorder applyFailure() {
		if (currentLog == null || TextUtils.isEmpty(currentLog.getStep())) {
			return this;
		}

		currentLog.setError(true);

		if(TextUtils.equals(currentLog.getStep(), "init")){
			currentLog.setErrorCode(6119102);
			currentLog.setInnerCode(6119102);
		} else if(TextUtils.equals(currentLog.getStep(), "preVerify")){
			currentLog.setErrorCode(6119122);
			currentLog.setInnerCode(6119122);
		} else if(TextUtils.equals(currentLog.getStep(), "authPageOpend")){
			currentLog.setErrorCode(6119142);
			currentLog.setInnerCode(6119142);
		} else if(TextUtils.equals(currentLog.getStep(), "verify")){
			currentLog.setErrorCode(6119162);
			currentLog.setInnerCode(6119162);
		}
		currentLog.setErrorMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));

		currentLog.setInnerMessage(NetworkStatus.resolveText("network_unexist", "network unexist"));
		// Each line reads the clock separately, so elapsed time and duration can differ slightly.
		// For example, starting at 5000 and reading 5040 gives 40 ms.
		currentLog.setElapsedTime(SystemClock.uptimeMillis() - startTime);
		currentLog.setDuration(SystemClock.uptimeMillis() - startTime);
		currentLog.setFromCache(false);

		return this;
	}

	/**
	 * Has an empty body, so the call in beginVerify has no effect.
	 */
	public void reserved() {
	}
}
