/*
 * Arms a one-shot watchdog for a single operation and reports a timeout VerifyException to the
 * stored callback if nothing signals completion in time. The constructor picks a timeout that
 * depends on the stage and the current PureConfig values, then starts the monitor thread at once.
 * The thread waits on a latch with a count of one. The operation's completion path must call
 * release() before the deadline to stop the failure report. isWaiting and getRemainingCount expose
 * the thread's state: the count stays 1 until release, and waiting turns false once the thread
 * begins waiting and true again only if the timeout fires.
 */
package com.mob.secverify.device;

import android.util.Log;

import com.mob.secverify.support.Stage;
import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.log.LogSession;
import com.mob.secverify.pure.core.ConfigManager;
import com.mob.secverify.pure.store.PureConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeoutMonitor {
	private CountDownLatch latch;
	private Object callback;
	private Stage operation;
	/**
	 * This 4000 ms default stays in force for any stage the switch does not reassign, and for INIT
	 * when no configuration is cached.
	 */
	private long timeout = 4000;
	private long initTimeout = 2000; // 初始化接口的超时时间
	private VerifyException timeoutError = null;
	private AtomicBoolean waiting;

	public TimeoutMonitor(Object callback, Stage operation) {
		this.callback = callback;
		this.operation = operation;
		latch = new CountDownLatch(1);
		waiting = new AtomicBoolean(true);

		// For PRELOGIN and LOGIN a positive value here overrides the stage's network timeout; zero
		// or a negative value falls back to the connect or read timeout.
		int timeoutConfig = PureConfig.getInstance().getMinLength();

		switch (operation) {
			case PRELOGIN: // 预登录的超时时间（单位毫秒）
				timeout = timeoutConfig > 0 ? timeoutConfig : PureConfig.getInstance().getConnectTimeout();
				break;

			case LOGIN:
				timeout = timeoutConfig > 0 ? timeoutConfig : PureConfig.getInstance().getReadTimeout();
				break;

			case INIT: // 已有配置时使用较短的初始化超时时间
				if (ConfigManager.getInstance().getConfigMap() != null
						|| ConfigFileCache.get() != null) {
					timeout = initTimeout;
				}
				break;
		}
		Log.d("SecPure", "timeout : " + timeout);
		startMonitor(timeout);
	}

	private void startMonitor(final long timeoutMillis) {
		new Thread(new Runnable() {
			public void run() {
				try {
					waiting.set(false);
					// await returns early once release() counts down. An interrupt is swallowed
					// and treated like waking up, so only the count check below decides whether a
					// timeout is reported.
					latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				Log.d("SecPure", "monitor wake now,count is " + latch.getCount());
				// A count still at 1 means release() was never called within timeoutMillis. For
				// example, with a 2000 ms init timeout and no release, the failure is delivered on
				// this "monitor" thread, not on the caller's thread.
				if (latch.getCount() == 1) { //超时后report 一个错误信息，exception类型为 VerifyException
					waiting.set(true);
					notifyTimeout();
				}
			}
		}, "monitor").start();
	}

	/**
	 * get remaining count
	 */
	public long getRemainingCount() {
		return latch.getCount();
	}

	/**
	 * is waiting timeout?
	 */
	public boolean isWaiting() {
		return waiting.get();
	}

	/**
	 * Notify Timeout callback
	 */
	private void notifyTimeout() {
		// An InternalCallback receives INIT timeouts directly with code 6119104; for other stages
		// it gets a new VerifyException wrapping timeoutError. Only the OperationCallback branch
		// also records the timeout in VerifyStatsRecorder.
		if (callback instanceof InternalCallback) {
			if (operation == Stage.INIT) {
				((InternalCallback) callback).onFailure(timeoutError = new VerifyException(
						6119104,
						NetworkStatus.resolveText("init_timeout", "init timeout")));
			} else {

				if (operation == Stage.PRELOGIN) {
					timeoutError = new VerifyException(
							6119124,
							NetworkStatus.resolveText("preverify_timeout", "preverify timeout"));
				} else if (operation == Stage.LOGIN) {
					timeoutError = new VerifyException(
							6119124,
							NetworkStatus.resolveText("verify_timeout", "verify timeout"));
				}
				((InternalCallback) callback).onFailure(new VerifyException(timeoutError));
			}

		} else if (callback instanceof OperationCallback) {

			if (operation == Stage.PRELOGIN) {
				timeoutError = new VerifyException(
						6119124,
						NetworkStatus.resolveText("preverify_timeout", "preverify timeout"));
				VerifyStatsRecorder.getInstance().recordOperatorResult(LogSession.PREVERIFY, timeoutError);
			} else if (operation == Stage.LOGIN) {
				timeoutError = new VerifyException(
						6119124,
						NetworkStatus.resolveText("verify_timeout", "verify timeout"));
				VerifyStatsRecorder.getInstance().recordOperatorLoginResult(timeoutError);
			}

			((OperationCallback) callback).onFailure(new VerifyException(timeoutError));
		}
	}

	/**
	 * release latch
	 */
	public void release() {
		// A call after the timeout has fired still drops the count to 0 but cannot withdraw a
		// failure already delivered. A CountDownLatch never goes below zero, so repeated calls
		// have no further effect.
		latch.countDown();
	}
}
