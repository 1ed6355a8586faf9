/*
 * Forces the soft keyboard open for the page's WebView. It does nothing once the container is no
 * longer alive. This method delivers no response to the callback itself, and failures are only
 * printed.
 */
package com.ximalaya.ting.android.hybridview.plugin.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

@Deprecated
public class ShowKeyboardHandler extends PageCommand {
	@Override
	public void onCommand(HybridPageContainer container, JSONObject param, JsCommand.Callback2 callback,
						  Component comp, String mInfo) {
		try {
			// The parent handling and the keyboard request both run only for a live container, so
			// a torn-down page is ignored silently.
			if (container.isAlive()) {
				super.onCommand(container, param, callback, comp, mInfo);

				Activity activity = container.getActivityContext();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the keyboard shown until it is explicitly hidden, and the
				// WebView is the view that receives the input.
				imm.showSoftInput(container.getWebView(), InputMethodManager.SHOW_FORCED);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
