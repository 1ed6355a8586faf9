/*
 * Fetches a token from the server through CacheRequester, saves it with ConfigFileCache on
 * success, and passes success or failure on to the caller's callback.
 */
package com.mob.secverify.support;

import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.device.ConfigFileCache;
import com.mob.secverify.log.PureLog;
import com.mob.secverify.pure.core.CacheRequester;

public class TokenGainer {

	public void getToken(boolean force, final InternalCallback< String> internalCallback) {
		PureLog.getInstance().d("[SecPure][%s][%s] ==>%s", PROTOCOL, "getToken", "force: " + force);

		PureLog.getInstance().d("[SecPure][%s][%s] ==>%s", PROTOCOL, "getToken", "Obtain token from server");

		CacheRequester cacheRequester = new CacheRequester();

		cacheRequester.request(new InternalCallback< String>() {
			@Override
			public void onSuccess(String token) {
				//save token
				ConfigFileCache.save(token);
				if(internalCallback!=null){
					internalCallback.onSuccess(token);
				}
			}

			@Override
			public void onFailure(VerifyException e) {
				// A null callback is allowed, and the error then goes nowhere.
				if(internalCallback!=null){
					internalCallback.onFailure(e);
				}
			}
		});
	}

	/**
	 * Fills the first %s of each log line.
	 */
	private static final String PROTOCOL = "TokenGainer";
}
