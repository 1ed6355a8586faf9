/*
 * Hosts a WebView below an optional warning bar and drives page loading for the hybrid container.
 * loadUrl routes each url: other schemes go out as ACTION_VIEW intents, http(s) loads directly,
 * and links on host component.xm are resolved by a ComponentLoader whose ComponentOpenCallback
 * calls back into loadComponentPage. Every in-app load ends in loadUrlWithReferer. The inner
 * WebViewClient and HybridChromeClient keep the shared state current (comp, compPageId or
 * compPageUrl, lastLoadUrl, bridgeReady, pendingRetry), inject the bridge script once per page and
 * forward events to optional third-party clients. Constructors build views and settings, attach
 * flushes deferred injection and registers lifecycle handling, and destroy tears the WebView down.
 */
package com.ximalaya.ting.android.hybridview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.ComponentLoader;
import com.ximalaya.ting.android.hybridview.stats.CacheEventDispatcher;
import com.ximalaya.ting.android.hybridview.monitor.PageLoadMonitor;
import com.ximalaya.ting.android.hybridview.intercept.ResourceParser;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.utils.DensityUtil;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;
import com.ximalaya.ting.android.hybridview.view.WarnTipViewManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HybridView extends HybridContainerView {

    public final static String TAG = "HybridView";

    /**
     * Host name that marks a url as a component link. loadUrl resolves it through ComponentLoader,
     * onPageStarted uses it to rebuild lastLoadUrl, and openExternalUrl sends it back into
     * loadPage instead of an intent.
     */
    public final static String COMPONENT_HOST = "component.xm";
    /**
     * Query parameter names read from a component link by loadUrl. compId and compPage must both
     * be non-empty to open a component; otherwise url names a page to load in its place, and
     * degradeUrl names the fallback used on failure.
     */
    public final static String COMP_ID_PARAM = "compId";
    public final static String COMP_PAGE_PARAM = "compPage";
    public final static String URL_PARAM = "url";
    public final static String DEGRADE_URL_PARAM = "degradeUrl";

    private final static String PAGE_ERROR_TEXT = "页面有些问题，请稍后再试";

    /**
     * True only between markBridgeReady and the next load, goBack or matching onPageStarted. While
     * it is false, setJSBridgeStatus does nothing.
     */
    private boolean bridgeReady = false;

    /**
     * Component of the page being shown, or null for a plain web page. It feeds resource
     * interception, event reporting and the user agent, and is persisted on lifecycle destroy.
     */
    private Component comp;
    private String userAgent;
    private String compPageId;//组件内的页面Id
    /**
     * compPageUrl is set for plain pages and compPageId for component pages, and each load path
     * clears the other one. getCompPage and reportEvent therefore see at most one of them, and
     * both can be null.
     */
    private String compPageUrl;

    private WebView webView;

    /**
     * jsInjected records that ScriptInjector ran for the current page and is cleared before each
     * load. injectPending marks an injection wanted while the view was not attached; attach then
     * performs it.
     */
    protected boolean jsInjected = false;
    protected boolean injectPending = false;

    /**
     * Url and component id that reload passes back to loadUrl when pendingRetry is set.
     * lastLoadUrl's query is also appended to a component page's url and sent as the scheme in
     * failure events.
     */
    private String lastLoadUrl;
    private String lastCompId;
    /**
     * Can only be changed through setInjectEnabled, and only before the first injection.
     */
    private boolean injectEnabled = true;
    /**
     * Warning bar placed above the WebView. It is reset for each component load and shown, if
     * something is pending, after an http page finishes.
     */
    private WarnTipViewManager topBar;

    /**
     * When true, early injection in onProgressChanged is skipped and onPageFinished injects
     * instead. It is read and written only through swapProgressFlag, which returns the old value.
     */
    private boolean progressInjectFlag = false;
    /**
     * Copies of the WebView history state, refreshed in doUpdateVisitedHistory and read by
     * canGoBack and canGoForward.
     */
    private boolean canGoBackFlag = false;
    private boolean canGoForwardFlag = false;

    /* Set when loading a component failed; reload then retries the last url */
    boolean pendingRetry = false;

    /**
     * Collects load timing: onLoadStart on each load or reload, the page set in
     * loadUrlWithReferer, and onLoadSuccess after an http page finishes.
     */
    public PageLoadMonitor pageSpeedMonitor = new PageLoadMonitor();

    /**
     * Optional clients set by the embedding code. The inner clients forward most callbacks to them
     * and let them decide SSL errors, url overrides and resource requests the component cannot
     * answer.
     */
    private ThirdPartyChromeClient thirdChromeClient = null;
    private WebViewClient thirdWebViewClient = null;

    /**
     * Used by onGeolocationPermissionsShowPrompt to request location permission from the activity.
     */
    private PermissionRequester permissionRequest;

    /**
     * When false, the load paths skip resetting the tip view; ComponentOpenCallback also checks it
     * before direct entry.
     */
    boolean tipEnabled = true;


    private LoadListener loadListener;

    /**
     * Registered on attach and removed in destroy. It ties the WebView to the host's lifecycle and
     * handles back presses while a retry is pending.
     */
    private LifecycleListener lifecycleListener = new LifecycleListener.LifecycleAdapter() {
        private long pausedAt = -1;

        @Override
        public void onStop() {
            try {
                if (webView != null) {
                    Activity attachActivity = getAttachActivity();
                    // The WebView is paused unless WebViewPatchChecker reports it up to date and
                    // the attached activity is finishing. Below Honeycomb, onPause is reached by
                    // reflection. Failures are logged, and afterPause still runs.
                    if (!WebViewPatchChecker.isWebViewUpToDate(webView.getContext()) || attachActivity == null || !attachActivity.isFinishing()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            webView.onPause();
                        } else {
                            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "暂停webView失败");
                e.printStackTrace();
            }
            afterPause();
        }

        @Override
        public void onResume() {
            try {
                if (webView != null) {
                    // Mirrors onStop: it resumes the WebView, by reflection below Honeycomb, and
                    // only logs errors.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.onResume();
                    } else {
                        webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "恢复webView失败");
            }
            afterResume();
        }

        @Override
        public void onPause() {
            pausedAt = SystemClock.elapsedRealtime();
        }

        @Override
        public void onDestroy() {
            try {
                // Persists the current component through ComponentManager when the host is
                // destroyed; errors are printed and ignored.
                if (comp != null) {
                    ComponentManager.getInstance().writeToDatabase(comp);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        @Override
        public void onAttach(HybridContext context) {
            super.onAttach(context);
            // Clears the container title and its tag. A null tag is what lets onPageFinished later
            // take the title from the page.
            if (context != null && context instanceof HybridPageContainer) {
                TitleBarApi titleBar = ((HybridPageContainer) context).getTitleView();
                if (titleBar != null) {
                    titleBar.setTitle("");
                    titleBar.getTitleView().setTag(null);
                }
            }
        }

        @Override
        public boolean onBackPressed() {
            // After a failed component load, the first back press is consumed to show tip code 300
            // when the WebView has history. pendingRetry is cleared first, so the next back press
            // goes to the default handling.
            if (pendingRetry) {
                pendingRetry = false;
                WebBackForwardList history = webView.copyBackForwardList();
                if (history != null && history.getSize() > 0 && history.getCurrentIndex() >= 0) {
                    getTipView().showTipWithCode(300);
                    return true;
                }
            }
            return super.onBackPressed();
        }
    };
    /**
     * Url and last progress seen by onProgressChanged; cleared in onPageFinished. A drop in
     * progress for the same url is treated as a new load of that url.
     */
    private ProgressRecord progressRecord = null;

    public void setThirdWebChromeClient(ThirdPartyChromeClient thirdWebChromeClient) {
        this.thirdChromeClient = thirdWebChromeClient;
    }

    public void setThirdWebViewClient(WebViewClient client) {
        this.thirdWebViewClient = client;
    }

    public HybridView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public HybridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HybridView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public HybridView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * createViews must run first because it assigns webView, which setupWebSettings then
     * configures. bindView is paired with unbindView in destroy.
     */
    private void initialize() {
        createViews();
        setupWebSettings(this.webView);
        ComponentManager.getInstance().bindView(this);
    }

    protected void createViews() {
        Context context = getContext();

        // Vertical layout: the 35dp warning bar, if its stub exists, then the ScrollWebView
        // filling the rest.
        LinearLayout frameLayout = new LinearLayout(context);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        topBar = new WarnTipViewManager(context);
        if (topBar.prepareStub() != null) {
            LinearLayout.LayoutParams topBarParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 35));
            frameLayout.addView(topBar.prepareStub(), topBarParam);
        }

        ScrollWebView webView = new ScrollWebView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(webView, lp);

        addView(frameLayout, layoutParam);
        this.webView = webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(19)
    protected void setupWebSettings(WebView webView) {
        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();
        // The default user agent is captured only once. Calling this again appends the supplement
        // to the original string rather than to an already extended one.
        if (userAgent == null) {
            this.userAgent = webSettings.getUserAgentString();
        }

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Example: base agent A and supplement S give the agent "A S". loadComponentPage later
        // rebuilds it for component pages.
        webSettings.setUserAgentString(userAgent + " " + HybridEnv.getUserAgentSupplement());

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Remote debugging of web contents is turned on only when HybridEnv.isCacheStale() is
        // true, and only on KitKat and later.
        if (HybridEnv.isCacheStale() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Installs the inner clients that keep this view's state; third-party clients are reached
        // only through them.
        WebChromeClient client = createChromeClient();
        if (client != null) {
            webView.setWebChromeClient(client);
        }

        WebViewClient wvClient = createWebViewClient();
        if (wvClient != null) {
            webView.setWebViewClient(wvClient);
        }
    }

    private WebChromeClient createChromeClient() {
        return new HybridChromeClient();
    }

    private WebViewClient createWebViewClient() {
        return new InnerWebViewClient();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void attach(Fragment fragment, FragmentUtils.HybridHost container) {
        // An injection that onProgressChanged deferred because the view was not attached is done
        // here, before the container attaches it.
        if (injectPending) {
            ScriptInjector.injectScript(this);
            Log.i(TAG, "timeline inject js interface completely on attach");
            jsInjected = true;
            injectPending = false;
        }
        super.attach(fragment, container);
        addLifeCycleListener(lifecycleListener);
    }

    @Override
    protected void reload() {
        getPageSpeedMonitor().onLoadStart();
        // With pendingRetry set, the last url goes back through loadUrl, so a component is
        // resolved again instead of reloading whatever the WebView shows.
        if (pendingRetry) {
            loadUrl(lastLoadUrl, lastCompId);
        } else {
            this.webView.reload();
        }
    }

    @Override
    public void loadPage(String url) {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "loadPage:" + url);
        }
        getPageSpeedMonitor().onLoadStart();
        // Sets the flag that defers injection to onPageFinished, so onProgressChanged does not
        // inject early for this load.
        swapProgressFlag(true);
        loadUrl(url, null);
    }

    @Override
    public String getWebViewLoadedUrl() {
        return getWebView().getUrl();
    }

    public void setTipEnabled(boolean enabled) {
        tipEnabled = enabled;
    }

    /**
     * Loads inline content with url as base and applies the same resets as loadUrlWithReferer. It
     * marks the content as a plain page through compPageUrl and clears lastCompId. Does nothing
     * once the view is no longer alive.
     */
    public void loadHtmlData(String url, String data, String mimeType, String encoding, String historyUrl) {
        if (!isAlive()) {
            return;
        }
        this.lastLoadUrl = url;
        this.lastCompId = null;

        if (tipEnabled) {
            this.getTipView().resetTips();
        }
        compPageUrl = url;
        compPageId = null;
        if (loadListener != null) {
            loadListener.onUrlLoad(url);
        }

        if (this.getTitleView() != null && this.getTitleView().getProgressBar() != null) {
            this.getTitleView().getProgressBar().setVisibility(View.VISIBLE);
        }
        this.webView.stopLoading();

        bridgeReady = false;
        jsInjected = false;

        this.webView.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
    }

    /**
     * Entry point for every url; it records the url as lastLoadUrl and lastCompId for retries
     * before routing. Throws IllegalArgumentException on an empty url and returns silently once
     * the view is not alive.
     */
    @TargetApi(11)
    public void loadUrl(String url, String compId) {
        if (!isAlive()) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }

        if (HybridEnv.isCacheStale()) {
            Log.d(TAG, "load url:" + url + ", compId:" + compId);
        }
        this.lastLoadUrl = url;
        this.lastCompId = compId;

        Uri uri = Uri.parse(url);
        // opaque uris and schemes other than http(s) / the component host are handed to the system
        boolean external = uri.isOpaque();
        if (!external) {
            String scheme = uri.getScheme();
            external = !"http".equals(scheme) & !"https".equals(scheme) & !"component.xm".equals(uri.getHost());
        }
        // The intent goes to handleIntent. If the WebView had nothing loaded yet (empty or
        // about:blank), the page is finished so no blank screen remains.
        if (external) {
            handleIntent(new Intent(Intent.ACTION_VIEW, uri));
            String currentUrl = getWebViewLoadedUrl();
            if (TextUtils.isEmpty(currentUrl) || "about:blank".equals(currentUrl)) {
                finishPage();
            }
            return;
        }
        // Example: an iting link with host component.xm is not external and does not start with
        // http, so its component parameters are parsed in the branch below.
        if (url.toLowerCase().startsWith("http")) {
            loadRawUrl(compId, url);
        } else {
            if (topBar != null) {
                topBar.reset();
            }
            String compIdStr = uri.getQueryParameter(COMP_ID_PARAM);
            String compPage = uri.getQueryParameter(COMP_PAGE_PARAM);
            String degradeUrl = uri.getQueryParameter(DEGRADE_URL_PARAM);
            String realUrl = uri.getQueryParameter(URL_PARAM);
            // Without compId and compPage, the url parameter is loaded recursively with compIdStr.
            // With neither, error 413 is reported, which may load degradeUrl instead.
            if (TextUtils.isEmpty(compIdStr) || TextUtils.isEmpty(compPage)) {
                if (!TextUtils.isEmpty(realUrl)) {
                    loadUrl(realUrl, compIdStr);
                } else {
                    reportLoadError(413,
                            "compId or compPage is null", 0, degradeUrl);
                }
            } else {
                // When the link carries no degradeUrl, the fallback defaults to the component's
                // url from ComponentManager.
                loadComponent(compIdStr, compPage, TextUtils.isEmpty(degradeUrl) ? ComponentManager.getInstance().getComponentUrl(compIdStr) : degradeUrl);
            }
        }
    }

    /**
     * Loads an http(s) page as a plain page; compPageUrl takes the url, so monitoring and events
     * use it as the page id.
     */
    private void loadRawUrl(String compId, String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }
        if (tipEnabled) {
            this.getTipView().resetTips();
        }
        TextUtils.isEmpty(compId);
        compPageUrl = url;
        compPageId = null;
        loadUrlWithReferer(url);
    }

    /**
     * A fresh ComponentLoader is created per call. Its results arrive, possibly several times, at
     * a new ComponentOpenCallback carrying degradeUrl.
     */
    private void loadComponent(String compId, String compPage, String degradeUrl) {
        if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compPage)) {
            throw new IllegalArgumentException("compId or compPage is null");
        }
        if (tipEnabled) {
            this.getTipView().resetTips();
        }
        ComponentLoader loader = new ComponentLoader();
        fetchComponent(loader, compId, compPage, degradeUrl);
    }

    private void fetchComponent(ComponentLoader loader, final String compId, final String pageId, final String degradeUrl) {
        loader.open(compId, pageId, new ComponentOpenCallback(this, degradeUrl));
    }

    /**
     * 打开组件页面
     */
    void loadComponentPage(Component component, CompPage page, String degradeUrl) {
        // Called by ComponentOpenCallback and the retry listener. A null component or page reports
        // error 413 with PAGE_ERROR_TEXT, which may switch to degradeUrl.
        if (!isAlive()) {
            return;
        }

        if (component != null && page != null) {
            this.comp = component;
            this.compPageId = page.getId();
            this.compPageUrl = null;
            // Carries the original link's query over to the page. Example: page url P and a last
            // url whose query is compId=a&compPage=b give P?compId=a&compPage=b.
            final String url = page.getUrl() + "?" + Uri.parse(lastLoadUrl).getEncodedQuery();
            if (this.comp != null) {
                Log.i("domain", "Stoken set cookie when comp is load");
                WebView webView = getWebView();
                if (webView != null) {
                    // Offline-enabled components get only a space plus the supplement as user
                    // agent; other components get the base agent followed by the supplement.
                    webView.getSettings().setUserAgentString((!this.comp.isOfflineEnabled() ? (userAgent + " ") : " ") + HybridEnv.getUserAgentSupplement());
                }
            }
            // Pages that need login while HybridAPI is not enabled first call the account.login
            // service. Only a reply with ret 0 whose data has isLogin true loads the page, with
            // the end-to-end start time reset. Any other reply, a parse failure or a thrown call
            // leads to showRetryTip.
            if (page.isLoginRequired() && !HybridAPI.isEnabled()) {
                try {
                    if (HybridAPI.getInstance() != null) {
                        HybridAPI.getInstance().instantiateInitializer();
                    }
                    JsSdkBridge.getInstance().callService(this, "account", "login", null, new JsCommand.Callback2() {
                        @Override
                        public void onResult(NativeResponse jo) {
                            if (jo.getRet() == 0) {
                                try {
                                    Object data = jo.getData();
                                    if (data != null) {
                                        // The data may arrive as a JSONObject or as text that is
                                        // parsed. getBoolean throws when isLogin is missing, which
                                        // also ends in showRetryTip.
                                        JSONObject jData = data instanceof JSONObject ? (JSONObject) data : new JSONObject(data.toString().trim());
                                        if (jData.getBoolean("isLogin")) {
                                            setE2EStartTime(System.currentTimeMillis());
                                            loadUrlWithReferer(url);
                                            return;
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            showRetryTip();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showRetryTip();
                }
            } else {
                loadUrlWithReferer(url);
            }
        } else {
            reportLoadError(413,
                    PAGE_ERROR_TEXT, 1, degradeUrl);
        }
    }

    /**
     * Finishes the page if the WebView still shows nothing (empty or about:blank); otherwise shows
     * tip code 200 over the current page.
     */
    private void showRetryTip() {
        if (!isAlive()) {
            return;
        }
        String currentUrl = getWebViewLoadedUrl();
        if (TextUtils.isEmpty(currentUrl) || "about:blank".equals(currentUrl)) {
            finishPage();
        } else {
            getTipView().showTipWithCode(200);
        }
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    /**
     * Final step of every in-app load. It notifies loadListener and tells the speed monitor which
     * page this is: component plus page id, else the url. It then shows the progress bar, stops
     * the current load, and clears bridge and injection state before starting the new one.
     */
    private void loadUrlWithReferer(String url) {
        if (!isAlive()) {
            return;
        }

        if (loadListener != null) {
            loadListener.onUrlLoad(url);
        }
        if (!TextUtils.isEmpty(this.compPageId)) {
            getPageSpeedMonitor().setPage(getComp(), this.compPageId);
        } else if (!TextUtils.isEmpty(this.compPageUrl)) {
            getPageSpeedMonitor().setPage(null, this.compPageUrl);
        }
        if (this.getTitleView() != null && this.getTitleView().getProgressBar() != null) {
            this.getTitleView().getProgressBar().setVisibility(View.VISIBLE);
        }
        this.webView.stopLoading();

        bridgeReady = false;
        jsInjected = false;

        // http(s) urls always clear comp. They send the current history item's url as Referer only
        // when that url is itself http. Other urls, such as component file pages, get a fixed
        // Referer header.
        if (url.toLowerCase().startsWith("http")) {
            comp = null;
            String referer = "";
            WebBackForwardList list = this.webView.copyBackForwardList();
            if (list != null && list.getCurrentItem() != null) {
                referer = list.getCurrentItem().getUrl();
            }
            if (!TextUtils.isEmpty(referer) && referer.startsWith("http")) {
                Map<String, String> map = new HashMap<>();
                map.put("Referer", referer);
                this.webView.loadUrl(url, map);
            } else {
                this.webView.loadUrl(url);
            }
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("Referer", "http://m.app.example");
            this.webView.loadUrl(url, map);
        }
    }

    /**
     * Sends a hybridpagefail event with the last url as scheme. It then either restarts timing and
     * loads degradeUrl through loadUrl, or shows the note with the type appended, passing tipType
     * and type to the tip view. Example: note "compId or compPage is null" with type 413 shows
     * "compId or compPage is null (413)".
     */
    void reportLoadError(int type, String note, int tipType, String degradeUrl) {
        if (!isAlive()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("scheme", lastLoadUrl);
        params.put("type", type);
        params.put("note", note);
        if (!TextUtils.isEmpty(degradeUrl)) {
            params.put("redirect", 1);
        }
        reportEvent("hybridpagefail", params);

        if (!TextUtils.isEmpty(degradeUrl)) {
            getPageSpeedMonitor().onLoadStart();
            //use degradeUrl
            loadUrl(degradeUrl, null);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(note).append(" (").append(type).append(")");
            String error = sb.toString();
            sb.delete(0, error.length());
            getTipView().showTipWithIcon(error, tipType, type);

        }
    }

    @Override
    public void setJSBridgeStatus(boolean status) {
        updateBridgeStatus(status, false);
    }

    /**
     * Pushes the bridge state into the page by calling window.YA._setStatus. Without isForce,
     * nothing happens until markBridgeReady. setJSBridgeStatus never forces, so destroy only
     * notifies a page whose bridge was ready.
     */
    private void updateBridgeStatus(boolean status, boolean isForce) {
        if (!bridgeReady && !isForce) {
            return;
        }
        //根据jssdk当前状态，刷新js库中的方法
        if (status) {
            JsSdkBridge.getInstance().loadJavascript(this, "javascript:window.YA._setStatus(true)");
        } else {
            JsSdkBridge.getInstance().loadJavascript(this, "javascript:window.YA._setStatus(false)");
        }
    }

    /**
     * Enables updateBridgeStatus for the current page and marks JS ready on the container.
     */
    @Override
    public void markBridgeReady() {
        bridgeReady = true;
        setJsReady(true);
    }

    @Override
    public void reportLoadSuccess() {
        getPageSpeedMonitor().onLoadSuccess();
    }

    @Override
    public Component getComp() {
        return comp;
    }

    /**
     * Test-and-set helper: stores newValue and returns the previous flag. Example: with the flag
     * true, swapProgressFlag(false) returns true and leaves the flag false.
     */
    private boolean swapProgressFlag(boolean newValue) {
        boolean oldValue = progressInjectFlag;
        progressInjectFlag = newValue;
        return oldValue;
    }

    /**
     * Prefers the component page id and falls back to the plain page url; null when neither is
     * set.
     */
    @Override
    public String getCompPage() {

        return !TextUtils.isEmpty(compPageId) ? compPageId : compPageUrl;
    }

    private boolean hasCompPage() {
        return !TextUtils.isEmpty(compPageUrl);
    }

    /**
     * Keeps the view's page state in step with WebView navigation, injects the bridge script, and
     * forwards callbacks to HybridWebViewClient and the optional third-party client.
     */
    private class InnerWebViewClient extends WebViewClient {

        private long pageStartTime = 0;
        /**
         * errorTime and errorOccurred link onReceivedError to the following onPageFinished. A
         * finish within 200ms of an error is cut short, and otherwise the error stops the title
         * from being taken from the page once.
         */
        private long errorTime = 0;
        private boolean errorOccurred = false;
        /**
         * Last url seen by doUpdateVisitedHistory, used to skip a repeated update for the same
         * url.
         */
        private String lastHistoryUrl = "";
        private HybridWebViewClient pageEventDispatcher = new HybridWebViewClient(HybridView.this);

        public InnerWebViewClient() {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {

            if (pageEventDispatcher != null) {
                pageEventDispatcher.onPageStarted(view, url, icon);
            }

            if (thirdWebViewClient != null) {
                thirdWebViewClient.onPageStarted(view, url, icon);
            }
            // A new page start clears error and retry state; pendingRetry is set again when a
            // component load reports an error.
            errorOccurred = false;
            pendingRetry = false;
            pageStartTime = SystemClock.uptimeMillis();
            if (HybridEnv.isCacheStale()) {
                Log.i(TAG, "WEB: " + url);
            }

            Uri uri = Uri.parse(url);
            // For file urls with no component known yet, for example after goBack cleared comp,
            // the component is looked up from compId. When found, lastLoadUrl is rebuilt as an
            // iting link on the component host with the same query, e.g. compId=a&compPage=b, so a
            // retry resolves it again. Otherwise the file url itself is kept.
            if (!uri.isOpaque() && "file".equals(uri.getScheme())) {
                if (comp == null) {
                    String compId = uri.getQueryParameter(COMP_ID_PARAM);
                    String pageName = uri.getQueryParameter(COMP_PAGE_PARAM);
                    if (!TextUtils.isEmpty(compId)) {
                        comp = ComponentManager.getInstance().getStoredComponent(compId);
                    }
                    compPageId = comp == null ? null : pageName;
                    lastLoadUrl = comp == null ? url : "iting://" + COMPONENT_HOST + "?" + uri.getEncodedQuery();
                    compPageUrl = null;
                }
            } else {
                // Any other scheme is treated as a plain page identified by its url.
                compPageUrl = url;
                comp = null;
                compPageId = null;
                lastLoadUrl = url;
            }

            // The bridge is marked not ready for file, component-host, about:blank and http pages;
            // http urls ending in .apk keep the current state.
            if (url.startsWith("file://") || url.contains("//" + COMPONENT_HOST) || (url.startsWith("http") && !url.endsWith(".apk")) || url.startsWith("about:blank")) {
                bridgeReady = false;
            }

            super.onPageStarted(view, url, icon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Progress tracking restarts with the next load.
            progressRecord = null;
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "onPageFinished:" + url);
            }

            // The third-party client is told even when the view is no longer alive.
            if (thirdWebViewClient != null) {
                thirdWebViewClient.onPageFinished(view, url);
            }

            if (!isAlive()) {
                return;
            }

            if (HybridView.this.getTitleView() != null && HybridView.this.getTitleView().getProgressBar() != null) {
                HybridView.this.getTitleView().getProgressBar().setVisibility(View.GONE);
            }
            // A finish that arrives within 200ms after onReceivedError stops here, leaving the
            // error tip and title untouched. With errorTime still 0 the difference is large, so
            // this cannot trigger before any error.
            long diff = SystemClock.uptimeMillis() - errorTime;
            if (diff > 0 && diff < 200) {
                return;
            }

            TitleBarApi titleBar = getTitleView();
            if (titleBar != null && view != null) {
                View titleView = titleBar.getTitleView();
                // A non-null tag on the title view means the title was fixed elsewhere, so the
                // page title is not applied. After an error, the title is skipped once and the
                // flag is reset.
                if (titleView != null && titleView.getTag() == null) {
                    if (!errorOccurred) {
                        titleBar.setTitle(view.getTitle());
                    } else {
                        errorOccurred = false;
                    }
                }
            }
            boolean needInject = false;
            if (injectEnabled) {
                // Injects if injection was deferred to this point (the flag was true), or if
                // nothing was injected and no injection waits for attach. The flag is then set to
                // whether this call injected, so after an injection the next page in this view is
                // also injected on finish rather than early.
                if (swapProgressFlag(false) || !jsInjected && !injectPending) {
                    needInject = true;
                }
                if (needInject) {
                    ScriptInjector.injectScript(HybridView.this);
                    jsInjected = true;
                    Log.i(TAG, "timeline inject js interface completely on pagefinish");
                }
            }

            swapProgressFlag(needInject);

            // Only http(s) finishes count as load success, show tip 200 and any pending warning
            // bar; component pages on file urls do not report success here.
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                reportLoadSuccess();
                getTipView().showTipWithCode(200);
                if (topBar != null) {
                    topBar.showIfPending();
                }
            }

            long elapsed = SystemClock.uptimeMillis() - pageStartTime;
            Log.i(TAG, "WEB ELAPSE: " + elapsed + "ms");

            super.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            if (thirdWebViewClient != null) {
                thirdWebViewClient.doUpdateVisitedHistory(view, url, isReload);
            }

            // The back and forward flags are updated before the duplicate check, so canGoBack
            // stays current even when the rest is skipped.
            canGoBackFlag = view.canGoBack();
            canGoForwardFlag = view.canGoForward();

            // When the same url is recorded again with exactly two history entries and back
            // possible, the progress bar state is left unchanged.
            if (!TextUtils.isEmpty(lastHistoryUrl)) {
                WebBackForwardList history = view.copyBackForwardList();
                if (lastHistoryUrl.equals(url) && view.canGoBack() && history != null && history.getSize() == 2) {
                    return;
                }
            }
            lastHistoryUrl = url;

            TitleBarApi titleBar = getTitleView();
            // The title bar's progress bar is hidden while the WebView can go back and shown on
            // the first page.
            if (canGoBackFlag) {
                if (titleBar != null) {
                    titleBar.hideProgressBar();
                }
            } else {
                if (titleBar != null) {
                    titleBar.showProgressBar();
                }
            }
        }

        /**
         * Handles this older error overload. After forwarding, it records the time and the error
         * for onPageFinished and shows a load-failed tip with the code and description; e.g. code
         * -2 with text T appends (-2:T).
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            if (thirdWebViewClient != null) {
                thirdWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            if (!isAlive()) {
                return;
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
            errorTime = SystemClock.uptimeMillis();
            errorOccurred = true;
            getTipView().showTipWithIcon("加载失败(" + errorCode + ":" + description + ")", 1, -1);
        }

        /**
         * Decision order: HybridWebViewClient, then the third-party client, may claim the url;
         * urls matched by isTenpayUrl load in the WebView itself; a dead view blocks everything.
         * Otherwise about:blank is blocked, and file urls load through loadUrlWithReferer with
         * injection deferred. http(s) urls ending in .apk, marked tag=external or on a few fixed
         * prefixes open outside; other http(s) urls go through loadPage, and any other scheme
         * opens outside.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "shouldOverrideUrlLoading:" + url);
            }
            if (pageEventDispatcher != null && pageEventDispatcher.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            if (thirdWebViewClient != null && thirdWebViewClient.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            if (isTenpayUrl(url)) {
                return false;
            }

            if (!isAlive()) {
                return true;
            }

            if (url.startsWith("about:blank")) {
                return true;
            } else if (url.startsWith("file://")) {
                swapProgressFlag(true);
                loadUrlWithReferer(url);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.startsWith("http://maps.google.com/") || url.startsWith("http://www.youtube.com/") || url.toLowerCase().startsWith("http://market.android.com/") || url.endsWith(".apk")) {
                    openExternalUrl(url);
                    return true;
                } else if (url.contains("&tag=external") || url.contains("?tag=external")) {
                    openExternalUrl(url);
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Going through loadPage gives lastLoadUrl, timing and injection the same
                    // handling as a first load.
                    loadPage(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                openExternalUrl(url);
                return true;
            }
        }

        /**
         * Matches only on API 19 and only for http urls: the fixed host prefix, or a
         * loadtag=webview parameter.
         */
        private boolean isTenpayUrl(String url) {
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && url.startsWith("http")) {
                    return url.startsWith("http://wx.tenpay.com") || url.startsWith("https://wx.tenpay.com")
                            || url.contains("&loadtag=webview") || url.contains("?loadtag=webview");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * When a third-party client is present, it decides alone. Without one, the request is
         * cancelled and the page does not load over that connection.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (thirdWebViewClient != null) {
                thirdWebViewClient.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

        /**
         * Urls on the component host go back through loadPage; anything else becomes an
         * ACTION_VIEW intent via handleIntent. A non-zero ret from handleIntent, or any exception
         * including a parse failure, ends in a toast saying the link cannot be opened.
         */
        private void openExternalUrl(String url) {
            try {
                Uri uri = Uri.parse(url);
                if (COMPONENT_HOST.equals(uri.getHost())) {
                    loadPage(url);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The container answers a link that no screen takes with a failure rather than throwing.
                if (handleIntent(intent).getRet() != 0) throw new ActivityNotFoundException(url);
            } catch (Exception e) {
                Toast.makeText(getContext(), "无法打开链接\n" + url, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * ResourceParser may answer from the current component. Only when it returns null is the
         * third-party client asked, and a null result lets the WebView fetch the resource itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            WebResourceResponse response = ResourceParser.buildResponse(comp, url);
            if (response == null && thirdWebViewClient != null) {
                return thirdWebViewClient.shouldInterceptRequest(view, url);
            }
            return response;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
            WebResourceResponse response = ResourceParser.shouldInterceptRequest(comp, request);
            if (response == null && thirdWebViewClient != null) {
                return thirdWebViewClient.shouldInterceptRequest(view, request);
            }
            return response;
        }

    }

    /**
     * Base class for embedders who want chrome callbacks; HybridChromeClient forwards title,
     * progress, alerts, file choosers and openFileChooser to it. The defaults keep WebChromeClient
     * behaviour, and openFileChooser does nothing.
     */
    public static class ThirdPartyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        }
    }

    /**
     * Chrome client installed on the WebView. It handles console reporting, the JS prompt path,
     * geolocation permission, progress-driven injection and fullscreen custom views.
     */
    private class HybridChromeClient extends WebChromeClient {

        /**
         * customView and customViewCallback are set while a fullscreen view replaces the WebView;
         * customViewBackground holds the parent's background to restore afterwards.
         */
        private View customView;
        private CustomViewCallback customViewCallback;
        /**
         * First receiver of onJsPrompt; only when it returns false does the default prompt
         * handling run.
         */
        private JsSdkWebChromeClient promptHandler = new JsSdkWebChromeClient(HybridView.this);
        private Drawable customViewBackground;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (thirdChromeClient != null) {
                thirdChromeClient.onReceivedTitle(view, title);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (thirdChromeClient != null) {
                thirdChromeClient.openFileChooser(uploadMsg, acceptType, capture);
            }
        }

        /**
         * When a third-party client is present its answer is final; otherwise the default handling
         * runs.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (thirdChromeClient != null) {
                return thirdChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        /**
         * Error-level messages are reported as h5consoleinfo events with source and line. Logging
         * happens only when isCacheStale is true or DebugLog is on. Returning true marks every
         * message as handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message() + ",source:" + consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + ")";
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("note", msg);
                reportEvent("h5consoleinfo", map);
            }

            if (HybridEnv.isCacheStale()) {
                msg = "[console]" + msg;
                switch (consoleMessage.messageLevel()) {
                    case ERROR:
                        Log.e(TAG, msg);
                        break;
                    case WARNING:
                        Log.w(TAG, msg);
                        break;
                    default:
                        Log.d(TAG, msg);
                }
            }
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "onConsoleMessage:" + msg);
            }

            return true;
        }

        /**
         * This older overload reports every message, whatever its level.
         */
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            String msg = message + ",source:" + sourceID + "(" + lineNumber + ")";
            HashMap<String, Object> map = new HashMap<>();
            map.put("note", msg);
            reportEvent("h5consoleinfo", map);

            msg = "[console]" + msg;

            if (HybridEnv.isCacheStale()) {
                Log.d(TAG, msg);
            }
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "onConsoleMessage:" + msg);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        /**
         * While the attached fragment is not active, the alert is suppressed by returning true;
         * otherwise the third-party client, then the default, handles it.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (!FragmentUtils.isFragmentActive(getAttachFragment())) {
                return true;
            }
            return (thirdChromeClient != null && thirdChromeClient.onJsAlert(view, url, message, result))
                    || super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The HybridAPI initializer is instantiated before promptHandler sees the prompt, as
            // loadComponentPage does before calling a service.
            if (HybridAPI.getInstance() != null) {
                HybridAPI.getInstance().instantiateInitializer();
            }
            return promptHandler.onJsPrompt(view, url, message, defaultValue, result) || super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Without an activity the prompt gets no answer. From Android M, when neither fine nor
            // coarse location is granted, permissionRequest asks for both with request code 100,
            // and the origin is allowed if either one is granted. Otherwise the origin is allowed
            // at once; the false third argument keeps the decision from being retained.
            final Activity activityContext = getActivityContext();
            if (activityContext == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(activityContext.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activityContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                if (permissionRequest != null) {
                    permissionRequest.request(activityContext, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    }, 100, new PermissionRequester.PermissionCallback() {

                        @Override
                        public void onGranted() {
                            callback.invoke(origin, true, false);
                        }

                        @Override
                        public void onResult(Map<String, Integer> permissions) {
                            boolean requestResult = false;
                            for (Map.Entry<String, Integer> entry : permissions.entrySet()) {
                                if (entry != null && entry.getValue() != null && entry.getValue() == PackageManager.PERMISSION_GRANTED) {
                                    requestResult = true;
                                    callback.invoke(origin, true, false);
                                    break;
                                }
                            }
                            if (!requestResult) {
                                callback.invoke(origin, false, false);
                            }
                        }
                    });
                }
            } else {
                callback.invoke(origin, true, false);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (HybridEnv.isCacheStale()) {
                Log.i(TAG, "onProgressChanged 加载进度条：" + progress + "," + view.getUrl());
            }
            // Early injection once progress passes 10 for a page not yet injected. The flag is
            // cleared for the check and restored afterwards, so it only decides here. With the
            // flag false, the script is injected now, or left to attach via injectPending when the
            // view is detached. Example: progress 11 after a history navigation injects now; after
            // loadPage the flag is true and injection waits for onPageFinished.
            if (injectEnabled && !jsInjected && progress > 10) {
                boolean oldFlag = swapProgressFlag(false);
                if (!oldFlag) {
                    if (!isAttached()) {
                        injectPending = true;
                        Log.i(TAG, "timeline inject js interface wait for attach" + progress);
                    } else {
                        ScriptInjector.injectScript(HybridView.this);
                        jsInjected = true;
                        Log.i(TAG, "timeline inject js interface completely on progress " + progress);
                    }
                }
                swapProgressFlag(oldFlag);
            }


            if (HybridView.this.getTitleView() != null && HybridView.this.getTitleView().getProgressBar() != null) {
                HybridView.this.getTitleView().getProgressBar().setProgress(progress);
            }

            if (thirdChromeClient != null) {
                thirdChromeClient.onProgressChanged(view, progress);
            }

            // Tracks progress per url: a lower value for the same url means that url started
            // loading again, so injection is deferred to onPageFinished. Example: a recorded 80
            // followed by 10 sets the flag; 80 followed by 90 just stores 90; a different url
            // starts a new record.
            if (!TextUtils.isEmpty(view.getUrl())) {
                if (progressRecord != null && progressRecord.url.equals(view.getUrl())) {
                    if (progressRecord.progress > progress) {
                        swapProgressFlag(true);
                    } else {
                        progressRecord.progress = progress;
                    }
                } else {
                    progressRecord = new ProgressRecord();
                    progressRecord.url = view.getUrl();
                    progressRecord.progress = progress;
                }
            }
            super.onProgressChanged(view, progress);
        }

        /**
         * Only one custom view is shown at a time, so a second one is dismissed at once. Nothing
         * happens while the fragment is inactive.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (customViewCallback != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (!FragmentUtils.isFragmentActive(getAttachFragment())) {
                return;
            }

            Activity context = getActivityContext();

            // The custom view takes the WebView's place in the same parent with its layout params;
            // the parent's background is saved and then set to black.
            ViewGroup parent = (ViewGroup) webView.getParent();
            ViewGroup.LayoutParams lp = webView.getLayoutParams();
            webView.setVisibility(View.GONE);
            parent.addView(view, lp);

            customViewBackground = parent.getBackground();
            parent.setBackgroundColor(0xFF000000);

            customView = view;
            customViewCallback = callback;

            // Switches the activity to landscape fullscreen without layout limits, and registers
            // customViewListener so back exits the custom view.
            Window window = context.getWindow();
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            addLifeCycleListener(customViewListener);
            if (getTitleView() != null) {
                getTitleView().setTitleViewVisible(false);
            }
        }

        /**
         * Back press handler while a custom view is up. It returns false once either field is
         * cleared, so the press passes on.
         */
        private LifecycleListener customViewListener = new LifecycleListener.LifecycleAdapter() {
            @Override
            public boolean onBackPressed() {
                if (customViewCallback != null && customView != null) {
                    onHideCustomView();
                    return true;
                } else {
                    return false;
                }
            }
        };

        /**
         * Reverses onShowCustomView: portrait orientation, custom view removed, background
         * restored, WebView shown, fullscreen flags cleared, and then the platform callback is
         * told. customViewCallback and the title bar are reset even when no view was showing.
         */
        @Override
        public void onHideCustomView() {
            if (customView != null) {

                if (!isAlive()) {
                    return;
                }

                Activity context = getActivityContext();
                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (parent != null) {
                    parent.removeView(customView);

                    if (customViewBackground != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            parent.setBackground(customViewBackground);
                        } else {
                            parent.setBackgroundDrawable(customViewBackground);
                        }
                        customViewBackground = null;
                    }
                }
                webView.setVisibility(View.VISIBLE);
                customView = null;

                Window window = context.getWindow();
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                window.setAttributes(attrs);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
            }
            customViewCallback = null;
            if (getTitleView() != null) {
                getTitleView().setTitleViewVisible(true);
            }
        }
    }

    /**
     * Fixed once a script has been injected: returns false and keeps the setting; otherwise stores
     * it and returns true.
     */
    @Override
    public boolean setInjectEnabled(boolean enabled) {
        if (jsInjected) {
            return false;
        }
        injectEnabled = enabled;
        return true;
    }

    /**
     * Order matters. The bridge is told false while the WebView still exists, loading stops, and
     * both clients are replaced so late callbacks no longer reach this view's state; a JS prompt
     * after this gets a failure response. The WebView then loads about:blank: when
     * WebViewPatchChecker reports it up to date, destroy waits for that blank page to finish,
     * otherwise it runs at once. Finally the reference, child views, lifecycle listener and
     * ComponentManager binding are dropped.
     */
    @Override
    public void destroy() {
        setJSBridgeStatus(false);
        if (this.webView != null) {
            this.webView.stopLoading();
            final WebView current = this.webView;
            this.webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (WebViewPatchChecker.isWebViewUpToDate(current.getContext())  && !TextUtils.isEmpty(url) && url.contains("about:blank")) {
                        try {
                            current.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    result.confirm(NativeResponse.failResponse().toString());
                    return true;
                }
            });
            this.webView.removeAllViews();
            try {
                webView.loadUrl("about:blank");
                if (!WebViewPatchChecker.isWebViewUpToDate(webView.getContext())) {
                    webView.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.webView = null;
        }
        removeAllViews();
        if (lifecycleListener != null) {
            removeLifeCycleListener(lifecycleListener);
        }
        ComponentManager.getInstance().unbindView(this);
    }

    public void setHybridSystemPermissionRequest(PermissionRequester permissionRequest) {
        this.permissionRequest = permissionRequest;
    }

    /**
     * Both the flag from the last history update and the live WebView must agree.
     */
    @Override
    public boolean canGoBack() {
        //note: canGoBack 只是表示history的BackItem可用，不一定有backdlg
        return canGoBackFlag && getWebView() != null && getWebView().canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return canGoForwardFlag;
    }

    /**
     * Clearing comp and bridgeReady before going back lets onPageStarted look the component up
     * again from the file url's compId.
     */
    @Override
    public void goBack() {
        if (canGoBack()) {
            if (webView != null) {
                comp = null;
                bridgeReady = false;
                webView.goBack();
            }
        }
    }

    @Override
    public void goForward() {
        // Only comp is cleared here, so onPageStarted re-derives it for the page reached.
        if (canGoForward()) {
            if (webView != null) {
                comp = null;
                webView.goForward();
            }
        }
    }

    @Override
    public void setOnScrollListener(ScrollWebView.OnScrollListener onScrollListener) {
        if (webView != null && webView instanceof ScrollWebView) {
            ((ScrollWebView) webView).setOnScrollListener(onScrollListener);
        }
    }

    /**
     * Overrides the monitor's start time; the login path calls it so timing starts when the page
     * load begins.
     */
    public void setE2EStartTime(long time) {
        getPageSpeedMonitor().setStartTime(time);
    }

    public PageLoadMonitor getPageSpeedMonitor() {
        return pageSpeedMonitor;
    }

    private void afterResume() {
    }

    private void afterPause() {
    }

    /**
     * Adds page identity before dispatch: compid, pageid and compv for a component page with a
     * page id, else the page url as pageid; jsv is always added. A null params map is replaced by
     * an empty one.
     */
    private void reportEvent(String event, HashMap<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (getComp() != null && !TextUtils.isEmpty(this.compPageId)) {
            params.put("compid", getComp().getId());
            params.put("pageid", this.compPageId);
            params.put("compv", getComp().getVersion());
        } else if (!TextUtils.isEmpty(this.compPageUrl)) {
            params.put("pageid", this.compPageUrl);
        }
        params.put("jsv", HybridAPI.getVersion());
        CacheEventDispatcher.getInstance().dispatch(event, params);
    }

    @Override
    public String getWebViewLastLoadUrl() {
        return lastLoadUrl;
    }

    /**
     * Url and progress last seen by onProgressChanged.
     */
    class ProgressRecord {
        String url;
        int progress;
    }

    /**
     * Notified with each url just before loadHtmlData or loadUrlWithReferer starts it in the
     * WebView.
     */
    public interface LoadListener extends HybridMarker {

        void onUrlLoad(String url);
    }
}
