/*
 * Notified with both the previous and the new account when the account changes.
 */
package com.ximalaya.ting.android.kidknowledge.account;

public interface AccountChangeListener<T extends Account2> {

	public void onAccountChanged(T oldAccount, T account);

}
