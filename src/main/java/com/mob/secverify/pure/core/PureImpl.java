/*
 * Runs the pre-verify and verify flows of the pure path. Each public request passes the privacy
 * and SIM prechecks, arms a TimeoutMonitor and hands off to a background SafeThread. That thread
 * starts the operator config request, then blocks on configLock until the config callback fills
 * operators[0] or errors[0] and clears needWait. It then uses CacheOAuthManager's cache type to
 * choose between a cached access code and the operator implementation. Results reach the caller
 * through completeOnUiThread or failOnUiThread, which release the sessions and post to the UI
 * handler. Construction starts a separate thread that waits for privacy consent and an app key
 * before loading the server config.
 */
package com.mob.secverify.pure.core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mob.mini.MiniSDK;
import com.mob.mini.tools.UIHandler;
import com.mob.secverify.support.ConfigCenter;
import com.mob.secverify.support.HostUrls;
import com.mob.secverify.support.SafeThread;
import com.mob.secverify.support.Stage;
import com.mob.secverify.support.TokenGainer;
import com.mob.secverify.common.VerifyPrecheck;
import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.ForbThrowable;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.device.ConfigFileCache;
import com.mob.secverify.device.NetworkStatus;
import com.mob.secverify.device.PolicyUtils;
import com.mob.secverify.device.SecPureLauncher;
import com.mob.secverify.device.TimeoutMonitor;
import com.mob.secverify.device.VerifyStatsRecorder;
import com.mob.secverify.executor.HttpClient;
import com.mob.secverify.log.LogSession;
import com.mob.secverify.log.PureLog;
import com.mob.secverify.pure.core.ope.BaseOperator;
import com.mob.secverify.pure.core.ope.cm.CmImpl;
import com.mob.secverify.pure.core.ope.ct.CtImpl;
import com.mob.secverify.pure.core.ope.cu.CuccImpl;
import com.mob.secverify.pure.core.ope.cu.session.CuccSession;
import com.mob.secverify.pure.core.ope.wo.WoImpl;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.store.ErrorMapper;
import com.mob.secverify.pure.store.OperatorSwitch;
import com.mob.secverify.pure.store.PureConfig;
import com.mob.secverify.pure.store.PureSession;

import java.util.HashMap;

/**
 * One instance owns the single-slot arrays, lock and flags below, so concurrent preverify and
 * verify requests on the same instance share them.
 */
public class PureImpl {

	/**
	 * Single-element holder so anonymous callbacks can replace the operator chosen by
	 * fetchOperatorConfig; doVerify and preVerifyWithType read it after the config wait.
	 */
	final BaseOperator[] operators = new BaseOperator[1];
	/**
	 * Config-load error slot, written under configLock by the operator-config callback; the
	 * waiting thread resets it to null after reading it, so a stored error does not fail the next
	 * request.
	 */
	final VerifyException[] errors = new VerifyException[1];
	/**
	 * Monitor that pairs the config callback's notifyAll with the wait in doPreVerify and
	 * doVerify.
	 */
	private Object configLock = new Object();
	/**
	 * Written by preVerifyFromCarrier's callbacks and read inside the UI-thread failure handler of
	 * requestPreVerify, which is why it is volatile.
	 */
	private volatile boolean preVerifyOk = false;
	/**
	 * Held by the init thread for its whole consent wait and config load.
	 */
	private Object initLock = new Object();
	/**
	 * Stays true until the config callback runs. If the callback fires before the requesting
	 * thread reaches wait(), the false value lets that thread skip the wait instead of blocking
	 * for a notify that already happened. Each waiter sets it back to true for the next request.
	 */
	private boolean needWait = true;
	public static boolean enabled = true;
	/**
	 * Timeout monitor for the current preverify request; the internal callback releases and nulls
	 * it, so any later outcome finds null and is dropped.
	 */
	private TimeoutMonitor preLoginTask;
	/**
	 * Same role as preLoginTask for verify requests.
	 */
	private TimeoutMonitor loginTask;
	/**
	 * Supplies the token that attachToken sets on each VerifyResult.
	 */
	private TokenGainer tokenFetcher;

	/**
	 * Returns at once, because config loading runs on the thread started by startInit;
	 * tokenFetcher is created after that thread starts.
	 */
	public PureImpl() {
		//初始化日志组件
		PureLog.prepare();
		ConfigCenter configCenter = ConfigCenter.getInstance();
		Log.d("SecPure", "initconfig");
		startInit(configCenter);
		tokenFetcher = new TokenGainer();
	}

	/**
	 * Posts ConfigCenter's request params to the api/pv path of base URL 1. Both callbacks are
	 * empty, so neither outcome changes any state here. Skipped when the privacy check returns
	 * non-zero.
	 */
	private void uploadPreVerify() {
		// 判断是否同意隐私协议
		if (PolicyUtils.checkPrivacyAccepted() != 0) {
			return;
		}
		HashMap<String, Object> reqData = ConfigCenter.getInstance().getRequestParams();
		String url = HostUrls.getBaseUrl(1) + "api/pv";
		HttpClient.getInstance(false).request(reqData, url, true, new HttpClient.HttpCallback<HashMap>() {
			@Override
			public void onSuccess(HashMap hashMap) {

			}

			@Override
			public void onFailure(VerifyException e) {

			}
		});
	}

	/**
	 * Runs on a background thread so the constructor does not block. It polls every 500 ms until
	 * MiniSDK.isForb() is false and an app key is present, then loads the server config,
	 * initialises ConfigCenter and uploads the pv record if ConfigCenter reports it has not been
	 * uploaded.
	 */
	private void startInit(final ConfigCenter configCenter) {
		//开启子线程，仅区别是否同意了隐私协议
		new SafeThread("") {
			@Override
			protected void execute() {
				synchronized (initLock) {
					//从发现如果没有同意隐私协议一直小循环等待同意协议
					boolean isForb = MiniSDK.isForb();
					// Both conditions must clear to leave the loop; there is no count or time
					// limit, so the thread sleeps here for as long as consent or the app key is
					// absent.
					while (isForb || MiniSDK.getAppkey() == null ) {
						SystemClock.sleep(500);
						isForb = MiniSDK.isForb();
					}
					//同意了隐私协议之后往下执行
					Log.d("SecPure", "custom agree privacy,do init");
					//初始化服务信息
					initServerConfig();
					// Called whether the server config request succeeded or failed, since
					// initServerConfig's failure branch only records the error.
					configCenter.init(false);
					if (!ConfigCenter.getInstance().isPvUploaded()) {
						uploadPreVerify();
					}

				}
			};
		}.start();
	}

	public void setState(int state) {
		// Forwards state to PureConfig.setMinLength unchanged.
		PureConfig.getInstance().setMinLength(state);
	}


	//preverify的实现
	private final void doPreVerify(final InternalCallback<PreVerifyResult> callback) {
		// Background thread that requests the operator config, waits for it under configLock, then
		// either serves a cached PreVerifyResult or calls preVerifyWithType.
		new SafeThread("mob-Preverify") {
			@Override
			protected void execute() {
				VerifyStatsRecorder.getInstance().markPreVerifyStart();

				// The request starts before configLock is taken. The callback clears needWait
				// under the same lock, so the wait below is skipped if the callback has already
				// run.
				fetchOperatorConfig(LogSession.PREVERIFY);
				//等待运营商配置加载完毕
				synchronized (configLock) {
					try {
							if (needWait) {
								configLock.wait();
							}
							// Restores the flag so the next request waits for its own config
							// callback.
							needWait = true;
					} catch (Throwable t) {
						Log.d("SecPure", "getCarrierImpl throwable : " +t.getMessage());
						PureLog.getInstance().d(t, "[SecPure] ==>%s", "PureImplLock" + " error");
						failOnUiThread(callback, new VerifyException(t));
						VerifyStatsRecorder.getInstance().recordInitResult(LogSession.PREVERIFY, new VerifyException(t));
					}
				}

				VerifyStatsRecorder.getInstance().recordInitResult(LogSession.PREVERIFY, errors[0]);
				// 判断所有配置加载是否有问题
				if (errors[0] != null) {
					Log.d("SecPure", "do preverify failed");
					failOnUiThread(callback, errors[0]);
					errors[0] = null;
				} else {
					errors[0] = null;

					//尝试从cache中读取
					PreVerifyResult preVerifyResult = PureConfig.getInstance().getPreVerifyResult();
                    // A cached result needs more than 30 seconds left. For example, with expireAt
                    // 100000 and now 65000, 100000 - 30000 = 70000 > 65000, so the cache is hit;
                    // at now 75000 the flow goes to preVerifyWithType.
                    if (preVerifyResult != null && preVerifyResult.getExpireAt() - 30 * 1000 > System.currentTimeMillis()) {
                        Log.d("SecPure", "preverify hit cache");
						CuccSession.getInstance(MiniSDK.getContext()).release();
						//给出回调
                        completeOnUiThread(callback, preVerifyResult);
					} else {
                        Log.d("SecPure", "reallyDoPreVerify");
                        preVerifyWithType(callback, LogSession.PREVERIFY);
					}
				}
			}
		}.start();

	}

	/**
	 * A null callback returns silently. A failed privacy or SIM precheck is reported on the UI
	 * thread without starting a thread or a monitor; otherwise a Stage.PRELOGIN TimeoutMonitor is
	 * armed and doPreVerify runs the flow.
	 */
	public void requestPreVerify(final OperationCallback<PreVerifyResult> callback) {
		if (callback == null) {
			return;
		}
		//隐私协议检查
		final VerifyException errorPrivacy = VerifyPrecheck.checkPrivacyPolicy();
		if (errorPrivacy != null) {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					callback.onFailure(errorPrivacy);
					return false;
				}
			});
			return;
		}
		// 检查是否可以取号
		final VerifyException error = VerifyPrecheck.checkSimState();
		if (error != null) {
			UIHandler.sendEmptyMessage(0,new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					callback.onFailure(error);
					return false;
				}
			});
			return;
		}
		//二次封装的回调
		InternalCallback<PreVerifyResult> internalCallback = new InternalCallback<PreVerifyResult>() {
			@Override
			public void onSuccess(PreVerifyResult preVerifyResult) {
				handleResult(preVerifyResult);
			}

			public void handleResult(final PreVerifyResult result) {
				// A success is forwarded only while the monitor is not in its waiting state; when
				// isWaiting() is true, the success is not delivered and preLoginTask stays set.
				if (preLoginTask != null && !preLoginTask.isWaiting()) {
					preLoginTask.release();
					preLoginTask = null;
					UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							callback.onComplete(result);
							return false;
						}
					});
				}
			}
			@Override
			public void onFailure(final VerifyException error) {
				//失败后查看是否可以用缓存
				 if (preLoginTask != null) {
					 // In the waiting state a failure may still be answered with the stored
					 // PreVerifyResult, provided the last carrier preverify succeeded; on that
					 // branch the cached access code and result are cleared afterwards.
					 if (preLoginTask.isWaiting()) {
						 preLoginTask.release();
						 preLoginTask = null;
						 UIHandler.sendEmptyMessage(0, new Handler.Callback() {
						 @Override
						 public boolean handleMessage(Message msg) {
							 //拿缓存
							 if (preVerifyOk) {
								 PreVerifyResult preVerifyResult = PureConfig.getInstance().getPreVerifyResult();
								 if (preVerifyResult != null) {
									 //有元素了
									 callback.onComplete(preVerifyResult);
								 } else {
									 //没元素
									 callback.onFailure(error);
								 }
								 //清楚缓存中的内容
								 PureConfig.getInstance().setAccessCode(null);
								 PureConfig.getInstance().setPreVerifyResult(null);
							 } else {
								 //preverify失败
								 callback.onFailure(error);
							 }
							 return false;
							 }
						 });
					 } else {
						 // Outside the waiting state the failure is forwarded as it is.
						 preLoginTask.release();
						 preLoginTask = null;
						 UIHandler.sendEmptyMessage(0, new Handler.Callback() {
							 @Override
							 public boolean handleMessage(Message msg) {
								 callback.onFailure(error);
								 return false;
							 }
						 });
					 }
				 }
			}
		};
		// 取号超时监控
		VerifyStatsRecorder.getInstance().markPreVerifyStart();
		// Assigned before doPreVerify starts so the internal callback can find it.
		preLoginTask = new TimeoutMonitor(internalCallback, Stage.PRELOGIN);

		doPreVerify(internalCallback);
	}

	private final void doVerify(final InternalCallback<VerifyResult> callback) {
		// Uses the same config wait as doPreVerify, then picks the verify route from the cache
		// type. Types -1 and 0 go straight to the operator; other types use a cached AccessCode
		// with more than 30 s left, or run a preverify first when no cached code is valid.
		new SafeThread("mob-Verify") {
			@Override
			protected void execute() {
				VerifyStatsRecorder.getInstance().markVerifyStart();

				//这里有应用数据的请求.config数据
				fetchOperatorConfig(LogSession.VERIFY);
				synchronized (configLock) {
					try {
						if (needWait) {
							configLock.wait();
						}
						needWait = true;
					} catch (Throwable t) {
						PureLog.getInstance().d(t, "[SecPure] ==>%s", "PureImplLock" + " error");
						failOnUiThread(callback, new VerifyException(t));
						VerifyStatsRecorder.getInstance().recordInitResult(LogSession.VERIFY, new VerifyException(t));
					}
				}
				VerifyStatsRecorder.getInstance().recordInitResult(LogSession.VERIFY, errors[0]);

				// 判断所有配置加载是否有问题
				if (errors[0] != null) {
					failOnUiThread(callback, errors[0]);
					errors[0] = null;
				} else {
					errors[0] = null;

					// 判断是否支持存缓存
					int cachedType = CacheOAuthManager.getInstance().getCacheType();
					// Example: cache type 2 with a valid cached code whose isCh() is true builds
					// the result from the cache and only fetches the token; if isCh() is false,
					// the request goes to the operator.
					if (cachedType != -1 && cachedType != 0) {

						AccessCode accessCode = PureConfig.getInstance().getAccessCode();
						if (accessCode != null && accessCode.getExpireAt() - 30 * 1000 > System.currentTimeMillis()) {
							// 满足条件，缓存有效且在30秒预留期之内
							boolean ch = accessCode.isCh();
							PureConfig.getInstance().getPreVerifyResult();
							Log.d("[SecPure] ==>%s", "Has cached access code. isCache: " + ch);
							if (ch) {
								//使用缓存的AccessCode,获取VerifyResult
								Log.d("[SecPure] ==>%s", "to fk opt");
								// Built from the cached phone, CacheOAuthManager's access code and
								// PureConfig's token, then passed to attachToken, which sets the
								// token from tokenFetcher.
								final VerifyResult verifyResult = new VerifyResult(accessCode.getSecurityPhone(), CacheOAuthManager.getInstance().getAccessCode(), PureConfig.getInstance().getToken());
								attachToken(verifyResult, callback);
							} else {
								// 不满足条件，缓存失效
								verifyFromCarrier(callback, operators[0]);
							}
						} else {
							//没有cache,或者cache失效
							Log.d("[SecPure] ==>%s", "No cached access code, do pre verify");
							// The cache type allows caching but nothing usable is stored, so a
							// preverify runs first to fill it.
							verifyFromPreVerify(operators[0], callback);
						}
					} else {
						verifyFromCarrier(callback, operators[0]);
					}
				}
			}
		}.start();
	}

	/**
	 * Runs preVerifyWithType under the VERIFY session. On success the route depends on what the
	 * preverify stored in PureConfig, not on the PreVerifyResult passed in: a stored AccessCode
	 * with isCh() true is used directly, and anything else goes to the operator's verify.
	 */
	private void verifyFromPreVerify(final BaseOperator operator, final InternalCallback<VerifyResult> callback) {
		preVerifyWithType(new InternalCallback<PreVerifyResult>() {
			@Override
			public void onSuccess(PreVerifyResult preVerifyResult) {
				handlePreVerifyResult(preVerifyResult);
			}

			public void handlePreVerifyResult(PreVerifyResult preVerifyResult) {
				final AccessCode accessCode = PureConfig.getInstance().getAccessCode();
				if (null!= accessCode && accessCode.isCh()) {
					Log.d("[SecPure] ==>%s", "We Can Use Cache");
					final VerifyResult verifyResult = new VerifyResult(accessCode.getSecurityPhone(), CacheOAuthManager.getInstance().getAccessCode(), PureConfig.getInstance().getToken());
					attachToken(verifyResult, callback);
				} else {
					verifyFromCarrier(callback, operator);
				}
			}

			@Override
			public void onFailure(VerifyException e) {
				PureLog.getInstance().d("[SecPure] ==>%s", "pre fail, end!");
				// A failed preverify ends the verify request with the same error.
				failOnUiThread(callback, e);
			}
		}, LogSession.VERIFY);
	}

	/**
	 * Cache type 1 tries the cache first, with no phone and no fallback result; every other type
	 * starts with the operator.
	 */
	private void preVerifyWithType(final InternalCallback<PreVerifyResult> callback, LogSession session) {
		int cachedType;
		cachedType = CacheOAuthManager.getInstance().getCacheType();
		if (cachedType == 1) {
			preVerifyFromCache(callback, operators[0], null, null, session,null);
		} else {
			preVerifyFromCarrier(callback, operators[0], session);
		}
	}

	/**
	 * Does nothing when op is null, so no callback fires from this method.
	 */
	private void preVerifyFromCarrier(final InternalCallback<PreVerifyResult> callback, final BaseOperator op, final LogSession session) {
		Log.d("SecPure", "doPreVerifyFromCarrier");
		VerifyStatsRecorder.getInstance().finishStep(session, false);
		if (null != op) {
			op.preVerify(new InternalCallback<PreVerifyResult>() {
				@Override
				public void onSuccess(final PreVerifyResult preVerifyResult) {
					handleResult(preVerifyResult);
				}

				public void handleResult(PreVerifyResult preVerifyResult) {
					// Read later by the UI-thread failure path in requestPreVerify, which may then
					// serve the stored result.
					preVerifyOk = true;
					Log.d("SecPure", "PreVerify Success");
					VerifyStatsRecorder.getInstance().recordOperatorResult(session, null);

					int cachedType = CacheOAuthManager.getInstance().getCacheType();
					// Stored before routing, so the timeout path and later verify calls can read
					// it.
					PureConfig.getInstance().setPreVerifyResult(preVerifyResult);
					// Types -1, 0, 1 and 3 finish with the carrier result. Types 2 and 4 continue
					// to the cache, keyed by the result's phone, or by CacheOAuthManager's cached
					// token when that phone is empty or the result is null, and they keep the
					// carrier result as a fallback.
					if (cachedType == -1 || cachedType == 0 || cachedType == 1 || cachedType == 3) {
						completeOnUiThread(callback, preVerifyResult);
					} else if (cachedType == 2 || cachedType == 4) {
						String securityPhone = preVerifyResult != null ? preVerifyResult.getSecurityPhone() : "";
						if (TextUtils.isEmpty(securityPhone)) {
							securityPhone = CacheOAuthManager.getInstance().getCachedToken();
						}

						preVerifyFromCache(callback, op, securityPhone, preVerifyResult, session, null);
					}
				}

				@Override
				public void onFailure(final VerifyException e) {
					Log.d("SecPure", "PreVerify fail"+e.getMessage());
					preVerifyOk = false;
					VerifyStatsRecorder.getInstance().recordOperatorResult(session, e);

					int cachedType = CacheOAuthManager.getInstance().getCacheType();
					// On carrier failure, types 3 and 4 still try the cache and pass the carrier
					// error along so it can be reported if the cache also fails; types -1 to 2
					// fail at once.
					if (cachedType == -1 || cachedType == 0 || cachedType == 1 || cachedType == 2) {
						failOnUiThread(callback, e);
					} else if (cachedType == 3 || cachedType == 4) {
						preVerifyFromCache(callback, op, null, null, session, e);
					}
				}
			});
		}

	}

	/**
	 * Asks CacheOAuthManager for an access code; a hit builds a fresh PreVerifyResult from its
	 * phone and stores both in PureConfig. On a miss, type 1 falls back to the carrier, while
	 * types 2 to 4 return preLoginResult if present, else the carrier error, else the cache error.
	 */
	private void preVerifyFromCache(final InternalCallback<PreVerifyResult> callback, final BaseOperator op, String securityPhone, final PreVerifyResult preLoginResult, final LogSession session, final VerifyException operatorError) {
		Log.d("SecPure", "doPreverifyFromCache");
		VerifyStatsRecorder.getInstance().recordCacheHit(session);
		CacheOAuthManager.getInstance().requestCache(securityPhone, new InternalCallback<AccessCode>() {
			@Override
			public void onSuccess(final AccessCode accessCode) {
				handleCacheResult(accessCode);
			}

			public void handleCacheResult(AccessCode accessCode) {
				Log.d("SecPure", "doPreverifyFromCache success");
				PreVerifyResult preVerifyResult = new PreVerifyResult(accessCode.getSecurityPhone(), PureConfig.getInstance().getToken());
				PureConfig.getInstance().setPreVerifyResult(preVerifyResult);
				PureConfig.getInstance().setAccessCode(accessCode);
				//完成回调
				completeOnUiThread(callback, preVerifyResult);
				VerifyStatsRecorder.getInstance().recordCacheResult(session, null);
			}

			@Override
			public void onFailure(final VerifyException e) {
				Log.d("SecPure", "doPreverifyFromCache failed");
				PureLog.getInstance().d("[SecPure] ==>%s", "preverify from cache failed:  " + e.getMessage());

				// The cache type is read again here, so the current type, not the one that chose
				// this path, decides the fallback.
				if (CacheOAuthManager.getInstance().getCacheType() == 1) {
					// With type 1, preVerifyFromCarrier completes or fails directly on its own
					// outcome, so this fallback cannot send the request back to the cache.
					preVerifyFromCarrier(callback, op, session);
					VerifyStatsRecorder.getInstance().recordCacheResult(session, e);
				} else if (CacheOAuthManager.getInstance().getCacheType() == 2
						|| CacheOAuthManager.getInstance().getCacheType() == 3
						|| CacheOAuthManager.getInstance().getCacheType() == 4) {
					if (preLoginResult != null) {
						completeOnUiThread(callback, preLoginResult);
					} else {
						PureLog.getInstance().d("[SecPure] ==>%s", "get preVerify from carrier success,but the code is null");
						if (operatorError != null) {
							failOnUiThread(callback, operatorError);
						} else {
							failOnUiThread(callback, e);
						}
					}
					VerifyStatsRecorder.getInstance().recordCacheResult(session, e);
				}
			}
		});
	}


	/**
	 * No-op when operator is null. A null VerifyResult on success becomes an access-token error;
	 * both that error and operator failures pass through ErrorMapper.mapTokenError before reaching
	 * the caller.
	 */
	private void verifyFromCarrier(final InternalCallback<VerifyResult> callback, final BaseOperator operator) {
		if (operator != null) {
			VerifyStatsRecorder.getInstance().recordVerifyTime();
			Log.d("SecPure", "real doVerifyFromCarrier");
			operator.verify(new InternalCallback<VerifyResult>() {
				@Override
				public void onSuccess(VerifyResult verifyResult) {
					handleVerifyResult(verifyResult);
				}

				public void handleVerifyResult(VerifyResult verifyResult) {
					VerifyStatsRecorder.getInstance().recordOperatorLoginResult((VerifyException) null);
					if (verifyResult != null) {
						attachToken(verifyResult, callback);
					} else {
						VerifyException ve = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR);
						//统一处理错误信息
						failOnUiThread(callback, ErrorMapper.mapTokenError(ve));
					}
				}
				@Override
				public void onFailure(VerifyException e) {
					VerifyStatsRecorder.getInstance().recordOperatorLoginResult(e);
					failOnUiThread(callback, ErrorMapper.mapTokenError(e));
				}

			});
		}
	}

	/**
	 * Mirrors requestPreVerify: a null callback returns, failed prechecks are reported on the UI
	 * thread, and otherwise a Stage.LOGIN TimeoutMonitor is armed before doVerify runs.
	 */
	public void requestVerify(final OperationCallback<VerifyResult> callback) {
		if (callback == null) {
			return;
		}

		//隐私协议确认
		final VerifyException errorPrivacy = VerifyPrecheck.checkPrivacyPolicy();
		if (errorPrivacy != null) {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					callback.onFailure(errorPrivacy);
					return false;
				}
			});
			return;
		}
		//检查是否能够取号
		final VerifyException error = VerifyPrecheck.checkSimState();
		if (error != null) {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					callback.onFailure(error);
					return false;
				}
			});
			return;
		}

		new VerifyStatsRecorder().beginVerify().markCompleted();

		InternalCallback<VerifyResult> internalCallback = new InternalCallback<VerifyResult>() {
			@Override
			public void onSuccess(VerifyResult verifyResult) {
				handleResult(verifyResult);
			}

			public void handleResult(final VerifyResult result) {
				if (loginTask != null) {
					// If the monitor is waiting, only the monitor is released and the success is
					// not forwarded.
					if (loginTask.isWaiting()) {
						loginTask.release();
						loginTask = null;
					} else {
						loginTask.release();
						loginTask = null;
						UIHandler.sendEmptyMessage(0, new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								callback.onComplete(result);
								return false;
							}
						});
					}
				}
			}

			@Override
			public void onFailure(final VerifyException error) {
				// A null loginTask drops the failure, as happens after an earlier outcome has
				// released it; otherwise the failure is forwarded in both monitor states.
				if (loginTask != null) {
					if (loginTask.isWaiting()) {
						loginTask.release();
						loginTask = null;

						UIHandler.sendEmptyMessage(0, new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								callback.onFailure(error);
								return false;
							}
						});

					} else {
						loginTask.release();
						loginTask = null;

						UIHandler.sendEmptyMessage(0, new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								callback.onFailure(error);
								return false;
							}
						});
					}
				}
			}
		};

		loginTask = new TimeoutMonitor(internalCallback, Stage.LOGIN);
		doVerify(internalCallback);
	}

	/**
	 * Gets a token through tokenFetcher.getToken(true, ...) and sets it on verifyResult before
	 * completing; a token failure fails the whole verify, wrapped in a new VerifyException.
	 */
	private void attachToken(final VerifyResult verifyResult, final InternalCallback callback) {
		tokenFetcher.getToken(true, new InternalCallback<String>() {
			@Override
			public void onSuccess(String token) {
				handleToken(token);
			}

			public void handleToken(String token) {
				verifyResult.setToken(token);
				completeOnUiThread(callback, verifyResult);
			}

			@Override
			public void onFailure(VerifyException e) {
				failOnUiThread(callback, new VerifyException(e));
			}
		});

	}

	/**
	 * Returns without recording anything when MiniSDK.isForb() is true. When the init config
	 * request succeeds, it records the result and starts the pure service; when it fails, it only
	 * records the error.
	 */
	private void initServerConfig() {
		if (MiniSDK.isForb()) {
			return;
		}
		VerifyStatsRecorder.getInstance().markInitStart();
		VerifyStatsRecorder.getInstance().markStepStart(LogSession.INIT);
		Log.d("SecPure", "initServerConfig");
		ConfigManager.getInstance().requestInitConfig(LogSession.INIT, new InternalCallback<HashMap>() {
			@Override
			public void onSuccess(HashMap hashMap) {
				handleInitConfig(hashMap);
			}

			public void handleInitConfig(HashMap hashMap) {
				VerifyStatsRecorder.getInstance().recordInitResult(LogSession.INIT, null);
				SecPureLauncher.startPureService();
			}

			@Override
			public void onFailure(VerifyException e) {
				VerifyStatsRecorder.getInstance().recordInitResult(LogSession.INIT, e);
			}
		});
	}

	//根据运营商，定向下发Operator Config
	private void fetchOperatorConfig(LogSession session) {
		// The operator type is read once here and captured by the callback, which uses it both for
		// the switch check and to pick the implementation.
		int operatorType = NetworkStatus.getOperator();
		String cachedToken = "";
		switch (operatorType) {
			case 2:
				cachedToken = "";
				break;
			case 1:
				cachedToken = "";
				break;
			case 3:
				cachedToken = "";
				break;
		}

		PureLog.getInstance().d("[SecPure] ==>%s", "getOpeImpl >>> Operator: " + operatorType + " " + cachedToken);

		PureConfig.getInstance().setToken(cachedToken);

		VerifyStatsRecorder.getInstance().markStepStart(session);
		//拿到了新的Operator Config
		ConfigManager.getInstance().requestOperatorConfig(session, new InternalCallback<HashMap>() {
			@Override
			public void onSuccess(HashMap hashMap) {
				handleOperatorConfig(hashMap);
			}

			public void handleOperatorConfig(HashMap hashMap) {
				// All writes to operators and errors, and the needWait and notify hand-off, happen
				// under configLock, so a waiting thread wakes only after the outcome is stored.
				synchronized (configLock) {
					int batchSize = PureConfig.getInstance().getBatchSize();
					// A non-zero batch size rejects the request with a ForbThrowable before the
					// response map is checked.
					if (batchSize != 0) {
						errors[0] = new VerifyException(new ForbThrowable());
					} else {
						if (null != hashMap) {
							int[] switchInfo = OperatorSwitch.getSwitches();
							// 未知运营商视为不支持
							boolean unsupported = true;
							// Each type checks its own switch slot: type 3 uses slot 0, type 2
							// uses slot 1 and type 1 uses slot 2. A slot value of 1 marks the type
							// unsupported, and any other operator type stays unsupported.
							switch (operatorType) {
								case 2:
									unsupported = switchInfo[1] == 1;
									break;
								case 1:
									unsupported = switchInfo[2] == 1;
									break;
								case 3:
									unsupported = switchInfo[0] == 1;
									break;
							}
							if (!unsupported) {
								try {
									switch (operatorType) {
										//各种运营商采取不同方案取token：走Pure走一键登录；
										case 2:
											Log.d("SecPure", "getWOSwitch: " + PureConfig.getInstance().isEnabled());
											HashMap<String, Object> WoC_config = null;
											boolean woLogin;
											// With the flag on, woCuccLogin is used only if it
											// carries both clientId and clientSecret; otherwise
											// cuccLogin is used. The flag is then rewritten to the
											// choice made, so after one fallback, later requests
											// go straight to cuccLogin.
											if (PureConfig.getInstance().isEnabled()) {
												woLogin = true;
												WoC_config = (HashMap<String, Object>) hashMap.get("woCuccLogin");
												if (WoC_config == null || WoC_config.get("clientId") == null || WoC_config.get("clientSecret") == null) {
													WoC_config = (HashMap<String, Object>) hashMap.get("cuccLogin");
													woLogin = false;
												}
											} else {
												WoC_config = (HashMap<String, Object>) hashMap.get("cuccLogin");
												woLogin = false;
											}
											PureConfig.getInstance().setEnabled(woLogin);
											if (WoC_config != null) {
												try {
													if (woLogin) {
														// Constructor errors from WoImpl or CuccImpl become
														// C_INIT_CARRIER_ERROR rather than the config error
														// used by the outer catch.
														operators[0] = new WoImpl(WoC_config);
													} else {
														operators[0] = new CuccImpl(WoC_config);
													}
												} catch (Throwable throwable) {
													errors[0] = new VerifyException(VerifyErr.C_INIT_CARRIER_ERROR, throwable);
												}
											} else {
												Throwable throwable = new Throwable("Can not get cu operator config, problem encountered during sdk initializing");
												errors[0] = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable);
											}
											break;
										case 1:
											HashMap<String, Object> cmcc_config = (HashMap<String, Object>) hashMap.get("");
											if (cmcc_config != null) {
												operators[0] = new CmImpl(cmcc_config);
											} else {
												Throwable throwable = new Throwable("Can not get cm operator config, problem encountered during sdk initializing");
												errors[0] = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable);
											}
											break;
										case 3:
											HashMap<String, Object> ctcc_config = (HashMap<String, Object>) hashMap.get("");
											if (ctcc_config != null) {
												operators[0] = new CtImpl(ctcc_config);
											} else {
												Throwable throwable = new Throwable("Can not get ct operator config, problem encountered during sdk initializing");
												errors[0] = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, throwable);
											}
											break;
									}

								} catch (Throwable e) {
									// Catches failed map casts, constructor errors in the type 1
									// and 3 branches, and anything else thrown while choosing, and
									// reports them as the config error.
									errors[0] = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, e);
								}
							} else {
								errors[0] = new VerifyException(VerifyErr.C_UNSUPPORTED_OPERATOR);
							}
						} else {
							errors[0] = new VerifyException(VerifyErr.C_RESPONSE_DATA_ABNORMAL);
						}
					}
					// Cleared on error as well, so waiters never stay blocked; the waiter reads
					// errors[0] to decide what to do.
					needWait = false;
					configLock.notifyAll();
				}
			}

			@Override
			public void onFailure(VerifyException e) {
				 synchronized (configLock) {
					 needWait = false;
					 // Only the cause of the request error is kept, wrapped in the config error
					 // code.
					 errors[0] = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, e.getCause());
					 configLock.notifyAll();
				 }
			}
		});
	}

	/**
	 * Releases the Cucc session and finishes PureSession on the calling thread, then posts the
	 * success. After a VerifyResult is delivered, the cached access code and preverify result are
	 * cleared so they serve one verify only; a PreVerifyResult stays cached for the verify that
	 * follows.
	 */
	private void completeOnUiThread(final InternalCallback callback, final Object result) {
		CuccSession.getInstance(MiniSDK.getContext()).release();
		PureSession.finish();
		try {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Marks the config file cache valid before the caller sees the result.
					ConfigFileCache.setValid(true);
					callback.onSuccess(result);
					if (result instanceof VerifyResult) {
						PureConfig.getInstance().setAccessCode(null);
						PureConfig.getInstance().setPreVerifyResult(null);
					}
					return false;
				}
			});
		} catch (Throwable t) {
			PureLog.getInstance().d(t, "[SecPure][%s][%s] ==>%s", "PureImpl", "doCompleteOnUiThread", "Callback on UI thread error.");
		}
		return;
	}

	/**
	 * Works like completeOnUiThread, but also records a failure in PureSession before finishing
	 * it, and clears both cached values after every failure.
	 */
	private void failOnUiThread(final InternalCallback callback, final VerifyException error) {
		CuccSession.getInstance(MiniSDK.getContext()).release();
		PureSession.recordFailure(MiniSDK.getContext());
		PureSession.finish();
		try {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					callback.onFailure(error);
					PureConfig.getInstance().setAccessCode(null);
					PureConfig.getInstance().setPreVerifyResult(null);
					return false;
				}
			});
		} catch (Throwable t) {
			PureLog.getInstance().d(t, "[SecPure][%s][%s] ==>%s", "PureImpl", "doCompleteOnUiThread", "Callback on UI thread error.");
		}
		return;
	}

	/**
	 * Returns false when MiniSDK.isForb() is true, when privacy is not accepted, when the operator
	 * type is -1, or when that type's switch slot is 1. Any other type, such as 4, passes every
	 * check and returns true.
	 */
	public boolean isVerifySupport() {
		if (MiniSDK.isForb()) {
			return false;
		}

		//判断是否同意了隐私协议
		if (PolicyUtils.checkPrivacyAccepted() != 0) {
			return false;
		}

		//拿到运营商类型的值
		int operatorType = OperatorSwitch.getOperatorType();
		int[] switchInfo = OperatorSwitch.getSwitches();
		if (operatorType == -1) { //未知运营商
			return false;
		}
		if (switchInfo[0] == 1 && operatorType == 3) {
			return false;
		}
		if (switchInfo[1] == 1 && operatorType == 2) {
			return false;
		}
		if (switchInfo[2] == 1 && operatorType == 1) {
			return false;
		}
		PureLog.getInstance().d("[SecPure][%s][%s] ==>%s", "PureImpl", "isVerifySupport", "true");
		return true;
	}
}
