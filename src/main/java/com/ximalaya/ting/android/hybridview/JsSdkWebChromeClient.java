/*
 * Turns JavaScript prompt() calls from the page into native command calls. onJsPrompt parses the
 * prompt message and default value into JsCmdArgs, hands them to JsSdkBridge.dispatchCall with the
 * page URL as callback id, and answers the prompt with the response text, mapping errors to coded
 * failure responses.
 */
package com.ximalaya.ting.android.hybridview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.exception.InvalidArgsException;
import com.ximalaya.ting.android.hybridview.exception.NotAllowedException;
import com.ximalaya.ting.android.hybridview.exception.ServiceNotFoundException;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;
import com.ximalaya.ting.android.hybridview.util.WebUtils;

public class JsSdkWebChromeClient extends WebChromeClient {

    private HybridContext host;

    private static final String TAG = "JsSdkWebChromeClient";

    public JsSdkWebChromeClient(HybridContext host) {
        this.host = host;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        String currentUrl = view != null ? view.getUrl() : null;
        if (DebugLog.isDebug) {
            DebugLog.verbose(TAG, "url:" + url + ",view.getUrl:" + currentUrl);
        }
        // Returning true with a confirmed failure stops the WebView from showing its own prompt
        // dialog when the command cannot run.
        if (!WebUtils.isWebViewAlive(host)) {
            // host no longer usable, answer the prompt with a failure
            result.confirm(NativeResponse.failJson());
            return true;
        }
        if (WebUtils.isSkippedPrompt(url, currentUrl)) {
            // prompt is not handled for this url, answer with a failure
            result.confirm(NativeResponse.failJson());
            return true;
        }
        JsCmdArgs jsCmdArgs = null;
        if (HybridConfig.getInstance() != null) {
            HybridConfig.getInstance().initEngine();
        }
        boolean succ = false;
        NativeResponse response = null;
        try {
            // A parse failure returns false, which leaves the prompt to the WebView's default
            // handling.
            jsCmdArgs = JsCmdArgs.parse(message, defaultValue);
        } catch (InvalidArgsException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The page URL goes in as callbackId. A null response leaves the prompt unconfirmed,
            // and with succ false onJsPrompt returns false.
            response = JsSdkBridge.getInstance().dispatchCall(host, url, jsCmdArgs);
            if (response != null) {
                result.confirm(response.toString());
                succ = true;
            }
        } catch (ServiceNotFoundException e) {
            // Errors become codes: 2 for an unknown service or action, 5 for a refused non-SDK
            // call, -1 with the message for anything else; handlePromptResult answers the prompt
            // and, for asynchronous commands, also fires the callback.
            response = NativeResponse.create(2L, "action not exist!");
            succ = JsSdkBridge.getInstance().handlePromptResult(host, jsCmdArgs, result, response);
        } catch (NotAllowedException e) {
            response = NativeResponse.create(5L, e.getMessage());
            succ = JsSdkBridge.getInstance().handlePromptResult(host, jsCmdArgs, result, response);
        } catch (Exception e) {
            e.printStackTrace();
            response = NativeResponse.create(-1L, e.getMessage());
            succ = JsSdkBridge.getInstance().handlePromptResult(host, jsCmdArgs, result, response);
        }
        return succ || response != null;
    }

}
