/*
 * Opens a web page inside a HybridViewFragment, taking the address from the "url" extra of the
 * launching intent. start builds that intent, and when the shared static mode equals
 * URL_MODE_FIXUP it first trims and prefixes the address through normalizeUrl. onCreate finishes
 * at once if no url arrived. Otherwise it places the fragment in the fight_item container and
 * keeps a reference, so back presses reach the fragment before the activity.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import java.util.Objects;

/**
 * 常规webview页
 */
@Route(paths = HybridActivity.ROUTE_COMMON_WEB)
public class HybridActivity extends BaseLoaderActivity2 {
    public static final String ROUTE_COMMON_WEB = "common_web";

    /**
     * Static, so one setting applies to every later start call in the process. It defaults to 0,
     * which leaves URLs untouched.
     */
    static int urlEncodeMode;
    public static final int URL_MODE_FIXUP = 0x1;

    public static final String HTTP_PREFIX = "http://";
    static String HTTPS_PREFIX = "https://";

    private HybridViewFragment hybridFragment;
    private String url;
    private LinearLayout playBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setPixelUtil(0);
        setTooBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hybird);

        playBar = (LinearLayout) findViewById(R.id.playBar);

        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        if (url != null) {
            Fragment fragment = createFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fight_item, fragment)
                    .commit();

        } else {
            finish();
        }
    }

    private Fragment createFragment() {
        hybridFragment = new HybridViewFragment();
        hybridFragment.setFromHybridActivity(true);
        Bundle b = new Bundle();
        b.putString("url", url);
        hybridFragment.setArguments(b);
        return hybridFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; a true result means it handled the press, so the
        // activity stays open.
        if (hybridFragment.handleBackPressed()) return;
        super.onBackPressed();
    }

    public void setPlayBarVisible(boolean visible) {
        if(!visible) {
            playBar.setVisibility(View.GONE);
        }else {
            playBar.setVisibility(View.VISIBLE);
        }

    }

    public static void setUrlEncodeMode(int urlEncodeMode) {
        HybridActivity.urlEncodeMode = urlEncodeMode;
    }

    public static void start(@NonNull Activity activity, @Nullable String url) {
        // requireNonNull throws NullPointerException for a null activity before any intent is
        // built.
        Intent intent = new Intent(Objects.requireNonNull(activity), HybridActivity.class);
        // This is an exact equality test, not a bit check. A null url is still passed along as the
        // extra and makes onCreate finish.
        if (urlEncodeMode == URL_MODE_FIXUP && url != null) {
            intent.putExtra("url", normalizeUrl(url));
        } else {
            intent.putExtra("url", url);
        }
        activity.startActivity(intent);
    }

    private static String normalizeUrl(String url) {
        String ret = url.trim();
        if (ret.startsWith("ftp.")) {
            ret = "ftp://" + ret;
        } else {
            if (!ret.regionMatches(true, 0, "http://", 0, "http://".length())) {
                if (!ret.regionMatches(true, 0, HTTPS_PREFIX, 0, HTTPS_PREFIX.length())) {
                    ret = "http://" + ret;
                }
            }
        }
        return ret;
    }
}
