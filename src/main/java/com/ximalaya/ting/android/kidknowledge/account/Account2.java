/*
 * Minimal account contract exposing only a login state and toString.
 */
package com.ximalaya.ting.android.kidknowledge.account;

public interface Account2 {

	public abstract boolean isLogin();

	@Override
	public abstract String toString();

}
