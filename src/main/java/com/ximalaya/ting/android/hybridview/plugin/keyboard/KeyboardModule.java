/*
 * Maps the JavaScript command name "hideKeyboard" to HideKeyboardHandler when the module is
 * constructed.
 */
package com.ximalaya.ting.android.hybridview.plugin.keyboard;

import com.ximalaya.ting.android.hybridview.plugin.JsService;

public class KeyboardModule extends JsService {
	public KeyboardModule() {
		registerCommandClass("hideKeyboard", HideKeyboardHandler.class);
	}
	
}
