/*
 * Abstract page command for keyboard handlers. It adds a doExecute hook with an empty body that
 * subclasses can override to receive the container, message, page, JSON parameters, component,
 * info and callback.
 */
package com.ximalaya.ting.android.hybridview.plugin.keyboard;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public abstract class BaseKeyboardHandler extends PageCommand {
	
	/**
	 * 空实现，供子类覆盖。
	 */
	protected void doExecute(HybridPageContainer container, String msg,
							 String page, JSONObject param,
							 Component comp, String mInfo, JsCommand.Callback2 callback) {
		
	}

}
