/*
 * Callback interface whose single no-argument method signals that some data has changed.
 */
package com.ximalaya.kidknowledge.pages.common.listener;

public interface DataChangeListener {
	void onDataChange();
}
