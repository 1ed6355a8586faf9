/*
 * The three stages of the verify flow, each holding a numeric code and a label.
 */
package com.mob.secverify.support;

public enum Stage {
	INIT(0, "init"),

	PRELOGIN(1, "prelogin"),

	LOGIN(2, "login");

	private int code;

	private String label;

	Stage(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
