/*
 * Hides the soft keyboard for the page's activity when a JavaScript command asks for it. It always
 * answers the callback with success, even when nothing was hidden or an exception was caught.
 */
package com.ximalaya.ting.android.hybridview.plugin.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

/**
 * 收回键盘。
 */
public class HideKeyboardHandler extends PageCommand {

	@Override
	public void onCommand(HybridPageContainer container, JSONObject param,
			JsCommand.Callback2 callback, Component comp, String mInfo) {
		super.onCommand(container, param, callback, comp, mInfo);
		
		try {
			// Hiding needs the window token of the currently focused view. With no focused view or
			// no input method service nothing is hidden, but success is still delivered.
			Activity activity = container.getActivityContext();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(
		            Context.INPUT_METHOD_SERVICE);
			if (imm != null && activity.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so the success callback below still runs.
			e.printStackTrace();
		}
		
		callback.deliver(NativeResponse.successResponse());
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

}
