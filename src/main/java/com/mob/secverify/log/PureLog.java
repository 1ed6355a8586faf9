/*
 * Exposes a single shared logger with debug, info and warning overloads that take a tag, messages
 * or a throwable. Every method body here is empty, so calls return without effect, and prepare
 * needs no setup before getInstance.
 */
package com.mob.secverify.log;

import com.mob.tools.proguard.PublicMemberKeeper;

public class PureLog implements PublicMemberKeeper {

	public static final String FORMAT_SIMPLE = "[SecPure] ==>%s";
	public static final String FORMAT = "[SecPure][%s][%s] ==>%s";
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and never returns
	 * null.
	 */
	private static PureLog instance = new PureLog();

	public static void prepare() {
	}

	public static PureLog getInstance() {
		return instance;
	}

	public void d(String tagLevel, String format) {

	}

	public void d(String tagLevel, String... messages) {

	}

	public void d(Throwable throwable) {
	}

	public void d(Throwable throwable, String... messages) {
	}

	public void i(String tagLevel, String methodName, Throwable throwable) {
	}

	public void i(String tagLevel, String... messages) {
	}

	public void w(Throwable throwable) {
	}

	public void w(Throwable throwable, String... messages) {
	}

	public void w(Throwable throwable, String methodName, String json) {
		//do nothing
	}

	public void w(String tagLevel, String... messages) {
		//do nothing
	}
}
