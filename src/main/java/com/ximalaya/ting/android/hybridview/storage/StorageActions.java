/*
 * Maps the four storage command names to their handler classes. It can also attach a lifecycle
 * listener to a container. That listener trims the component cache when the container detaches and
 * then clears the field, so a later call registers a fresh listener.
 */
package com.ximalaya.ting.android.hybridview.storage;

import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.LifecycleListener;
import com.ximalaya.ting.android.hybridview.plugin.JsService;
import com.ximalaya.ting.android.hybridview.stats.CompCacheService;

public class StorageActions extends JsService {
	private LifecycleListener listener;

	public StorageActions() {
		registerCommandClass("setStorage", SetStorageAction.class);
		registerCommandClass("getStorage", GetStorageAction.class);
		registerCommandClass("removeStorage", RemoveStorageAction.class);
		registerCommandClass("clearStorage", ClearStorageAction.class);
	}

	private void ensureListener(HybridPageContainer hw) {
		if (listener == null) {
			listener = new LifecycleListener.LifecycleAdapter() {
				@Override
				public void onDetach(HybridContext ctx) {
					CompCacheService.getInstance().trim();
					listener = null;
				}
			};
			hw.addLifeCycleListener(listener);
		}
	}

}
