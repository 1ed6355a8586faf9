/*
 * Routes calls from page JavaScript to native JsService handlers and carries their results back
 * into the page. callNative and dispatchCall resolve a service through JsServiceManager;
 * synchronous commands return the service's response directly, while asynchronous ones return a
 * success response at once and deliver the real result later through callbackJsBridge or
 * callbackJs. Both callback paths build the result text on a background thread and touch the
 * WebView only through the main-looper handler, after checking the host is still alive.
 * handlePromptResult answers a prompt and reuses the same callback paths.
 */
package com.ximalaya.ting.android.hybridview;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JsPromptResult;

import com.ximalaya.ting.android.hybridview.exception.InvalidArgsException;
import com.ximalaya.ting.android.hybridview.exception.NotAllowedException;
import com.ximalaya.ting.android.hybridview.exception.ServiceNotFoundException;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.JsService;
import com.ximalaya.ting.android.hybridview.plugin.JsServiceManager;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;
import com.ximalaya.ting.android.hybridview.util.WebUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class JsSdkBridge {

    private static final String TAG = "JsSdkBridge";

    /**
     * Read on every dispatch; when false, commands not marked as JsSDK calls are refused with
     * NotAllowedException.
     */
    public static boolean allowNonSdkCall = true;

    private static class SingletonHolder {
        private static JsSdkBridge instance = new JsSdkBridge();
    }

    /**
     * Bound to the main looper so queued WebView work runs on the UI thread, where Android
     * requires WebView calls.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private JsSdkBridge() {
    }

    public static JsSdkBridge getInstance() {
        return SingletonHolder.instance;
    }

    public NativeResponse callNative(HybridContext host, String serviceName, String argsStr,
                                     String callbackId) throws ServiceNotFoundException,
            NotAllowedException, InvalidArgsException {
        // JsCmdArgs.parse can throw InvalidArgsException for bad input, which reaches the caller
        // before any service lookup.
        JsCmdArgs jsCmdArgs = JsCmdArgs.parse(serviceName, argsStr);
        return dispatchCall(host, callbackId, jsCmdArgs);
    }

    /**
     * Checks run in order: null arguments, the non-SDK gate, engine setup, then service lookup;
     * each failure is thrown to the caller, and JsSdkWebChromeClient maps these to error codes.
     */
    public NativeResponse dispatchCall(final HybridContext host, String callbackId, JsCmdArgs jsCmdArgs)
            throws ServiceNotFoundException, NotAllowedException, InvalidArgsException {
        try {
            if (jsCmdArgs == null) {
                throw new InvalidArgsException(new Exception());
            }
            if (DebugLog.isDebug) {
                DebugLog.info(TAG, "jsCmdArgs:" + jsCmdArgs.toString());
            }
            if (!jsCmdArgs.isJsSdkArgs && !allowNonSdkCall) {
                // non-sdk call not allowed
                throw new NotAllowedException();
            }
            // Builds the registrar on the first dispatch; once that has succeeded the call does
            // nothing.
            HybridConfig.getInstance().initEngine();
            JsService svc = JsServiceManager.getInstance().getService(jsCmdArgs);
            if (svc == null) {
                throw new ServiceNotFoundException(
                        String.format("No suitable service: %1$s, %2$s", jsCmdArgs.service, jsCmdArgs.action),
                        jsCmdArgs.action, jsCmdArgs.service);
            }
            // pass current Js url to native service
            if (jsCmdArgs.isSync) {
                // Synchronous commands hand back the service's own response, which the caller
                // returns to the page directly.
                return svc.execute(host, jsCmdArgs, callbackId);
            } else {
                // The callback may fire after the page is gone, so it holds the host only weakly
                // and copies the key and SDK flag now instead of keeping jsCmdArgs.
                final WeakReference<HybridContext> weakHost = new WeakReference<>(host);
                final String callbackKey = jsCmdArgs.callBackKey;
                final boolean isJsSdkArgs = jsCmdArgs.isJsSdkArgs;
                // async commands.
                svc.dispatch(host, jsCmdArgs, callbackId, new JsCommand.Callback2() {
                    @Override
                    public void onResult(NativeResponse response) {
                        // get() returns null once the host has been collected.
                        final HybridContext host = weakHost != null ? weakHost.get() : null;
                        if (!WebUtils.isWebViewAlive(host)) {
                            // already destroyed
                            DebugLog.warn(TAG, "callNative callback:cannot access WebView now, probably already destroyed..");
                            return;
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "callback:" + response);
                        }
                        // The SDK flag picks the JavaScript entry point: _xmJsBridge.callH5 for
                        // JsSDK callers, YA.callH5 for the older interface.
                        if (isJsSdkArgs) {
                            // 新版(JsSDK)回调
                            callbackJsBridge(host, response, callbackKey);
                        } else {
                            // 老版回调（兼容）
                            callbackJs(host, response, callbackKey);
                        }
                    }
                });
            }
        } catch (Exception e) {
            throw e;
        }
        // Reached only by asynchronous commands: this generic success is returned right away, and
        // the real result reaches the page only through the callback.
        return NativeResponse.successResponse();
    }

    /**
     * Native-side entry that calls a service by name without a page request; the current page URL
     * is used as the callback id and results go to the given callback. Throws
     * ServiceNotFoundException when no service has that name.
     */
    public void callService(HybridContext host, String service, String action,
                            JSONObject args, JsCommand.Callback2 callback) throws Exception {
        JsService svc = JsServiceManager.getInstance().getService(service);
        String callbackId = host.getWebView().getUrl();
        if (svc != null) {
            svc.dispatch(host, action, args, callbackId, callback);
        } else {
            throw new ServiceNotFoundException(
                    String.format("No suitable service: %1$s, %2$s", service, action), action, service);
        }
    }


    /**
     * Delivers a result to the legacy interface. The text comes from TextResponse.getText, else
     * toString, on a background thread. The key is quoted as a JSON string but the text is
     * inserted as is, so it must be a valid JavaScript expression: key cb1 with text {"ret":0}
     * gives javascript:YA.callH5("cb1",{"ret":0}). A null host or response is ignored.
     */
    public void callbackJs(final HybridContext host, final NativeResponse response,
                           final String callbackKey) {
        if (host == null || response == null) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String resultStr = response instanceof TextResponse ? ((TextResponse) response).getText() :
                        response.toString();
                final String text = resultStr;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The WebView may have been destroyed between posting and running, so
                        // liveness is checked again on the main thread.
                        if (!host.isAlive()) {
                            // already destroyed
                            DebugLog.warn(TAG, "callbackJS:cannot access WebView now, probably already destroyed..");
                            return;
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "callbackJSSdk: " + text);
                        }

                        String callbackJS = String.format("javascript:YA.callH5(%s,%s)",
                                JSONObject.quote(callbackKey), text);
                        WebUtils.evaluateJs(host.getWebView(), callbackJS);
                    }
                }, mainHandler);
            }
        });
    }

    /**
     * Same flow as callbackJs but calls _xmJsBridge.callH5, the entry point for JsSDK callers;
     * keep the two in step when changing either.
     */
    public void callbackJsBridge(final HybridContext host, final NativeResponse response,
                                 final String callbackKey) {
        if (host == null || response == null) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String resultStr = response instanceof TextResponse ? ((TextResponse) response).getText() :
                        response.toString();
                final String text = resultStr;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!host.isAlive()) {
                            // already destroyed
                            DebugLog.warn(TAG, "callbackJS:cannot access WebView now, probably already destroyed..");
                            return;
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "callbackJSSdk: " + text);
                        }

                        String callbackJS = String.format("javascript:_xmJsBridge.callH5(%s,%s)",
                                JSONObject.quote(callbackKey), text);
                        WebUtils.evaluateJs(host.getWebView(), callbackJS);
                    }
                }, mainHandler);
            }
        });
    }

    public void loadJavascript(final HybridContext host, String js) {
        if (DebugLog.isDebug) {
            DebugLog.info(TAG, "loadJavascript:" + js);
        }
        if (js == null || !WebUtils.isWebViewAlive(host)) {
            DebugLog.warn(TAG, "loadJavascript:cannot access WebView now, probably already destroyed..");
            return;
        }
        // Adds the "javascript:" scheme when missing so loadUrl runs the text as script:
        // "alert(1)" becomes "javascript:alert(1)".
        final String script = !js.startsWith("javascript") ? "javascript:" + js : js;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again after the hop to the main thread, since the WebView can be
                    // torn down in between; loadUrl failures are logged, not thrown.
                    if (!WebUtils.isWebViewReady(host)) {
                        DebugLog.warn(TAG, "loadJavascript:cannot access WebView now, probably already destroyed..");
                        return;
                    }
                    host.getWebView().loadUrl(script);
                } catch (Exception e) {
                    DebugLog.error(TAG, "loadJavascript failed..", e);
                }
            }
        }, mainHandler);

    }

    /**
     * Answers a JavaScript prompt with the response text and, for asynchronous commands carrying a
     * callback key, also sends the response through the matching callback. Returns false only for
     * a null response, leaving the prompt unanswered; a null result skips the answer but still
     * allows the callback.
     */
    public boolean handlePromptResult(final HybridContext host, JsCmdArgs jsCmdArgs, JsPromptResult result, NativeResponse response) {
        if (response == null) {
            return false;
        }
        if (result != null) {
            result.confirm(response.toString());
        }
        // deal with callback
        if (jsCmdArgs != null && !jsCmdArgs.isSync && !TextUtils.isEmpty(jsCmdArgs.callBackKey)) {
            if (jsCmdArgs.isJsSdkArgs) {
                callbackJsBridge(host, response, jsCmdArgs.callBackKey);
            } else {
                callbackJs(host, response, jsCmdArgs.callBackKey);
            }
        }
        return true;
    }

}
