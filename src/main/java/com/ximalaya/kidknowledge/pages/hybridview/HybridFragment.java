/*
 * Shows a web page in a HybridView inside a fragment and connects it to native back handling, an
 * optional pull-to-refresh container and a network-error overlay. onCreate sets up the hybrid
 * library. onCreateView builds the view, installs the web clients and a JavaScript bridge, and
 * attaches the view to a FragmentUtils.HybridHost whose callbacks route back into this fragment.
 * onViewCreated then loads the "url" argument. LifecycleListeners that plugins register through
 * the host are kept in pluginListeners and receive lifecycle events, back presses and activity
 * results. Attaching also writes cookie parameters for each configured domain.
 */
package com.ximalaya.kidknowledge.pages.hybridview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseHybridLoaderFragment;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.component.NetWorkChangeReceiver;
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.pages.common.provider.CommonProvider;
import com.ximalaya.kidknowledge.pages.common.provider.page.broadcast.HybridBroadcastReceiver;
import com.ximalaya.kidknowledge.utils.XiMaCookieManager;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.kidknowledge.widgets.TitleBar;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeToLoadLayout;
import com.ximalaya.ting.android.cookie.CookieStore;
import com.ximalaya.ting.android.hybridview.FragmentBridge;
import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.FragmentUtils;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.LifecycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.ScrollWebView;
import com.ximalaya.ting.android.hybridview.page.PageStack;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class HybridFragment extends BaseHybridLoaderFragment implements FragmentBridge {
    /**
     * Stays null until onCreateView runs. reload, goBackIfPossible and the host's loadUrl use it
     * without a null check, so they must run only after the view exists.
     */
    HybridView hybridView = null;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Comes from the "url" argument in onViewCreated, or "about:blank" when that is empty. The
     * retry button and reload both load it again.
     */
    String currentUrl;
    HybridBroadcastReceiver broadcastReceiver;

    @Nullable
    private NetWorkErrorFragment networkErrorFragment;
    /**
     * Holds -1 when unset. onCreateView passes it to the view only when it is positive and then
     * resets it, so it is applied at most once.
     */
    private long e2eStartTime = -1;
    /**
     * Set by onAttachFragment and cleared in onDestroy. loadUrl refuses to run while it is false.
     */
    private boolean attached = false;
    /**
     * When true, onStart forces landscape and onDestroy switches the activity back to portrait.
     */
    protected boolean landscape = false;
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and iteration order is
     * unspecified. onDestroy sets it to null, which is why the lifecycle loops check for null
     * first.
     */
    private Set<LifecycleListener> pluginListeners = new HashSet<>();
    private int scrollY = 0;
    /**
     * Read by the scroll listener on every scroll to decide whether the pull gesture may be
     * enabled.
     */
    private boolean pullRefreshEnabled = false;

    /**
     * Creates the overlay once and reuses it afterwards. Its retry action shows a toast when there
     * is no network. Otherwise it reloads currentUrl and removes the overlay, using
     * commitAllowingStateLoss so the transaction does not throw if state was already saved.
     */
    @NonNull
    public NetWorkErrorFragment getNetworkErrorFragment() {
        if(networkErrorFragment==null) {
            networkErrorFragment = new NetWorkErrorFragment();
            networkErrorFragment.setListener(new NetWorkErrorFragment.ErrorActionListener() {
                @Override
                public void onActionClicked(@NotNull NetWorkErrorFragment fragment) {
                    if (NetWorkChangeReceiver.getCurrentNetworkType() == NetworkType.NetWorkType.NETWORKTYPE_INVALID) {
                        Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                    }else {
                        if(hybridView==null)return;
                        hybridView.loadUrl(currentUrl,null);
                        if(networkErrorFragment!=null) {
                            getChildFragmentManager().beginTransaction().remove(networkErrorFragment).commitAllowingStateLoss();
                        }
                    }
                }
            });
        }
        return networkErrorFragment;
    }

    /**
     * Sets a fixed title and removes the base class's "back" action from the bar.
     */
    @Override
    protected void onTitleBarReady(@NonNull TitleBar titleBar) {
        super.onTitleBarReady(titleBar);
        titleBar.setTitle("我的");
        titleBar.removeAction("back");
    }

    @Override
    public void setTitleText(String txt) {
        titleBar.setTitle(txt);
    }

    public void setBroadcastReceiver(HybridBroadcastReceiver broadcastReceiver) {
        this.broadcastReceiver = broadcastReceiver;
    }

    public HybridBroadcastReceiver getBroadcastReceiver(){
        return broadcastReceiver;

    }

    /**
     * Registers JsApiAuthorizer as the module that decides which page URLs may use the JS API, and
     * derives the app key from the device user agent. All of this runs again each time the
     * fragment is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HybridConfig.getInstance().init(MainApplication.getInstance(), CommonProvider.class, new JsApiAuthorizer());
        HybridAPI.init(MainApplication.getInstance(), null);
        HybridEnv.setAppKey(DeviceInfoUtil.getUserAgent(getActivity()));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so the root is not attached here; the fragment manager adds the
        // returned view itself.
        View v =  inflater.inflate(R.layout.activity_hybridview, null, false);
        hybridView = (HybridView) v.findViewById(R.id.hybar);
        HybridWebChromeClient webChromeClient = new HybridWebChromeClient(this);
        hybridView.setThirdWebChromeClient(webChromeClient);
        // Page JavaScript can reach JsTempDataBridge as window.xmJsBridge.
        hybridView.getWebView().addJavascriptInterface(new JsTempDataBridge(hybridView), "xmJsBridge");
        swipeLayout = (SwipeToLoadLayout) v.findViewById(R.id.swipe_container);
        // Pull-to-refresh starts off. Only setPullRefreshEnabled and the scroll listener below
        // turn it on.
        swipeLayout.setRefreshEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hybridView.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (hybridView != null && hybridView.getWebView() != null) {
           if(hybridView.getWebView() instanceof ScrollWebView) {
               ScrollWebView scrollWebView = (ScrollWebView) hybridView.getWebView();
               scrollWebView.setOnScrollListener(new ScrollWebView.OnScrollListener() {
                   @Override
                   public void onScrollChanged2(int l, int t, int oldl, int oldt) {
                       scrollY = t;
                       if (!pullRefreshEnabled) {
                           swipeLayout.setRefreshing(false);
                           swipeLayout.setRefreshEnabled(false);
                       } else if (t < 10) {
                           swipeLayout.setRefreshEnabled(true);
                       } else {
                           swipeLayout.setRefreshing(false);
                           swipeLayout.setRefreshEnabled(false);
                       }
                   }
                   @Override
                   public void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

                   }
               });
           }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           WebView.setWebContentsDebuggingEnabled(false);
        }

        if (e2eStartTime > 0) {
            hybridView.setE2EStartTime(e2eStartTime);
            e2eStartTime = -1;
        }

        hybridView.setThirdWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
               HybridFragment.this.getNetworkErrorFragment();
               if(HybridFragment.this.networkErrorFragment!=null) {
                   getChildFragmentManager().beginTransaction().replace(R.id.status_container, HybridFragment.this.networkErrorFragment).commitAllowingStateLoss();
               }
            }

            // Handles only tel: and mailto: links. It parses the link as an intent URI and opens
            // it through a chooser. It returns true only when the activity actually started, so
            // parse or launch failures fall back to the WebView's default handling.
            private boolean handleExternalScheme(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                    FragmentActivity context = HybridFragment.this.getActivity();
                    if (context == null)
                        return false;

                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        return false;
                    }

                    Intent chooser = Intent.createChooser(intent, null);

                    try {
                        context.startActivity(chooser);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(handleExternalScheme( view, url )) return true;
                Uri uri = Uri.parse(url);
                boolean isUriRequest =
                        (uri.getScheme().equalsIgnoreCase("xmcorp") && uri.getAuthority().equalsIgnoreCase("main"));
                if (!isUriRequest) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                int msgType = -1;
                try {
                    msgType = Integer.parseInt(uri.getQueryParameter("msgType"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (msgType != 3) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                Activity act = getActivity();
                if(act!=null)act.finish();
                // Returns false after finishing the activity, so the WebView does not treat the
                // URL as consumed.
                return false;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                if (view != null) {
                    final Activity activity = getActivity();
                    if (activity!=null&&activity instanceof HybridActivity) {
                        ((HybridActivity) activity).setTitle(view.getTitle());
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

        // Each host callback delegates to this fragment, so the hybrid library's back, navigation
        // and result requests end up in the FragmentBridge methods below.
        onAttachFragment(this, hybridView, new FragmentUtils.HybridHost() {
            @Override
            public void setJsReady(boolean ready){
                ToastUtils.messageToast(getActivity(), "jsReadyEvent", Toast.LENGTH_SHORT);
            }

            @Override
            public boolean onBackPressed(boolean pressed){
                //后退键事件
                return HybridFragment.this.onBackPressed(pressed);
            }

            @Override
            public boolean callJs(boolean interceptAllBack, String targetUrl){
                return HybridFragment.this.callJs( interceptAllBack, targetUrl);
            }

            @Override
            public void finish(){//关闭页面
                closeFragment();
                ToastUtils.messageToast(getActivity(), "close", Toast.LENGTH_SHORT);
            }

            @Override
            public void startActivityForResult(Intent intent, HybridPageContainer.ActionResultHandler handle) {
                //处理页面返回事件
                HybridFragment.this.startActivityForResult(intent, handle);
            }

            @Override
            public NativeResponse handleIntent(Intent intent) {
                return HybridFragment.this.handleIntent(intent);
            }

            @Override
            public void addLifeCycleListener(LifecycleListener lifeCycleListener) {
                // Registered listeners receive every lifecycle event forwarded below until
                // onDestroy clears the set.
                pluginListeners.add(lifeCycleListener);
            }

            @Override
            public void removeLifeCycleListener(LifecycleListener lifeCycleListener) {
               if(!pluginListeners.isEmpty()){
                   pluginListeners.remove(lifeCycleListener);
               }
            }

            @Override
            public View getContentView() {
                return getView();
            }

            @Override
            public TitleBarApi getTitleView() {
                return null;
            }

            @Override
            public Set<LifecycleListener> getLifeCycleListeners() {
                return pluginListeners;
            }

            @Override
            public NativeResponse callAction(String module, JSONObject arg) {
                return null;
            }

            @Override
            public void callAction(String module, JSONObject arg, FragmentUtils.ResultCallback setting) {

            }

            @Override
            public void loadUrl(String url) {
                hybridView.loadUrl(url, null);
            }

            @Override
            public void setTitleVisible(boolean visible) {
                if (titleBar != null) {
                    if (visible) {
                        titleBar.show();
                    } else {
                        titleBar.hide();
                    }
                }
            }
        });

        return v;
    }

    /**
     * A non-empty "data" argument becomes the title bar text.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String address =getArguments().getString("data");
        if(!TextUtils.isEmpty(address))
        setTitleText(address);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments()!=null){
            currentUrl = getArguments().getString("url");
            if(TextUtils.isEmpty(currentUrl)){
                currentUrl = "about:blank";
            }else {
              hybridView.loadUrl(currentUrl, null);
            }
        }
    }

    public int getLayoutId() {
        return 0;
    }

    public int getTitleBarId() {
        return R.id.title_bar;
    }

    /**
     * Ignores the child argument. It attaches the view with the given host, marks the fragment as
     * attached, then writes the cookies.
     */
    @Override
    public void onAttachFragment(Fragment child, HybridView hybridView, FragmentUtils.HybridHost host) {
        hybridView.attach(this, host);
        attached = true;
        syncCookies();
    }

    /**
     * Launches the intent directly and reports success. Any exception from startActivity reaches
     * the caller instead of an error response.
     */
    @Override
    public NativeResponse handleIntent(Intent intent) {
        startActivity(intent);
        return NativeResponse.successResponse();
    }

    @Override
    public void startActivityForResult(Intent intent, HybridPageContainer.ActionResultHandler handle){
        ToastUtils.messageToast(getActivity(), "startPageForResult", Toast.LENGTH_SHORT);
        String componentName = intent.getStringExtra( "_fragment_name" );
        componentName = (componentName !=null) ? componentName: "";

        switch (componentName) {
            case "qrcode":

                break;
        }
    }

    /**
     * Returns false when a plugin or the web history used up the back press. Returns true only
     * after closing the fragment because nothing else handled it.
     */
    @Override
    public boolean onBackPressed(boolean interceptAllBack) {
        if (this.handleBackPressed(interceptAllBack)) {
            return false;
        } else {
            this.closeFragment();
            return true;
        }
    }

    @Override
    public boolean callJs(boolean interceptAllBack, String targetUrl){
        if (TextUtils.isEmpty(targetUrl)) {
            return onBackPressed(interceptAllBack);
        }else {
            int result = PageStack.popTo(targetUrl);
            if (result == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onResume2() {

    }

    @Override
    public void finish() {
        this.closeFragment();
    }

    @Override
    public void onPause() {
        if (pluginListeners != null) {
            for (LifecycleListener listener : pluginListeners) {
                listener.onStop();
            }
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pluginListeners != null) {
            for (LifecycleListener listener : pluginListeners) {
                listener.onPause();
            }
        }

        if(getActivity()!=null) {
            /*
             * 设置横竖屏
             */
            if (landscape) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pluginListeners != null) {
            for (LifecycleListener listener : pluginListeners) {
                listener.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        if (pluginListeners != null) {
            for (LifecycleListener listener : pluginListeners) {
                listener.onDestroy();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        attached = false;
        if (pluginListeners != null) {
            for (LifecycleListener listener : pluginListeners) {
                listener.onDetach(hybridView);
            }
        }
        if (hybridView != null) {
            hybridView.destroy();
        }
        pluginListeners = null;
        if(getActivity()!=null) {
            if (landscape) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onDestroy();
    }
    /**
     * Throws a plain Exception when called before onAttachFragment, which onCreateView calls.
     */
    public void loadUrl(String url, String callBackType) throws Exception {
        if (!attached) {
            // 不允许先调用loadUrl
            throw new Exception("should handleActivityResult attach function first !");
        }

        hybridView.loadUrl(url, callBackType);
    }

    /**
     * 按下返回键时，有的模块可能需要关闭时进行一些事件处理，在这里处理
     * @return 是否处理了返回事件
     */
    private boolean handleBackPressed(boolean interceptAllBack) {
        if(interceptAllBack){
            if (!pluginListeners.isEmpty()) {
                for (Iterator<LifecycleListener> it = pluginListeners.iterator(); it.hasNext(); ) {
                    LifecycleListener listener = it.next();
                    if (listener.onBackPressed()) {
                        return true;
                    }
                }
            }
        }
        // 否则交给下面的hybridview处理
        if ((hybridView != null) && hybridView.canGoBack()) {
            hybridView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fragmentHelper.onActivityResult(requestCode, resultCode, data);
        if (pluginListeners != null) {
            for (LifecycleListener listener : pluginListeners) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
        // 选择文件的回调
        if (requestCode == 1001 && callback != null && data != null) {
            handleSelectedFile(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 附带参数
     */
    protected final void syncCookies() {
        final CookieStore cookieStore = CookieStore.getInstance(getContext());
        cookieStore.setAcceptCookie(true);
        if (getContext() == null) {
            return;
        }
        CookieStore.getInstance(getContext()).setAcceptCookie(true);
        final Map<String, ?> COOKIE_PARAMS = XiMaCookieManager.Companion.getINSTANCE().buildParams(getContext());
        for (String domain : XiMaCookieManager.Companion.getDomains()) {

            String CookieValue = cookieStore.getCookie(domain);
            if (CookieValue != null && CookieValue.contains("COID")) {
                cookieStore.setCookie(domain, "COID=;path=/;max-age=0;domain=" + domain);
            }
            for (String key : COOKIE_PARAMS.keySet()) {
                cookieStore.setCookie(domain, key + "=" + COOKIE_PARAMS.get(key));
            }
        }
        cookieStore.flush();
        cookieStore.sync();
    }

    public SwipeToLoadLayout getSwipeToLoadLayout(){
        return swipeLayout;
    }

    /**
     * Does nothing while a swipe refresh is in progress, and shows a toast instead of loading when
     * there is no network.
     */
    public void reload(){
        if (NetWorkChangeReceiver.getCurrentNetworkType() == NetworkType.NetWorkType.NETWORKTYPE_INVALID) {
            Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
        }else {
            if(!swipeLayout.isRefreshing()){
                hybridView.loadUrl(currentUrl,null);
            }
        }
    }

    /**
     * Stores the flag for the scroll listener and applies it to the container right away.
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled){
        this.pullRefreshEnabled = pullRefreshEnabled;
        if(pullRefreshEnabled){
            swipeLayout.setRefreshEnabled(true);
        }else {
            swipeLayout.setRefreshEnabled(false);
        }
    }

    /**
     * Walks only the WebView's own history. Unlike handleBackPressed, it skips plugin listeners.
     */
    public boolean goBackIfPossible(){
        if(hybridView.getWebView().canGoBack()){
            hybridView.getWebView().goBack();
            return true;
        }
        return false;
    }


}
