/*
 * Runs a wrapped task and catches any Throwable it throws; with an error callback set, the failure
 * goes to the callback owner's message listener and is logged, otherwise it is silently dropped.
 */
package com.zx.sdk.common.utils;

import com.zx.internal.core.ErrorMessages;
import com.zx.internal.core.ErrorLogger;
import com.zx.internal.core.StartErrorCallback;

public class ZXTask implements Runnable {
	private Runnable task;
	private ErrorCallback errorCallback;

	public ZXTask(Runnable task, ErrorCallback errorCallback) {
		this.task = task;
		this.errorCallback = errorCallback;
	}

	@Override
	public void run() {
		try {

			// A null task makes run do nothing.
			if (task != null) {
				task.run();
			}
		} catch (Throwable e) {
			if(errorCallback != null) {
				// Only StartErrorCallback is expected here; it forwards the failure to its owner's listener
				((StartErrorCallback) errorCallback).owner.messageListener.onMessage("MESSAGE_ON_ZXID_RECEIVED", 
						ErrorMessages.build(10008, e.getMessage()));
				// Logging runs only inside this branch, so a null callback leaves no log entry.
				ErrorLogger.log(e, new StringBuilder("ZXCore start failed: "));
			}
		}
	}

	public interface ErrorCallback {
	}
}
