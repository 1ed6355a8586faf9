/*
 * Hosts a HybridView web page in a fragment and connects it to the native app. onCreateView
 * inflates the layout through the LayoutInflaterAgent around-advice and configures the WebView:
 * file choosers, a JS bridge object, scroll-driven pull-to-refresh, special URL schemes and an
 * HTTP-error overlay. It then attaches the view to fragmentHost, which sets attached and writes
 * cookies before onViewCreated reads display flags from the "url" argument's query and loads that
 * URL. Page-side calls reach the fragment through fragmentHost, and its registered
 * LifecycleListeners are shared state that lifecycle callbacks, back handling and activity results
 * fan out to. A QR scan started for the page returns through request code 1000 to the stored
 * resultCallback.
 */
package com.ximalaya.kidknowledge.widgets.fragment;

import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import android.view.WindowManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.RefreshManager;
import com.ximalaya.kidknowledge.app.ScanCodeFragment;
import com.ximalaya.kidknowledge.component.NetWorkChangeReceiver;
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.pages.common.provider.CommonProvider;
import com.ximalaya.kidknowledge.pages.hybridview.JsApiAuthorizer;
import com.ximalaya.kidknowledge.pages.hybridview.JsTempDataBridge;
import com.ximalaya.kidknowledge.pages.qrcode.ScanActivity;
import com.ximalaya.kidknowledge.utils.XiMaCookieManager;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.cookie.CookieStore;
import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.FragmentBridge;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.LifecycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.FragmentUtils;
import com.ximalaya.ting.android.hybridview.ScrollWebView;
import com.ximalaya.ting.android.hybridview.core.util.JsUrlHelper;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridViewFragment extends ScanCodeFragment implements FragmentBridge {

    /**
     * Package-private and null until onCreateView assigns it, which is why onDestroy and
     * handleBack check it before use.
     */
    HybridView hybridView = null;

    private SwipeToLoadLayout swipeLayout;

    /**
     * -1 means unset; a positive value is handed to the HybridView once in onCreateView and then
     * reset to -1, so it is applied at most once.
     */
    private long e2eStartTime = -1;
    /**
     * Kept by startActivityForResult and answered later by handleScanResult; each new call
     * replaces the previous handler.
     */
    private HybridPageContainer.ActionResultHandler resultCallback;

    /**
     * True from onAttachFragment until onDestroy; loadUrl(String, String) throws while it is
     * false.
     */
    private boolean attached = false;
    /**
     * Set by the _orientation=landscape query flag; onStart then requests landscape and onDestroy
     * returns the activity to portrait.
     */
    protected boolean landscape = false;

    /**
     * Filled by the page through fragmentHost; being a HashSet, a listener added twice is stored
     * once and iteration order is unspecified. onDestroy sets it to null, which is why most
     * callbacks null-check it.
     */
    private Set<LifecycleListener> lifecycleListeners = new HashSet<>();

    /**
     * When true, the scroll listener enables pull-to-refresh only while the page is scrolled less
     * than 10 pixels from the top.
     */
    private boolean refreshEnabledAtTop = false;
    private View slideView;
    private boolean fromHybridActivity;
    /**
     * These two flags and active come from URL query options in onViewCreated and are combined in
     * updateStatusBar.
     */
    private boolean darkStatusBar;
    private boolean lightStatusBar;
    private boolean active;
    /**
     * Both default to true and are meant to be set through setTitleAndBackVisible before
     * onViewCreated applies them to titleView.
     */
    private boolean titleVisible = true;
    private boolean backVisible = true;

    @Nullable
    private NetWorkErrorFragment networkErrorFragment;

    /**
     * Creates the overlay lazily and reuses the same instance afterwards. Its retry button removes
     * it from the child fragment manager and reloads the WebView, and does nothing before
     * onCreateView has assigned hybridView.
     */
    @NonNull
    public NetWorkErrorFragment getNetworkErrorFragment() {

        if (networkErrorFragment == null) {
            networkErrorFragment = new NetWorkErrorFragment();


            networkErrorFragment.setListener(new NetWorkErrorFragment.ErrorActionListener() {
                @Override
                public void onActionClicked(@NotNull NetWorkErrorFragment fragment) {

                    if (hybridView != null) {

                        WebView webView = hybridView.getWebView();
                        if (webView != null) {

                            // The overlay is removed before reloading; if the reload meets another
                            // HTTP error, onReceivedHttpError puts the same instance back.
                            getChildFragmentManager().beginTransaction().remove(networkErrorFragment).commit();

                            webView.reload();
                        }
                    }

                }
            });
        }

        return networkErrorFragment;
    }

    public int getLayoutId() {
        // onCreateView inflates R.layout.activity_hybrid directly rather than using this value.
        return 0;
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so the hybrid framework, its callback
     * provider, JS API authorizer and app key are configured before the HybridView is inflated;
     * this is repeated for each fragment instance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HybridAPI.init(MainApplication.getInstance(), null);
        HybridAPI.setCallbackProvider(RefreshManager.getInstance(MainApplication.getInstance()));
        HybridConfig.getInstance().init(MainApplication.getInstance(), CommonProvider.class, new JsApiAuthorizer());
        HybridEnv.setAppKey(DeviceInfoUtil.getXmcorpUserAgent(getActivity()));
    }


    /**
     * Builds a web share card from the "link", "title", "desc" and "imgUrl" keys; if any key is
     * missing, getString throws JSONException and nothing is shared.
     */
    public void shareToWeixin(JSONObject jsonObject) {
        UMWeb web = null;


        try {
            web = new UMWeb(jsonObject.getString("link"));
            web.setTitle(jsonObject.getString("title"));
            web.setDescription(jsonObject.getString("desc"));
            web.setThumb(new UMImage(getActivity(),
                    jsonObject.getString("imgUrl")));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web).share();
    }

    /**
     * The plain inflate call that InflateViewClosure.run performs when the around-advice proceeds;
     * the fragment and join point parameters are only carried along to fit the closure's state
     * layout.
     */
    static final View inflateView(HybridViewFragment fragment, LayoutInflater inflater, int resource, ViewGroup root,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any Throwable, checked or not, is passed on unchanged through rethrow, so failures
        // inside the advice surface as they were thrown.
        try {
            // inflate 经由 LayoutInflaterAgent 切面执行
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.activity_hybrid), null,
                    Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // The order here is the order InflateViewClosure.run reads back: fragment, inflater,
            // layout id, root, attach flag, join point; changing one side requires changing the
            // other.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.activity_hybrid), null,
                    Conversions.booleanObject(false), joinPoint};
            // The advice decides when to run the closure, which performs the real inflate; its
            // result is cast to View.
            View inflate = (View) agent.aroundInflate(new InflateViewClosure(state).linkClosureAndJoinPoint(4112));
            // These ids must exist in activity_hybrid; titleView is an inherited field and is used
            // later by onViewCreated and fragmentHost.
            slideView = inflate.findViewById(R.id.mSlideView);
            titleView = inflate.findViewById(R.id.comp_titleview);
            titleView.setupActionBar(HybridEnv.getResourceId("component_actionbar", "layout"), "", this);
            hybridView = inflate.findViewById(R.id.hybrid_view);
            // File chooser requests go to fragmentHelper; returning true tells the WebView the
            // callback has been taken and will be answered, and the chosen file comes back through
            // onActivityResult, which forwards to fragmentHelper first.
            hybridView.setThirdWebChromeClient(new HybridView.ThirdPartyChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    fragmentHelper.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                    return true;
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                    fragmentHelper.openFileChooser(uploadFile, acceptType, capture);
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, mixed content mode lets an HTTPS page load some HTTP
                // subresources instead of blocking all of them.
                hybridView.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }


            // The page's JavaScript can reach the JsTempDataBridge object under the global name
            // xmJsBridge.
            hybridView.getWebView().addJavascriptInterface(new JsTempDataBridge(hybridView), "xmJsBridge");

            swipeLayout = inflate.findViewById(R.id.swipe_layout);
            // Pull-to-refresh starts disabled; only setRefreshEnabledAtTop together with the
            // scroll listener below turns it on.
            swipeLayout.setRefreshEnabled(false);

            // With refreshEnabledAtTop true, scrolling to y = 4 enables refresh, while y = 10 or
            // more stops any spinner and disables it; with it false, every scroll stops and
            // disables refresh.
            if (hybridView.getWebView() != null && hybridView.getWebView() instanceof ScrollWebView) {
                ((ScrollWebView) hybridView.getWebView()).setOnScrollListener(new ScrollWebView.OnScrollListener() {
                    @Override
                    public void onScrollChanged2(int currentX, int currentY, int oldX, int oldY) {
                        if (refreshEnabledAtTop) {

                            if (currentY >= 10) {
                                swipeLayout.setRefreshing(false);
                                swipeLayout.setRefreshEnabled(false);
                            } else {
                                swipeLayout.setRefreshEnabled(true);
                            }

                        } else {
                            swipeLayout.setRefreshing(false);
                            swipeLayout.setRefreshEnabled(false);
                        }
                    }

                    @Override
                    public void onOverScrolled2(int currentX, int currentY, boolean clampedX, boolean clampedY) {

                    }
                });
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // This setting is static and applies to every WebView in the process, not only
                // this one.
                WebView.setWebContentsDebuggingEnabled(false);
            }

            // A start time recorded before the view existed is passed on now and cleared.
            if (e2eStartTime > 0) {
                hybridView.setE2EStartTime(e2eStartTime);
                e2eStartTime = -1;
            }

            hybridView.setThirdWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                }

                @Override
                public void onReceivedHttpError(final WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    NetWorkErrorFragment fragment = getNetworkErrorFragment();
                    getChildFragmentManager().beginTransaction().replace(R.id.status_container, fragment).commit();

                }

                // Only tel: and mailto: links are handled: the URL is parsed as an intent URI and
                // shown in a chooser. A null URL, another scheme, a detached fragment, a parse
                // failure or a failed start returns false, leaving the URL to the WebView.
                private boolean handleSpecialScheme(WebView view, String url) {

                    if (url == null) {
                        return false;
                    }

                    if (!url.startsWith("tel:") && !url.startsWith("mailto:")) {
                        return false;
                    }

                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }

                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        return false;
                    }
                    // 网页传入的链接不得指定目标组件
                    intent.setComponent(null);
                    // Clearing the selector as well as the component means the system resolves the
                    // intent from its action and data alone.
                    intent.setSelector(null);

                    Intent choosedIntent = Intent.createChooser(intent, null);
                    try {
                        activity.startActivity(choosedIntent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (handleSpecialScheme(view, url)) {
                        return true;
                    }
                    boolean handled = false;
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equalsIgnoreCase("xmcorp") && uri.getAuthority().equalsIgnoreCase("main")) {
                        handled = true;
                    }
                    if (handled) {
                        int type = -1;
                        try {
                            type = Integer.parseInt(uri.getQueryParameter("msgType"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (type == 3) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            return false;
                        } else {
                            // return false if you want the url to load by the internal WebView
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (view != null) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            if ((activity instanceof HybridActivity)) {

                            }
                        }
                    }
                }
            });

            hybridView.setLoadListener(new HybridView.LoadListener() {
                @Override
                public void onUrlLoad(String url) {
                    if (TextUtils.isEmpty(url)) {

                    }
                }

            });

            // Binds the view to this fragment and fragmentHost, setting attached and writing
            // cookies, so both are in place before onViewCreated loads the URL.
            onAttachFragment(this, hybridView, fragmentHost);

            return inflate;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        if (getArguments() != null) {
            String url = getArguments().getString("url");
            if (TextUtils.isEmpty(url)) {
                url = "about:blank";
            }
            Uri uri = Uri.parse(url);
            if ("landscape".equals(uri.getQueryParameter("_orientation"))) {
                landscape = true;
                fullScreen = true;
            }
            if ("1".equals(uri.getQueryParameter("_fullscreen"))) {
                fullScreen = true;
            }
            if ("1".equals(uri.getQueryParameter("_full_with_bar"))) {
                darkStatusBar = true;
            }
            if ("1".equals(uri.getQueryParameter("_full_with_transparent_bar"))) {
                lightStatusBar = true;
            }
            if ("1".equals(uri.getQueryParameter("_slide"))) {
                setSlideEnabled(true);
            }
            if ("light".equals(uri.getQueryParameter("_status_bar_mode"))) {
                active = true;
            }
            if ("1".equals(uri.getQueryParameter("_hide_play_bar"))) {
                if (getActivity() instanceof HybridActivity) {
                    ((HybridActivity) getActivity()).setPlayBarVisible(false);
                }
            }
            // The status bar and title bar are set up before the page starts loading.
            updateStatusBar();
            titleView.setBackVisible(titleVisible);
            titleView.setTitleViewVisible(backVisible);

            // SINGLE_COLUMN layout makes the WebView lay content out to fit the screen width.
            hybridView.getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            hybridView.loadUrl(url, null);
        }
    }


    /**
     * Routes the page's host calls to this fragment. Its listener methods read and write the same
     * lifecycleListeners set that the fragment's callbacks iterate.
     */
    private FragmentUtils.HybridHost fragmentHost = new FragmentUtils.HybridHost() {
        @Override
        public boolean onBackPressed(boolean interceptAllBack) {
            return HybridViewFragment.this.onBackPressed(interceptAllBack);
        }

        @Override
        public boolean callJs(boolean interceptAllBack, String jsUrl) {
            return HybridViewFragment.this.callJs(interceptAllBack, jsUrl);
        }

        @Override
        public void finish() {
            HybridViewFragment.this.closeFragment();
        }

        @Override
        public NativeResponse callAction(String event, JSONObject data) {
            return null;
        }

        @Override
        public void callAction(String event, JSONObject data, FragmentUtils.ResultCallback callback) {
        }

        @Override
        public void startActivityForResult(Intent intent, HybridPageContainer.ActionResultHandler actionResultCallback) {
            HybridViewFragment.this.startActivityForResult(intent, actionResultCallback);
        }

        @Override
        public NativeResponse handleIntent(Intent intent) {
            return HybridViewFragment.this.handleIntent(intent);
        }

        @Override
        public void addLifeCycleListener(LifecycleListener listener) {
            lifecycleListeners.add(listener);
        }

        @Override
        public void removeLifeCycleListener(LifecycleListener listener) {
            // The null check covers removal after onDestroy has set the set to null.
            if (lifecycleListeners != null && !lifecycleListeners.isEmpty()) {
                lifecycleListeners.remove(listener);
            }
        }

        @Override
        public TitleBarApi getTitleView() {
            return titleView;
        }

        @Override
        public View getContentView() {
            return HybridViewFragment.this.getView();
        }

        @Override
        public void setTitleVisible(boolean visible) {
            titleView.setTitleViewVisible(visible);
        }

        @Override
        public void setJsReady(boolean ready) {
            // The bridge's readiness is kept by the HybridView itself.
        }

        @Override
        public void loadUrl(String url) {
            // Unlike the public loadUrl(String, String), this path does not check attached.
            hybridView.loadUrl(url, null);
        }

        @Override
        public Set<LifecycleListener> getLifeCycleListeners() {
            return lifecycleListeners;
        }
    };

    /**
     * Sets attached, which loadUrl() requires, and then writes the cookies through
     * writeCookies().
     */
    @Override
    public void onAttachFragment(Fragment hybridViewFragment, HybridView hybridView, FragmentUtils.HybridHost host) {
        // The hybridViewFragment parameter is not used; the view is always bound to this fragment
        // and the given host.
        hybridView.attach(this, host);
        attached = true;
        writeCookies();
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void finish() {
        closeFragment();
    }

    @Override
    public NativeResponse handleIntent(Intent intent) {

        Log.i("vive--", "startPage, this is from fragment startPage");
        startActivity(intent);

        if (intent != null) {
            try {

                int msgType = Integer.parseInt(intent.getData()
                        .getQueryParameter("msgType"));
                if (msgType == 29) {
                    closeFragment();
                }
            } catch (Exception pokemon) {
                pokemon.printStackTrace();
            }
        }
        return NativeResponse.successResponse();
    }

    @Override
    public void startActivityForResult(Intent intent, HybridPageContainer.ActionResultHandler handler) {

        String targetFragmentName = intent.getStringExtra("_fragment_name");
        final int type = intent.getIntExtra("type", 0);
        // Switching on a null String throws NullPointerException, so a missing extra is turned
        // into an empty string first.
        if (TextUtils.isEmpty(targetFragmentName)) {
            targetFragmentName = "";
        }
        this.resultCallback = handler;

        switch (targetFragmentName) {
            case "qrcode":
                if (type == 1) {
                    handler.onResult(NativeResponse.successResponse());
                    startActivityForResult(new Intent(getActivity(), ScanActivity.class).putExtra("type", 2), 1000);

                } else {
                    startActivityForResult(new Intent(getActivity(), ScanActivity.class).putExtra("type", 1), 1000);
                }
                break;

        }
    }

    @Override
    public boolean onBackPressed(boolean interceptAllBack) {
        if (handleBack(interceptAllBack)) {
            return false;
        }

        closeFragment();
        return true;
    }

    @Override
    public boolean callJs(boolean interceptAllBack, String jsUrl) {
        if (TextUtils.isEmpty(jsUrl)) {
            return onBackPressed(interceptAllBack);
        }
        return JsUrlHelper.getStatus(jsUrl) == 0;
    }


    @Override
    public void onPause() {
        if (lifecycleListeners != null) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onStop();
            }
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (lifecycleListeners != null) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onPause();
            }
        }
        // The landscape request is repeated on every start, and onDestroy restores portrait.
        if (getActivity() != null && landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleListeners != null) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onResume();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        if (lifecycleListeners != null) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onDestroy();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        attached = false;
        if (lifecycleListeners != null) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onDetach(hybridView);
            }
        }
        if (hybridView != null) {
            hybridView.destroy();
        }
        lifecycleListeners = null;
        if (getActivity() != null && landscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onDestroy();
    }

    /**
     * Set when the page is the whole content of a HybridActivity (route common_web) rather than a main tab.
     */
    public void setFromHybridActivity(boolean fromHybridActivity) {
        this.fromHybridActivity = fromHybridActivity;
    }

    /**
     * The page's listeners and JS bridge get the back press first; false lets the activity close.
     */
    public boolean handleBackPressed() {
        return handleBack(true);
    }

    /**
     * Set before the fragment is shown; the main tabs show the title bar without a back button.
     */
    public void setTitleAndBackVisible(boolean titleVisible, boolean backVisible) {
        this.titleVisible = titleVisible;
        this.backVisible = backVisible;
    }

    /**
     * Applies the page's status-bar options: a transparent bar drawn over, light or dark icons, or no bar in full
     * screen.
     */
    private void updateStatusBar() {
        // Does nothing while the fragment has no activity.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (lightStatusBar) {
            StatusBarUtils.setTransparentStatusBar(activity);
        }
        // The flag passed is false when the page asked for a light status bar mode or for
        // _full_with_bar, and true otherwise.
        StatusBarUtils.setStatusBarDarkMode(activity.getWindow(), !active && !darkStatusBar);
        // FLAG_FULLSCREEN hides the status bar, so it is added only when neither status-bar option
        // was requested; for example, _fullscreen=1 together with _full_with_bar=1 keeps the bar.
        if (fullScreen && !darkStatusBar && !lightStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Requires onCreateView to have attached the view; before that, or after onDestroy, it throws
     * a checked Exception instead of loading.
     */
    public void loadUrl(String url, String title) throws Exception {
        if (!attached) {
            throw new Exception("should handleActivityResult attach function first !");
        }

        hybridView.loadUrl(url, title);
    }

    /**
     * With interceptAllBack, the first listener returning true consumes the press. Otherwise a
     * WebView that can go back goes back and consumes it.
     */
    private boolean handleBack(boolean interceptAllBack) {
        // Listeners are asked only when interceptAllBack is set, in the set's unspecified order,
        // and the first one returning true stops the rest.
        if (interceptAllBack) {
            if (!lifecycleListeners.isEmpty()) {
                for (LifecycleListener listener : lifecycleListeners) {
                    if (listener.onBackPressed()) {
                        return true;
                    }
                }
            }
        }

        if (hybridView != null && hybridView.canGoBack()) {
            hybridView.goBack();
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        fragmentHelper.onActivityResult(requestCode, resultCode, intent);

        if (lifecycleListeners != null) {
            for (LifecycleListener listener : lifecycleListeners) {
                listener.onActivityResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 1000 is the scan started in startActivityForResult. Code 1001 is handled only when both
        // callback and intent are non-null.
        if (requestCode == 1000) {

            handleScanResult(resultCode, intent);

        } else if (requestCode == 1001 && callback != null && intent != null) {

            handleSelectedFile(intent);
        }
    }


    /**
     * Only RESULT_OK answers the page. A result containing "solrovan" succeeds, and any other
     * result toasts and answers code -1. Other result codes leave resultCallback unanswered.
     */
    private void handleScanResult(int resultCode, Intent intent) {

        if (Activity.RESULT_OK == resultCode) {
            // On RESULT_OK the scan text is read from the SCAN_RESULT extra; for example, a result
            // of "abc" shows the toast and answers -1.
            String result = intent.getStringExtra("SCAN_RESULT");
            if (!result.isEmpty() && result.contains("solrovan")) {

                resultCallback.onResult(NativeResponse.successWithData(result));

            } else {
                Toast.makeText(getActivity(), "扫描失败请重试", Toast.LENGTH_SHORT).show();
                resultCallback.onResult(NativeResponse.create(-1, "request has been canceled"));
            }


        }

    }

    /**
     * Describes the inflate call for the advice; it is built in the static initializer, so it
     * exists before any instance's onCreateView passes it to makeJP.
     */
    private static JoinPoint.StaticPart inflateJoinPoint;

    static {
        initJoinPoints();
    }


    private static void initJoinPoints() {
        // The signature given here (LayoutInflater.inflate with int, ViewGroup and boolean,
        // returning View) must match the call that onCreateView routes through the advice.
        Factory factory = new Factory("HybridViewFragment.java", HybridViewFragment.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 155);
    }

    /**
     * Enables cookies, builds the parameter map from XiMaCookieManager, and for each configured
     * domain first expires any existing COID cookie and then writes every parameter as name=value.
     * For example, parameters {a=1} with domains d1 and d2 write "a=1" to both.
     */
    protected final void writeCookies() {
        CookieStore cookieStore = CookieStore.getInstance(getContext());

        cookieStore.setCookieEnabled(true);

        if (getContext() == null) {
            return;
        }

        CookieStore.getInstance(getContext()).setCookieEnabled(true);

        //  构建 cookie 参数
        Map<String, ?> map = XiMaCookieManager.Companion.getINSTANCE().buildParams(getContext());

        Collection<String> domains = java.util.Arrays.asList(XiMaCookieManager.Companion.getDomains());

        Iterator iterator = domains.iterator();

        while (iterator.hasNext()) {
            String domain = (String) iterator.next();
            String originCookie = cookieStore.getCookie(domain);
            if (originCookie != null && originCookie.contains("COID")) {
                // An empty value with max-age=0 tells the cookie store to drop the existing COID
                // cookie for that domain.
                cookieStore.setCookie(domain, "COID" + "=;" + "path=/;" + "max-age=0;" + "domain=" + domain);
            }

            Set<String> cookieKeys = map.keySet();

            for (String cookieKey : cookieKeys) {
                cookieStore.setCookie(domain, cookieKey + "=" + map.get(cookieKey));
            }
        }

        // sync and flush push the written cookies into the persistent store, so the page load that
        // follows sees them.
        cookieStore.sync();
        cookieStore.flush();
    }

    public SwipeToLoadLayout getSwipeLayout() {
        return swipeLayout;
    }

    /**
     * 网络未连接时提示，否则 reload hybridView
     */
    public void reloadIfConnected() {
        if (NetWorkChangeReceiver.getCurrentNetworkType() == NetworkType.NetWorkType.NETWORKTYPE_INVALID) {
            Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // While the swipe layout is already refreshing, no extra reload is issued.
            if (!swipeLayout.isRefreshing()) {
                hybridView.getWebView().reload();
            }
        }
    }

    /**
     * ScrollWebView 的情况下 onTop 的个性化定制
     *
     * @param isEnabled onTop 的时候是否刷新或者加载
     */
    public void setRefreshEnabledAtTop(boolean isEnabled) {
        // Enables refresh right away; from then on the scroll listener narrows it to positions
        // near the top. swipeLayout is null before onCreateView, so this must be called after it.
        refreshEnabledAtTop = isEnabled;
        if (isEnabled) {
            swipeLayout.setRefreshEnabled(true);
        } else {
            swipeLayout.setRefreshEnabled(false);
        }
    }


    /**
     * Same history step as the end of handleBack, but no listener is consulted; the view must
     * already have been created.
     */
    public boolean goBackIfPossible() {


        if (hybridView.getWebView().canGoBack()) {
            hybridView.getWebView().goBack();
            return true;
        }

        return false;
    }

    /**
     * The unchecked cast lets a checked Throwable be thrown without declaring it; T is inferred as
     * RuntimeException at the call site, so throw rethrow(...) compiles, and the method never
     * actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
