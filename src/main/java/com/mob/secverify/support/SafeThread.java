/*
 * Thread base whose run calls the subclass's execute and logs any Throwable it throws instead of
 * propagating it.
 */
package com.mob.secverify.support;

import android.util.Log;

public abstract class SafeThread extends Thread {

	public SafeThread(String name) {
		super(name);
	}

	protected abstract void execute();

	@Override
	public final void run() {
		try {
			execute();
		} catch (Throwable t) {
			Log.d("SecPure", "unexpected: " + t.getMessage());
		}
	}
}
